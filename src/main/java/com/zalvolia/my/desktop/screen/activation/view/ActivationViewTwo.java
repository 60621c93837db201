/*
 * Shows the second activation step: the login as a read-only field and an input for the activation
 * code sent by SMS. Events go to one ActivationViewTwoListener. finishActivation fires on Enter in
 * the code field when the code is non-blank, or on the action-bar button. The button first shows a
 * prompt dialog and refocuses the code field when it is blank. goAround fires from the home
 * button. The login field is disabled, so its content comes only from setActivationLogin.
 */
package com.zalvolia.my.desktop.screen.activation.view;

import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.edit.WMEditTextItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class ActivationViewTwo extends WMListView {
    private ActivationViewTwoListener listener;

    public ActivationViewTwo() {
        setTitle("Завершение активации");
        getActionBar().setButtonIcon(WMArt.getIcon("ab_ok.png"));
        initItems();
        initViewActions();
    }

    private void initViewActions() {
        codeField.getTextField().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Enter with a blank or whitespace-only code does nothing, with no dialog, unlike
                // the action-bar button.
                if (listener != null && getActivationCode() != null && !getActivationCode().trim().isEmpty()) {
                    listener.finishActivation();
                }
            }
        });
    }

    public void setActivationViewTwoListener(ActivationViewTwoListener listener) {
        this.listener = listener;
    }

    public String getActivationCode() {
        // As with the login getter, a null value becomes the text "null" rather than null.
        return codeField.getValue() + "";
    }

    public String getActivationLogin() {
        return loginField.getValue() + "";
    }

    /**
     * This is the only way the disabled login field gets its text.
     */
    public void setActivationLogin(String login) {
        loginField.setValue(login);
    }

    /**
     * These are declared below the constructor, but field initializers run before the constructor
     * body, so initItems and initViewActions see them non-null.
     */
    public WMEditTextItem loginField = new WMEditTextItem("Логин", "Ваш логин в системе ZalvoLia", "");
    public WMEditTextItem codeField = new WMEditTextItem("Код активации", "Введите код, присланный в СМС", "");

    private void initItems() {
        addItem(loginField);
        addItem(codeField);

        loginField.setStyle(WMItemDisplayStyle.TOP);
        codeField.setStyle(WMItemDisplayStyle.BOTTOM);

        // Disabled so that the user cannot edit the login that was carried over from the first
        // step.
        loginField.setFieldEnabled(false);
    }

    @Override
    public void rightButtonClicked() {
        // Reads the raw text field rather than getActivationCode, so a code made only of spaces
        // counts as empty.
        if (codeField.getTextField().getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Введите код активации, отправленный на ваш мобильный телефон.", "My ZalvoLia", JOptionPane.INFORMATION_MESSAGE);
            codeField.requestFocus();
        } else {
            if (listener != null) {
                listener.finishActivation();
            }
        }
    }

    @Override
    public void titleClicked() {
    }

    @Override
    public void homeButtonClicked() {
        // The home button is the way back out of this step, reported as goAround.
        if (listener != null) {
            listener.goAround();
        }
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

    public static interface ActivationViewTwoListener {
        public void finishActivation();

        public void goAround();
    }
}
