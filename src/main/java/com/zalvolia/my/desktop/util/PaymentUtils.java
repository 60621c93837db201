/*
 * Computes payment limits from purse balances, commission settings and provider bounds. It also
 * checks before a debit that the user's purse of a currency can cover an amount. The funds check
 * resolves the purse through the application controller and compares against the post-commission
 * maximum. On each failure it shows a Swing error dialog and returns false.
 */
package com.zalvolia.my.desktop.util;

import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMCurrencyInfo;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.desktop.MyWMDesktopApp;

import java.awt.Component;

import javax.swing.JOptionPane;

public class PaymentUtils {

    /**
     * Takes the larger of the purse's transfer minimum and the provider's minimum, multiplied by
     * rate when the purses' currency names differ, ignoring case. Null arguments give 0.
     */
    public static double getTelepayMinPaymentAmount(WMTelepayContractor provider, WMPurse currentPurse, WMPurse nativePurse, double rate) {
        if (currentPurse == null || nativePurse == null || provider == null)
            return 0.0;

        double retval = Math.max(getMinAmountForTransfer(nativePurse), provider.getMinAmount());

        if (!currentPurse.getCurrency().toString().equalsIgnoreCase(nativePurse.getCurrency().toString())) {
            retval = retval * rate;
        } else {
            if (provider.getMinAmount() > retval)
                retval = provider.getMinAmount();
        }

        return retval;
    }

    /**
     * Takes the smaller of the purse's transferable maximum and the provider's maximum, multiplied
     * by rate across currencies. Null arguments give 0.
     */
    public static double getTelepayMaxPaymentAmount(WMTelepayContractor provider, WMPurse currentPurse, WMPurse nativePurse, double rate) {
        if (currentPurse == null || nativePurse == null || provider == null)
            return 0.0;

        double retval = Math.min(getMaxAmountForTransfer(nativePurse), provider.getMaxAmount());

        if (!currentPurse.getCurrency().toString().equalsIgnoreCase(nativePurse.getCurrency().toString())) {
            retval = retval * rate;
        } else {
            if (provider.getMaxAmount() < retval)
                retval = provider.getMaxAmount();
        }

        return retval;
    }

    public static double getMaxAmountForTransfer(WMPurse purse) {
        // Commission settings come from the controller, and a non-null purse is required.
        WMCurrencyInfo info = MyWMDesktopApp.getController().getCurrencyInfo(purse.getCurrency());

        double comission = info != null ? info.getCommission() : 0.8;
        double maxCommission = info != null ? info.getMaxCommission() : Double.MAX_VALUE;

        // The commission is a percentage of the amount, at most maxCommission (when above 0):
        // 0.8 takes 100.80 to 100.00, and a cap of 50 takes 10050.00 to 10000.00. Cut down to
        // whole cents (a millionth of a cent absorbs the rounding of doubles); never below 0.01.
        double maxAmount = Math.floor(Math.max(purse.getAmount() / (1 + comission / 100),
                maxCommission > 0 ? purse.getAmount() - maxCommission : 0) * 100 + 1e-6) / 100;

        if (maxAmount < 0.01d) {
            maxAmount = 0.01d;
        }

        return maxAmount;
    }

    /**
     * Returns zero for a purse under one cent, otherwise 0.01, including for null.
     */
    public static double getMinAmountForTransfer(WMPurse purse) {
        if (purse != null && purse.getAmount() < 0.01) {
            return 0.0d;
        }

        return 0.01d;
    }

    public static boolean checkDebetTransferFundsAvailability(Component root, double amount, WMPurse purse) {
        if (purse == null) {
            JOptionPane.showMessageDialog(root, "Несуществующий кошелек", "Проверка платежа", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The balance checked belongs to the controller's purse with the same currency, not to the
        // object passed in.
        WMPurse p = MyWMDesktopApp.getController().findPurseOfCurrency(purse.getCurrency());

        if (p == null) {
            JOptionPane.showMessageDialog(root, String.format("Кошелек %s не существует.", purse.getCurrency().toString()), "Проверка платежа", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Uses the post-commission maximum: a 100.80 balance at 0.8 percent allows 100.00, so a
        // payment of 100.50 is refused.
        if (getMaxAmountForTransfer(p) < amount) {
            JOptionPane.showMessageDialog(root, String.format("Недостаточно средств для осуществления платежа или перевода на %s.\nВаш текущий баланс: %s", CurrencyUtils.formatAmount(amount, p), CurrencyUtils.formatAmount(p.getAmount(), p)), "Проверка платежа", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public static boolean checkDebetTransferFundsAvailability(Component root, double amount, WMCurrency curr) {
        // An unknown currency resolves to null and leads to the nonexistent-purse dialog above.
        return checkDebetTransferFundsAvailability(root, amount, MyWMDesktopApp.getController().findPurseOfCurrency(curr));
    }
}
