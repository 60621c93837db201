/*
 * Detail screen for a single invoice, shown inside a parent frame. The constructor builds five
 * empty large-mode rows and a two-button panel, and setInvoice then fills the row subtitles from
 * the given invoice. The pay and reject buttons are public and get no listeners here, so the
 * owning code decides what they do. The back button only hides the parent frame.
 */
package com.zalvolia.my.desktop.screen.invoice.view;

import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMInvoice;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.util.DateUtils;
import com.zalvolia.my.desktop.widgets.WMButton;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

public class InvoiceView extends WMListView  {

    private WMInvoice invoice;

    private WMUniversalListItem iName;
    private WMUniversalListItem iAmount;
    private WMUniversalListItem iDate;
    private WMUniversalListItem iDue;
    private WMUniversalListItem iSender;

    /**
     * Public so the owning window can attach its own action listeners to both buttons.
     */
    public WMButton btnPay = new WMButton("Оплатить", WMButton.WMButtonStyle.POSITIVE);
    public WMButton btnReject = new WMButton("Отказать", WMButton.WMButtonStyle.NEGATIVE);
    WMFrame parent;

    public InvoiceView(WMFrame parent) {
        super(WMArt.getIcon("back.png"), "");
        setTitle("Счет к оплате");
        this.parent = parent;
        initInvoiceUI();
        getActionBar().setLeftSeparatorVisible(true);
        getActionBar().setButtonIcon(null);
    }

    private void initInvoiceUI(){
        // TOP, MIDDLE and BOTTOM match the order in which the rows are added below, so the five
        // rows draw as one group; every subtitle stays null until loadData runs.
        iName = new WMUniversalListItem("Счет к оплате", null, WMItemDisplayStyle.TOP);
        iAmount = new WMUniversalListItem("К оплате", null, WMItemDisplayStyle.MIDDLE);
        iDate = new WMUniversalListItem("Счет выписан", null, WMItemDisplayStyle.MIDDLE);
        iDue = new WMUniversalListItem("Оплатить до", null, WMItemDisplayStyle.MIDDLE);
        iSender = new WMUniversalListItem("Отправитель", null, WMItemDisplayStyle.BOTTOM);
        iName.setLargeMode(true);
        iAmount.setLargeMode(true);
        iDate.setLargeMode(true);
        iDue.setLargeMode(true);
        iSender.setLargeMode(true);
        // Goes with the "- " prefix that loadData puts on the amount text.
        iAmount.setSubtitleColor(CurrencyUtils.outcomeColor);
        addItem(iName);
        addItem(iAmount);
        addItem(iDate);
        addItem(iDue);
        addItem(iSender);
        setButtonsPanelVisible(true);
        getButtonsPanel().setLeft(btnReject);
        getButtonsPanel().setRight(btnPay);
    }

    /**
     * The invoice must be non-null because loadData dereferences it at once; each call overwrites
     * all five subtitles.
     */
    public void setInvoice(WMInvoice invoice){
        this.invoice = invoice;
        loadData();
    }

    public WMInvoice getInvoice(){
        return invoice;
    }

    private void loadData(){
        iName.setSubTitle(invoice.getInvoiceDetails());
        // The currency is taken from the first letter of the store purse, so a missing purse shows
        // the UNKNOWN currency instead of failing.
        iAmount.setSubTitle("- "+ CurrencyUtils.formatAmount(invoice.getAmount(), getTrxCurrency(invoice.getStorePurse())));
        iDate.setSubTitle(DateUtils.formatDate(invoice.getCreationDate()));
        iDue.setSubTitle(DateUtils.formatDate(invoice.getExpirationDate()));
        // The sender row shows the name the controller finds for the invoice's destination id.
        iSender.setSubTitle(MyWMDesktopApp.getController().getNameByWMID(invoice.getDestinationId()));
    }

    @Override
    public void itemClicked(WMItem item) {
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
        // The view keeps its invoice after hiding, until setInvoice is called again.
        parent.hideWindow();
    }

    /**
     * Only the first character is passed on: a purse string "X1234" becomes "X". Null or empty
     * input returns UNKNOWN before substring could throw.
     */
    private WMCurrency getTrxCurrency(String purse){
        if(purse==null || purse.isEmpty()) return WMCurrency.UNKNOWN;
        return WMCurrency.fromWMKSoapCall(purse.substring(0, 1));
    }
}
