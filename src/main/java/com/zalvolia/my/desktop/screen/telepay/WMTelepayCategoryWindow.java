/*
 * Frame that lists the telepay providers of one category and acts as the view's provider listener.
 * The category given to the constructor builds the view, and loadCategory or setCategory switch it
 * to another category later. onEvent reloads the current data. Choosing a provider opens a payment
 * window with no template, and Ctrl+W closes this window.
 */
package com.zalvolia.my.desktop.screen.telepay;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMTelepayCategory;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.telepay.view.TelepayCategoryView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import org.bushe.swing.event.EventSubscriber;

public class WMTelepayCategoryWindow extends WMFrame
        implements TelepayCategoryView.TelepayProviderEventListener, EventSubscriber {
    /**
     * This stays null until the constructor runs, because the view needs the constructor's
     * category.
     */
    TelepayCategoryView view = null;

    public WMTelepayCategoryWindow(WMTelepayCategory category) {
        super();
        view = new TelepayCategoryView(category, this);
        init(view);
        this.pack();
        this.setLocationRelativeTo(null); // center
        this.view.setTelepayProviderEventListener(this);
        HotkeyManager.registerHotkey(
                this.getContentPane(),
                new HotkeyData(true, false, false, KeyEvent.VK_W),
                new HotkeyRunnable() {
                    @Override
                    public void run(KeyEvent keyEvent) {
                        WMTelepayCategoryWindow.this.closeWindow();
                    }
                });
    }

    /**
     * Any event reloads the provider list of whichever category the view currently holds.
     */
    public void onEvent(Object ev) {
        this.view.reloadTelepays();
    }

    public void loadCategory(WMTelepayCategory category) {
        // This does the same as setCategory; both hand the new category to the view.
        this.view.setCategory(category);
    }

    @Override
    public void providerSelected(WMTelepayContractor ct) {
        // This window is passed as the parent, and null means no saved template pre-fills the
        // form.
        MyWMDesktopApp.openTelepayPaymentWindow(this, ct, null);
    }

    public void setCategory(WMTelepayCategory cat) {
        this.view.setCategory(cat);
    }

    @Override
    protected String getWindowToken() {
        return "telepay";
    }
}
