/*
 * Builds the detail list for an ATM card: rows for balance, number and status, then a header and
 * two action rows. setCard fills the rows from the card. A click on a row either copies to the
 * clipboard or sends TOPUP or REQS to the listener set with setATMActionListener. The right
 * action-bar button starts an app refresh, and the back button hides the owning frame.
 */
package com.zalvolia.my.desktop.screen.purse.view;

import com.zalvolia.my.api.model.ATMCard;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.AtmCardUtils;
import com.zalvolia.my.desktop.util.ClipboardUtils;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

public class ATMDetailsView extends WMListView {

    public ATMDetailsView(WMFrame win) {
        // This initial title is replaced by the card's short description when setCard runs.
        super(WMArt.getIcon("back.png"), "АТМ Карта");
        parent = win;
        getActionBar().setLeftSeparatorVisible(true);

        // Runs after parent is set, and the rows exist from here on, so setCard can update them at
        // any time after construction.
        initItems();
    }

    private void initItems() {
        // Balance, number and status use the TOP, MIDDLE and BOTTOM styles and the two action rows
        // use TOP and BOTTOM, so the header splits the list into two runs.
        itemBal = new WMUniversalListItem("Остаток", null, WMItemDisplayStyle.TOP);
        itemNumber = new WMUniversalListItem("Номер карты", null, WMItemDisplayStyle.MIDDLE);
        itemStatus = new WMUniversalListItem("Статус", null, WMItemDisplayStyle.BOTTOM);
        itemTopup = new WMUniversalListItem("Пополнить", null, WMItemDisplayStyle.TOP, true);
        itemReqs = new WMUniversalListItem("Получить реквизиты", null, WMItemDisplayStyle.BOTTOM, true);
        itemBal.setLargeMode(true);
        itemNumber.setLargeMode(true);
        itemStatus.setLargeMode(true);
        itemTopup.setLargeMode(true);
        itemReqs.setLargeMode(true);
        itemBal.setRightTitleColor(CurrencyUtils.incomeColor);
        // The number row shows a copy icon in its arrow slot; rightArrowClicked copies the number,
        // and so does a click on the row itself.
        itemNumber.setRightArrowCustomIcon(WMArt.getIcon("ab_copy.png"));
        addItem(itemBal);
        addItem(itemNumber);
        addItem(itemStatus);
        addHeaderItem("Вы можете");
        addItem(itemTopup);
        addItem(itemReqs);
    }

    /**
     * Must be called before any row is clicked, since the click handlers read card.
     */
    public void setCard(ATMCard card) {
        this.card = card;
        setTitle(card.getShortDescription());
        updateCardItems();
    }

    private void updateCardItems() {
        itemBal.setRightTitle(CurrencyUtils.formatAmount(card.getBalance(), card.getWmCurrency(), true));
        itemBal.setSubTitle(card.getDescription());
        itemNumber.setSubTitle(card.getNumber());
        itemStatus.setSubTitle(AtmCardUtils.getCardStatusText(card.getState()));
        // Type id 9001 gets a fixed receipt label, and WMATMCardWindow checks the same id to
        // decide what the REQS action does; other cards take the label from getActionName().
        if (card.getTypeId() == 9001) {
            itemReqs.setMasterTitle("Напечатать чек");
        } else {
            itemReqs.setMasterTitle(card.getActionName());
        }
    }

    private WMFrame parent;
    private ATMCard card;
    private WMUniversalListItem itemBal;
    private WMUniversalListItem itemNumber;
    private WMUniversalListItem itemStatus;
    private WMUniversalListItem itemTopup;
    private WMUniversalListItem itemReqs;

    /**
     * Rows are matched by identity against the fields, so clicks on the balance and status rows do
     * nothing; the two action rows need a listener to have been set.
     */
    public void itemClicked(WMItem itm) {
        if (itm == itemNumber) {
            ClipboardUtils.copyToClipboard(card.getNumber());
        } else if (itm == itemTopup) {
            listener.actionPerformed(ATMAction.TOPUP, card);
        } else if (itm == itemReqs) {
            listener.actionPerformed(ATMAction.REQS, card);
        }
    }

    public void checkboxClicked(WMItem item) {
    }

    public void rightArrowClicked(WMItem item) {
        if (item == itemNumber) {
            ClipboardUtils.copyToClipboard(card.getNumber());
        }
    }

    /**
     * The owning window shows refresh progress through its own event subscriptions, not through
     * anything done here.
     */
    public void rightButtonClicked() {
        MyWMDesktopApp.refreshApp();
    }

    public void titleClicked() {
    }

    public void homeButtonClicked() {
        parent.hideWindow();
    }

    private ATMCardActionListener listener;

    public void setATMActionListener(ATMCardActionListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by WMATMCardWindow; the card comes with the action, so the handler needs no copy
     * of its own.
     */
    public static interface ATMCardActionListener {
        public void actionPerformed(ATMAction action, ATMCard card);
    }

    public static enum ATMAction {
        TOPUP,
        REQS
    }
}
