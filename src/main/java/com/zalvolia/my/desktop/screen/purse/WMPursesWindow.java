/*
 * Lists the user's purses and ATM cards and sends a selection to the matching detail window. The
 * constructor installs the view and subscribes this window to operation updates, so the list
 * reloads whenever those events arrive. It also ties the action bar's refresh indicator to refresh
 * start and end events and binds Ctrl+Shift+U to marking operations as read. loadPurses and the
 * operations event both just call the view's reloadPurses.
 */
package com.zalvolia.my.desktop.screen.purse;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.ATMCard;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.DataRefreshEndedEvent;
import com.zalvolia.my.desktop.events.DataRefreshStartedEvent;
import com.zalvolia.my.desktop.events.OperationsUpdateEvent;
import com.zalvolia.my.desktop.screen.purse.view.PursesView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class WMPursesWindow extends WMFrame implements PursesView.PursesListEventListener, EventSubscriber {

    PursesView view = new PursesView();

    public WMPursesWindow() {
        init(view);
        pack();
        setLocationRelativeTo(null);
        view.setPursesListEventListener(this);
        setTitle("Мои кошельки");
        // The window itself is the subscriber here, so onEvent below handles operation updates;
        // the refresh events use separate anonymous subscribers.
        EventBus.subscribeStrongly(OperationsUpdateEvent.class, this);
        EventBus.subscribeStrongly(DataRefreshStartedEvent.class, new EventSubscriber() {
            public void onEvent(Object o) {
                view.getActionBar().setRefreshInProgress(true);
            }
        });
        EventBus.subscribeStrongly(DataRefreshEndedEvent.class, new EventSubscriber() {
            public void onEvent(Object o) {
                view.getActionBar().setRefreshInProgress(false);
            }
        });
        HotkeyManager.registerHotkey(
                getContentPane(),
                new HotkeyData(true, false, true, KeyEvent.VK_U),
                new HotkeyRunnable() {
                    public void run(KeyEvent keyEvent) {
                        // null is passed instead of a particular purse.
                        MyWMDesktopApp.getController().markOperationsAsRead(null);
                    }
                }
        );
    }

    protected String getWindowToken() {
        return "purse";
    }

    /**
     * A purse with unread operations opens straight into its history: a purse with getUnreadOps()
     * of 3 opens the operations window, and one with 0 opens the purse's detail window.
     */
    public void purseSelected(WMPurse purse) {
        if (purse.getUnreadOps() > 0) {
            MyWMDesktopApp.openOpsWindow(this, purse, null);
        } else {
            MyWMDesktopApp.openPurseDetails(purse, this);
        }
    }

    public void atmCardSelected(ATMCard card) {
        MyWMDesktopApp.openAtmCardDetails(card, this);
    }

    /**
     * Called only for OperationsUpdateEvent, the one type this object subscribed itself for, and
     * ignores the event object.
     */
    public void onEvent(Object o) {
        view.reloadPurses();
    }

    public void loadPurses() {
        view.reloadPurses();
    }

    public void setVisible(boolean b) {
        super.setVisible(b);
    }
}
