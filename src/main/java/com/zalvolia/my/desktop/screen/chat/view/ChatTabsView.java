/*
 * CardLayout holder that shows either a placeholder label or one shared HtmlChatView. openChat
 * loads the given chat into that view and switches to the chat card, or returns to the placeholder
 * on null. updateChat reloads the view's data when the wmid is null or matches the loaded chat's
 * recipient, and returns whether it did.
 */
package com.zalvolia.my.desktop.screen.chat.view;

import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChatTabsView extends WebPanel {
    public HtmlChatView currentChat = new HtmlChatView();
    private JPanel stub = new JPanel();
    private CardLayout stacker = new CardLayout();

    public ChatTabsView() {
        super(true);
        initUI();
    }

    private void initUI() {
        setLayout(stacker);
        stub.setLayout(new BorderLayout());
        stub.add(new WebLabel("Выберите чат в левой панели", JLabel.CENTER), BorderLayout.CENTER);
        stub.setBackground(WMView.BACKGROUND);
        // The card names "stub" and "chat" are the keys that openChat passes to stacker.show.
        add(stub, "stub");
        add(currentChat, "chat");
        // The placeholder shows until a chat is opened.
        stacker.show(this, "stub");
        setBackground(WMView.BACKGROUND);
        setOpaque(false);
    }

    public void openChat(WMChat chat) {
        if (chat != null) {
            MyWMDesktopApp.log("Opening chat window for " + chat.getRecipientName());
            currentChat.loadChat(chat, 0);
            stacker.show(this, "chat");
        } else {
            stacker.show(this, "stub");
        }
    }

    public boolean updateChat(String wmid) {
        // A null wmid reloads unconditionally; otherwise, only a match with the loaded chat's
        // recipient WMID reloads.
        if (wmid == null || (wmid != null && currentChat.getChat().getRecipientWmID().equals(wmid))) {
            MyWMDesktopApp.log("Updating chat " + currentChat.getChat().getRecipientName());
            currentChat.updateChatData();
            MyWMDesktopApp.log("Updating chat done.");
            return true;
        }
        return false;
    }

}
