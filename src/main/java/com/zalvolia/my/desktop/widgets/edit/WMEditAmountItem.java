package com.zalvolia.my.desktop.widgets.edit;

import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;

/**
 * An amount with its currency. getValue() is always a Double (0.0 for an empty or unreadable
 * text); setValue takes any Number, a String or null and fires exactly one caret event.
 */
public class WMEditAmountItem extends WMEditTextItem {
    private final JLabel currencyLabel = new JLabel();
    private volatile WMCurrency currency = WMCurrency.WMR;

    public WMEditAmountItem(String title) {
        super(title, "", "", new AmountField());
        setCurrencyComponent(currencyLabel);
        currencyLabel.setText(currency.toString());
    }

    /**
     * Puts the currency label (or a chooser) to the right of the field.
     */
    protected void setCurrencyComponent(Component c) {
        Component old = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.EAST);
        if (old != null) remove(old);
        add(c, BorderLayout.EAST);
    }

    public WMCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(final WMCurrency c) {
        currency = c;
        WMView.onEdt(new Runnable() {
            public void run() {
                currencyLabel.setText(c == null ? "" : c.toString());
            }
        });
    }

    /**
     * A range hint, e.g. "от 10.00 до 15,000.00 WMR".
     */
    public void setHint(double min, double max) {
        setHint("от " + CurrencyUtils.formatAmount(min) + " до " + CurrencyUtils.formatAmount(max, getCurrency()));
    }

    @Override
    public Object getValue() {
        double d = CurrencyUtils.parseAmountFromString(getText().trim());
        return d == Double.MIN_VALUE ? 0.0 : d;
    }

    @Override
    public void setValue(Object value) {
        setText(value instanceof Number ? CurrencyUtils.formatAmountForInputFields(((Number) value).doubleValue()) : value == null ? "" : value.toString());
    }

    @Override
    protected void applyText(String text) {
        ((AmountField) getTextField()).setTextQuietly(text);
    }

    /**
     * Replaces its text with a single caret event instead of one per document change.
     */
    private static class AmountField extends JTextField {
        private boolean quiet;

        @Override
        protected void fireCaretUpdate(CaretEvent e) {
            if (!quiet) super.fireCaretUpdate(e);
        }

        void setTextQuietly(String text) {
            quiet = true;
            try {
                setText(text);
            } finally {
                quiet = false;
            }
            super.fireCaretUpdate(new CaretEvent(this) {
                public int getDot() {
                    return getCaret().getDot();
                }

                public int getMark() {
                    return getCaret().getMark();
                }
            });
        }
    }
}
