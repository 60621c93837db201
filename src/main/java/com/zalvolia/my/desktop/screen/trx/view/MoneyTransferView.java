/*
 * Runs a money-transfer form with recipient, amount-with-currency and note fields. Pressing Enter
 * in a field moves focus to the first field still needing input and submits via rightButtonClicked
 * once the others are filled. Confirming passes the selected contact's id, the currency, the
 * amount and the note to the registered listener. setSource and setDestination prefill the form,
 * and the getters read back the current field values for callers.
 */
package com.zalvolia.my.desktop.screen.trx.view;

import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.edit.WMContactEditTextItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditAmountWithSelectablePurseItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditTextItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class MoneyTransferView extends WMListView {
    private WMContactEditTextItem to = null;
    private WMEditTextItem details = new WMEditTextItem("Примечание", "Не менее 5-ти символов", "");
    private WMEditAmountWithSelectablePurseItem amount = new WMEditAmountWithSelectablePurseItem("Сумма");

    private MoneyTransferActionListener listener;

    private WMFrame parent;

    public MoneyTransferView(WMFrame frame) {
        super(WMArt.getIcon("back.png"), "Передать ZalvoLia");
        // Created here rather than at the field because it needs the frame.
        to = new WMContactEditTextItem(frame, "Кому", "Имя контакта, e-mail или номер кошелька", "");
        setRightButton(WMArt.getIcon("ab_ok.png"));
        createItems();
        this.parent = frame;
        getActionBar().setLeftSeparatorVisible(true);

        to.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Enter in the recipient field focuses the amount if it is not positive, then the
                // note if it is blank, otherwise submits.
                if ((Double) amount.getValue() <= 0)
                    amount.requestFocus();
                else if (details.getTextField().getText().trim().isEmpty())
                    details.requestFocus();
                else rightButtonClicked();
            }
        });
        amount.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Empty text or a non-positive value shows a warning, clears both the value and
                // the text, and refocuses the amount.
                if (!amount.getTextField().getText().isEmpty() && !((Double) amount.getValue() <= 0)) {
                    if ((Double) amount.getValue() <= 0 && !details.getTextField().getText().trim().isEmpty()) {
                        JOptionPane.showMessageDialog(MoneyTransferView.this, "Сумма перевода должна быть больше нуля.", "Неверная сумма перевода", JOptionPane.WARNING_MESSAGE);
                        amount.requestFocus();
                    } else if (details.getTextField().getText().trim().isEmpty())
                        details.requestFocus();
                    else rightButtonClicked();
                } else {
                    JOptionPane.showMessageDialog(MoneyTransferView.this, "Введите положительное и отличное от нуля значение суммы перевода.", "Неверная сумма перевода", JOptionPane.WARNING_MESSAGE);
                    amount.setValue(null);
                    amount.getTextField().setText("");
                    amount.requestFocus();
                }
            }
        });
        details.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Enter in the note submits whenever the amount is positive, whatever the note
                // holds.
                if ((Double) amount.getValue() <= 0)
                    amount.requestFocus();
                else rightButtonClicked();
            }
        });

        // If a contact is already selected the cursor starts in the amount field, otherwise in the
        // recipient field.
        if (to.getSelectedContactWMID() != null && !to.getSelectedContactWMID().isEmpty())
            amount.requestFocus();
        else
            to.requestFocus();
    }

    public void reset() {
        to.getTextField().setText("");
        amount.setValue(0);
        details.setValue("");
    }

    public void setMoneyTransferActionListener(MoneyTransferActionListener l) {
        listener = l;
    }

    private void createItems() {
        addItem(to);
        addItem(amount);
        addItem(details);
    }

    /**
     * A null purse leaves the current currency unchanged.
     */
    public void setSource(WMPurse purse) {
        if (purse != null)
            amount.setCurrency(purse.getCurrency());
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

    /**
     * Does nothing without a listener; it sends the selected contact's id, not the raw typed
     * recipient text.
     */
    @Override
    public void rightButtonClicked() {
        if (listener != null)
            listener.actionPerformed(to.getSelectedContactWMID(), amount.getCurrency(), (Double) amount.getValue(), (String) details.getValue());
    }

    @Override
    public void titleClicked() {
    }

    @Override
    public void homeButtonClicked() {
        parent.hideWindow();
    }

    /**
     * Selects the contact and moves focus straight to the amount; null is ignored.
     */
    public void setDestination(WMContact to) {
        if (to != null) {
            this.to.selectContact(to);
            amount.requestFocus();
        }
    }

    /**
     * Returns the selected contact's e-mail, or the raw typed text when no contact is selected.
     */
    public String getDestination() {
        return to.getValue() != null ? to.getValue().getEmail() : to.getTextField().getText();
    }

    public double getAmount() {
        return (Double) amount.getValue();
    }

    public String getDetails() {
        return (String) details.getValue();
    }

    public WMCurrency getSource() {
        return amount.getCurrency();
    }

    public interface MoneyTransferActionListener {
        public void actionPerformed(String destination, WMCurrency source, double amount, String details);
    }

    /**
     * Returns the selected contact's nickname, or the raw typed text when none is selected.
     */
    public String getDestinationName() {
        return (to.getValue() != null ? to.getValue().getNickName() : to.getTextField().getText());
    }
}
