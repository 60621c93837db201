/*
 * Hosts the market's six screens in one frame and acts as the listener for each of them, so a
 * navigation event from any view comes back here. Each event becomes a switchView call plus
 * whatever loading the destination screen needs. The constructor registers each view under one of
 * the string keys below and then wires the listeners. A purchase runs the purse lookup, the buy
 * call and the purchase sync on a worker thread and posts its results back to the Swing thread. A
 * bus event and loadDigisellerFrontpage both just reload the front page list.
 */
package com.zalvolia.my.desktop.screen.digiseller;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMDigisellerFeaturedGroup;
import com.zalvolia.my.api.model.WMDigisellerProduct;
import com.zalvolia.my.api.model.WMDigisellerProductPrice;
import com.zalvolia.my.api.model.WMFeaturedProduct;
import com.zalvolia.my.api.model.WMOrder;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.screen.digiseller.view.DigisellerView;
import com.zalvolia.my.desktop.screen.digiseller.view.FeaturedCategoryView;
import com.zalvolia.my.desktop.screen.digiseller.view.MyPurchasesView;
import com.zalvolia.my.desktop.screen.digiseller.view.ProductDetailsView;
import com.zalvolia.my.desktop.screen.digiseller.view.PurchaseDetailsView;
import com.zalvolia.my.desktop.screen.digiseller.view.SearchResultsView;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.util.NetworkUtils;
import com.zalvolia.my.desktop.widgets.WMMultiViewFrame;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventSubscriber;

public class WMDigisellerWindow extends WMMultiViewFrame implements EventSubscriber, DigisellerView.DigisellerEventsListener, FeaturedCategoryView.DigisellerFeaturedGroupEventsListener, SearchResultsView.DigisellerSearchResultsListener, ProductDetailsView.DigisellerProductDetailsListener, MyPurchasesView.DigisellerPurchaseHistoryListener, PurchaseDetailsView.PurchaseEntryEventsListener {

    /**
     * Keys passed to addView and switchView, one per view; only their distinctness matters to the
     * code here.
     */
    public static final String VIEW_MASTER = "master";
    public static final String VIEW_FEATURED_GROUP_COINTENTS = "fgc";
    public static final String VIEW_SEARCH = "search";
    public static final String VIEW_PRODUCT_INFO = "pinfo";
    public static final String VIEW_HISTORY = "hst";
    public static final String VIEW_PURCHASE_INFO = "order";

    DigisellerView masterView = new DigisellerView();
    FeaturedCategoryView featuredGroupView = new FeaturedCategoryView();
    /**
     * The search view receives the window through its constructor, while the other views get it
     * through setters later in the window constructor.
     */
    SearchResultsView searchView = new SearchResultsView(this);
    ProductDetailsView productDetailsView = new ProductDetailsView();
    MyPurchasesView purchasesHistoryView = new MyPurchasesView();
    PurchaseDetailsView orderDetailsView = new PurchaseDetailsView();

