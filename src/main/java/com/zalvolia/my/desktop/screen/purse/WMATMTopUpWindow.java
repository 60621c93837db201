/*
 * Hosts the top-up form for an ATM card and carries out the top-up the form asks for. setCard
 * passes the card to the view, and the view calls performTopUp with an amount it has already
 * checked to be positive. performTopUp asks for payment confirmation. It then, on a worker thread,
 * finds the purse in the card's currency, sends the top-up from that purse, refreshes app data and
 * reports the outcome on the Swing event thread.
 */
package com.zalvolia.my.desktop.screen.purse;

import com.zalvolia.my.api.model.ATMCard;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.screen.purse.view.ATMTopUpView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class WMATMTopUpWindow extends WMFrame implements ATMTopUpView.ATMTopUpActionListener {

    public WMATMTopUpWindow() {
        init(view);
        pack();
        view.setActionListener(this);
    }

    protected String getWindowToken() {
        return "purse";
    }

    ATMTopUpView view = new ATMTopUpView(this);

    /**
     * The top-up runs on its own thread so the network call does not block the window. The
     * progress message is shown first, and both success and failure return the view to its
     * content and show their message on the event thread.
     */
    public void performTopUp(final ATMCard card, final double amount) {
        // If confirmation is refused, nothing is shown or sent and the form stays as it is.
        if (!WMSecurityManager.confirmPayment(this))
            return;
        view.showProgress("Выполняется пополнение...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The source purse is chosen by currency alone: a card is funded from whatever
                    // purse the controller returns for the card's currency.
                    WMPurse purse = MyWMDesktopApp.getController().findPurseOfCurrency(card.getWmCurrency());
                    MyWMDesktopApp.getClient().topupAtmCardAccount(card.getId(), purse.getNumber(), amount);
                    // The refresh runs on this worker thread before the success dialog is queued,
                    // so the dialog appears only after refreshApp returns.
                    MyWMDesktopApp.refreshApp();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            view.showContent();
                            JOptionPane.showMessageDialog(WMATMTopUpWindow.this, "Карта успешно пополнена.", "Операция завершена", JOptionPane.INFORMATION_MESSAGE);
                            hideWindow();
                        }
                    });
                } catch (Throwable err) {
                    // Any Throwable from the lookup, the top-up call or the refresh ends up here;
                    // the window stays open, because only the success path hides it.
                    err.printStackTrace();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            view.showContent();
                            // The inner runnable can capture err because the catch parameter is
                            // never reassigned.
                            JOptionPane.showMessageDialog(WMATMTopUpWindow.this, err.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
            }
        }).start();
    }

    public void setCard(ATMCard card) {
        view.setCard(card);
    }
}
