/*
 * Runs the top-up window, which activates a payment card from its number and PIN or sends the user
 * to web pages or to invoice creation. The TopUpView reports the chosen action through
 * actionPerformed. TOPUP goes through doTopUp, which shows progress and calls the client on a new
 * thread, while the web actions only open the browser and log any failure. Ctrl+W hides the
 * window.
 */
package com.zalvolia.my.desktop.screen.trx;

import com.alee.managers.hotkey.HotkeyData;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.hotkey.HotkeyRunnable;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.purse.view.TopUpView;
import com.zalvolia.my.desktop.util.NetworkUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class WMTopUpWindow extends WMFrame implements TopUpView.PurseActionListener
{
    /**
     * Initialised at declaration, so it already exists when the constructor body passes it to
     * init.
     */
    TopUpView view = new TopUpView(this);

    public WMTopUpWindow()
    {
        init(view);
        pack();
        setTitle("Пополнить кошелек");
        view.setPurseActionListener(this);
        HotkeyManager.registerHotkey(getContentPane(), new HotkeyData(true, false, false, KeyEvent.VK_W), new HotkeyRunnable() {
            @Override
            public void run(KeyEvent keyEvent) {
                // Unlike the other windows in this package, this shortcut hides the window
                // directly instead of calling closeWindow.
                setVisible(false);
            }
        });
    }

    @Override
    public void actionPerformed(TopUpView.PurseAction action) {
        // Switching on a null action throws NullPointerException, and an action with no case here
        // does nothing.
        switch (action)
        {
            case TOPUP:
                doTopUp();
                break;
            case ALL:
                try {
                    NetworkUtils.openWeb("http://www.pay.example/rus/addfunds");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case FIND_ON_MAP:
                try {
                    NetworkUtils.openWeb("http://geo.pay.example/objects");
                } catch (Throwable e) {
                    e.printStackTrace();
                    // the map could not be opened, fall back to the general top-up page
                    try {
                        NetworkUtils.openWeb("http://www.pay.example/rus/addfunds");
                    } catch (Throwable fallbackError) {
                        fallbackError.printStackTrace();
                    }
                }
                break;
            case CREATE_INVOICE:
                // The invoice is started with all three arguments null, and this window is hidden
                // straight away.
                MyWMDesktopApp.createInvoice(null, null, null);
                setVisible(false);
                break;
        }
    }

    private void doTopUp()
    {
        view.showProgress("Выполняется пополнение кошелька...");
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                try {
                    // Card number and PIN are read from the view on the worker thread, at the
                    // moment of the call.
                    MyWMDesktopApp.getClient().topupAccount(view.getCardNumber(), view.getCardPIN());
                    // The view leaves its progress state before the refresh and the message, and
                    // hideWindow runs only after the modal success message is dismissed.
                    view.showContent();
                    MyWMDesktopApp.refreshApp();
                    JOptionPane.showMessageDialog(WMTopUpWindow.this,
                            "Карта оплаты успешно активирована.",
                            "Операция завершена",
                            JOptionPane.INFORMATION_MESSAGE
                    );
                    hideWindow();
                } catch (Throwable err) {
                    // On failure the window stays open, and the exception's message becomes the
                    // dialog text.
                    view.showContent();
                    err.printStackTrace();
                    JOptionPane.showMessageDialog(WMTopUpWindow.this,
                            err.getMessage(),
                            "Ошибка",
                            JOptionPane.ERROR_MESSAGE
                    );
                }
            }
        }).start();
    }

    @Override
    protected String getWindowToken() {
        return "purse";
    }
}
