/*
 * Top-up form with two input fields, for a card number and an authorization code, followed by a
 * header and three action links. Pressing Enter in either field moves focus to the other field if
 * that one is blank; otherwise it submits the form as rightButtonClicked does. Each submit or link
 * click reaches the PurseActionListener as a PurseAction, and the listener reads the entered
 * values back through getCardNumber and getCardPIN. The home button hides the parent frame passed
 * to the constructor.
 */
package com.zalvolia.my.desktop.screen.purse.view;

import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.edit.WMEditTextItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TopUpView extends WMListView {

    private PurseActionListener listener;
    private WMEditTextItem cardNumber;
    private WMEditTextItem pinCode;
    private WMFrame parent;


    public String getCardNumber() {
        // The edit item's value is cast to String.
        return (String) cardNumber.getValue();
    }

    public String getCardPIN() {
        return (String) pinCode.getValue();
    }

    public void setPurseActionListener(PurseActionListener listener) {
        this.listener = listener;
    }

    /**
     * TOPUP is sent only by the OK button or by Enter in a field. The other three constants are
     * the tags of the link items added in initItems.
     */
    public enum PurseAction {
        TOPUP,
        FIND_ON_MAP,
        CREATE_INVOICE,
        ALL

    }

    public TopUpView(WMFrame parent) {
        super(WMArt.getIcon("back.png"), "Пополнить кошелек");
        initItems();
        setRightButton(WMArt.getIcon("ab_ok.png"));
        getActionBar().setLeftSeparatorVisible(true);
        // parent is stored after the items are built and is used only by homeButtonClicked.
        this.parent = parent;
        this.cardNumber.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Whitespace-only text counts as blank. Pressing Enter with "1234" as the card
                // number and "  " as the code moves focus to the code field instead of submitting.
                if (pinCode.getTextField().getText().trim().isEmpty())
                    pinCode.requestFocus();
                else
                    rightButtonClicked();
            }
        });
        this.pinCode.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // This mirrors the card-number handler: Enter in the code field submits only when
                // the card number is not blank.
                if (cardNumber.getTextField().getText().trim().isEmpty())
                    cardNumber.requestFocus();
                else
                    rightButtonClicked();
            }
        });
    }

    public void setPurse(WMPurse purse) {
        // The view title is replaced by the purse number.
        setTitle(purse.getNumber());
    }

    private void initItems() {
        cardNumber = new WMEditTextItem("Номер WM-карты, чека Paymer", "Только цифры", "");
        pinCode = new WMEditTextItem("Код авторизации", "Только цифры", "");
        addItem(cardNumber);
        addItem(pinCode);
        addHeaderItem("Где и как можно пополнить?");
        addItem(PurseAction.FIND_ON_MAP, WMArt.getIcon("map_launcher.png"), "Найдите на карте", "", "", false);
        addItem(PurseAction.CREATE_INVOICE, WMArt.getIcon("purse_send_invoice.png"), "Выпишите счет", "", "", false);
        addItem(PurseAction.ALL, null, "Все способы пополнения", "", "", true);
    }

    @Override
    public void itemClicked(WMItem item) {
        // Only items whose tag is a PurseAction reach the listener, so clicks on the input fields
        // and the header are ignored.
        if (listener != null && item.getTag() != null && item.getTag() instanceof PurseAction) {
            listener.actionPerformed((PurseAction) item.getTag());
        }
    }

    @Override
    public void checkboxClicked(WMItem item) {

    }

    @Override
    public void rightArrowClicked(WMItem item) {

    }

    @Override
    public void rightButtonClicked() {
        // Submission only announces TOPUP; the listener reads the entered values through the
        // getters.
        if (listener != null) listener.actionPerformed(PurseAction.TOPUP);
    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {
        this.parent.hideWindow();
    }

    public interface PurseActionListener {
        public void actionPerformed(PurseAction action);
    }
}
