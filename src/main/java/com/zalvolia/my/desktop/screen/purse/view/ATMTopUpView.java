/*
 * Builds the top-up form for one ATM card: read-only name and balance fields and an editable
 * amount field in the card's currency. The amount can be submitted by pressing Enter in the amount
 * field or by the OK button in the action bar. Both paths check that the value is present and
 * greater than zero before passing the card and amount to the listener. setCard refills the form
 * and clears any earlier amount.
 */
package com.zalvolia.my.desktop.screen.purse.view;

import com.zalvolia.my.api.model.ATMCard;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.edit.WMEditAmountItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditTextItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class ATMTopUpView extends WMListView {

    public ATMTopUpView(WMFrame parent) {
        super(WMArt.getIcon("back.png"), "Пополнение карты");
        // The items must exist before the amount field's action listener is attached below.
        initItems();
        setRightButton(WMArt.getIcon("ab_ok.png"));
        getActionBar().setLeftSeparatorVisible(true);
        this.parent = parent;

        amount.getTextField().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // An empty field gives null, and null, 0 or -5 brings up the error dialog and puts
                // focus back on the field, while 150.0 goes to performTopUp unchanged;
                // rightButtonClicked repeats this check, so a change to the rule must be made in
                // both places.
                if (amount.getValue() == null || ((Double) amount.getValue() <= 0)) {
                    JOptionPane.showMessageDialog(ATMTopUpView.this, "Для пополнения необходимо указать сумму больше нуля.", "My ZalvoLia", JOptionPane.ERROR_MESSAGE);
                    amount.requestFocus();
                } else {
                    // getValue() is cast to Double and unboxed to the double that performTopUp
                    // takes.
                    listener.performTopUp(card, (Double) amount.getValue());
                }
            }
        });
    }

    public void setCard(ATMCard card) {
        this.card = card;
        loadCard();
    }

    public void setActionListener(ATMTopUpActionListener listener) {
        this.listener = listener;
    }

    private void initItems() {
        cardName = new WMEditTextItem("Вы пополняете             ","", "");
        cardBalance = new WMEditTextItem("Текущий остаток        ","", "");
        amount = new WMEditAmountItem("Сумма              ");
        // Name and balance are display-only; only the amount is edited.
        cardName.setFieldEnabled(false);
        cardBalance.setFieldEnabled(false);
        addItem(cardName);
        addItem(cardBalance);
        addItem(amount);
    }

    private void loadCard() {
        cardName.setValue(card.getDescription());
        cardBalance.setValue(CurrencyUtils.formatAmount(card.getBalance(), card.getWmCurrency(), true));
        // Clearing the text keeps an amount entered for an earlier card from being submitted for
        // this one.
        amount.getTextField().setText("");
        // The amount field's currency follows the card and is reset each time setCard runs.
        amount.setCurrency(card.getWmCurrency());
        amount.requestFocus();
    }

    private WMEditTextItem cardName, cardBalance;
    private WMEditAmountItem amount;
    private ATMCard card;
    private WMFrame parent;
    private ATMTopUpActionListener listener;

    public static interface ATMTopUpActionListener {
        public void performTopUp(ATMCard card, double amount);
    }

    public void itemClicked(WMItem itm) {

    }

    public void checkboxClicked(WMItem item) {
    }

    public void rightArrowClicked(WMItem item) {
    }

    public void rightButtonClicked() {
        // With no listener set, the OK button does nothing, not even the validation.
        if (listener != null) {
            if (amount.getValue() == null || ((Double) amount.getValue() <= 0)) {
                JOptionPane.showMessageDialog(ATMTopUpView.this, "Для пополнения необходимо указать сумму больше нуля.", "My ZalvoLia", JOptionPane.ERROR_MESSAGE);
                amount.requestFocus();
                return;
            }
            listener.performTopUp(card, (Double) amount.getValue());
        }
    }

    public void titleClicked() {
    }

    public void homeButtonClicked() {
        parent.hideWindow();
    }
}
