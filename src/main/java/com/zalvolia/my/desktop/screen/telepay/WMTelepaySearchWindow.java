/*
 * Search window for telepay providers and saved templates, and the view's event listener. search
 * passes text to the view. Picking a template looks up its contractor and opens a pre-filled
 * payment window. Picking a provider opens an empty payment window. Closing the search hides this
 * frame.
 */
package com.zalvolia.my.desktop.screen.telepay;

import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.api.model.WMTelepayProfile;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.telepay.view.TelepaySearchView;
import com.zalvolia.my.desktop.widgets.WMFrame;

public class WMTelepaySearchWindow extends WMFrame implements TelepaySearchView.TelepaySearchEventListener {
    TelepaySearchView view = new TelepaySearchView();

    public WMTelepaySearchWindow() {
        super();
        init(view);
        this.pack();
        this.setLocationRelativeTo(null); // center
        this.view.setSearchEventsListener(this);
    }

    @Override
    public void searchModeRequested() {
        // Search mode is shown by opening the view's own action-bar search field.
        view.getActionBar().showSearchBar(true);
    }

    public void search(String text) {
        view.searchTelepays(text);
    }

    @Override
    public void templateSelected(WMTelepayProfile template) {
        // A template stores only its contractor id, so the contractor is fetched from the
        // controller before the payment window opens.
        WMTelepayContractor contractor = MyWMDesktopApp.getController().getTelepayContractor(template.getContractorId());
        MyWMDesktopApp.openTelepayPaymentWindow(this, contractor, template);
    }

    @Override
    public void providerSelected(WMTelepayContractor provider) {
        MyWMDesktopApp.openTelepayPaymentWindow(this, provider, null);
    }

    @Override
    public void closeSearch() {
        // This hides the frame instead of closing it.
        hideWindow();
    }

    @Override
    protected String getWindowToken() {
        return "telepay";
    }
}
