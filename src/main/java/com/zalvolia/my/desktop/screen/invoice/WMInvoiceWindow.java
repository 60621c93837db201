/*
 * Shows one invoice and lets the user pay or reject it. Pay goes through a funds check for the
 * currency taken from the store purse, an optional confirmation dialog and a security
 * confirmation. Reject goes straight to work. Each action then runs on its own thread: it calls
 * the client, removes the invoice from the controller and refreshes the app. Both actions publish
 * InvoicesUpdateEvent so that invoice lists reload whatever the outcome. showInvoice must have set
 * the invoice first, because every action reads it back from the view.
 */
package com.zalvolia.my.desktop.screen.invoice;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMInvoice;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.events.InvoicesUpdateEvent;
import com.zalvolia.my.desktop.screen.invoice.view.InvoiceView;
import com.zalvolia.my.desktop.screen.invoice.view.InvoicesView;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.util.PaymentUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import org.bushe.swing.event.EventBus;

public class WMInvoiceWindow extends WMFrame implements InvoicesView.InvoicesEventListener {
    /**
     * The view gets this window as its listener, and its pay and reject buttons are wired to this
     * window in the constructor.
     */
    InvoiceView view = new InvoiceView(this);

    public WMInvoiceWindow() {
        init(view);
        pack();
        setTitle("Счет к оплате");
        setLocationRelativeTo(null);

        // The W hotkey does not close this window itself; it goes through the view's home button
        // handler.
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W), new HotkeyRunnable() {
            @Override
            public void run(KeyEvent keyEvent) {
                view.homeButtonClicked();
            }
        });

        view.btnPay.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                payInvoice();
            }
        });

        view.btnReject.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                rejectInvoice();
            }
        });
    }

    /**
     * Rejects without any confirmation, on a worker thread, and hides the window in the finally
     * block even after an error.
     */
    private void rejectInvoice() {
        view.showProgress("Происходит отказ от счета...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server call comes before the local delete, so if rejecting throws, the
                    // invoice stays in the controller.
                    MyWMDesktopApp.getClient().rejectInvoice(view.getInvoice());
                    MyWMDesktopApp.getController().deleteInvoce(view.getInvoice());
                } catch (Throwable err) {
                    err.printStackTrace();
                    view.showContent();
                    JOptionPane.showMessageDialog(WMInvoiceWindow.this, err.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                } finally {
                    // Runs on success and on failure, so lists reload and the window hides either
                    // way; on failure the error dialog has already been shown.
                    EventBus.publish(new InvoicesUpdateEvent());
                    view.showContent();
                    MyWMDesktopApp.refreshApp();
                    WMInvoiceWindow.this.setVisible(false);
                }
            }
        }).start();
    }

    private void payInvoice() {

        // The currency name is built from the first letter of the store purse, upper-cased; for
        // example a purse "z123" gives "WMZ". Enum valueOf throws if no constant has that name,
        // and that happens before any dialog.
        WMCurrency curr = WMCurrency.valueOf("WM" + view.getInvoice().getStorePurse().toUpperCase().charAt(0));

        // Returns with no payment when the funds check fails for this amount and currency.
        if (!PaymentUtils.checkDebetTransferFundsAvailability(this, view.getInvoice().getAmount(), curr)) return;

        // Payment proceeds without a prompt when confirmation is off. NO_OPTION or closing the
        // dialog skips it.
        int answer = JOptionPane.OK_OPTION;
        if (WMSettings.isTelepayPaymentConfirmationRequired()) {
            WMInvoice invoice = view.getInvoice();
            String txt = String.format("Пожалуйста, подтвердите оплату счета в размере %s,\nНазначение платежа: %s\n\nПродолжить ?",
                    CurrencyUtils.formatAmount(invoice.getAmount(), curr),
                    invoice.getInvoiceDetails()
            );
            answer = JOptionPane.showConfirmDialog(this, txt, "Подтверждение оплаты счета", JOptionPane.YES_NO_OPTION);
        }

        // Because of the short-circuit, the security confirmation is shown only after the user has
        // accepted, or no prompt was needed.
        if (answer == JOptionPane.OK_OPTION && WMSecurityManager.confirmPayment(this)) {
            view.showProgress("Производится оплата счета...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyWMDesktopApp.getClient().payInvoice(view.getInvoice());
                        // The invoice is removed locally only after payInvoice returns without
                        // throwing.
                        MyWMDesktopApp.getController().deleteInvoce(view.getInvoice());
                        MyWMDesktopApp.refreshApp();
                        view.showContent();
                        JOptionPane.showMessageDialog(WMInvoiceWindow.this, "Счет был успешно оплачен", "Операция завершена", JOptionPane.INFORMATION_MESSAGE);
                        // The window hides only on success; after an error it stays open so the
                        // user can try again.
                        setVisible(false);
                    } catch (Throwable err) {
                        view.showContent();
                        err.printStackTrace();
                        JOptionPane.showMessageDialog(WMInvoiceWindow.this, err.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                    } finally {
                        // Published after success and after failure, so list windows reload the
                        // server state either way.
                        EventBus.publish(new InvoicesUpdateEvent());
                    }
                }
            }).start();
        }
    }

    /**
     * Returns the same token as the other invoice windows.
     */
    @Override
    protected String getWindowToken() {
        return "inv";
    }

    @Override
    public void invoiceSelected(WMInvoice invoice) {

    }


    /**
     * The invoice must be set before the window is shown, because the view and both actions read
     * it.
     */
    public void showInvoice(WMInvoice invoice) {
        view.setInvoice(invoice);
        showWindow(null, true);
    }
}
