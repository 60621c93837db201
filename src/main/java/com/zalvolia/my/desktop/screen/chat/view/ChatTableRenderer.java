/*
 * Renders each chat message as a WMMessageBubble, reusing this single component for every cell. A
 * message whose recipient equals the current user's WMID, ignoring case, gets the incoming style;
 * any other gets the outgoing style. After the bubble is filled, the row's height is set to the
 * bubble's preferred height, so rows grow with their text.
 */
package com.zalvolia.my.desktop.screen.chat.view;

import com.zalvolia.my.api.model.WMMessage;
import com.zalvolia.my.api.model.WMUserAccountInfo;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.widgets.WMMessageBubble;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ChatTableRenderer extends WMMessageBubble implements TableCellRenderer {
    /**
     * User information is read once, when the renderer is created.
     */
    private WMUserAccountInfo me = MyWMDesktopApp.getController().getUserInformation();
    private JTable table;

    public ChatTableRenderer(JTable table) {
        this.table = table;
    }

    @Override
    public Component getTableCellRendererComponent(JTable sourceTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        WMMessage m = (WMMessage) value;
        MessageStyle style = m.getTo().equalsIgnoreCase(me.getWmId()) ? MessageStyle.INCOMING : MessageStyle.OUTGOING;
        setMessage(style, m);

        // The height is changed only when it differs, because setRowHeight triggers a relayout and
        // repaint that renders the row again; without this guard, rendering would repeat
        // endlessly.
        if (getPreferredSize().height != table.getRowHeight(row)) {
            table.setRowHeight(row, getPreferredSize().height);
        }

        return this;
    }
}
