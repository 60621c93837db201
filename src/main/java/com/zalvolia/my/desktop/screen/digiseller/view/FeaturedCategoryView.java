/*
 * Lists the featured products of one group as single-line rows, each tagged with its product. A
 * click forwards the tagged product to the listener, and the back (home) button asks the listener
 * to close the view. loadItemsForGroup runs on the caller's thread, reading the group and its
 * products from the controller, and replaces the previous list each time.
 */
package com.zalvolia.my.desktop.screen.digiseller.view;

import com.zalvolia.my.api.model.WMDigisellerFeaturedGroup;
import com.zalvolia.my.api.model.WMFeaturedProduct;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

import java.util.List;

public class FeaturedCategoryView extends WMListView {

    public static interface DigisellerFeaturedGroupEventsListener {
        void fearuredProductSelected(WMFeaturedProduct product);
        void closeFeaturedCategoryView();
    }

    private DigisellerFeaturedGroupEventsListener listenerFeaturedGroup;

    public FeaturedCategoryView() {
        super(WMArt.getIcon("back.png"), "Рекомендуемые товары");
        getActionBar().setLeftSeparatorVisible(true);
        initUI();
    }

    public void setDigisellerEventsListener(DigisellerFeaturedGroupEventsListener listenerFeaturedGroup) {
        this.listenerFeaturedGroup = listenerFeaturedGroup;
    }

    @Override
    public void itemClicked(WMItem item) {
        if (listenerFeaturedGroup != null) {
            // Every row added by loadItemsForGroup carries a WMFeaturedProduct tag, which is what
            // this cast relies on.
            WMFeaturedProduct product = (WMFeaturedProduct) item.getTag();
            listenerFeaturedGroup.fearuredProductSelected(product);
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
        if (listenerFeaturedGroup != null) {
            listenerFeaturedGroup.closeFeaturedCategoryView();
        }
    }

    private void initUI() {

    }


    public void loadItemsForGroup(long id) {

        WMDigisellerFeaturedGroup group = MyWMDesktopApp.getController().getDigisellerfeaturedGroup(id);
        // An id with no matching group gets the generic title, and its products are still
        // requested by id below.
        setTitle(group != null ? group.getGroupName() : "Цифровые товары");
        clearAll();
        beginBatch();
        final List<WMFeaturedProduct> products = MyWMDesktopApp.getController().getDigisellerFeaturedProducts(id);
        for (WMFeaturedProduct product : products) {
            // Rows use the SINGLE display style with the product name as their only text.
            WMUniversalListItem item = new WMUniversalListItem(product.getProductName(), null, WMItemDisplayStyle.SINGLE);
            item.setTag(product);
            addItem(item);
        }
        endBatch();

    }
}
