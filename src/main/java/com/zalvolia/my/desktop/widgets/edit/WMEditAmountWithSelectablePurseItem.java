/*
 * Builds the currency chooser once from the controller's purses, one entry per currency character,
 * and routes every selection through setCurrency, which updates the stored currency, the combo box
 * and the balance hint together. The selecting flag marks chooser changes made by code, so the
 * action listener reacts only to picks by the user. A pick of a denied currency is undone by
 * re-selecting the current one. loadAvailableCurencies replaces the denied set as a whole, and
 * both the listener and the renderer read it.
 */
package com.zalvolia.my.desktop.widgets.edit;

import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * An amount with a chooser of the currencies of the user's purses; it starts with the first
 * purse's currency. Only a choice made by the user fires the CurrencyChangeListener. The hint
 * shows the balance of the purse of the chosen currency.
 */
public class WMEditAmountWithSelectablePurseItem extends WMEditAmountItem {
    public interface CurrencyChangeListener {
        void currencyChanged(WMCurrency newCurrency);
    }

    /**
     * Copy-on-write, because setCurrency may append from any thread while the event thread
     * iterates it in find.
     */
    private final List<WMCurrency> choices = new CopyOnWriteArrayList<WMCurrency>();
    private final JComboBox<WMCurrency> chooser = new JComboBox<WMCurrency>();
    /**
     * Holds currency characters; a new set replaces it whole and is not changed afterwards, so
     * readers on other threads see one set or the other.
     */
    private volatile Set<Character> denied = new HashSet<Character>();
    private volatile CurrencyChangeListener listener;
    private boolean selecting;

    public WMEditAmountWithSelectablePurseItem(String title) {
        super(title);
        for (WMPurse p : MyWMDesktopApp.getController().getPurses())
            if (find(p.getCurrency()) == null) {
                choices.add(p.getCurrency());
                chooser.addItem(p.getCurrency());
            }
        // With no purses the inherited default currency is used, and setCurrency then adds it as
        // the only choice.
        setCurrency(choices.isEmpty() ? getCurrency() : choices.get(0));
        chooser.setRenderer(new CurrencyRenderer());
        // The listener is added after the items, so filling the chooser above fires nothing.
        chooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WMCurrency c = (WMCurrency) chooser.getSelectedItem();
                // The selecting flag skips the events fired by setSelectedItem inside setCurrency.
                if (selecting || c == null)
                    return;
                if (denied.contains(c.toChar())) {
                    // Puts the chooser back on the current currency, without telling the listener.
                    setCurrency(getCurrency());
                    return;
                }
                setCurrency(c);
                if (listener != null) listener.currencyChanged(c);
            }
        });
        setCurrencyComponent(chooser);
    }

    /**
     * Matches by currency character rather than by reference and returns the stored entry; a null
     * currency gives null.
     */
    private WMCurrency find(WMCurrency c) {
        for (WMCurrency x : choices)
            if (c != null && x.toChar().equals(c.toChar()))
                return x;
        return null;
    }

    public void setCurrencyChangeListener(CurrencyChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the currency in the chooser without firing the listener.
     */
    @Override
    public void setCurrency(final WMCurrency c) {
        super.setCurrency(c);
        if (c != null && find(c) == null)
            choices.add(c);
        WMView.onEdt(new Runnable() {
            public void run() {
                selecting = true;
                WMCurrency item = find(c);
                // Appends a currency that setCurrency has just added to choices and that the
                // chooser does not hold yet.
                if (item != null && chooser.getItemCount() < choices.size())
                    chooser.addItem(item);
                chooser.setSelectedItem(item);
                selecting = false;
            }
        });
        // Runs in the caller's thread right after posting the chooser update.
        updatePurseHint();
    }

    /**
     * Greys out the denied currencies; they stay in the chooser but cannot be chosen. With
     * selectAllowed, a denied current currency is replaced by the first allowed one and the
     * listener is told.
     */
    public void loadAvailableCurencies(boolean selectAllowed, WMCurrency[] deniedCurrencies) {
        Set<Character> d = new HashSet<Character>();
        for (WMCurrency c : deniedCurrencies)
            d.add(c.toChar());
        denied = d;
        WMView.onEdt(new Runnable() {
            public void run() {
                chooser.repaint();
            }
        });
        // Example: choices WMZ, WMR and WME, with WMZ current and denied, select WMR and report
        // it; if every choice is denied, nothing changes.
        if (selectAllowed && getCurrency() != null && d.contains(getCurrency().toChar())) {
            for (WMCurrency c : choices)
                if (!d.contains(c.toChar())) {
                    setCurrency(c);
                    if (listener != null) listener.currencyChanged(c);
                    break;
                }
        }
    }

    /**
     * Denied currencies are drawn grey.
     */
    private class CurrencyRenderer extends JLabel implements ListCellRenderer<WMCurrency> {
        CurrencyRenderer() {
            setOpaque(true);
            setBorder(new EmptyBorder(2, 4, 2, 4));
        }

        public Component getListCellRendererComponent(JList<? extends WMCurrency> list, WMCurrency value, int index, boolean selected, boolean focus) {
            setText(value == null ? "" : value.toString());
            setBackground(selected ? list.getSelectionBackground() : list.getBackground());
            // Grey takes priority over the selection colour, so a denied currency stays grey even
            // when highlighted.
            setForeground(value != null && denied.contains(value.toChar()) ? Color.LIGHT_GRAY : selected ? list.getSelectionForeground() : list.getForeground());
            return this;
        }
    }

    protected void updatePurseHint() {
        WMPurse p = MyWMDesktopApp.getController().findPurseOfCurrency(getCurrency());
        // An empty hint when no purse has this currency; the hint line hides itself for blank
        // text.
        setHint(p == null ? "" : "Доступно: " + CurrencyUtils.formatAmount(p.getAmount(), p.getCurrency()));
    }
}
