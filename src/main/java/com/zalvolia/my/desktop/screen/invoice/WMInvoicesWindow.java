/*
 * Lists the user's invoices and opens a chosen one through the app. Its own listener callback
 * turns a selection into MyWMDesktopApp.openInvoice. Through EventBus subscriptions it reloads the
 * list on every InvoicesUpdateEvent and switches the action bar's refresh indicator on and off on
 * refresh start and end events.
 */
package com.zalvolia.my.desktop.screen.invoice;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMInvoice;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.DataRefreshEndedEvent;
import com.zalvolia.my.desktop.events.DataRefreshStartedEvent;
import com.zalvolia.my.desktop.events.InvoicesUpdateEvent;
import com.zalvolia.my.desktop.screen.invoice.view.InvoicesView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class WMInvoicesWindow extends WMFrame implements InvoicesView.InvoicesEventListener, EventSubscriber {

    InvoicesView view = new InvoicesView();

    public WMInvoicesWindow() {
        init(view);
        pack();
        setLocationRelativeTo(null);
        // Without this registration, selections in the list would not reach invoiceSelected.
        view.setInvoicesListEventListener(this);
        setTitle("Счета к оплате");

        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W), new HotkeyRunnable() {
            @Override
            public void run(KeyEvent keyEvent) {
                closeWindow();
            }
        });

        // With a strong subscription the bus keeps a reference to this window; the events
        // published by the pay and reject actions trigger onEvent.
        EventBus.subscribeStrongly(InvoicesUpdateEvent.class, this);

        // The start and end events drive the refresh indicator as a pair: true on start, false on
        // end.
        EventBus.subscribeStrongly(DataRefreshStartedEvent.class, new EventSubscriber() {
            public void onEvent(Object event) {
                view.getActionBar().setRefreshInProgress(true);
            }
        });

        EventBus.subscribeStrongly(DataRefreshEndedEvent.class, new EventSubscriber() {
            public void onEvent(Object event) {
                view.getActionBar().setRefreshInProgress(false);
            }
        });
    }

    @Override
    protected String getWindowToken() {
        return "inv";
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }


    @Override
    public void invoiceSelected(WMInvoice invoice) {
        MyWMDesktopApp.openInvoice(this, invoice);
    }

    /**
     * The event object is ignored; this subscriber is registered only for InvoicesUpdateEvent, and
     * every such event triggers a full reload.
     */
    public void onEvent(Object event) {
        view.reloadInvoices();
    }

    /**
     * Does the same reload as onEvent, for callers outside the event bus.
     */
    public void loadInvoices() {
        view.reloadInvoices();
    }
}
