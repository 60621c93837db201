/*
 * Shows one ATM card in a frame and turns the view's item clicks into actions. The view is built
 * as a field and installed by the constructor. The constructor registers this window as the view's
 * action listener and subscribes to refresh start and end events, so the action bar's progress
 * indicator follows app-wide refreshes. setAtmCard passes the card to the view. actionPerformed
 * then receives the TOPUP or REQS choice with that card and either opens the top-up flow, shows a
 * notice, or opens the card's web address.
 */
package com.zalvolia.my.desktop.screen.purse;

import com.zalvolia.my.api.model.ATMCard;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.DataRefreshEndedEvent;
import com.zalvolia.my.desktop.events.DataRefreshStartedEvent;
import com.zalvolia.my.desktop.screen.purse.view.ATMDetailsView;
import com.zalvolia.my.desktop.util.NetworkUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;

import javax.swing.JOptionPane;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class WMATMCardWindow extends WMFrame implements ATMDetailsView.ATMCardActionListener {

    /**
     * Field initializers run before this body, so view already exists here even though it is
     * declared further down.
     */
    public WMATMCardWindow() {
        init(view);
        pack();
        setLocationRelativeTo(null);
        view.setATMActionListener(this);
        // subscribeStrongly keeps these anonymous subscribers reachable; nothing else holds a
        // reference to them, so a weak subscription could let them be collected and the indicator
        // would stop updating.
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
    }

    protected String getWindowToken() {
        return "purse";
    }

    private ATMCard atmCard;
    private ATMDetailsView view = new ATMDetailsView(this);

    public void setAtmCard(ATMCard atmCard) {
        view.setCard(atmCard);
    }

    public void copyRequested() {
    }

    public void actionPerformed(ATMDetailsView.ATMAction action, ATMCard card) {
        switch (action) {
            case TOPUP:
                MyWMDesktopApp.topUpAtmCard(card, this);
                break;
            case REQS:
                try {
                    // ATMDetailsView checks the same type id to switch this item's title to the
                    // receipt label, so the two checks must change together; every other card
                    // opens its action URL.
                    if (card.getTypeId() == 9001) {
                        printCash();
                    } else {
                        NetworkUtils.openWeb(card.getActionUrl());
                    }
                } catch (Throwable err) {
                    JOptionPane.showMessageDialog(this, err.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                }
                break;
        }
    }

    private void printCash() {
        JOptionPane.showMessageDialog(this, "Печать чека будет доступна в ближайшей версии,\nследите за новостями.", "My ZalvoLia", JOptionPane.INFORMATION_MESSAGE);
    }
}
