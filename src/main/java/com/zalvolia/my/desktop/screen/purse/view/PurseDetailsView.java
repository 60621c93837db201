/*
 * Builds the action list for one purse: five fixed rows, each tagged with a PurseAction, and a
 * copy button in the action bar. A row click sends that row's tag to the listener, and the copy
 * button calls copyRequested; both are skipped while no listener is set. setPurse only sets the
 * title to the purse number, and the back button hides the owning WMPurseWindow.
 */
package com.zalvolia.my.desktop.screen.purse.view;

import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.screen.purse.WMPurseWindow;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;

public class PurseDetailsView extends WMListView {

    /**
     * The constructor takes a WMPurseWindow but keeps it only as a WMFrame, used for hiding.
     */
    public PurseDetailsView(WMPurseWindow wmPurseWindow) {
        super(WMArt.getIcon("back.png"), "Мой кошелек");
        initItems();
        parent = wmPurseWindow;
        getActionBar().setLeftSeparatorVisible(true);
    }

    private WMFrame parent;

    /**
     * The purse itself is not kept here; WMPurseWindow holds it for the actions.
     */
    public void setPurse(WMPurse purse) {
        setTitle(purse.getNumber());
    }

    private PurseActionListener listener;

    public void setPurseActionListener(PurseActionListener listener) {
        this.listener = listener;
    }

    private void initItems() {
        // The cast in itemClicked relies on every row being tagged with a PurseAction; a row with
        // any other tag would fail that cast.
        addItem(PurseAction.SEND, WMArt.getIcon("purse_send_wm.png"), "Передать ZalvoLia", "", "", false);
        addItem(PurseAction.INVOICE, WMArt.getIcon("purse_send_invoice.png"), "Выставить счет", "", "", false);
        addItem(PurseAction.TOPUP, WMArt.getIcon("purse_topup.png"), "Пополнить кошелек", "", "", false);
        addItem(PurseAction.EXCHANGE, WMArt.getIcon("purse_exchange.png"), "Обменять", "", "", false);
        addItem(PurseAction.HISTORY, WMArt.getIcon("purse_history.png"), "История операций", "", "", false);
        // This button is the copy control: rightButtonClicked sends it as copyRequested, and the
        // window then copies the purse number.
        setRightButton(WMArt.getIcon("ab_copy.png"));
    }

    public void itemClicked(WMItem itm) {
        if (listener != null) {
            listener.actionPerformed((PurseAction) itm.getTag());
        }
    }

    public void checkboxClicked(WMItem item) {
    }

    public void rightArrowClicked(WMItem item) {
    }

    public void rightButtonClicked() {
        if (listener != null) {
            listener.copyRequested();
        }
    }

    public void titleClicked() {
    }

    public void homeButtonClicked() {
        parent.hideWindow();
    }

    public static interface PurseActionListener {
        public void copyRequested();

        public void actionPerformed(PurseAction action);
    }

    public static enum PurseAction {
        SEND, INVOICE, TOPUP, EXCHANGE, HISTORY
    }

}
