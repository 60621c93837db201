/*
 * Window for a single chat, showing an HtmlChatView loaded with the given chat. Replies are sent
 * on a background thread through the app controller. While the chat is set, NEW_MESSAGES updates
 * from EventBus reload the view, and refresh events drive its action bar indicator. Closing goes
 * through closeChat to closeWindow, which drops all three subscriptions, clears chat and then
 * calls the frame's own close. Hiding the window also disposes the view's browser engine through
 * the setVisible override.
 */
package com.zalvolia.my.desktop.screen.chat;

import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.ChatUpdateEvent;
import com.zalvolia.my.desktop.events.DataRefreshEndedEvent;
import com.zalvolia.my.desktop.events.DataRefreshStartedEvent;
import com.zalvolia.my.desktop.screen.chat.view.HtmlChatView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.WindowConstants;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class WMSingleChatWindow extends WMFrame implements EventSubscriber, HtmlChatView.ChatPostingEventListener {
    private HtmlChatView chatView = new HtmlChatView();
    private WMChat chat;
    /**
     * Kept in fields so closeWindow can unsubscribe these exact instances.
     */
    private EventSubscriber refreshStarted, refreshEnded;

    public WMSingleChatWindow(WMChat chat) {
        init(chatView);
        this.chat = chat;

        prefWidth = 800;
        prefHeight = 600;
        setSize(new Dimension(600, 400));

        setMinimumSize(new Dimension(600, 400));
        setMaximumSize(new Dimension(2000, 2000));
        setPreferredSize(new Dimension(600, 400));

        setResizable(true);

        pack();
        setLocationRelativeTo(MyWMDesktopApp.getDashboard());
        EventBus.subscribeStrongly(ChatUpdateEvent.class, this);

        // With HIDE_ON_CLOSE, the close button hides the frame through setVisible(false), which
        // reaches the override below and disposes the browser engine.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        chatView.loadChat(chat, 0);
        chatView.setChatPostingEventListener(this);
        // The title is the recipient's name followed by a fixed suffix.
        setTitle(String.format("%s — Чат", chat.getRecipientName()));

        addWindowListener(new WindowListener() {
            @Override
            public void windowOpened(WindowEvent windowEvent) {
            }

            @Override
            public void windowClosing(WindowEvent windowEvent) {
                // windowClosing fires on the close button, and windowClosed fires if the frame is
                // disposed; either path leads to closeChat, so the cleanup may run more than once.
                closeChat();
            }

            @Override
            public void windowClosed(WindowEvent windowEvent) {
                closeChat();
            }

            @Override
            public void windowIconified(WindowEvent windowEvent) {
            }

            @Override
            public void windowDeiconified(WindowEvent windowEvent) {
            }

            @Override
            public void windowActivated(WindowEvent windowEvent) {
            }

            @Override
            public void windowDeactivated(WindowEvent windowEvent) {
            }
        });
        EventBus.subscribeStrongly(DataRefreshStartedEvent.class, refreshStarted = new EventSubscriber() {
            @Override
            public void onEvent(Object o) {
                chatView.getActionBar().setRefreshInProgress(true);
            }
        });

        EventBus.subscribeStrongly(DataRefreshEndedEvent.class, refreshEnded = new EventSubscriber() {
            @Override
            public void onEvent(Object o) {
                chatView.getActionBar().setRefreshInProgress(false);
            }
        });
    }

    @Override
    public void closeChat() {
        closeWindow();
    }

    @Override
    public void closeWindow() {
        // From here on onEvent ignores updates (chat is null) and getWindowToken falls back to the
        // frame default; the refresh spinner no longer follows the refresh events.
        EventBus.unsubscribe(ChatUpdateEvent.class, this);
        EventBus.unsubscribe(DataRefreshStartedEvent.class, refreshStarted);
        EventBus.unsubscribe(DataRefreshEndedEvent.class, refreshEnded);
        chat = null;
        super.closeWindow();
    }

    @Override
    public void setVisible(boolean b) {
        // Any hide, including the close-button hide, disposes the view's engine; showing the
        // window again does not reload anything here.
        if (!b) {
            // Закрываем окно — останавливаем браузер
            disposeBrowserEngine();
        }
        super.setVisible(b);
    }

    private void disposeBrowserEngine() {
        chatView.dispose();
    }

    @Override
    public void onEvent(Object o) {
        // Only NEW_MESSAGES updates reload the view, and only while chat is set. The event's wmid
        // is not compared with this chat's recipient, so every open chat window reloads on any new
        // message.
        if (o instanceof ChatUpdateEvent &&
                chat != null &&
                ((ChatUpdateEvent) o).getType() == ChatUpdateEvent.ChatUpdateType.NEW_MESSAGES
                )
        {
            chatView.updateChatData();
        }
    }

    @Override
    public void postChatMessage(final String wmid, final String message) {
        // A separate thread keeps the controller call off the event dispatch thread; nothing here
        // waits for it or reports its outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyWMDesktopApp.getController().sendMessage(wmid, message);
            }
        }).start();
    }

    @Override
    protected String getWindowToken() {
        // The recipient WMID serves as this window's token while chat is set.
        if (chat != null) return chat.getRecipientWmID();
        return super.getWindowToken();
    }

    /**
     * Returns null once closeWindow has run.
     */
    public WMChat getChat() {
        return chat;
    }
}
