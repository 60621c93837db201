/*
 * Shows one digital product's details, loaded by id on a background thread and then written into
 * list rows on the Swing event thread. The price row opens a popup of the product's prices,
 * limited to those the user's purse in that currency can cover. Choosing an entry makes it the
 * current price and rebuilds the popup so the highlight moves. The Buy and back buttons hand the
 * loaded product and current price, or a close request, to a listener the caller sets. The rows
 * exist from the constructor on, so setProduct can fill them at any time after construction.
 */
package com.zalvolia.my.desktop.screen.digiseller.view;

import com.zalvolia.my.api.model.WMDigisellerProduct;
import com.zalvolia.my.api.model.WMDigisellerProductPrice;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMButton;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMLongListItem;
import com.zalvolia.my.desktop.widgets.WMMenuItem;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ProductDetailsView extends WMListView implements ActionListener {
    /**
     * Receives close and buy events; set through setDigisellerProductDetailsListener, and
     * homeButtonClicked skips the call when it is null.
     */
    private DigisellerProductDetailsListener listener;
    private WMButton btnBuy = new WMButton("Купить", WMButton.WMButtonStyle.POSITIVE);

    private WMUniversalListItem itName;
    private WMUniversalListItem itSeller;
    private WMUniversalListItem itPrice;
    private WMItem itInfo;
    /**
     * The price that will be bought: reset to the product's first price on each load, replaced by
     * popup picks, and passed to buyProduct.
     */
    private WMDigisellerProductPrice currentPrice;
    /**
     * Holds the product fetched by id in setProduct, not the object the caller passed in.
     */
    private WMDigisellerProduct product;
    /**
     * Emptied and refilled by updatePrice every time the price changes.
     */
    private JPopupMenu pricesMenu = new JPopupMenu();
    /**
     * Bold font and the blue colour mark the entry whose currency matches the current price; the
     * others use the plain font and black.
     */
    private Font priceMenuNormalFont = new Font("Verdana", Font.PLAIN, 15);
    private Font priceMenuCurrentFont = new Font("Verdana", Font.BOLD, 15);
    private Color priceMenuNormalColor = Color.BLACK;
    private Color priceMenuCurrentColor = new Color(45, 86, 209);

    public ProductDetailsView() {
        super(WMArt.getIcon("back.png"), "Описание товара");
        getActionBar().setLeftSeparatorVisible(true);

        initUI();
    }

    public void setDigisellerProductDetailsListener(
            DigisellerProductDetailsListener listener) {
        this.listener = listener;
    }


    /**
     * Only the argument's id is used; the details shown all come from the client fetch. Progress
     * stays visible until the event-thread update calls showContent.
     */
    public void setProduct(final WMDigisellerProduct product) {
        showProgress("Чтение деталей покупки...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch runs off the event thread; its result is stored in the field before
                // the UI update is posted, so that update reads the fresh product.
                ProductDetailsView.this.product = MyWMDesktopApp.getClient().getDegisellerProductByID(product.getId());
                // Row changes have to happen on the Swing event thread, so they are queued there.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Every load starts with the first listed price as the selection, whatever
                        // was picked for an earlier product.
                        currentPrice = ProductDetailsView.this.product.getPrices().get(0);
                        itName.setSubTitle(ProductDetailsView.this.product.getName());
                        itSeller.setSubTitle(ProductDetailsView.this.product.getShopName() + " " + ProductDetailsView.this.product.getSellerName());
                        ((WMLongListItem) itInfo).setSubTitle(ProductDetailsView.this.product.getDescription());
                        updatePrice();
                        showContent();
                    }
                });
            }
        }).start();



    }

    /**
     * Writes the current price into the price row, then rebuilds the popup; removeAll comes first
     * so repeated calls do not pile up duplicate entries.
     */
    private void updatePrice() {
        itPrice.setSubTitle(CurrencyUtils.formatAmount(currentPrice.getAmount(), currentPrice.getCurrency()));
        pricesMenu.removeAll();
        for (WMDigisellerProductPrice price : product.getPrices()) {
            boolean enoughMoneyForPurchase = checkIfEnoughMoneyFor(price);
            WMMenuItem item = new WMMenuItem(WMArt.getCurrencyIcon(price.getCurrency()),
                    CurrencyUtils.formatAmount(price.getAmount(), price.getCurrency()));
            // An entry is shown bold and blue when its currency is the same as the current price's
            // currency, and plain black otherwise.
            item.setFont(currentPrice.getCurrency()!=price.getCurrency()? priceMenuNormalFont: priceMenuCurrentFont);
            item.setForeground(currentPrice.getCurrency()!=price.getCurrency()? priceMenuNormalColor:priceMenuCurrentColor);
            // Each entry sends clicks to this view's actionPerformed, and its tag carries the
            // price so the handler knows which one was chosen.
            item.addActionListener(this);
            item.setTag(price);
            // Entries for prices the purse cannot cover are built but never added, so the popup
            // can be empty or can leave out the current price.
            if (enoughMoneyForPurchase) pricesMenu.add(item);
        }
    }

    /**
     * Looks up the purse for the price's currency and returns false when there is none. The
     * balance must be strictly larger: a balance of 100 against a price of 100 gives false, and
     * against 99.5 gives true.
     */
    private boolean checkIfEnoughMoneyFor(WMDigisellerProductPrice price) {
        WMPurse purse = MyWMDesktopApp.getController().getPurseForCurrency(price.getCurrency());
        if (purse != null)
            return (purse.getAmount() > price.getAmount());
        return false;
    }

    /**
     * Only the price row reacts; the popup opens 10 pixels right of and below the row's corner.
     */
    @Override
    public void itemClicked(WMItem item) {
        if (ProductInfoSection.PRICE == item.getTag()) {
            pricesMenu.show(item, 10, 10);
        }
    }

    @Override
    public void checkboxClicked(WMItem item) {

    }

    /**
     * The row's arrow behaves like a click on the price row itself, so both open the same popup.
     */
    @Override
    public void rightArrowClicked(WMItem item) {
        if (ProductInfoSection.PRICE == item.getTag()) {
            pricesMenu.show(item, 10, 10);
        }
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
            listener.closeProductInfo();
    }

    /**
     * Tags set on the rows; the click handlers compare an item's tag against these constants to
     * tell the rows apart.
     */
    public static enum ProductInfoSection {
        NAME,
        SELLER,
        PRICE,
        INFO
    }

    /**
     * Runs once from the constructor; the order of the addItem calls sets the order of the rows.
     */
    private void initUI() {
        getButtonsPanel().setSingle(btnBuy);


        setButtonsPanelVisible(true);

        itName = (WMUniversalListItem) addItem(ProductInfoSection.NAME, null, "Название", null, "", false);
        itSeller = (WMUniversalListItem) addItem(ProductInfoSection.SELLER, null, "Продавец", null, "", false);
        itPrice = (WMUniversalListItem) addItem(ProductInfoSection.PRICE, null, "Цена", null, "", true);
        // The description uses a long item built and tagged here directly, unlike the other rows,
        // which come from addItem.
        itInfo = new WMLongListItem("Описание", null, WMItemDisplayStyle.MIDDLE);
        itInfo.setTag(ProductInfoSection.INFO);
        addItem(itInfo);
        itPrice.setSubtitleColor(CurrencyUtils.outcomeColor);
        itPrice.setRightArrowCustomIcon(WMArt.getIcon("drop-down-mark.png"));

        itName.setLargeMode(true);
        itSeller.setLargeMode(true);
        itPrice.setLargeMode(true);
        btnBuy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Sends whatever product and price are current at the moment of the click.
                listener.buyProduct(product, currentPrice);
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Reacts only to popup entries; it reads the price from the tag set in updatePrice and
        // rebuilds the popup so the new choice is highlighted.
        if (actionEvent.getSource() instanceof WMMenuItem) {
            currentPrice = (WMDigisellerProductPrice) ((WMMenuItem) actionEvent.getSource()).getTag();
            updatePrice();
        }
    }

    /**
     * Implemented by the screen that hosts this view.
     */
    public static interface DigisellerProductDetailsListener {
        void closeProductInfo();

        void buyProduct(WMDigisellerProduct product, WMDigisellerProductPrice currentPrice);
    }
}
