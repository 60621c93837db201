/*
 * Lists the transactions of either one purse or one WMID in a table. Each reloadOps variant
 * records which source it loads and forgets the other. On a background thread it fetches the
 * records from the controller and rebuilds the rows inside a batch. It then ends the batch on the
 * Swing thread and shows either the rows or the empty message. A popup menu item marks operations
 * as read and is enabled only when the last load found unread records. A row click hands that
 * row's record to the listener.
 */
package com.zalvolia.my.desktop.screen.trx.view;

import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.api.model.WMTransactionRecord;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.util.DateUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItemHolder;
import com.zalvolia.my.desktop.widgets.WMTableView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class OperationsView extends WMTableView {
    /**
     * Null until set, in which case row clicks are ignored.
     */
    private OperationsListEventListener listener;
    private WMFrame parent;
    /**
     * After any reloadOps call at most one of purse and wmid is non-null. Both are null before the
     * first load.
     */
    private WMPurse purse;
    private String wmid;

    JPopupMenu menu=new JPopupMenu();
    /**
     * The tab padding pushes the hotkey glyphs (shift, command, U) to the right of the label.
     */
    JMenuItem mnuMarkAllRead=new JMenuItem("Отметить все как просмотренные \t\t\t\t\t\t  "+WMArt.HOTKEY_SHIFT_PIC+WMArt.HOTKEY_COMMAND_PIC+"U");

    public OperationsView(WMFrame parent){
        // The title starts empty and is replaced by whichever reloadOps runs.
        super(WMArt.getIcon("back.png"),"");
        this.setEmptyMessage("Операций не найдено");
        initMenu();
        this.parent=parent;
    }

    private void initMenu(){
        menu.add(mnuMarkAllRead);
        this.getActionBar().setPopupMenu(menu);
        mnuMarkAllRead.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Acts on the purse loaded last; for a WMID's list it is null, which means all purses.
                MyWMDesktopApp.getController().markOperationsAsRead(purse);
            }
        });
    }

    public void setOperationsListEventListener(OperationsListEventListener listener) {
        this.listener = listener;
    }

    /**
     * Reloads what was loaded last: loading a purse forgets the WMID and loading a WMID forgets the purse.
     */
    public void reloadOps(){
        // Before any purse or WMID has been loaded this does nothing.
        if(purse!=null)
            reloadOps(purse);
        else
            if(wmid!=null)
                reloadOps(wmid);
    }

    /**
     * The purse must be non-null, since its number becomes the title at once.
     */
    public void reloadOps(final WMPurse purse){
        this.purse=purse;
        this.wmid=null;
        setTitle(purse.getNumber());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // As in PursesView: overlapping reloads hold the view's monitor so their rows do not interleave.
                synchronized (OperationsView.this) {
                // Counts unread records so the mark-all-read item is enabled only when something
                // is unread.
                int unread = 0;
                final List<WMTransactionRecord> recs=MyWMDesktopApp.getController().getTransactions(purse);
                OperationsView.this.beginBatch();
                OperationsView.this.clearAll();
                for(WMTransactionRecord rec : recs){
                    unread+=rec.isUnread() ? 1 : 0 ;
                    double realAmount= CurrencyUtils.calculateSignedAmount(rec);
                    // The currency label is "WM" plus the uppercased first letter of the source
                    // purse, so a purse starting with "z" gives "WMZ". The source purse must
                    // therefore be non-empty. A signed amount of zero or less gets "- ".
                    String amountText=(realAmount>0? "+ ": "- ")+CurrencyUtils.formatAmount(rec.getAmount())+" WM"+rec.getSourcePurse().toUpperCase().charAt(0);
                    // The record is stored as the row tag, which itemClicked casts back. Positive
                    // signed amounts use the income colour, all others the outcome colour.
                    WMItemHolder holder=OperationsView.this.addItem(rec, null, DateUtils.formatDate(rec.getCreationDate()), amountText, rec.getDetails(), false,realAmount>0? CurrencyUtils.incomeColor : CurrencyUtils.outcomeColor);
                    // Unread records get a bold title in the purse list.
                    holder.boldTitle=rec.isUnread();
                }
                mnuMarkAllRead.setEnabled(unread>0);
                // The records list is captured as final so the Swing task can choose between
                // showContent and showEmpty from its size.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        OperationsView.this.endBatch();
                        if(recs.size()>0)
                            OperationsView.this.showContent();
                        else
                            OperationsView.this.showEmpty();
                    }
                });
                }
            }
        }).start();
    }


    public void reloadOps(final String wmid){
        this.wmid=wmid;
        this.purse=null;
        WMContact ct=MyWMDesktopApp.getController().getContact(wmid);
        // Falls back to the raw WMID as the title when the controller has no contact for it.
        setTitle(ct==null ? wmid : ct.getNickName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (OperationsView.this) {
                int unread = 0;
                final List<WMTransactionRecord> recs=MyWMDesktopApp.getController().getTransactions(wmid);
                OperationsView.this.beginBatch();
                OperationsView.this.clearAll();
                for(WMTransactionRecord rec : recs){
                    unread+=rec.isUnread() ? 1 : 0 ;
                    double realAmount= CurrencyUtils.calculateSignedAmount(rec);
                    String amountText=(realAmount>0? "+ ": "- ")+CurrencyUtils.formatAmount(rec.getAmount())+" WM"+rec.getSourcePurse().toUpperCase().charAt(0);
                    // Same row layout as the purse list, but rows keep the default title weight
                    // here.
                    OperationsView.this.addItem(rec, null, DateUtils.formatDate(rec.getCreationDate()), amountText, rec.getDetails(), false,realAmount>0? CurrencyUtils.incomeColor : CurrencyUtils.outcomeColor);
                }
                mnuMarkAllRead.setEnabled(unread>0);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        OperationsView.this.endBatch();
                        if(recs.size()>0)
                            OperationsView.this.showContent();
                        else
                            OperationsView.this.showEmpty();
                    }
                });
                }
            }
        }).start();
    }

    @Override
    public void itemClicked(WMItemHolder item) {
        // The tag holds the WMTransactionRecord set when the row was added in reloadOps.
        if(listener!=null)
            listener.operationSelected((WMTransactionRecord)item.tag);
    }

    @Override
    public void checkboxClicked(WMItemHolder item) {

    }

    @Override
    public void rightArrowClicked(WMItemHolder item) {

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

    /**
     * Returns null while a WMID's list is loaded, since loading by WMID clears the purse.
     */
    public WMPurse getPurse() {
        return purse;
    }

    public static interface OperationsListEventListener{
        public void operationSelected(WMTransactionRecord operation);
    }
}
