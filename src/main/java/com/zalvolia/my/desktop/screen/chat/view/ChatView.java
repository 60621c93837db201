/*
 * Chat panel that lists one chat's messages in a single-column JTable, above a reply text area in
 * a vertical split. loadChat installs a new ChatTableModel for the chat, fills it and scrolls to
 * the newest message. updateChatData refills whatever model is installed, so loadChat must run
 * first. Alt+Enter in the reply area passes the recipient WMID and the text to the
 * ChatPostingEventListener, if one is set, then clears the box.
 */
package com.zalvolia.my.desktop.screen.chat.view;

import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.splitpane.WebSplitPane;
import com.alee.laf.text.WebTextArea;
import com.alee.managers.hotkey.Hotkey;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.api.model.WMMessage;
import com.zalvolia.my.api.model.WMUserAccountInfo;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class ChatView extends WebPanel {
    private WebScrollPane scroller;
    private JTable table = new JTable();
    private WebTextArea chatReply = new WebTextArea();
    private WMUserAccountInfo me;
    protected WMChat chat;
    private WebSplitPane splitter = new WebSplitPane(WebSplitPane.VERTICAL_SPLIT);

    private ChatPostingEventListener listener;

    public interface ChatPostingEventListener {
        /**
         * Посылается сообщение.
         *
         * @param wmId             WMID получателя
         * @param messageToPosting текст сообщения
         */
        public void postChatMessage(String wmId, String messageToPosting);
    }


    public ChatView() {
        setLayout(new BorderLayout());
        scroller = new WebScrollPane(table, false);
        add(splitter, BorderLayout.CENTER);
        WebScrollPane replyScroller = new WebScrollPane(chatReply, true);
        replyScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        splitter.setTopComponent(scroller);
        splitter.setBottomComponent(replyScroller);
        // 0.8 gives the message table about 80% of the height, but the proportion is computed from
        // the pane's size at the time of the call.
        splitter.setDividerLocation(0.8);
        splitter.setDividerSize(15);
        table.setOpaque(false);
        scroller.setOpaque(false);

        setBackground(WMView.BACKGROUND);
        // This matches ChatTableModel.getColumnClass, which reports WMMessage for every column.
        table.setDefaultRenderer(WMMessage.class, new ChatTableRenderer(table));
        // 60 is only a starting height; ChatTableRenderer resets each row to its bubble's
        // preferred height.
        table.setRowHeight(60);
        table.setTableHeader(null);
        table.setAutoCreateRowSorter(false);
        table.setCellSelectionEnabled(true);
        table.setGridColor(WMView.BACKGROUND);

        me = MyWMDesktopApp.getController().getUserInformation();

        // Alt+Enter sends the reply
        HotkeyManager.registerHotkey(chatReply, Hotkey.ALT_ENTER, new HotkeyRunnable() {
            @Override
            public void run(KeyEvent keyEvent) {
                if (listener != null) {
                    // The text is passed exactly as typed, without trimming or an emptiness check.
                    listener.postChatMessage(chat.getRecipientWmID(), chatReply.getText());
                    chatReply.setText("");
                    chatReply.requestFocus();
                }
            }
        });
        chatReply.requestFocus();
    }

    public void setChatPostingEventListener(ChatPostingEventListener listener) {
        this.listener = listener;
    }

    public void loadChat(WMChat ch) {
        chat = ch;
        // A fresh model is built on each load, so no rows from the previous chat carry over.
        ChatTableModel model = new ChatTableModel(ch.getRecipientWmID(), table);
        table.setModel(model);
        model.updateChat();
        scrollToLastMessage();
        chatReply.requestFocus();
    }

    public WMChat getChat() {
        return chat;
    }

    public void updateChatData() {
        ((ChatTableModel) table.getModel()).updateChat();
        scrollToLastMessage();
        chatReply.requestFocus();
    }

    public void scrollToLastMessage() {
        // When the table is not inside a viewport, there is nothing to scroll.
        if (!(table.getParent() instanceof JViewport)) return;
        // Deferred so that it runs after events already queued on the event thread, such as the
        // table's handling of the new data.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JViewport viewport = (JViewport) table.getParent();

                // This rectangle is relative to the table where the
                // northwest corner of cell (0,0) is always (0,0).
                Rectangle rect = table.getCellRect(table.getModel().getRowCount() - 1, 0, true);

                // First moves the view's top to the last row's top, clamped by the viewport to its
                // scroll range.
                Point pt = viewport.getViewPosition();
                pt.y = rect.y;
                viewport.setViewPosition(pt);

                // The location of the view relative to the table
                rect.setLocation(rect.x - pt.x, rect.y - pt.y + 1000);
                // The rectangle is now relative to the view and lies 1000px below its top, so
                // scrollRectToVisible scrolls down as far as the viewport allows. For example,
                // with the last row at y=2400 and the view moved to y=2400, the rectangle lands at
                // y=1000.
                viewport.scrollRectToVisible(rect);
                chatReply.requestFocus();
            }
        });
    }


}
