/*
 * Master-detail chat panel: an ActionBar across the top, with a horizontal split pane below
 * holding a ChatsListView on the left and a ChatTabsView on the right. Choosing a chat in the list
 * loads it into the tabs view. processChatUpdate forwards an update to both sides. Refresh
 * start/end events from EventBus switch the header's progress indicator, and the header's right
 * button calls MyWMDesktopApp.refreshApp.
 */
package com.zalvolia.my.desktop.screen.chat.view;

import com.alee.laf.panel.WebPanel;
import com.alee.laf.splitpane.WebSplitPane;
import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.ChatUpdateEvent;
import com.zalvolia.my.desktop.events.DataRefreshEndedEvent;
import com.zalvolia.my.desktop.events.DataRefreshStartedEvent;
import com.zalvolia.my.desktop.widgets.ActionBar;
import com.zalvolia.my.desktop.widgets.WMView;

import info.clearthought.layout.TableLayout;


import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class ChatMasterView extends WebPanel implements ChatsListView.ChatsEventListener, ActionBar.ActionBarEvenListener, EventSubscriber {
    private ActionBar header = new ActionBar();
    private ChatsListView chatsList = new ChatsListView();
    /**
     * A public field, so outside code can reach the detail view directly.
     */
    public ChatTabsView chatsController = new ChatTabsView();
    private WebSplitPane splitter = new WebSplitPane(WebSplitPane.HORIZONTAL_SPLIT);


    public ChatMasterView() {
        initUI();
        chatsList.setChatsEventListener(this);

        EventBus.subscribeStrongly(DataRefreshStartedEvent.class, this);
        EventBus.subscribeStrongly(DataRefreshEndedEvent.class, this);

        // selectFirstItem runs on a new thread, not the event thread, so the constructor returns
        // before the first chat is chosen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                chatsList.selectFirstItem();
            }
        }).start();
    }

    private void initUI() {
        // Columns are a 5px margin, a preferred-width column, a fill column and a 5px margin. Rows
        // are the header, a preferred row with no component, the fill row for the splitter, and a
        // 5px bottom margin.
        TableLayout l = new TableLayout(
                new double[][]{
                        {5, TableLayout.PREFERRED, TableLayout.FILL, 5},
                        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, 5}
                });
        setLayout(l);
        // TableLayout constraints read "col1,row1,col2,row2". The header spans columns 0 to 3 of
        // row 0, and the splitter fills columns 1 to 2 of row 2, inside the margins.
        add(header, "0, 0, 3, 0");
        add(splitter, "1,2,2,2");
        splitter.setLeftComponent(chatsList);
        splitter.setRightComponent(chatsController);
        splitter.setDividerSize(15);
        setBackground(WMView.BACKGROUND);
        header.setActionBarListener(this);
    }

    @Override
    public void chatSelected(WMChat chat) {
        MyWMDesktopApp.log("New chat button clicked: "+chat.getRecipientWmID());
        chatsController.openChat(chat);
    }

    public void processChatUpdate(ChatUpdateEvent evt) {
        try {
            // Only NEW_MESSAGES reaches the detail view, and ChatTabsView.updateChat decides
            // whether the wmid matches the loaded chat. The list reloads for every update type.
            // The two steps are wrapped separately, so a failure in the first still lets the list
            // update.
            if (evt.getType() == ChatUpdateEvent.ChatUpdateType.NEW_MESSAGES) {
                chatsController.updateChat(evt.getWmid());
            }
        } catch (Throwable err) {
            // ignore
        }
        try {
            chatsList.updateChats();
        } catch (Throwable err) {
            // ignore
        }
    }

    @Override
    public void rightButtonClicked() {
        MyWMDesktopApp.refreshApp();
    }

    /**
     * The title, home and search callbacks have no action in this panel.
     */
    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {

    }

    @Override
    public void searchRequest(String search) {

    }

    @Override
    public void onEvent(Object o) {
        if (o instanceof DataRefreshStartedEvent) {
            header.setRefreshInProgress(true);
        } else if (o instanceof DataRefreshEndedEvent) {
            header.setRefreshInProgress(false);
        }


    }
}
