/*
 * Lists the transactions of a purse or of a person and keeps the list current. Callers fill it
 * with loadTransactionsOfPurse or loadTransactionsOfPerson. Each OperationsUpdateEvent published
 * on the EventBus makes the view reload, and choosing a row opens that transaction in its own
 * window with this one as parent. Hiding the window, like Ctrl+Shift+U, asks the controller to
 * mark the operations of the view's purse as read.
 */
package com.zalvolia.my.desktop.screen.trx;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.api.model.WMTransactionRecord;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.OperationsUpdateEvent;
import com.zalvolia.my.desktop.screen.trx.view.OperationsView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

public class WMOpsWindow extends WMFrame implements EventSubscriber, OperationsView.OperationsListEventListener
{
    OperationsView view;
    public WMOpsWindow()
    {
        view = new OperationsView(
                this
        );
        init(view);
        pack();

        view.setOperationsListEventListener(this);
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W), new HotkeyRunnable() {
            @Override
            public void run(KeyEvent keyEvent) {
                closeWindow();
            }
        });
        // The flags are ctrl, alt and shift, so this binds Ctrl+Shift+U, which marks the
        // operations read without closing the window.
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, true, KeyEvent.VK_U), new HotkeyRunnable() {
            @Override
            public void run(KeyEvent keyEvent) {
                MyWMDesktopApp.getController().markOperationsAsRead(view.getPurse());
            }
        });

        // subscribeStrongly makes the bus keep an ordinary reference instead of a weak one, so the
        // window is not garbage collected and keeps receiving updates while it is hidden.
        EventBus.subscribeStrongly(OperationsUpdateEvent.class, this);
    }

    @Override
    public void closeWindow()
    {
        super.closeWindow();
    }

    @Override
    public void setVisible(boolean v)
    {
        super.setVisible(v);
        // Marking happens on every hide and uses whatever purse the view reports at that moment.
        if(!v)
        {
            MyWMDesktopApp.getController().markOperationsAsRead(view.getPurse());
        }
    }


    /**
     * The event's contents are ignored, so any OperationsUpdateEvent makes the view run its
     * no-argument reloadOps.
     */
    @Override
    public void onEvent(Object event) {
        view.reloadOps();
    }

    public void loadTransactionsOfPurse(WMPurse purse)
    {
        view.reloadOps(purse);
    }

    public void loadTransactionsOfPerson(String wmid)
    {
        view.reloadOps(wmid);
    }

    @Override
    public void operationSelected(WMTransactionRecord op)
    {
        // The selected record opens in a transaction window with this list as parent.
        MyWMDesktopApp.openTransaction(this, op);
    }

    @Override
    protected String getWindowToken() {
        return "purse";
    }
}
