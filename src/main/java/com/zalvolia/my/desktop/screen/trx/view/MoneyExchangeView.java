/*
 * Runs a two-field currency exchange form in which the buy and sell amounts each carry a currency,
 * and editing either side's text or currency recomputes the other side's amount from a cached
 * rate. Rates are cached under the buy currency name followed by the sell currency name. A missing
 * rate is fetched on a background thread, stored on the event thread, and then the change handler
 * that needed it runs again. Two caret-block flags stop the loop in which writing one field's
 * value fires its caret listener and recomputes the opposite field. The constructor hides the
 * parent window when the user has fewer than two purses.
 */
package com.zalvolia.my.desktop.screen.trx.view;

import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMExchangeRate;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.edit.WMEditAmountWithSelectablePurseItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class MoneyExchangeView extends WMListView {
    private WMEditAmountWithSelectablePurseItem toBuy = new WMEditAmountWithSelectablePurseItem("Куплю");
    private WMEditAmountWithSelectablePurseItem toSell = new WMEditAmountWithSelectablePurseItem("Отдам");

    private MoneyExchangeActionListener listener;
    private WMFrame parent;
    /**
     * Buy currency seen at the previous onBuyChanged call; when the user picks a buy currency
     * equal to the sell one, the sell side takes this earlier value, swapping the pair (buy USD /
     * sell EUR, then buy set to EUR, gives sell USD).
     */
    private WMCurrency lastBuyCurrency;
    private WMCurrency lastSellCurrency;
    /**
     * Set just before a queued programmatic write to the sell field, so the caret event it causes
     * skips onSellChanged; any caret event on that field clears it again.
     */
    private boolean toSellCaretBlock;
    private boolean toBuyCaretBlock;
    /**
     * Entries are never removed, so each pair is fetched at most once per view unless its fetch
     * fails.
     */
    Map<String, WMExchangeRate> rates = new HashMap<String, WMExchangeRate>();

    /**
     * initDefaults runs last because it may call parent.hideWindow and reads the items, so parent
     * must be set and the items added first.
     */
    public MoneyExchangeView(WMFrame frame) {
        super(WMArt.getIcon("back.png"), "Обменять ZalvoLia");
        setRightButton(WMArt.getIcon("ab_ok.png"));
        createItems();
        this.parent = frame;
        getActionBar().setLeftSeparatorVisible(true);
        initUIActions();
        initDefaults();
    }

    /**
     * The purse-count check guarantees indexes 0 and 1 exist; the first purse's currency becomes
     * the buy side and the second's the sell side.
     */
    private void initDefaults() {
        if (checkForMinimumExchangeConditions()) {
            List<WMPurse> purses = MyWMDesktopApp.getController().getPurses();
            toBuy.setCurrency(purses.get(0).getCurrency());
            toSell.setCurrency(purses.get(1).getCurrency());

            //update rates
            updateRates(false);
        } else
            parent.hideWindow();
    }

    /**
     * Both a currency pick and any caret move (including typing) route into the same change
     * handler, so the opposite amount follows every edit.
     */
    private void initUIActions() {
        toBuy.setCurrencyChangeListener(new WMEditAmountWithSelectablePurseItem.CurrencyChangeListener() {
            @Override
            public void currencyChanged(WMCurrency newCurrency) {
                onBuyChanged();
            }
        });
        toSell.setCurrencyChangeListener(new WMEditAmountWithSelectablePurseItem.CurrencyChangeListener() {
            @Override
            public void currencyChanged(WMCurrency newCurrency) {
                onSellChanged();
            }
        });

        toBuy.getTextField().addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent caretEvent) {
                // Skips exactly one caret event after a programmatic write, then resets so the
                // user's next edit is handled.
                if (!toBuyCaretBlock)
                    onBuyChanged();
                toBuyCaretBlock = false;
            }
        });
        toSell.getTextField().addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent caretEvent) {
                if (!toSellCaretBlock)
                    onSellChanged();
                toSellCaretBlock = false;
            }
        });
    }

    public void reset() {
        toBuy.setValue(0);
        toSell.setValue(0);
    }

    public void setMoneyExchangeActionListener(MoneyExchangeActionListener l) {
        listener = l;
    }

    private void createItems() {
        addItem(toBuy);
        addItem(toSell);
    }


    /**
     * A null purse is ignored; otherwise the purse's currency becomes the buy side, the first
     * different purse currency the sell side, and the sell amount is recomputed.
     */
    public void setBuy(WMPurse purse) {
        if (purse != null) {
            if (checkForMinimumExchangeConditions()) {
                toBuy.setCurrency(purse.getCurrency());
                toSell.setCurrency(findOppositeCurrecny(toBuy.getCurrency()));
                onBuyChanged();
            } else
                parent.hideWindow();
        }
    }

    /**
     * Shows an information dialog and returns false for zero or one purse; every caller then hides
     * the parent window.
     */
    private boolean checkForMinimumExchangeConditions() {
        List<WMPurse> purses = MyWMDesktopApp.getController().getPurses();
        if(purses.size()==0){
            JOptionPane.showMessageDialog(this, "У вас нет ни одного кошелька.", "My ZalvoLia", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }else if(purses.size()==1){
            JOptionPane.showMessageDialog(this, "У вас есть всего один кошелек.\nДля обмена средств вы должны иметь как минимум два.", "My ZalvoLia", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }else
            return true;
    }

    /**
     * Returns the first purse currency that differs from curr, or curr itself when all purses
     * share it, in which case buy and sell stay equal.
     */
    private WMCurrency findOppositeCurrecny(WMCurrency curr) {
        List<WMPurse> purses = MyWMDesktopApp.getController().getPurses();

        for (WMPurse p : purses)
            if (!CurrencyUtils.compareCurrencies(p.getCurrency(), curr))
                return p.getCurrency();
        return curr;
    }

    @Override
    public void itemClicked(WMItem item) {
    }

    @Override
    public void checkboxClicked(WMItem item) {
    }

    @Override
    public void rightArrowClicked(WMItem item) {
    }

    /**
     * Computes sell = buy amount × reverse rate, e.g. buy 10 at reverse rate 0.5 gives sell 5.
     */
    private void onBuyChanged() {
        // If both sides show the same currency, the sell side takes the previous buy currency when
        // that differs, otherwise another purse currency.
        if (CurrencyUtils.compareCurrencies(toBuy.getCurrency(), toSell.getCurrency())) {
            if (lastBuyCurrency != null && !CurrencyUtils.compareCurrencies(lastBuyCurrency, toBuy.getCurrency()))
                toSell.setCurrency(lastBuyCurrency);
            else
                toSell.setCurrency(findOppositeCurrecny(toBuy.getCurrency()));
        }
        lastBuyCurrency = toBuy.getCurrency();

        // If the rate is not cached yet, updateRates starts a fetch and returns false, and no
        // amount is computed on this call; the fetch calls this again once the rate is cached.
        if (updateRates(false)) {
            // The key exists after updateRates returns true, but the stored value can still be
            // null if the client returned null, hence the check.
            final WMExchangeRate rate = rates.get(toBuy.getCurrency().name() + toSell.getCurrency().name());
            if (rate != null) {
                toSellCaretBlock = true;

                // The write is deferred to a later event-thread turn instead of running inside the
                // caret or currency callback that triggered it.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        toSell.setValue((Double) toBuy.getValue() * rate.getReverseRate());
                    }
                });
            }
        }
    }

    /**
     * Mirror of onBuyChanged: buy = sell amount × direct rate, e.g. sell 100 at direct rate 0.02
     * gives buy 2. The lookup key stays in buy-then-sell order.
     */
    private void onSellChanged() {
        if (CurrencyUtils.compareCurrencies(toBuy.getCurrency(), toSell.getCurrency())) {
            if (lastSellCurrency != null && !CurrencyUtils.compareCurrencies(lastSellCurrency, toSell.getCurrency()))
                toBuy.setCurrency(lastSellCurrency);
            else
                toBuy.setCurrency(findOppositeCurrecny(toSell.getCurrency()));
        }
        lastSellCurrency = toSell.getCurrency();

        if (updateRates(true)) {
            final WMExchangeRate rate = rates.get(toBuy.getCurrency().name() + toSell.getCurrency().name());
            if (rate != null) {
                toBuyCaretBlock = true;

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        toBuy.setValue((Double) toSell.getValue() * rate.getDirectRate());
                    }
                });
            }
        }
    }

    /**
     * Returns true only when the rate for the current pair is already cached. Otherwise it fetches
     * the rate on a background thread and returns false. After a successful fetch the event thread
     * caches the rate and repeats the sell (sellRate) or buy change, which now hits the cache and
     * computes the other amount. On failure the error message is shown and nothing is cached, so
     * the next change fetches again.
     */
    private boolean updateRates(final boolean sellRate) {
        // Must be built in the same buy-then-sell order as the lookups in onBuyChanged and
        // onSellChanged, or cached rates are never found.
        final String key = toBuy.getCurrency().name() + toSell.getCurrency().name();
        if (rates != null && rates.containsKey(key))
            return true;

        // The progress state stays until showContent runs on success or failure.
        showProgress("Обновление курсов валют...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final WMExchangeRate rate = MyWMDesktopApp.getClient().getExchangeRate(toBuy.getCurrency(), toSell.getCurrency());
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // The cache is written only inside this event-thread runnable, never
                            // from the fetch thread.
                            rates.put(key, rate);
                            showContent();
                            // Replays whichever change started the fetch; this time updateRates
                            // finds the key and the opposite amount is computed.
                            if (sellRate)
                                onSellChanged();
                            else
                                onBuyChanged();
                        }
                    });
                } catch (Throwable err) {
                    showContent();
                    JOptionPane.showMessageDialog(MoneyExchangeView.this, err.getMessage(), "Ошибка обновления курсов валют", JOptionPane.ERROR_MESSAGE);
                }
            }
        }).start();
        return false;
    }

    /**
     * Does nothing until setMoneyExchangeActionListener has been called; otherwise it passes both
     * currencies and both current amounts.
     */
    @Override
    public void rightButtonClicked() {
        if (listener != null)
            listener.actionPerformed(toBuy.getCurrency(), toSell.getCurrency(), (Double) toBuy.getValue(), (Double) toSell.getValue());
    }

    @Override
    public void titleClicked() {
    }

    /**
     * Only hides the window; field values remain until reset is called.
     */
    @Override
    public void homeButtonClicked() {
        parent.hideWindow();
    }

    public interface MoneyExchangeActionListener {
        public void actionPerformed(WMCurrency buyCurrency, WMCurrency sellCurrency, double buyAmount, double sellAmount);
    }
}
