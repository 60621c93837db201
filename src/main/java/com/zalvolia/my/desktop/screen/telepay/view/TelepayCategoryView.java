/*
 * Lists the contractors of one telepay category and reports a clicked contractor to a registered
 * listener, while the home button hides the owning category window. Unlike the categories list,
 * reloadTelepays queries the controller on the calling thread, so the constructor and setCategory
 * block their caller until the contractors are loaded.
 */
package com.zalvolia.my.desktop.screen.telepay.view;

import com.zalvolia.my.api.model.WMTelepayCategory;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.telepay.WMTelepayCategoryWindow;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;

import java.util.List;

public class TelepayCategoryView extends WMListView {


    private TelepayProviderEventListener listener;
    private WMFrame parent;
    private WMTelepayCategory category;

    public TelepayCategoryView(WMTelepayCategory category, WMTelepayCategoryWindow parent) {
        // A null category shows the title "n/a", and the contractor query then runs with null.
        super(WMArt.getIcon("back.png"), category == null ? "n/a" : category.getName());
        // The category must be assigned before initUI, because reloadTelepays queries
        // contractors by this field.
        this.category = category;
        this.parent = parent;
        initUI();
        getActionBar().setLeftSeparatorVisible(true);
    }

    /**
     * Switches the view to another category in place, replacing both title and list with the same
     * null handling as the constructor.
     */
    public void setCategory(WMTelepayCategory category){
        this.category = category;
        setTitle(category == null ? "n/a" : category.getName());
        reloadTelepays();
    }

    public void setTelepayProviderEventListener(TelepayProviderEventListener listener){
        this.listener = listener;
    }


    @Override
    public void itemClicked(WMItem item) {
        // Clicks are ignored without a listener; each tag is the contractor that reloadTelepays
        // gave to addItem.
        if (listener != null){
            listener.providerSelected((WMTelepayContractor)item.getTag());
        }
    }

    @Override
    public void checkboxClicked(WMItem item) {
    }

    @Override
    public void rightArrowClicked(WMItem item) {
    }

    @Override
    public void rightButtonClicked() {
    }

    @Override
    public void titleClicked() {
    }

    @Override
    public void homeButtonClicked() {
         parent.hideWindow();
    }


    private void initUI(){
        reloadTelepays();
    }


    public interface TelepayProviderEventListener {
        public void providerSelected(WMTelepayContractor contractor);
    }




    public void reloadTelepays(){
        List<WMTelepayContractor> contractors = MyWMDesktopApp.getController().getTelepayContractors(category);
        beginBatch();
        clearAll();
        for (WMTelepayContractor contractor : contractors) {
            // Contractor rows carry no icon, only the name, with the contractor itself as first
            // argument, which itemClicked reads back as the tag.
            addItem(contractor, null, contractor.getName(), "", "", false);
        }
        endBatch();
    }


}
