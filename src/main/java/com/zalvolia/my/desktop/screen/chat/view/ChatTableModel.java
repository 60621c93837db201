/*
 * Single-column, read-only table model holding the messages of one chat, fetched by the recipient
 * WMID given at construction. updateChat replaces the whole list with the controller's getChatData
 * result. It then logs the item count and load time to stderr and fires a full data change, so the
 * table re-renders every row.
 */
package com.zalvolia.my.desktop.screen.chat.view;

import com.zalvolia.my.api.model.WMMessage;
import com.zalvolia.my.desktop.MyWMDesktopApp;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ChatTableModel extends DefaultTableModel {
    private List<WMMessage> chatData = new ArrayList<WMMessage>();
    private String recipientWmid;
    private Object sync = new Object();
    private JTable table;

    public ChatTableModel(String recipientWmid, JTable table) {
        this.recipientWmid = recipientWmid;
        this.table = table;
    }

    public void updateChat() {

        long t1 = System.currentTimeMillis();
        chatData.clear();
        chatData = MyWMDesktopApp.getController().getChatData(recipientWmid);
        long t2 = System.currentTimeMillis();
        System.err.println(String.format("Chat loaded : %s items in %s ms", chatData.size(), t2-t1));
        // fireTableDataChanged makes the JTable discard its view of the old rows and ask again for
        // the count and every value.
        fireTableDataChanged();
    }

    @Override
    public Class<?> getColumnClass(int i) {
        // Every column reports WMMessage.class, so JTable picks the renderer that ChatView
        // registers for that class.
        return WMMessage.class;
    }

    @Override
    public int getRowCount() {
        // A null list reads as zero rows, and getValueAt returns null to match.
        return chatData == null ? 0 : chatData.size();
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public String getColumnName(int column) {
        return "Messages";
    }

    @Override
    public boolean isCellEditable(int i, int i1) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return chatData == null ? null : chatData.get(rowIndex);
    }
}
