/*
 * Runs the money-transfer window: it checks the recipient entered in a MoneyTransferView, asks for
 * confirmation and authorization, and sends the transfer on a new thread. setPurse and setTo
 * preset the source and the destination contact, and the view calls actionPerformed when the user
 * submits. The worker reads destination, amount and details from the view again and finds the
 * user's purse for the view's source currency through the controller. It then refreshes the app
 * and reports the outcome.
 */
package com.zalvolia.my.desktop.screen.trx;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.screen.trx.view.MoneyTransferView;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class WMTransferWindow extends WMFrame implements MoneyTransferView.MoneyTransferActionListener
{
    private MoneyTransferView view;
    /**
     * The purse the window was opened for; setPurse also makes its currency the view's. The
     * confirmation names the currency chosen in the view, and the purse actually debited is
     * looked up by that currency at send time.
     */
    private WMPurse purse;

    public WMTransferWindow()
    {
        view = new MoneyTransferView(this);
        init(view);
        pack();
        setTitle("Передать ZalvoLia");
        setLocationRelativeTo(null);
        view.setMoneyTransferActionListener(this);
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W), new HotkeyRunnable() {
            @Override
            public void run(KeyEvent keyEvent) {
                closeWindow();
            }
        });
    }

    public void setPurse(WMPurse purse)
    {
        this.purse = purse;
        view.setSource(purse);
    }

    public void setTo(WMContact to)
    {
        view.setDestination(to);
    }

    @Override
    public void actionPerformed(final String to, final WMCurrency curr, final double amount, final String details) {
        // Starts as OK_OPTION so that, without the confirmation setting, only the security check
        // below decides whether the transfer goes ahead.
        int answer = JOptionPane.OK_OPTION;
        // The check uses the view's current destination rather than the to argument; a value that
        // is neither an email address nor a purse number stops here, before any other dialog or
        // network call.
        String check = view.getDestination();
        if(!CurrencyUtils.isEmailAddress(check) && !CurrencyUtils.isPurseNumber(check))
        {
            JOptionPane.showMessageDialog(this,
                     String.format("Значение %s не является адресом электронной почты или номером WM-кошелька.\n" +
                             "Пожалуйста, введите правильное значение.", check),
                     "My ZalvoLia",
                     JOptionPane.ERROR_MESSAGE
             );
            return;
        }
        if(WMSettings.isTelepayPaymentConfirmationRequired())
        {
            String txt = String.format("Пожалуйста, подтвердите перевод %s для получателя %s.\n" +
                    "Провести оплату ?", CurrencyUtils.formatAmount(amount, curr), view.getDestinationName());
            answer = JOptionPane.showConfirmDialog(WMTransferWindow.this, txt, "Подтверждение расхода средств", JOptionPane.YES_NO_OPTION);
        }
        // Because && short-circuits, confirmPayment is asked only after Yes (0, equal to
        // OK_OPTION) or when no dialog was shown; No or closing the dialog ends the method here.
        if(answer == JOptionPane.OK_OPTION && WMSecurityManager.confirmPayment(this))
        {
            view.showProgress("Выполняется перевод...");
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    try {
                        WMPurse src = MyWMDesktopApp.getController().findPurseOfCurrency(view.getSource());
                        // A missing purse becomes a RuntimeException, so it is reported through
                        // the same error dialog as client failures.
                        if(src == null)
                            throw new RuntimeException("У вас нет кошелька с выбранной валютой: " + view.getSource().toString());
                        // Amount and details are read from the view again here, while the
                        // confirmation text used the amount and currency passed to the listener.
                        MyWMDesktopApp.getClient().transferMoney(src.getNumber(), view.getDestination(),  view.getAmount(), view.getDetails());
                        view.showContent();
                        MyWMDesktopApp.refreshApp();
                        JOptionPane.showMessageDialog(WMTransferWindow.this,
                                "Перевод успешно осуществлен",
                                "Операция завершена",
                                JOptionPane.INFORMATION_MESSAGE
                        );
                        // The window is hidden only after the modal success message is dismissed;
                        // on failure it stays open.
                        setVisible(false);
                    } catch (Throwable err) {
                        err.printStackTrace();
                        view.showContent();
                        JOptionPane.showMessageDialog(WMTransferWindow.this,
                                err.getMessage(),
                                "Ошибка",
                                JOptionPane.ERROR_MESSAGE
                        );
                    }
                }
            }).start();
        }
    }

    @Override
    protected String getWindowToken() {
        return "purse";
    }
}
