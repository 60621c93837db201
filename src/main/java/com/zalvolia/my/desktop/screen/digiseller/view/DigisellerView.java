/*
 * Builds the market front page: two large shortcut rows for purchases and search, a header, and
 * one large row per featured group whose subtitle lists its products' names. Clicks are dispatched
 * by the row's tag to the listener. The action bar's right button toggles the search bar, and a
 * typed search goes to the listener as a front-page search. Content is built on a background
 * thread in reloadDigi, which the constructor calls once through initUI.
 */
package com.zalvolia.my.desktop.screen.digiseller.view;

import com.zalvolia.my.api.model.WMDigisellerFeaturedGroup;
import com.zalvolia.my.api.model.WMFeaturedProduct;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.widgets.WMHeaderItem;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

import java.util.List;

import javax.swing.SwingUtilities;

public class DigisellerView extends WMListView {


    /**
     * These constants tag the two shortcut rows, and itemClicked compares against them by
     * identity.
     */
    public static enum DigisellerShortcut {
        MY_PURCHASES,
        SEARCH
    }

    public static interface DigisellerEventsListener {
        void myPurchasesSelected();
        void searchRequested();
        void featuredGroupSelected(WMDigisellerFeaturedGroup group);
        void topSearchRequested(String query);
    }

    private DigisellerEventsListener listener;

    public DigisellerView() {
        super(WMArt.getIcon("logotype-white-small.png"), "Маркет");
        initUI();
    }

    public void setDigisellerEventsListener(DigisellerEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public void itemClicked(WMItem item) {
        // With no listener, clicks are ignored; a tag is either one of the shortcut constants or a
        // group, so at most one branch fires.
        if (listener != null) {
            Object tag = item.getTag();
            if (tag == DigisellerShortcut.MY_PURCHASES) {
                listener.myPurchasesSelected();
            }
            if (tag == DigisellerShortcut.SEARCH) {
                listener.searchRequested();
            }
            if (tag instanceof WMDigisellerFeaturedGroup) {
                listener.featuredGroupSelected((WMDigisellerFeaturedGroup) tag);
            }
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
        getActionBar().showSearchBar(!getActionBar().isSearchBarVisible());
    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {
        // The home button closes the app's purses window rather than this view.
        MyWMDesktopApp.getPursesWindow().closeWindow();
    }

    private void initUI() {
        getActionBar().setButtonIcon(WMArt.getIcon("find.png"));
        reloadDigi();
    }



    /**
     * Each call starts a new thread; overlapping reloads hold the view's monitor, as PursesView's
     * do, so their rows do not interleave. Rows are added between beginBatch and endBatch, and only
     * endBatch is posted to the Swing thread.
     */
    public void reloadDigi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (DigisellerView.this) {
                beginBatch();
                clearAll();
                // These controller reads run on the worker thread while the view's monitor is
                // held, so a second reload waits here until the first has added its rows.
                final List<WMDigisellerFeaturedGroup> groups = MyWMDesktopApp.getController().getDigisellerfeaturedGroups();
                final List<WMFeaturedProduct> products = MyWMDesktopApp.getController().getDigisellerFeaturedProducts();
                final long myPurchasesCount = MyWMDesktopApp.getController().getPurchasesCount();
                ((WMUniversalListItem) addItem(DigisellerShortcut.MY_PURCHASES, WMArt.getIcon("digi_purchases.png"), "Мои покупки", "", String.format("Всего товаров: %s", myPurchasesCount), false)).setLargeMode(true);
                ((WMUniversalListItem) addItem(DigisellerShortcut.SEARCH, WMArt.getIcon("digi_find.png"), "Поиск товаров", "", "По названию игры, программы или книги", false)).setLargeMode(true);
                addItem(new WMHeaderItem("Рекомендуемые товары"));

                // For each group, the names of products whose group equals the group id are joined
                // with ", " and stored on the group via setData for the row loop below.
                for (WMDigisellerFeaturedGroup g : groups) {
                    StringBuffer buffer = new StringBuffer();
                    for (WMFeaturedProduct p : products) {
                        if (p.getGroup() == g.getGroupId()) {
                            buffer.append(p.getProductName()).append(", ");
                        }
                    }
                    // The trailing ", " is cut off: products A and B give "A, B, " of length 6,
                    // trimmed to "A, B"; a group with no products keeps an empty string.
                    g.setData(buffer.length() > 2 ? buffer.toString().substring(0, buffer.length() - 2) : buffer.toString());
                }

                for (WMDigisellerFeaturedGroup group : groups) {
                    ((WMUniversalListItem) addItem(group, WMArt.getFeaturedGroupIcon(group), group.getGroupName(), "", group.getData(), false)).setLargeMode(true);
                }
                // Only endBatch is posted to the Swing thread, after every row has been added.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        endBatch();
                    }
                });
                }
            }
        }).start();
    }

    @Override
    public void searchRequest(String search) {
        // The typed text is passed on unchanged as a front-page search.
        listener.topSearchRequested(search);
    }
}
