/*
 * List screen of unpaid invoices, loaded on a background thread when the view is built and
 * whenever reloadInvoices is called. Each row carries its WMInvoice, and a click passes that
 * invoice to the single registered listener. The refresh button reloads the whole application, and
 * the home button closes the purses window.
 */
package com.zalvolia.my.desktop.screen.invoice.view;

import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMInvoice;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.util.DateUtils;
import com.zalvolia.my.desktop.widgets.WMItemHolder;
import com.zalvolia.my.desktop.widgets.WMTableView;

import java.util.List;

import javax.swing.SwingUtilities;

public class InvoicesView extends WMTableView {

    // Events listener interface
    public interface InvoicesEventListener {
        void invoiceSelected(WMInvoice item);
    }

    /**
     * Only one listener is kept and each set replaces the last; while it is null, row clicks do
     * nothing.
     */
    private InvoicesEventListener listener;

    public InvoicesView() {
        super(WMArt.getIcon("logotype-white-small.png"), "Счета к оплате");
        initUI();
    }

    public void setInvoicesListEventListener(InvoicesEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void itemClicked(WMItemHolder item) {
        // The cast expects the row tag to hold a WMInvoice, and reloadInvoices passes each invoice
        // as the first argument of addItem.
        if (listener != null) listener.invoiceSelected((WMInvoice) item.tag);
    }

    @Override
    public void checkboxClicked(WMItemHolder item) {

    }

    @Override
    public void rightArrowClicked(WMItemHolder item) {

    }

    @Override
    public void rightButtonClicked() {
        MyWMDesktopApp.refreshApp();
    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {
        MyWMDesktopApp.getPursesWindow().closeWindow();
    }

    private void initUI() {
        setEmptyMessage("Неоплаченных счетов нет");
        // The first load starts from the constructor, so fetching begins as soon as the view
        // exists.
        reloadInvoices();
    }

    public void reloadInvoices() {
        // The controller fetch runs on a new thread so the Swing event thread is not blocked; each
        // call starts a further thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // beginBatch here is closed by endBatch, which runs later on the event thread
                // after all rows are added.
                beginBatch();
                clearAll();
                final List<WMInvoice> invoices = MyWMDesktopApp.getController().getInvoices();
                for (WMInvoice invoice : invoices) {
                    // Each row gets the invoice as its tag, the creation date, the amount with a
                    // minus sign in the outcome color, and the invoice details.
                    addItem(invoice,
                            null,
                            DateUtils.formatDate(invoice.getCreationDate()),
                            "- " + CurrencyUtils.formatAmount(invoice.getAmount(), getTrxCurrency(invoice.getStorePurse())),
                            invoice.getInvoiceDetails(),
                            false, CurrencyUtils.outcomeColor);
                }
                // Ending the batch and switching between content and empty message happens on the
                // event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        endBatch();
                        // An empty list shows the message set in initUI.
                        if (invoices.size() > 0) showContent(); else showEmpty();
                    }
                });
            }
        }).start();
    }

    /**
     * Maps the purse's first letter to a currency, as in InvoiceView; a null or empty purse gives
     * UNKNOWN.
     */
    private WMCurrency getTrxCurrency(String purse){
        if(purse==null || purse.isEmpty()) return WMCurrency.UNKNOWN;
        return WMCurrency.fromWMKSoapCall(purse.substring(0, 1));
    }


}
