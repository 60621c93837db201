/*
 * Payment form for one telepay contractor, optionally pre-filled from a saved template. When the
 * view submits, actionPerformed may ask for confirmation first, then needs
 * WMSecurityManager.confirmPayment to pass. It then runs the payment on a worker thread and
 * returns to the event thread to restore the view. On success it refreshes balances across the
 * app, reports the result and hides the window; on failure it shows the error and leaves the form
 * open. Ctrl+W hides the window instead of closing it.
 */
package com.zalvolia.my.desktop.screen.telepay;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.api.model.WMTelepayProfile;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.screen.telepay.view.TelepayPaymentView;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventSubscriber;

public class WMTelepayPaymentWindow extends WMFrame implements EventSubscriber, TelepayPaymentView.TelepayPaymentListener {
    TelepayPaymentView view;

    public WMTelepayPaymentWindow(WMFrame parent, WMTelepayContractor contractor, WMTelepayProfile template) {
        view = new TelepayPaymentView(contractor, template, this);
        init(view);
        this.view.setTelepayPaymentListener(this);
        pack();
        setLocationRelativeTo(null); // center
        HotkeyManager.registerHotkey(
                this.getContentPane(),
                new HotkeyData(true, false, false, KeyEvent.VK_W),
                new HotkeyRunnable() {
                    @Override
                    public void run(KeyEvent keyEvent) {
                        // This hides the frame instead of calling closeWindow as the other telepay
                        // windows do.
                        WMTelepayPaymentWindow.this.setVisible(false);
                    }
                });
    }

    public void onEvent(Object ev) {

    }

    @Override
    public void actionPerformed(final WMTelepayContractor contractor, final String to, final WMPurse purse, final double amount, double selectedCurrencyAmount, final String details) {
        // With confirmation turned off the payment proceeds without asking.
        int answer = JOptionPane.YES_OPTION;
        if (WMSettings.isTelepayPaymentConfirmationRequired()) {
            // The message shows the formatted amount for the purse, the contractor name and the
            // account "to", then asks whether to proceed.
            String txt = String.format("Пожалуйста, подтвердите оплату %s за услугу %s, номер счета %s.\nПровести оплату ?", CurrencyUtils.formatAmount(selectedCurrencyAmount, purse), contractor.getName(), to);
            answer =
                    JOptionPane.showConfirmDialog(WMTelepayPaymentWindow.this, txt, "Подтверждение расхода средств", JOptionPane.YES_NO_OPTION);
        }
        // Choosing No or closing the dialog cancels without showing progress.
        if (answer == JOptionPane.YES_OPTION && WMSecurityManager.confirmPayment(this)) {
            // подтверждено
            //--- show progress
            view.showProgress("Выполняется оплата...");
            // The network call runs off the event thread, so the view stays on its progress screen
            // until one of the callbacks below restores it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The payment is drawn from the selected purse, identified by its number.
                        MyWMDesktopApp.getClient().payContractor(contractor.getId(), to, details, amount, purse.getNumber());
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                WMTelepayPaymentWindow.this.view.showContent();
                                WMTelepayPaymentWindow.this.view.setActionButtonEnabled(true);
                                // refresh purses balances
                                MyWMDesktopApp.refreshApp();
                                JOptionPane.showMessageDialog(WMTelepayPaymentWindow.this.view, "Платеж успешно осуществлен.", "Оплата услуг", JOptionPane.INFORMATION_MESSAGE);
                                // showMessageDialog is modal, so the window hides only after the
                                // user dismisses the success message.
                                WMTelepayPaymentWindow.this.setVisible(false);
                            }
                        });
                    } catch (final Throwable err) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                WMTelepayPaymentWindow.this.view.showContent();
                                WMTelepayPaymentWindow.this.view.setActionButtonEnabled(true);
                                JOptionPane.showMessageDialog(WMTelepayPaymentWindow.this.view, err.getMessage(), "Ошибка платежа", JOptionPane.ERROR_MESSAGE);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    protected String getWindowToken() {
        return "telepay";
    }
}
