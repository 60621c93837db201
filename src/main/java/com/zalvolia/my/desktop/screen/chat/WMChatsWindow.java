/*
 * Top-level window that shows a ChatsListView and keeps it in step with app-wide events from
 * EventBus. Any ChatUpdateEvent reloads the list, and refresh start/end events switch the action
 * bar's progress indicator. A registered U hotkey marks all chats as read through the controller.
 * Picking a chat in the list, or confirming a NewChatDialog, ends in MyWMDesktopApp.openChat.
 */
package com.zalvolia.my.desktop.screen.chat;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.ChatUpdateEvent;
import com.zalvolia.my.desktop.events.DataRefreshEndedEvent;
import com.zalvolia.my.desktop.events.DataRefreshStartedEvent;
import com.zalvolia.my.desktop.screen.chat.view.ChatsListView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class WMChatsWindow extends WMFrame implements EventSubscriber, ChatsListView.ChatsEventListener {
    private ChatsListView view = new ChatsListView();

    public WMChatsWindow() {
        init(view);
        pack();
        setTitle("Сообщения");
        setLocationRelativeTo(MyWMDesktopApp.getDashboard());
        // subscribeStrongly keeps a hard reference to each subscriber, so this window and the two
        // anonymous listeners below stay subscribed for as long as the bus holds them.
        EventBus.subscribeStrongly(ChatUpdateEvent.class, this);

        EventBus.subscribeStrongly(DataRefreshStartedEvent.class, new EventSubscriber() {
            @Override
            public void onEvent(Object o) {
                view.getActionBar().setRefreshInProgress(true);
            }
        });

        EventBus.subscribeStrongly(DataRefreshEndedEvent.class, new EventSubscriber() {
            @Override
            public void onEvent(Object o) {
                view.getActionBar().setRefreshInProgress(false);
            }
        });

        // Mark all chats as read
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, true, KeyEvent.VK_U), new HotkeyRunnable() {
            @Override
            public void run(KeyEvent keyEvent) {
                MyWMDesktopApp.getController().markAllChatsAsRead();
            }
        });

        // Registering this window as the list's listener routes selections to chatSelected.
        view.setChatsEventListener(this);
    }

    @Override
    public void onEvent(Object o) {
        // Every ChatUpdateEvent type reloads the whole list.
        if (o instanceof ChatUpdateEvent) {
            view.updateChats();
        }
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
    }

    @Override
    public void chatSelected(WMChat chat) {
        MyWMDesktopApp.openChat(chat);
    }

    public void showNewChatDialog() {
        // A new dialog is made on each call; it disposes itself, so no reference is kept here.
        NewChatDialog dlg = new NewChatDialog(this);
        dlg.setVisible(true);
    }
}
