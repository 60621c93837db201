/*
 * Builds the first activation screen as one grouped list: a login field, a captcha image, a field
 * for the captcha answer and, under a header, an item that opens the account-creation web page.
 * The view keeps no activation state of its own and passes user intent to the single
 * ActivationViewOneListener set through setActivationViewOneListener. It raises captchaConfirmed
 * from Enter in either field or from the action-bar button, and captchaRefreshRequested from a
 * click on the captcha image or the captcha item's own refresh handler. Pressing Enter in one
 * field while the other is blank moves focus to the blank field.
 */
package com.zalvolia.my.desktop.screen.activation.view;

import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.util.NetworkUtils;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;
import com.zalvolia.my.desktop.widgets.edit.WMCaptchaItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditTextItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class ActivationViewOne extends WMListView implements WMCaptchaItem.WMCaptchaItemRefreshHandler {
    protected ActivationViewOneListener listener;
    /**
     * The captcha item calls back into refreshCaptcha, because initViewActions registers this view
     * as its refresh handler.
     */
    public WMCaptchaItem captchaImage = new WMCaptchaItem("Введите код с картинки");
    public WMEditTextItem loginField = new WMEditTextItem("Логин            ", "", "");
    public WMEditTextItem captchaField = new WMEditTextItem("Вот тут           ", "", "");
    public WMUniversalListItem createAcctItem = new WMUniversalListItem("Создайте аккаунт сейчас", null, WMItemDisplayStyle.SINGLE);

    public ActivationViewOne() {
        setTitle("Активация");
        getActionBar().setButtonIcon(WMArt.getIcon("ab_ok.png"));
           initItems();
           initViewActions();
    }

    private void initViewActions() {
        captchaImage.setWMCaptchaItemRefreshHandler(this);

        loginField.getTextField().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // If the captcha answer is blank, Enter here moves focus to the captcha field.
                // Otherwise the listener is told only when the login is non-blank as well, so
                // Enter in an empty login field with a filled captcha does nothing.
                if (getCaptchaText() != null && !getCaptchaText().trim().isEmpty()) {
                    if (listener != null && getCaptchaText() != null && !getCaptchaText().trim().isEmpty() && getLogin() != null && !getLogin().trim().isEmpty()) {
                        listener.captchaConfirmed();
                    }
                } else {
                    captchaField.requestFocus();
                }
            }
        });
        captchaField.getTextField().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // This mirrors the login field's handler: a blank login sends focus back to the
                // login field, and a filled login confirms only once the captcha answer is
                // non-blank.
                if (getLogin() != null && !getLogin().trim().isEmpty()) {
                    if (listener != null && getCaptchaText() != null && !getCaptchaText().trim().isEmpty()) {
                        listener.captchaConfirmed();
                    }
                } else {
                    loginField.requestFocus();
                }
            }
        });
    }

    public String getLogin() {
        // Concatenating with an empty string means the result is never null: a null value becomes
        // the text "null".
        return loginField.getValue() + "";
    }

    public String getCaptchaText() {
        return captchaField.getValue() + "";
    }


    /**
     * The order of addItem calls sets the display order. TOP, MIDDLE and BOTTOM join the login,
     * the captcha and the answer into one visual block, and the header sets the account item apart
     * as a SINGLE row.
     */
    private void initItems() {
        addItem(loginField);
        addItem(captchaImage);
        addItem(captchaField);
        addHeaderItem("Только узнали о ZalvoLia ?");
        createAcctItem.setSubTitle("Это просто и бесплатно !");
        addItem(createAcctItem);

        loginField.setStyle(WMItemDisplayStyle.TOP);
        captchaImage.setStyle(WMItemDisplayStyle.MIDDLE);
        captchaField.setStyle(WMItemDisplayStyle.BOTTOM);
        createAcctItem.setStyle(WMItemDisplayStyle.SINGLE);
    }

    public void setActivationViewOneListener(ActivationViewOneListener listener) {
        this.listener = listener;
    }

    @Override
    public void itemClicked(WMItem item) {
        // These are two independent checks on distinct items, so a click triggers at most one of
        // them. The captcha refresh is only sent when a listener is set.
        if (item == captchaImage && listener != null) {
            listener.captchaRefreshRequested();
        }
        if (item == createAcctItem) {
            // Any Throwable from opening the browser is printed and shown to the user in an error
            // dialog with its message, so the click never propagates a failure.
            try {
                NetworkUtils.openWeb("https://start.zalvolia.ru");
            } catch (Throwable err) {
                err.printStackTrace();
                JOptionPane.showMessageDialog(this, err.getMessage(), "Ошибка открытия веб браузера", JOptionPane.ERROR_MESSAGE);
            }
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
        // The action-bar OK button confirms without checking whether the fields are filled.
        if (listener != null) {
            listener.captchaConfirmed();
        }
    }

    @Override
    public void titleClicked() {
    }

    @Override
    public void homeButtonClicked() {
    }

    /**
     * Called through WMCaptchaItemRefreshHandler by captchaImage and forwarded as a refresh
     * request.
     */
    @Override
    public void refreshCaptcha() {
        if (listener != null) {
            listener.captchaRefreshRequested();
        }
    }

    /**
     * The two events this view emits, one for a new captcha and one for a submitted login and
     * answer.
     */
    public static interface ActivationViewOneListener {
        public void captchaRefreshRequested();

        public void captchaConfirmed();
    }

}
