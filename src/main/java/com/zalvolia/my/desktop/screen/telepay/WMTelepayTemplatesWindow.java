/*
 * Frame listing saved telepay templates and acting as their listener. Choosing a template looks up
 * its contractor by id and opens a payment window pre-filled from that template. Any event reloads
 * the list. Ctrl+W on the content pane closes the window.
 */
package com.zalvolia.my.desktop.screen.telepay;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.api.model.WMTelepayProfile;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.telepay.view.TelepayTemplatesView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import org.bushe.swing.event.EventSubscriber;

public class WMTelepayTemplatesWindow extends WMFrame
        implements TelepayTemplatesView.TelepayTemplateEventListener, EventSubscriber {
    TelepayTemplatesView view = new TelepayTemplatesView();

    public WMTelepayTemplatesWindow() {
        super();
        init(view);
        this.pack();
        this.setLocationRelativeTo(null); // center
        this.view.setTelepayTemplateEventListener(this);
        HotkeyManager.registerHotkey(
                this.getContentPane(),
                new HotkeyData(true, false, false, KeyEvent.VK_W),
                new HotkeyRunnable() {
                    @Override
                    public void run(KeyEvent keyEvent) {
                        WMTelepayTemplatesWindow.this.closeWindow();
                    }
                });
    }

    /**
     * Every event reloads the template list, whatever its type.
     */
    public void onEvent(Object ev) {
        this.view.reloadTelepays();
    }

    @Override
    public void templateSelected(WMTelepayProfile template) {
        // The template supplies only the contractor id; the controller resolves it to the
        // contractor the payment window needs.
        WMTelepayContractor contractor = MyWMDesktopApp.getController().getTelepayContractor(template.getContractorId());
        MyWMDesktopApp.openTelepayPaymentWindow(this, contractor, template);
    }

    @Override
    protected String getWindowToken() {
        return "telepay";
    }
}
