/*
 * Runs a product search on a background thread and lists the results in a table under a header
 * that repeats the query. The title shows the number of hits, an empty result shows a message
 * instead of the table, and a single hit is passed straight to the listener as if it had been
 * selected. The top flag given to search is kept and handed back when the user closes the view.
 */
package com.zalvolia.my.desktop.screen.digiseller.view;

import com.zalvolia.my.api.model.WMDigisellerProduct;
import com.zalvolia.my.api.model.WMDigisellerProductPrice;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMHeaderItem;
import com.zalvolia.my.desktop.widgets.WMItemHolder;
import com.zalvolia.my.desktop.widgets.WMView;
import com.zalvolia.my.desktop.widgets.tlistview.WMTableList;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.SwingUtilities;

public class SearchResultsView extends WMView implements WMTableList.ListEventListener {
    private DigisellerSearchResultsListener listener;
    private WMHeaderItem subtitle = new WMHeaderItem("");
    private WMTableList searchTable = new WMTableList();
    /**
     * Set by each search call and returned through searchResultsClose; false until the first
     * search.
     */
    private boolean topSearch;

    /**
     * Assigned after initSearchUI, which does not use it; the setter can replace it later.
     */
    public SearchResultsView(DigisellerSearchResultsListener listener) {
        super(WMArt.getIcon("back.png"), "");
        getActionBar().setLeftSeparatorVisible(true);
        initSearchUI();
        this.listener = listener;
        topSearch = false;
    }

    public void setDigisellerSearchResultsListener(
            DigisellerSearchResultsListener listener) {
        this.listener = listener;
    }

    private void initSearchUI() {
        // The query header sits above the table, and the table fills the rest of the pane.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(subtitle, BorderLayout.NORTH);
        getContentPane().add(searchTable, BorderLayout.CENTER);
        searchTable.setListEventListener(this);
    }


    @Override
    public void rightButtonClicked() {

    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {
        if (listener != null)
            listener.searchResultsClose(topSearch);
    }

    @Override
    public void itemSelected(WMItemHolder item) {
        // The tag holds the product stored in it when the results were listed.
        if (listener != null)
            listener.productSelectedFromSearchList((WMDigisellerProduct) item.tag);
    }

    @Override
    public void rightItemClicked(WMItemHolder itemAt) {

    }


    public void search(final String searchText, boolean top) {
        // Recorded before the search thread starts, so closing the view while the search runs
        // still reports the new flag.
        topSearch = top;
        showProgress("Производится поиск...");
        setTitle("Производится поиск...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The controller search runs off the event thread; only the UI changes are posted
                // back to it.
                final List<WMDigisellerProduct> productList = MyWMDesktopApp.getController().searchProducts(searchText);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The count is written to the title even when it is zero, before the empty
                        // case is handled.
                        setTitle(String.format("Найдено %s товаров", productList.size()));
                        // Clearing first means results from the previous query never mix with the
                        // new ones.
                        searchTable.clearTable();
                        if (productList.size() > 0) {
                            // Batch mode is switched on for the adds and off again afterwards.
                            searchTable.setBatchMode(true);
                            for (WMDigisellerProduct product : productList) {
                                WMItemHolder h = new WMItemHolder(product.getSellerName(), null);
                                h.subtitle = " " + product.getName();
                                // The right column shows only the product's first price.
                                h.rightTitle = CurrencyUtils.formatAmount(product.getPrices().get(0).getAmount(), product.getPrices().get(0).getCurrency());
                                h.tag = product;
                                h.rightTitleColor = CurrencyUtils.outcomeColor;
                                searchTable.addItem(h);
                            }
                            searchTable.setBatchMode(false);
                            subtitle.setTitle(String.format("Вы искали: %s", searchText));
                            showContent();
                            // Exactly one hit opens that product at once, after the list has been
                            // shown.
                            if (productList.size() == 1 && listener != null) {
                                listener.productSelectedFromSearchList(productList.get(0));
                            }
                        } else {
                            // On this path the header is not updated, so it keeps the query text
                            // from any earlier search.
                            showEmpty(String.format("По запросу \"%s\" ничего не найдено", searchText));
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Implemented by the screen that hosts this view.
     */
    public static interface DigisellerSearchResultsListener {
        public void productSelectedFromSearchList(WMDigisellerProduct product);

        public void searchResultsClose(boolean top);
    }
}
