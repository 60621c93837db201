/*
 * Shows one transaction record as six fixed rows (details, amount, commission, date, source purse,
 * destination purse), filled by setOperation. After filling, a background thread turns each purse
 * into a WMID. On the Swing thread it swaps the purse number for a contact nickname when the
 * controller has that contact. Clicking the source or destination row opens a contact window for
 * the matching WMID. If resolution is still running, a second thread first waits for it. The home
 * button hides the owning frame.
 */
package com.zalvolia.my.desktop.screen.trx.view;

import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMTransactionRecord;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.util.DateUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

import javax.swing.SwingUtilities;

public class OperationView extends WMListView {
    private WMUniversalListItem tDetails = new WMUniversalListItem("Детали операции", null, WMItemDisplayStyle.TOP);
    private WMUniversalListItem tAmount = new WMUniversalListItem("Сумма", null, WMItemDisplayStyle.MIDDLE);
    private WMUniversalListItem tComm = new WMUniversalListItem("Комиссия", null, WMItemDisplayStyle.MIDDLE);
    private WMUniversalListItem tDate = new WMUniversalListItem("Дата", null, WMItemDisplayStyle.MIDDLE);
    private WMUniversalListItem tFrom = new WMUniversalListItem("Откуда", null, WMItemDisplayStyle.MIDDLE);
    private WMUniversalListItem tTo = new WMUniversalListItem("Куда", null, WMItemDisplayStyle.BOTTOM);

    private WMTransactionRecord operation;
    private OperationDetailsEventListener listener;
    /**
     * Written by the resolver thread and read by click-handling threads and the Swing thread,
     * hence volatile. Each stays null until its resolution succeeds, and also if it fails.
     */
    private volatile String resolvedSourceWMID;
    private volatile String resolvedDestinationWMID;
    WMFrame parent;

    public OperationView(WMFrame parent){
        this.parent=parent;
        if(parent!=null) setIcon(WMArt.getIcon("back.png"));
        setTitle("Детали операции");
        initOpUI();
        getActionBar().setLeftSeparatorVisible(true);
    }

    public void setOperationDetailsEventListener(OperationDetailsEventListener listener) {
        this.listener = listener;
    }

    /**
     * The operation must be non-null, since it is dereferenced at once. The amount prefix is "+ "
     * only for a positive signed amount, so a signed amount of exactly zero is shown with "- ".
     */
    public void setOperation(WMTransactionRecord operation) {
        this.operation = operation;
        WMCurrency curr=MyWMDesktopApp.getController().getTransactionCurrency(operation);
        tDetails.setSubTitle(operation.getDetails());
        tAmount.setSubTitle((CurrencyUtils.calculateSignedAmount(operation)>0? "+ " : "- ")+CurrencyUtils.formatAmount(operation.getAmount(), curr));
        // The commission uses the signed value and gets no explicit prefix, unlike the amount row.
        tComm.setSubTitle(CurrencyUtils.formatAmount(CurrencyUtils.calculateSignedCommissionAmount(operation), curr));
        tDate.setSubTitle(DateUtils.formatDate(operation.getCreationDate()));
        tFrom.setSubTitle(operation.getSourcePurse());
        tTo.setSubTitle(operation.getDestinationPurse());
        tDetails.setLargeMode(true);
        tAmount.setLargeMode(true);
        tComm.setLargeMode(true);
        tDate.setLargeMode(true);
        tFrom.setLargeMode(true);
        tTo.setLargeMode(true);
        // Each purse is resolved in its own try block, so a failure on one still lets the other
        // resolve. A failed row, or one whose WMID no contact or passport names, keeps showing the
        // purse number.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Reads the row subtitle, which still holds the source purse number because no
                    // nickname swap can have been queued yet.
                    resolvedSourceWMID= MyWMDesktopApp.getClient().resolveWMID(tFrom.getSubtitle());
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // The contact lookup runs on the Swing thread inside the queued task,
                            // after the resolved WMID has been stored.
                            WMContact ct=MyWMDesktopApp.getController().getContact(resolvedSourceWMID);
                            if(ct!=null) tFrom.setSubTitle(ct.getNickName());
                        }
                    });
                }catch (Throwable err){
                    err.printStackTrace();
                }
                try{
                    // The destination row has not been renamed at this point, so its subtitle is
                    // still the destination purse number.
                    resolvedDestinationWMID=MyWMDesktopApp.getClient().resolveWMID(tTo.getSubtitle());
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            WMContact ct=MyWMDesktopApp.getController().getContact(resolvedDestinationWMID);
                            if(ct!=null) tTo.setSubTitle(ct.getNickName());
                        }
                    });
                }catch (Throwable err){
                    err.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Both money rows get the outcome colour whatever the operation's sign. The add order below
     * fixes the TOP, MIDDLE and BOTTOM row order.
     */
    private void initOpUI(){
        tAmount.setSubtitleColor(CurrencyUtils.outcomeColor);
        tComm.setSubtitleColor(CurrencyUtils.outcomeColor);
        this.addItem(tDetails);
        this.addItem(tAmount);
        this.addItem(tComm);
        this.addItem(tDate);
        this.addItem(tFrom);
        this.addItem(tTo);
    }

    @Override
    public void itemClicked(final WMItem item) {
        // Only the source and destination rows react, and only once a listener has been set.
        if(listener!=null && (item==tFrom || item==tTo)){
            // Both WMIDs must be known, even when only one of the rows was clicked.
            if(resolvedDestinationWMID!=null && resolvedSourceWMID!=null)
            {
                displayContact(item);
            }else{
                showProgress("Подождите, пожалуйста...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // wait up to about ten seconds for both WMIDs to be resolved
                        int tries=0;
                        // Each pass sleeps one second. The break fires when tries reaches 11, so
                        // the wait is at most about 11 seconds. An interrupted sleep still counts
                        // as a try.
                        while(resolvedDestinationWMID==null || resolvedSourceWMID==null) {
                            try{
                                Thread.sleep(1000);
                            } catch (InterruptedException ignored) {
                            }
                            tries++;
                            if (tries>10) break;
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                showContent();
                            }
                        });
                        // Runs on this worker thread right after queueing showContent. If the
                        // clicked row's WMID is still null after the wait, displayContact does
                        // nothing.
                        displayContact(item);
                    }
                }).start();
            }
        }
    }

    /**
     * Any item other than the source row is treated as the destination. A null WMID leaves no
     * window opened.
     */
    private void displayContact(WMItem item) {
        String wmid=null;
        if(item==tFrom) wmid=resolvedSourceWMID;
        else wmid=resolvedDestinationWMID;
        if(wmid!=null) MyWMDesktopApp.openContactWindow(wmid, parent);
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
        // Hides the frame passed to the constructor.
        parent.hideWindow();
    }

    public WMTransactionRecord getOperation() {
        return operation;
    }

    /**
     * Callback type stored by setOperationDetailsEventListener. A non-null listener is what
     * enables the purse-row clicks.
     */
    public static interface OperationDetailsEventListener{
        public void openContact(WMContact contact);
    }

}
