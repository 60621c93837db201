/*
 * Shows a completed order as a column of labelled rows: name, price, date, a link to more
 * information, and one final row that depends on the order type. setOrder clears the view and
 * builds fresh rows on each call, so one instance can show order after order. Clicks on the
 * more-info, download and text rows are passed to a listener together with the stored order, and
 * the back button asks the listener to close.
 */
package com.zalvolia.my.desktop.screen.digiseller.view;

import com.zalvolia.my.api.model.WMOrder;
import com.zalvolia.my.api.model.WMOrderType;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.util.DateUtils;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

public class PurchaseDetailsView extends WMListView {
    private PurchaseEntryEventsListener listener;

    private WMUniversalListItem itName;
    private WMUniversalListItem itPrice;
    private WMUniversalListItem itDate;
    private WMUniversalListItem itMore;
    private WMUniversalListItem itDownload;
    private WMUniversalListItem itTextInfo;
    private WMItem itInfo;

    /**
     * Kept so that the click handlers can hand the same order to the listener.
     */
    private WMOrder order;

    public PurchaseDetailsView() {
        super(WMArt.getIcon("back.png"), "Детали покупки");
        getActionBar().setLeftSeparatorVisible(true);

        initUI();
    }

    public void setPurchaseEntryEventsListener(
            PurchaseEntryEventsListener listener) {
        this.listener = listener;
    }


    public void setOrder(final WMOrder order) {
        // clearAll removes the previous order's rows; without it each call would add another full
        // set below the old one.
        this.order = order;

        clearAll();
        itName = new WMUniversalListItem();
        itPrice = new WMUniversalListItem();
        itDownload = new WMUniversalListItem();
        itDate = new WMUniversalListItem();
        itMore = new WMUniversalListItem();
        itTextInfo = new WMUniversalListItem();

        itName.setMasterTitle("Название");
        itName.setSubTitle(order.getItemName());
        // TOP, MIDDLE and BOTTOM follow the row's position. Both final-row candidates are BOTTOM,
        // since only one of them is ever added.
        itName.setStyle(WMItemDisplayStyle.TOP);
        itName.setTag(ProductInfoSection.NAME);
        itName.setIcon(null);
        itName.setLargeMode(true);

        itPrice.setMasterTitle("Цена");
        itPrice.setSubTitle(CurrencyUtils.formatAmount(order.getPrice(), order.getCurrency()));
        itPrice.setSubtitleColor(CurrencyUtils.outcomeColor);
        itPrice.setStyle(WMItemDisplayStyle.MIDDLE);
        itPrice.setTag(ProductInfoSection.PRICE);
        itPrice.setIcon(null);
        itPrice.setLargeMode(true);

        itDate.setMasterTitle("Дата");
        itDate.setSubTitle(DateUtils.formatDate(order.getPurchaseDate()));
        itDate.setStyle(WMItemDisplayStyle.MIDDLE);
        itDate.setTag(ProductInfoSection.DATE);
        itDate.setIcon(null);
        itDate.setLargeMode(true);

        itMore.setMasterTitle("Подробнее");
        itMore.setSubTitle("см. на oplata.info");
        itMore.setRightArrowVisible(true);
        itMore.setStyle(WMItemDisplayStyle.MIDDLE);
        itMore.setTag(ProductInfoSection.MOREINFO);
        itMore.setIcon(null);
        itMore.setLargeMode(true);

        itDownload.setMasterTitle("Товар");
        // Shows the size divided by 1024 as kilobytes inside the download label.
        itDownload.setSubTitle(String.format("Загрузить файл %s кб", order.getSize() / 1024));
        itDownload.setRightArrowVisible(true);
        itDownload.setStyle(WMItemDisplayStyle.BOTTOM);
        // The tag sends a click on this row to listener.download in itemClicked.
        itDownload.setTag(ProductInfoSection.DOWNLOAD);
        itDownload.setRightArrowCustomIcon(WMArt.getIcon("drop-down-mark.png"));
        itDownload.setIcon(null);
        itDownload.setLargeMode(true);

        itTextInfo.setMasterTitle("Товар");
        itTextInfo.setSubTitle(order.getItemInfo());
        itTextInfo.setRightArrowVisible(true);
        itTextInfo.setStyle(WMItemDisplayStyle.BOTTOM);
        itTextInfo.setTag(ProductInfoSection.TEXTDATA);
        itTextInfo.setRightArrowCustomIcon(WMArt.getIcon("drop-down-mark.png"));
        itTextInfo.setIcon(null);
        itTextInfo.setLargeMode(true);

        addItem(itName);
        addItem(itPrice);
        addItem(itDate);
        addItem(itMore);
        // Only one final row is added: a File order gets the download row, and any other type gets
        // the text-info row showing getItemInfo.
        if (order.getOrderType() == WMOrderType.File)
            addItem(itDownload);
        else
            addItem(itTextInfo);
    }

    @Override
    public void itemClicked(WMItem item) {
        if (ProductInfoSection.MOREINFO == item.getTag()) {
            listener.openMore(order);
        }
        if (ProductInfoSection.DOWNLOAD == item.getTag()) {
            listener.download(order);
        }
        if (ProductInfoSection.TEXTDATA == item.getTag()) {
            listener.showTextData(order);
        }
    }

    @Override
    public void checkboxClicked(WMItem item) {

    }

    /**
     * The arrows on the more, download and text rows do nothing on their own; only a click on the
     * row triggers the action.
     */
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
        if (listener != null)
            listener.closePurchaseInfo();
    }

    /**
     * Nested in this class and separate from ProductDetailsView's enum of the same name; the
     * constants tag the rows for itemClicked.
     */
    public static enum ProductInfoSection {
        NAME,
        PRICE,
        DATE,
        MOREINFO,
        DOWNLOAD,
        TEXTDATA;
    }

    private void initUI() {
    }


    /**
     * Implemented by the screen that hosts this view; each method except closePurchaseInfo gets
     * the order currently on show.
     */
    public static interface PurchaseEntryEventsListener {
        void openMore(WMOrder order);

        void download(WMOrder order);

        void closePurchaseInfo();

        void showTextData(WMOrder order);
    }
}
