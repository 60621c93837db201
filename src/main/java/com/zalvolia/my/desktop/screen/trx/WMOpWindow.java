/*
 * Shows the details of one transaction record and marks the record as read when the window is
 * hidden. setOperation passes the record to an OperationView, and the view calls openContact back
 * through the listener registered in the constructor. openContact opens the contact's window with
 * this window as parent, and Ctrl+W closes the window.
 */
package com.zalvolia.my.desktop.screen.trx;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.api.model.WMTransactionRecord;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.trx.view.OperationView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

public class WMOpWindow extends WMFrame implements OperationView.OperationDetailsEventListener
{
    OperationView view;

    public WMOpWindow()
    {
        view = new OperationView(
                this
        );
        init(view);
        pack();

        view.setOperationDetailsEventListener(this);
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W), new HotkeyRunnable() {
            @Override
            public void run(KeyEvent keyEvent) {
                closeWindow();
            }
        });
    }

    public void setOperation(WMTransactionRecord op)
    {
        view.setOperation(op);
    }

    /**
     * Only hiding triggers the read mark, and only when a record has been set and is still unread,
     * so a window hidden before setOperation, or one showing an already read record, never calls
     * the controller.
     */
    @Override
    public void setVisible(boolean v) {
        super.setVisible(v);
        if(!v)
        {
            if(view.getOperation() != null && view.getOperation().isUnread())
            {
                MyWMDesktopApp.getController().markOperationAsRead(view.getOperation());
            }
        }
    }

    @Override
    public void openContact(WMContact contact)
    {
        // A null contact is ignored rather than passed to openContactWindow.
        if(contact != null) {
            MyWMDesktopApp.openContactWindow(contact, this);
        }
    }

    @Override
    protected String getWindowToken() {
        return "purse";
    }
}
