/*
 * Frame that hosts the telepay category list and acts as its listener. Picking a category opens it
 * through MyWMDesktopApp.openTelepayCategory. Both onEvent and loadCategories reload the view's
 * data. Ctrl+W on the content pane closes this window.
 */
package com.zalvolia.my.desktop.screen.telepay;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMTelepayCategory;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.telepay.view.TelepayCategoriesView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import org.bushe.swing.event.EventSubscriber;

public class WMTelepayCategoriesWindow extends WMFrame
        implements TelepayCategoriesView.TelepayCategoryEventListener, EventSubscriber {
    /**
     * As a field initializer this runs after WMFrame's constructor, so the view receives a window
     * whose superclass part is already set up.
     */
    TelepayCategoriesView view = new TelepayCategoriesView(this);

    public WMTelepayCategoriesWindow() {
        super();
        init(view);
        this.pack();
        this.setLocationRelativeTo(null); // center
        this.view.setTelepayCategoryEventListener(this);
        HotkeyManager.registerHotkey(
                this.getContentPane(),
                new HotkeyData(true, false, false, KeyEvent.VK_W),
                new HotkeyRunnable() {
                    @Override
                    public void run(KeyEvent keyEvent) {
                        WMTelepayCategoriesWindow.this.closeWindow();
                    }
                });
    }

    /**
     * Every event triggers a reload, whatever its type or content.
     */
    public void onEvent(Object ev) {
        this.view.reloadTelepays();
    }

    public void loadCategories() {
        this.view.reloadTelepays();
    }

    @Override
    public void categorySelected(WMTelepayCategory cat) {
        // Opening is delegated, and this window stays as it is.
        MyWMDesktopApp.openTelepayCategory(cat);
    }

    @Override
    protected String getWindowToken() {
        return "telepay";
    }
}
