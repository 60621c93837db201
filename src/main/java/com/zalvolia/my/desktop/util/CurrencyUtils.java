/*
 * Money helpers for the desktop client: amount formatting with fixed '.' and ',' symbols,
 * currency-family matching, sign rules for transaction records and lenient amount parsing. It also
 * computes purse and telepay payment limits. The telepay min and max start from the per-purse
 * transfer bounds, and the max bound reads commission settings from the application controller.
 * Formatters and patterns are static and shared by all callers.
 */
package com.zalvolia.my.desktop.util;

import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMCurrencyInfo;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.api.model.WMTransactionRecord;
import com.zalvolia.my.desktop.MyWMDesktopApp;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

public class CurrencyUtils {
    /**
     * Accepts one character from the class [a-z|A-Z] followed by exactly twelve digits, so
     * Z123456789012 matches and Z12345 does not.
     */
    private static Pattern wmPurseNumberPattern = Pattern.compile("^[a-z|A-Z]\\d{12}$");
    /**
     * A loose check: a word character first, then an @ later followed by another word character,
     * so a@b passes.
     */
    private static Pattern wmEmailPattern = Pattern.compile("^\\w.*@\\w.*$");

    /**
     * Groups thousands and always shows two decimals, so 1234567.5 becomes 1,234,567.50. The
     * input-field variant below drops grouping and gives 1234567.50.
     */
    private static DecimalFormat numberFormatter = new DecimalFormat("###,###,##0.00");
    private static DecimalFormat numberInputFieldFormatter = new DecimalFormat("########0.00");

    public static final Color incomeColor = new Color(0, 128, 0);
    public static final Color outcomeColor = Color.RED;

    static {
        // Fixes the separators regardless of the default locale, which could otherwise use a comma
        // as the decimal separator.
        DecimalFormatSymbols custom = new DecimalFormatSymbols();
        custom.setDecimalSeparator('.');
        custom.setGroupingSeparator(',');
        numberFormatter.setDecimalFormatSymbols(custom);
        numberInputFieldFormatter.setDecimalFormatSymbols(custom);
    }

    /**
     * True when both constants belong to the same currency family, ignoring case and the WM
     * prefix: WMZ and z match, WMZ and WMR do not. A first constant outside the listed families
     * gives false.
     */
    public static boolean compareCurrencies(WMCurrency c1, WMCurrency c2) {
        switch (c1) {
            case E:
            case e:
            case WME:
            case wme:
                return c2 == WMCurrency.E || c2 == WMCurrency.e || c2 == WMCurrency.WME || c2 == WMCurrency.wme;
            case R:
            case r:
            case wmr:
            case WMR:
                return c2 == WMCurrency.R || c2 == WMCurrency.r || c2 == WMCurrency.WMR || c2 == WMCurrency.wmr;
            case U:
            case u:
            case wmu:
            case WMU:
                return c2 == WMCurrency.U || c2 == WMCurrency.u || c2 == WMCurrency.WMU || c2 == WMCurrency.wmu;
            case Z:
            case z:
            case wmz:
            case WMZ:
                return c2 == WMCurrency.Z || c2 == WMCurrency.z || c2 == WMCurrency.WMZ || c2 == WMCurrency.wmz;
            case Y:
            case y:
            case wmy:
            case WMY:
                return c2 == WMCurrency.Y || c2 == WMCurrency.y || c2 == WMCurrency.WMY || c2 == WMCurrency.wmy;
            case B:
            case b:
            case wmb:
            case WMB:
                return c2 == WMCurrency.B || c2 == WMCurrency.b || c2 == WMCurrency.WMB || c2 == WMCurrency.wmb;
            case G:
            case g:
            case wmg:
            case WMG:
                return c2 == WMCurrency.G || c2 == WMCurrency.g || c2 == WMCurrency.WMG || c2 == WMCurrency.wmg;
        }

        return false;
    }

    public static String formatAmount(double amount) {
        return numberFormatter.format(amount);
    }

    public static String formatAmountForInputFields(double amount) {
        return numberInputFieldFormatter.format(amount);
    }

