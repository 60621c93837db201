/*
 * Hosts a TelepayView in a frame, acts as its event listener, and turns the view's requests into
 * app calls: showing the search bar, opening the payment window for a chosen template, or opening
 * the category or template lists. It also reloads the view's telepay list whenever it receives any
 * event-bus event and whenever loadTemplates is called.
 */
package com.zalvolia.my.desktop.screen.telepay;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.api.model.WMTelepayProfile;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.telepay.view.TelepayView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import org.bushe.swing.event.EventSubscriber;

public class WMTelepayWindow extends WMFrame implements TelepayView.TelepayEventListener, EventSubscriber {

    TelepayView view = new TelepayView();

    public WMTelepayWindow(){

        // The view is installed before pack so the frame is sized to the view's preferred size,
        // and setLocationRelativeTo(null) then centers that size on screen.
        init(view);
        pack();
        setLocationRelativeTo(null);
        view.setTelepayEventListener(this);

        setTitle("Оплата услуг");

        // Ctrl+W pressed anywhere in the content pane closes this window.
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W), new HotkeyRunnable() {
            public void run(KeyEvent e) {
                closeWindow();
            }
        });


    }

    public void searchModeRequested() {
        view.getActionBar().showSearchBar(true);
    }

    public void onEvent(Object o) {
        view.reloadTelepays();
    }

    public void loadTemplates(){
        view.reloadTelepays();
    }


    public void templateSelected(WMTelepayProfile template) {
        // The contractor is fetched by the template's contractor id and then passed with the
        // template to the payment window, with this frame as the first argument.
        WMTelepayContractor contractor = MyWMDesktopApp.getController().getTelepayContractor(template.getContractorId());
        MyWMDesktopApp.openTelepayPaymentWindow(WMTelepayWindow.this, contractor, template);
    }

    public void providersSearchRequested() {
        MyWMDesktopApp.openTelepayCategories();
    }

    public void allTemplatesRequested() {
        MyWMDesktopApp.openTelepayTemplates();
    }

    @Override
    protected String getWindowToken() {
        return "telepay";
    }

}
