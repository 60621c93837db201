/*
 * Shows the purchase history as a table of orders. Orders are read from the controller on a
 * background thread, and the rows are built on the Swing thread. Each row shows the purchase date
 * as its title, the item name as its subtitle and the price in the outcome colour, and carries the
 * order as its tag. Selecting a row hands that order to the listener, and the home button asks the
 * listener to close the view. An empty history shows an empty-state message instead of the table.
 */
package com.zalvolia.my.desktop.screen.digiseller.view;

import com.zalvolia.my.api.model.WMOrder;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.util.DateUtils;
import com.zalvolia.my.desktop.widgets.WMHeaderItem;
import com.zalvolia.my.desktop.widgets.WMItemHolder;
import com.zalvolia.my.desktop.widgets.WMView;
import com.zalvolia.my.desktop.widgets.tlistview.WMTableList;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.SwingUtilities;

public class MyPurchasesView extends WMView implements WMTableList.ListEventListener {

    public static interface DigisellerPurchaseHistoryListener {
        void purchaseSelected(WMOrder order);
        void purchasesHistoryClosed();
    }

    private DigisellerPurchaseHistoryListener listener;
    private WMHeaderItem subtitle = new WMHeaderItem("");
    private WMTableList purchasesTable = new WMTableList();

    public MyPurchasesView() {
        super(WMArt.getIcon("back.png"), "");
        getActionBar().setLeftSeparatorVisible(true);
        initUI();
    }

    public void setPurchaseHistoryListener(DigisellerPurchaseHistoryListener listener) {
        this.listener = listener;
    }

    public void loadHistory() {
        // Progress is shown on the caller's thread before the worker starts, and showContent or
        // showEmpty replaces it once the orders arrive.
        showProgress("Загрузка истории покупок...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<WMOrder> orders = MyWMDesktopApp.getController().getPurchases();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The title is set only here; the constructor passes an empty one, so it
                        // stays blank until the first load finishes.
                        setTitle("Мои покупки");
                        // The table is cleared on every load, so repeated loadHistory calls
                        // replace the rows instead of appending to them.
                        purchasesTable.clearTable();
                        if (orders.size() > 0) {
                            // Batch mode wraps all the row additions and is switched off before
                            // the content is shown.
                            purchasesTable.setBatchMode(true);
                            for (WMOrder order : orders) {
                                final WMItemHolder h = new WMItemHolder(order.getItemName(), null);
                                // The item name given to the constructor is overridden: the title
                                // becomes the formatted purchase date, and the name moves to the
                                // subtitle.
                                h.title = DateUtils.formatDate(order.getPurchaseDate());
                                h.subtitle = order.getItemName();
                                h.rightTitle = CurrencyUtils.formatAmount(order.getPrice(),order.getCurrency());
                                // Prices are drawn in the outcome colour, marking each purchase as
                                // money spent.
                                h.rightTitleColor = CurrencyUtils.outcomeColor;
                                h.tag = order;
                                h.icon = null;
                                purchasesTable.addItem(h);
                            }
                            purchasesTable.setBatchMode(false);
                            showContent();
                        } else {
                            // With zero orders the table stays cleared and the empty-state message
                            // is shown instead.
                            showEmpty("Вы пока еще ничего не купили");
                        }
                    }
                });
            }
        }).start();
    }


    private void initUI() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(purchasesTable, BorderLayout.CENTER);
        purchasesTable.setListEventListener(this);
    }

    @Override
    public void rightButtonClicked() {

    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {
        if (listener != null) {
            listener.purchasesHistoryClosed();
        }
    }

    @Override
    public void itemSelected(WMItemHolder item) {
        if (listener != null) {
            // Every row built in loadHistory carries its WMOrder as the tag, so this cast holds
            // for those rows.
            listener.purchaseSelected((WMOrder) item.tag);
        }
    }

    @Override
    public void rightItemClicked(WMItemHolder itemAt) {

    }
}
