/*
 * Form for issuing an invoice to a contact. setPurse and setTo or setReceiver fill in the source
 * and destination. The view calls actionPerformed through NewInvoiceActionListener. After an
 * optional confirmation, a worker thread finds the user's purse in the chosen currency and sends
 * the invoice through the client. It then re-enables the form and reports success or the error
 * message.
 */
package com.zalvolia.my.desktop.screen.invoice;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.screen.invoice.view.SendInvoiceView;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class WMNewInvoiceWindow extends WMFrame implements SendInvoiceView.NewInvoiceActionListener {
    /**
     * Set by setPurse, but the send path finds its purse again from the view's selected source.
     */
    private WMPurse purse;

    private SendInvoiceView view = new SendInvoiceView(this);

    public WMNewInvoiceWindow() {
        init(view);
        pack();
        setTitle("Выставить счет");
        setLocationRelativeTo(null);
        // The form is cleared before the listener is attached.
        view.reset();
        view.setNewInvoiceActionListener(this);
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W), new HotkeyRunnable() {
            @Override
            public void run(KeyEvent keyEvent) {
                setVisible(false);
            }
        });
    }

    @Override
    protected String getWindowToken() {
        return "inv";
    }


    public void setPurse(WMPurse purse) {
        this.purse = purse;
        view.setSource(purse);
    }

    public void setTo(WMContact to) {
        view.setDestination(to);
    }

    @Override
    public void actionPerformed(String to, WMCurrency curr, double amount, String details) {


        // The invoice is sent without a prompt when confirmation is off.
        int answer = JOptionPane.OK_OPTION;
        if (WMSettings.isTelepayPaymentConfirmationRequired()) {
            // The prompt shows the amount formatted for the currency and the comment text.
            String txt = String.format("Пожалуйста, подтвердите выставление счета в размере %s,\nКомментарий: %s\n\nПродолжить ?",
                    CurrencyUtils.formatAmount(amount, curr), details, to
            );
            answer = JOptionPane.showConfirmDialog(this, txt, "Подтверждение выставления счета", JOptionPane.YES_NO_OPTION);
        }

        if (answer == JOptionPane.OK_OPTION) {
            view.showProgress("Отправляется счет...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(4000);
                        // Looks up the user's purse for the selected currency. A null result is
                        // turned into an exception, so it ends in the same error dialog as a
                        // failed server call.
                        WMPurse src = MyWMDesktopApp.getController().findPurseOfCurrency(view.getSource());
                        if (src == null) {
                            throw new RuntimeException("У вас нет кошелька с выбранной валютой: " + view.getSource().toString());
                        }
                        // The invoice is issued from the number of the purse that was found, not
                        // from the purse field.
                        MyWMDesktopApp.getClient().createInvoice(view.getDestination(), view.getAmount(), src.getNumber(), view.getDetails());
                        view.showContent();
                        // The action button is re-enabled on both paths so that the form can be
                        // submitted again.
                        view.setActionButtonEnabled(true);
                        MyWMDesktopApp.refreshApp();
                        JOptionPane.showMessageDialog(WMNewInvoiceWindow.this, "Счет был успешно выставлен.", "Операция завершена", JOptionPane.INFORMATION_MESSAGE);
                        // The window hides only after success; after an error the filled-in form
                        // stays open.
                        setVisible(false);
                    } catch (Throwable err) {
                        view.showContent();
                        view.setActionButtonEnabled(true);
                        err.printStackTrace();
                        JOptionPane.showMessageDialog(WMNewInvoiceWindow.this, err.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }).start();
        }

    }

    /**
     * Does the same as setTo: it sets the view's destination.
     */
    public void setReceiver(WMContact contact) {
        view.setDestination(contact);
    }
}