    public WMDigisellerWindow() {
        addView(VIEW_MASTER, masterView);
        addView(VIEW_FEATURED_GROUP_COINTENTS, featuredGroupView);
        addView(VIEW_SEARCH, searchView);
        addView(VIEW_PRODUCT_INFO, productDetailsView);
        addView(VIEW_HISTORY, purchasesHistoryView);
        addView(VIEW_PURCHASE_INFO, orderDetailsView);
        // pack runs after all six views are added, and setLocationRelativeTo(null) then centres
        // the packed frame on the screen.
        pack();
        setLocationRelativeTo(null);
        setTitle("Маркет");
        masterView.setDigisellerEventsListener(this);
        featuredGroupView.setDigisellerEventsListener(this);
        productDetailsView.setDigisellerProductDetailsListener(this);
        purchasesHistoryView.setPurchaseHistoryListener(this);
        orderDetailsView.setPurchaseEntryEventsListener(this);
        // Ctrl+W, registered on the content pane, closes the window.
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W), new HotkeyRunnable() {
            public void run(KeyEvent e) {
                closeWindow();
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        // The event's content is ignored, so any published event causes a reload of the front
        // page.
        masterView.reloadDigi();
    }

    public void loadDigisellerFrontpage() {
        masterView.reloadDigi();
    }

    //
    // Master view
    //


    @Override
    public void myPurchasesSelected() {
        // The view is switched before loading starts, so the history view's progress indicator is
        // what the user sees while orders are fetched.
        switchView(VIEW_HISTORY);
        purchasesHistoryView.loadHistory();
    }

    @Override
    public void searchRequested() {
        // Toggles the search bar on the master view's action bar, the same toggle DigisellerView's
        // right button performs.
        masterView.getActionBar().showSearchBar(!masterView.getActionBar().isSearchBarVisible());
    }

    @Override
    public void featuredGroupSelected(WMDigisellerFeaturedGroup group) {
        // loadItemsForGroup reads from the controller on this thread, so the list is filled before
        // the view becomes visible.
        featuredGroupView.loadItemsForGroup(group.getGroupId());
        switchView(VIEW_FEATURED_GROUP_COINTENTS);
    }

    @Override
    public void topSearchRequested(String search) {
        switchView(VIEW_SEARCH);
        // The true flag marks a search started from the front page; searchResultsClose(true) then
        // returns to the master view, whereas the featured-product path passes false and returns
        // to the group list.
        searchView.search(search, true);
    }

    //
    // Featured Group view
    //

    @Override
    public void fearuredProductSelected(WMFeaturedProduct product) {
        // The featured product's name is used as the search query, so selecting it shows search
        // results rather than opening the product directly.
        searchView.search(product.getProductName(), false);
        switchView(VIEW_SEARCH);
    }

    @Override
    public void closeFeaturedCategoryView() {
        switchView(VIEW_MASTER);
    }

    @Override
    public void searchModeRequested() {
        searchRequested();
    }

    //
    // Search Results view
    //


    @Override
    public void productSelectedFromSearchList(WMDigisellerProduct product) {
        productDetailsView.setProduct(product);
        switchView(VIEW_PRODUCT_INFO);
    }

    @Override
    public void searchResultsClose(boolean top) {
        // For example, a search typed on the front page closes back to the master view, while one
        // opened from a featured product closes back to the featured group list.
        switchView(top ? VIEW_MASTER : VIEW_FEATURED_GROUP_COINTENTS);
    }

    //
    // Details view
    //

    @Override
    public void buyProduct(final WMDigisellerProduct product, final WMDigisellerProductPrice currentPrice) {
        // When confirmation is turned off in settings, the purchase goes ahead without a dialog.
        int result = JOptionPane.YES_OPTION;
        if (WMSettings.isDigisellerPaymentConfirmationRequired()) {
            result = JOptionPane.showConfirmDialog(this, String.format("Приобрести цифровой товар %s\nза %s", product.getName(), CurrencyUtils.formatAmount(currentPrice.getAmount(), currentPrice.getCurrency())),
                    "Покупка цифрового товара", JOptionPane.YES_NO_OPTION);
        }
        // Both steps must agree: a No or a closed dialog skips the purchase, and
        // WMSecurityManager.confirmPayment must then return true as well.
        if (result == JOptionPane.YES_OPTION && WMSecurityManager.confirmPayment(this)) {
            productDetailsView.showProgress("Приобретается товар...");
            // The purse lookup, the purchase and the sync run off the Swing thread. Every UI
            // change afterwards is posted back with invokeLater; a failure (no purse in the
            // price's currency, a refusal of the server) ends the progress with an error message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    WMPurse purse = MyWMDesktopApp.getController().getPurseForCurrency(currentPrice.getCurrency());
                    MyWMDesktopApp.getClient().buyDigisellerProduct(product.getId(), purse.getNumber());
                    // The sync finishes before the success block is posted, so the front page
                    // reload that follows reads the purchase count as it stands after the sync.
                    MyWMDesktopApp.getController().syncPurchases();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            productDetailsView.showContent();
                            // On success the user is returned to the front page rather than the
                            // product details.
                            switchView(VIEW_MASTER);
                            masterView.reloadDigi();
                            JOptionPane.showMessageDialog(masterView, "Продукт успешно приобретен.\nЧерез несколько секунд он появится в вашем списке купленных товаров", "Покупка завершена", JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                    } catch (final Throwable err) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                productDetailsView.showContent();
                                // The throwable's own message is the only error text the user
                                // sees.
                                JOptionPane.showMessageDialog(productDetailsView, err.getMessage(), "Ошибка покупки", JOptionPane.ERROR_MESSAGE);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void closeProductInfo() {
        switchView(VIEW_MASTER);
    }

    //
    // Purchase History view
    //


    @Override
    public void purchaseSelected(WMOrder order) {
        orderDetailsView.setOrder(order);
        switchView(VIEW_PURCHASE_INFO);
    }

    @Override
    public void purchasesHistoryClosed() {
        switchView(VIEW_MASTER);
    }

    //
    // Purchase Details view
    //


    @Override
    public void openMore(WMOrder order) {
        try {
            // A failure to open the browser is only printed, and the user gets no message.
            NetworkUtils.openWeb(order.getWebLink());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void download(final WMOrder order) {
        orderDetailsView.showProgress("Загружаем покупку...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The order is fetched again by id, and the download link is taken from this
                    // fresh copy rather than from the order passed in.
                    WMOrder upd = MyWMDesktopApp.getClient().getDigisellerPurchase(order.getOrderId());
                    NetworkUtils.openWeb(upd.getDownloadLink());
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // The progress indicator is cleared in finally, so it ends whether the fetch
                    // and browser open succeed or throw.
                    orderDetailsView.showContent();
                }
            }
        }).start();
    }

    @Override
    public void showTextData(WMOrder order) {
        // The order's item info is shown as the dialog text, with its item name as the title.
        JOptionPane.showMessageDialog(orderDetailsView, order.getItemInfo(), order.getItemName(), JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void closePurchaseInfo() {
        // Closing purchase details returns to the history list, not to the front page.
        switchView(VIEW_HISTORY);
    }

}
