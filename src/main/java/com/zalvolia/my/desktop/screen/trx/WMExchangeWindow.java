/*
 * Shows a currency-exchange form and carries out the exchange it requests. The constructor builds
 * a MoneyExchangeView, registers this window as its action listener and binds Ctrl+W to
 * closeWindow, and setPurse hands a purse to the view's buy side. When the view fires
 * actionPerformed, the window may ask for confirmation, switches the view to its progress state
 * and runs the remote exchange on a new thread. It then returns to the event thread to restore the
 * view and report either success or the error message.
 */
package com.zalvolia.my.desktop.screen.trx;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMCurrencyInfo;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.screen.trx.view.MoneyExchangeView;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class WMExchangeWindow extends WMFrame implements MoneyExchangeView.MoneyExchangeActionListener
{
    private MoneyExchangeView view;

    public WMExchangeWindow()
    {
        view = new MoneyExchangeView(this);
        init(view);
        pack();
        setTitle("Обменять ZalvoLia");
        setLocationRelativeTo(null);
        view.setMoneyExchangeActionListener(this);
        // HotkeyData takes the ctrl, alt and shift flags before the key code, so this binds Ctrl+W
        // on the content pane to the closeWindow that WMFrame provides.
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W), new HotkeyRunnable() {
            @Override
            public void run(KeyEvent keyEvent) {
                closeWindow();
            }
        });
    }

    public void setPurse(WMPurse purse)
    {
        view.setBuy(purse);
    }

    @Override
    protected String getWindowToken() {
        return "purse";
    }

    @Override
    public void actionPerformed(final WMCurrency buy, final WMCurrency sell, final double amountToBuy, final double amountToSell) {
        // Starts as OK_OPTION so that, when the confirmation setting is off, the exchange goes
        // ahead without any dialog.
        int answer = JOptionPane.OK_OPTION;
        if(WMSettings.isTelepayPaymentConfirmationRequired())
        {
            String txt = String.format("Вы собираетесь купить %s за %s.\n" +
                    "Произвести обмен ?", CurrencyUtils.formatAmount(amountToBuy, buy), CurrencyUtils.formatAmount(amountToSell, sell));
            answer = JOptionPane.showConfirmDialog(WMExchangeWindow.this, txt, "Подтверждение обмена", JOptionPane.YES_NO_OPTION);
        }
        // showConfirmDialog returns YES_OPTION for Yes, which has the same value 0 as OK_OPTION,
        // so Yes passes this test; No (1) or closing the dialog (-1) skips the exchange.
        if(answer == JOptionPane.OK_OPTION)
        {
            // The progress state is shown before the worker starts. Both the success and the
            // failure path switch back with showContent, on the event thread with their message.
            view.showProgress("Выполняется обмен...");
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    try {
                        List<WMCurrencyInfo> currencyInfos = MyWMDesktopApp.getClient().getCurrencyInfo();
                        int buyType = 0, selType = 0;
                        for(WMCurrencyInfo info : currencyInfos)
                        {
                            if(CurrencyUtils.compareCurrencies(info.getCurrency(), buy))
                            {
                                buyType =  info.getCurrencyId();
                            }
                            if(CurrencyUtils.compareCurrencies(info.getCurrency(), sell))
                            {
                                selType =  info.getCurrencyId();
                            }
                        }
                        // The client receives both currencies but only the amount to sell; the
                        // amount to buy appears only in the confirmation text.
                        MyWMDesktopApp.getClient().changeMoney(buy, sell, amountToSell);
                        // The refresh runs on the worker thread after the exchange call returns
                        // and before the success dialog is queued, so an exception thrown by it is
                        // reported through the error dialog below.
                        MyWMDesktopApp.refreshApp();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                view.showContent();
                                JOptionPane.showMessageDialog(WMExchangeWindow.this,
                                        "Обмен успешно осуществлен.\nСредства поступят на ваш кошелек в течении 5 минут.",
                                        "Операция завершена",
                                        JOptionPane.INFORMATION_MESSAGE
                                );
                                // The message dialog is modal, so the window is hidden only after
                                // the user dismisses it; on the failure path the window stays
                                // open.
                                WMExchangeWindow.this.setVisible(false);
                            }
                        });
                    } catch (Throwable err) {
                        // Any Throwable raised on this thread lands here, whether from the
                        // currency lookup, the exchange or the refresh, and its message becomes
                        // the dialog text.
                        err.printStackTrace();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                view.showContent();
                                JOptionPane.showMessageDialog(WMExchangeWindow.this,
                                        err.getMessage(),
                                        "Ошибка",
                                        JOptionPane.ERROR_MESSAGE
                                );
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