    public static String formatAmount(double amount, WMCurrency currency) {
        // A null currency yields the bare number; otherwise the enum's own name is appended, not
        // the real currency name.
        return currency == null ? formatAmount(amount) : formatAmount(amount, currency, false);
    }

    public static String formatAmount(double amount, WMPurse purse) {
        if (purse != null) {
            return formatAmount(amount, purse.getCurrency());
        }

        return formatAmount(amount);
    }

    public static String formatAmount(double amount, WMCurrency currency, boolean realCurrencyName) {
        return numberFormatter.format(amount) + " " + (realCurrencyName ? currency.toRealCurrency() : currency.toString());
    }

    /**
     * The code is upper-cased, so 10 with wmz gives 10.00 WMZ.
     */
    public static String formatAmount(double amount, String currency) {
        return numberFormatter.format(amount) + " " + currency.toUpperCase();
    }

    /**
     * Any non-zero commission marks the record as outgoing: amount 100 with commission 0.8 gives
     * -100, and with commission 0 it gives 100.
     */
    public static double calculateSignedAmount(WMTransactionRecord trx) {
        if (trx.getComission() != 0.0)
            return -trx.getAmount();
        else
            return trx.getAmount();
    }

    /**
     * A positive commission is negated and any other value is returned as is, so the result is
     * never positive.
     */
    public static double calculateSignedCommissionAmount(WMTransactionRecord trx) {
        if (trx.getComission() > 0.0)
            return -trx.getComission();
        else
            return trx.getComission();
    }

    /**
     * Commas are first turned into dots, so 12,50 parses as 12.5. If every attempt throws, the
     * result stays Double.MIN_VALUE, the smallest positive double.
     */
    public static double parseAmountFromString(String amountText) {
        // Null or empty text counts as zero.
        if (amountText == null || amountText.isEmpty())
            return 0;

        double result = Double.MIN_VALUE;

        try {
            result = Double.parseDouble(amountText.replaceAll(",", "."));
        } catch (Throwable err) {
            try {
                result = Double.parseDouble(amountText.replaceAll("\\.", ","));
            } catch (Throwable err1) {

            }
        }

        return result;
    }

    /**
     * Starts from the larger of the purse's transfer minimum and the provider's minimum. When the
     * two purses' currency names differ, ignoring case, the value is scaled by rate: max(0.01, 10)
     * = 10 at rate 2.5 gives 25. Any null argument gives 0.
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
     * Mirrors the minimum: takes the smaller of the purse's transferable balance and the
     * provider's maximum, scaled by rate across currencies, so min(100, 500) at rate 0.5 gives 50.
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

    /**
     * Needs a non-null purse. Without currency info from the controller it assumes a 0.8 percent
     * commission and no cap.
     */
    public static double getMaxAmountForTransfer(WMPurse purse) {
        WMCurrencyInfo info = MyWMDesktopApp.getController().getCurrencyInfo(purse.getCurrency());

        double comission = info != null ? info.getCommission() : 0.8;
        double maxCommission = info != null ? info.getMaxCommission() : Double.MAX_VALUE;

        // The commission is a percentage of the amount, at most maxCommission (when above 0):
        // 0.8 takes 100.80 to 100.00, and a cap of 50 takes 10050.00 to 10000.00. Cut down to
        // whole cents (a millionth of a cent absorbs the rounding of doubles).
        double maxAmount = Math.floor(Math.max(purse.getAmount() / (1 + comission / 100),
                maxCommission > 0 ? purse.getAmount() - maxCommission : 0) * 100 + 1e-6) / 100;

        // Even an empty or tiny balance reports 0.01 as the maximum.
        if (maxAmount < 0.01d) {
            maxAmount = 0.01d;
        }

        return maxAmount;
    }

    /**
     * A purse below one cent gets a minimum of 0; a null purse or any other balance gets 0.01.
     */
    public static double getMinAmountForTransfer(WMPurse purse) {
        if (purse != null && purse.getAmount() < 0.01) {
            return 0.0d;
        }

        return 0.01d;
    }


    public static boolean isPurseNumber(String test) {
        return wmPurseNumberPattern.matcher(test).matches();
    }

    public static boolean isEmailAddress(String test) {
        return wmEmailPattern.matcher(test).matches();
    }
}
