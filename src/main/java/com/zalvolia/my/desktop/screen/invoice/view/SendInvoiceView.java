/*
 * Form for issuing a new invoice, with a recipient, an amount with a selectable purse currency,
 * and a note. Pressing Enter in any field moves focus to the first field that still needs input,
 * or submits through rightButtonClicked, which passes the values to the registered listener. The
 * window given to the constructor feeds the contact field and is what the back button hides.
 * setDestination and setSource prefill the form and reset clears it.
 */
package com.zalvolia.my.desktop.screen.invoice.view;

import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.screen.invoice.WMNewInvoiceWindow;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.edit.WMContactEditTextItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditAmountWithSelectablePurseItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditTextItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class SendInvoiceView extends WMListView {

    /**
     * Created in the constructor because it needs the window; it must exist before createItems
     * runs, or a null item would be added.
     */
    private WMContactEditTextItem to = null;
    /**
     * The hint asks for at least five characters, but the checks below only reject blank text.
     */
    private WMEditTextItem details = new WMEditTextItem("Примечание", "Не менее 5-ти символов", "");

    private WMEditAmountWithSelectablePurseItem amount = new WMEditAmountWithSelectablePurseItem("Сумма счета");

    public interface NewInvoiceActionListener {
        /**
         * Receives the recipient WMID, the purse currency, the amount and the note when the form
         * is submitted.
         */
        public void actionPerformed(String destination, WMCurrency amountCurrency, double amount, String details);
    }

    private NewInvoiceActionListener listener;
    private WMFrame parent;

    public SendInvoiceView(WMNewInvoiceWindow wmNewInvoiceWindow) {
        super(WMArt.getIcon("back.png"), "Выставить счет");
        to = new WMContactEditTextItem(wmNewInvoiceWindow, "Кому", "Имя контакта, e-mail или номер кошелька", "");
        setRightButton(WMArt.getIcon("ab_ok.png"));
        createItems();
        parent = wmNewInvoiceWindow;
        getActionBar().setLeftSeparatorVisible(true);

        // Enter in the recipient field checks amount, then note, then whether a contact was
        // actually selected; to.getValue() stays null for text that matches no selected contact.
        to.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Unboxing requires the amount value to be non-null when Enter is pressed.
                if((Double)amount.getValue()<=0)
                    amount.requestFocus();
                else
                if(details.getTextField().getText().trim().isEmpty())
                    details.requestFocus();
                else
                if(to.getValue()==null){
                    JOptionPane.showMessageDialog(SendInvoiceView.this, "Укажите получателя счета", "Не указан получатель", JOptionPane.WARNING_MESSAGE);
                    to.requestFocus();
                }else
                    rightButtonClicked();
            }
        });

        // Unlike the recipient field, this check does not require a chosen contact before
        // submitting: typed text goes to the server as it is, and only an empty recipient is asked for.
        details.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {

                if((Double)amount.getValue()<=0)
                    amount.requestFocus();
                else
                if(details.getTextField().getText().trim().isEmpty())
                    details.requestFocus();
                else
                if(to.getTextField().getText().trim().isEmpty()){
                    JOptionPane.showMessageDialog(SendInvoiceView.this, "Укажите получателя счета", "Не указан получатель", JOptionPane.WARNING_MESSAGE);
                    to.requestFocus();
                }else
                    rightButtonClicked();
            }
        });

        // Enter in the amount field first rejects empty text or a value of zero or less, then
        // checks the note and the recipient text in turn.
        amount.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                if(amount.getTextField().getText().isEmpty() || (Double)amount.getValue()<=0) {
                    JOptionPane.showMessageDialog(SendInvoiceView.this, "Введите положительное и отличное от нуля значение суммы счета.", "Неверная сумма счета", JOptionPane.WARNING_MESSAGE);
                    // Both the stored value and the text are cleared so that a rejected number is
                    // not kept.
                    amount.setValue(null);
                    amount.getTextField().setText("");
                    amount.requestFocus();
                }
                else if(details.getTextField().getText().trim().isEmpty())
                    details.requestFocus();
                else
                if((Double)amount.getValue()<=0) {
                    JOptionPane.showMessageDialog(SendInvoiceView.this, "Сумма выставляемого счета должна быть больше нуля.", "Неверная сумма счета", JOptionPane.WARNING_MESSAGE);
                    amount.requestFocus();
                }
                else
                if(to.getTextField().getText().trim().isEmpty()){
                    JOptionPane.showMessageDialog(SendInvoiceView.this, "Укажите получателя счета", "Не указан получатель", JOptionPane.WARNING_MESSAGE);
                    to.requestFocus();
                }else
                    rightButtonClicked();
            }
        });
        amount.setHintVisible(false);
    }

    public void setNewInvoiceActionListener(NewInvoiceActionListener listener) {
        this.listener = listener;
    }

    private void createItems() {
        addItem(to);
        addItem(amount);
        addItem(details);
    }

    /**
     * A null purse leaves the current currency as it is.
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

    @Override
    public void rightButtonClicked() {
        if (listener != null) {
            // The destination sent is the selected contact's WMID rather than the typed text,
            // while getDestination below returns an email or the raw text.
            listener.actionPerformed(to.getSelectedContactWMID(), amount.getCurrency(), (Double) amount.getValue(), (String) details.getValue());
        }
    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {
        parent.hideWindow();
    }

    /**
     * Null is ignored; once a contact is chosen, focus moves to the amount as the next field to
     * fill.
     */
    public void setDestination(WMContact to) {
        if (to != null) {
            this.to.selectContact(to);
            amount.requestFocus();
        }
    }

    public String getDestination() {
        // With a chosen contact this returns its email; otherwise it returns whatever was typed,
        // such as a purse number.
        return to.getValue() != null ? to.getValue().getEmail() : to.getTextField().getText();
    }

    public double getAmount() {
        return (Double) amount.getValue();
    }

    public String getDetails() {
        return (String) details.getValue();
    }

    public WMCurrency getSource(){
        return amount.getCurrency();
    }

    public void reset(){
        to.getTextField().setText("");
        // The amount is set to 0.0 rather than null, so the Enter checks can still unbox it and
        // treat it as not yet entered.
        amount.setValue(0.0);
        details.setValue("");
    }
}
