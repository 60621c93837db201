/*
 * Shows the action list for one purse and carries out what the user picks. setPurse stores the
 * purse, updates the view and puts the purse number in the title. The view then reports the copy
 * button and each list item back here, where they become calls that open other app windows for
 * this purse. Ctrl+W closes the window.
 */
package com.zalvolia.my.desktop.screen.purse;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.purse.view.PurseDetailsView;
import com.zalvolia.my.desktop.util.ClipboardUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

public class WMPurseWindow extends WMFrame implements PurseDetailsView.PurseActionListener {

    private WMPurse purse;

    public WMPurseWindow() {
        init(view);
        pack();
        setLocationRelativeTo(null);
        view.setPurseActionListener(this);
        HotkeyManager.registerHotkey(getContentPane(),
                new HotkeyData(true, false, false, KeyEvent.VK_W),
                new HotkeyRunnable() {
                    public void run(KeyEvent keyEvent) {
                        closeWindow();
                    }
                }
        );
    }

    protected String getWindowToken() {
        return "purse";
    }

    private PurseDetailsView view = new PurseDetailsView(this);

    /**
     * Must run before any action, since copyRequested and actionPerformed read the purse field,
     * which is assigned only here.
     */
    public void setPurse(WMPurse purse) {
        this.purse = purse;
        view.setPurse(purse);
        setTitle(purse.getNumber());
    }

    public void copyRequested() {
        ClipboardUtils.copyToClipboard(purse.getNumber());
    }

    public void actionPerformed(PurseDetailsView.PurseAction action) {
        switch (action) {
            case SEND:
                // This call and the history and invoice calls pass null for the arguments this
                // window has no value for.
                MyWMDesktopApp.openTransferWindow(purse, null, this);
                break;
            case HISTORY:
                MyWMDesktopApp.openOpsWindow(this, purse, null);
                break;
            case INVOICE:
                MyWMDesktopApp.createInvoice(this, null, purse);
                break;
            case TOPUP:
                // Top-up is the only action here that is not given the purse.
                MyWMDesktopApp.topUp(this);
                break;
            case EXCHANGE:
                MyWMDesktopApp.openExchangeTool(purse, this);
                break;
        }
    }
}
