/*
 * Builds a payment form for one contractor. A background thread fetches the contractor's fields,
 * plus the saved values when a profile is given, and adds one editor per field. It then adds an
 * amount in the contractor's native currency and a read-only amount in the currency of the purse
 * chosen to pay from. Editing the native amount recomputes the converted amount and its allowed
 * range, using the single rate field: the conversion methods fill it lazily from a static per-pair
 * cache, and it is reset to null whenever the purse currency changes. Enter in the amount field or
 * the OK button validates the fields in order, then hands the account, purse, both amounts and a
 * semicolon-separated name=value string to the registered listener.
 */
package com.zalvolia.my.desktop.screen.telepay.view;

import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMCurrencyInfo;
import com.zalvolia.my.api.model.WMExchangeRate;
import com.zalvolia.my.api.model.WMFieldType;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.api.model.WMTelepayField;
import com.zalvolia.my.api.model.WMTelepayFieldSelectOption;
import com.zalvolia.my.api.model.WMTelepayFieldTemplate;
import com.zalvolia.my.api.model.WMTelepayProfile;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.edit.WMDisabledTextItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditAmountItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditAmountWithSelectablePurseAndSimpleHintItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditTextItem;
import com.zalvolia.my.desktop.widgets.edit.WMSelectItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class TelepayPaymentView extends WMListView implements WMEditAmountWithSelectablePurseAndSimpleHintItem.CurrencyChangeListener {
    private WMFrame parent;
    /**
     * Saved profile the form was opened from; null means a fresh payment, and then no field is
     * prefilled or locked.
     */
    private WMTelepayProfile template;
    private WMTelepayContractor contractor;
    private List<WMTelepayField> fields;
    private List<WMTelepayFieldTemplate> fieldsTemplate;
    /**
     * Editor for each loaded field, keyed by the field object; both the focus logic and the
     * submitted values read from here.
     */
    private Map<WMTelepayField, WMEditItem> editItemsMap = new HashMap<WMTelepayField, WMEditItem>();

    private WMEditAmountWithSelectablePurseAndSimpleHintItem amountInDesiredCurrency = new WMEditAmountWithSelectablePurseAndSimpleHintItem("Сумма в WMR"); //represents amount for transfer
    private WMEditAmountItem amountInNativeCurrency = new WMEditAmountItem("Сумма в рублях"); //represents amount in telepay native currency

    /**
     * Holds one rate at a time, for whichever currency was converted last; null makes the next
     * conversion fetch the rate for its own currency.
     */
    private WMExchangeRate rate; //rate for currency conversion
    private WMCurrency nativeCurrency; //native currency for rate and prohibited
    /**
     * Shared by every instance and never cleared. Entries are keyed by the native and the target
     * currency, so the first rate fetched for a pair is reused from then on. The 1:1 fallback after
     * a failed fetch is not stored, so a later form asks again.
     */
    private static Map<String, WMExchangeRate> cachedRates = new HashMap<String, WMExchangeRate>();

    /**
     * Saved profile values by field id, filled before the editors are built so matching fields can
     * be prefilled.
     */
    private Map<Long, WMTelepayFieldTemplate> idTemplateMap = new HashMap<Long, WMTelepayFieldTemplate>();
    /**
     * Fields that got an editor, in the contractor's order; a repeated id is kept only the first
     * time, and this order drives validation and the details string.
     */
    private Map<Long, WMTelepayField> usedFields = new LinkedHashMap<Long, WMTelepayField>();
    /**
     * Receives the finished payment; the OK button does nothing while it is null.
     */
    private TelepayPaymentListener listener;

    public TelepayPaymentView(WMTelepayContractor contractor, final WMTelepayProfile template, WMFrame parent) {
        // A profile's name takes precedence over the contractor's name as the title.
        super(WMArt.getIcon("back.png"), template == null ? contractor.getName() : template.getName());
        setRightButton(WMArt.getIcon("ab_ok.png"));
        this.parent = parent;
        this.contractor = contractor;
        this.template = template;
        // Returns at once, since the fields and amount items are added later from a background
        // thread.
        loadTelepayData();

        getActionBar().setLeftSeparatorVisible(true);
        // Makes the purse chooser call currencyChanged, which drops the held rate before
        // recomputing.
        amountInDesiredCurrency.setCurrencyChangeListener(this);
        amountInNativeCurrency.getTextField().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Enter in the amount field submits only for a non-empty value above zero;
                // otherwise the field is cleared and refocused so the user starts again.
                if (amountInNativeCurrency.getTextField().getText().isEmpty() || (Double) amountInNativeCurrency.getValue() <= 0) {
                    JOptionPane.showMessageDialog(TelepayPaymentView.this, "Введите положительное и отличное от нуля значение суммы к оплате.", "Неверная сумма оплаты", JOptionPane.WARNING_MESSAGE);
                    amountInNativeCurrency.setValue(null);
                    amountInNativeCurrency.getTextField().setText("");
                    amountInNativeCurrency.requestFocus();
                } else {
                    if ((Double) amountInNativeCurrency.getValue() > 0) {
                        updateAmounts();
                        performPaymentRequest();
                    }
                }
            }
        });
        // Every caret move, including each typed character, recomputes the converted amount and
        // the hint range.
        amountInNativeCurrency.getTextField().addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent caretEvent) {
                updateAmounts();
            }
        });
    }

    /**
     * Filters prohibited currencies and prepares purses for chooser
     */
    private void filterProhibitedCurrencies() {
        List<WMPurse> purses = MyWMDesktopApp.getController().getPurses();
        List<WMCurrency> deniedCurrencies = new ArrayList<WMCurrency>();
        for (WMPurse p : purses) {
            // A purse counts as supported when the lowercase letter of its currency appears
            // anywhere in the contractor's currency string; for example, letter z against "zr"
            // passes.
            String cletter = ("" + p.getCurrency().toChar().toString()).toLowerCase();
            boolean supported = contractor.getCurrencies().toLowerCase().contains(cletter);

            // Each purse is weighed at the rate of its own currency, fetched when the rate held is
            // for another one.
            if (rate == null || !p.getCurrency().equals(rate.getCurrencyToSell())) {
                try {
                    updateExchangeRates(p.getCurrency());
                } catch (Throwable err) {
                    rate = getNullRate(p.getCurrency());
                }
            }
            //currency prohibiting
            double minAmount = (Double) amountInNativeCurrency.getValue() * rate.getReverseRate();
            double minForTransfer = contractor.getMinAmount();
            if (!p.getCurrency().equals(nativeCurrency)) {
                //if currency of this purse is not the native currency, the contractor's min amount has to be converted
                minForTransfer = contractor.getMinAmount() * rate.getReverseRate();
            }

            //if contractor does not support currency of this purse OR
            //purse amount is lower than the converted payment amount OR
            //releasing this currency is impossible (due to defined contractors min amount for transfer)
            if (!supported ||
                    (p.getAmount() < minAmount)
                    || minForTransfer > p.getAmount()) {
                deniedCurrencies.add(p.getCurrency());
            }
        }
        // The next conversion takes the rate of the chosen currency again.
        rate = null;
        amountInDesiredCurrency.loadAvailableCurencies(true, deniedCurrencies.toArray(new WMCurrency[deniedCurrencies.size()]));
    }

    private void updateAmounts() {
        updateTelepayUI();
    }

    public void setTelepayPaymentListener(TelepayPaymentListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches fields, builds editors and sets focus on a worker thread, then fixes the native
     * currency, filters the purse chooser and fills the amounts, in that order.
     */
    private void loadTelepayData() {
        showProgress("Загрузка деталей платежа...");
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    fields = MyWMDesktopApp.getController().getTelepayContractorFields(TelepayPaymentView.this.contractor);
                    if (template != null)
                        fieldsTemplate = MyWMDesktopApp.getController().getTelepayTemplateFields(template);

                    addItem(new WMDisabledTextItem("Поставщик", "", contractor.getName() + "             "));
                    if (template != null) {
                        for (WMTelepayFieldTemplate tf : fieldsTemplate) {
                            idTemplateMap.put(tf.getId(), tf);
                        }
                    }
                    for (final WMTelepayField field : fields) {
                        // A field whose id already has an editor is skipped, so the first
                        // occurrence wins.
                        if (usedFields.containsKey(field.getId()))
                            continue;
                        WMEditItem tp = null;
                        if (field.getType() == WMFieldType.Select) {
                            tp = new WMSelectItem(field.getUiName(), field.getUiEg(), "");
                            Map<Object, Object> ds = new HashMap<Object, Object>();
                            List<WMTelepayFieldSelectOption> options = MyWMDesktopApp.getController().getTelepaySelectFieldOptions(contractor, field.getId());
                            for (WMTelepayFieldSelectOption option : options) {
                                // Options map submitted value to shown name; a repeated value
                                // keeps the name of the last option.
                                ds.put(option.getValue(), option.getName());
                            }
                            ((WMSelectItem) tp).setDatasource(ds);
                        } else
                            tp = new WMEditTextItem(field.getUiName(), field.getUiEg(), "");
                        if (!(tp instanceof WMSelectItem)) {
                            final WMEditTextItem tx = (WMEditTextItem) tp;
                            tx.getTextField().addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent actionEvent) {
                                    jumpNextFrom(field, tx);
                                }
                            });
                        }
                        // A field present in the profile is filled with the saved value and locked
                        // against editing.
                        if (idTemplateMap.containsKey(field.getId())) {
                            tp.setValue(idTemplateMap.get(field.getId()).getValue());
                            tp.setFieldEnabled(false);
                        }
                        tp.setHint(field.getUiEg() + "                            .");
                        tp.setTag(field);
                        editItemsMap.put(field, tp);
                        addItem(tp);
                        usedFields.put(field.getId(), field);
                    }

                    addItem(amountInNativeCurrency);
                    addItem(amountInDesiredCurrency);

                    //get native currency
                    nativeCurrency = findNativeCurrency();

                    //init UI
                    amountInNativeCurrency.setCurrency(nativeCurrency != null ? nativeCurrency : WMCurrency.WMR);
                    // Needs nativeCurrency set just above, since the rate cache key and the 1:1
                    // fallback are built from it.
                    filterProhibitedCurrencies();
                    updateTelepayUI();
                } catch (final Throwable err) {
                    err.printStackTrace();
                    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(TelepayPaymentView.this, err.getMessage(), "Ошибка загрузки деталей платежа", JOptionPane.ERROR_MESSAGE));
                } finally {
                    // Runs after a failure too; fields stays null if the first fetch threw, and
                    // then focus goes straight to the amount.
                    showContent();
                    boolean focused = false;
                    if (fields != null) {
                        // Focus lands on the first empty editor in the contractor's order, so a
                        // profile-filled form opens on the amount.
                        for (final WMTelepayField f : fields) {
                            WMEditItem ei = editItemsMap.get(f);
                            if (ei != null) {
                                if (ei.isEmpty()) {
                                    ei.requestFocus();
                                    focused = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!focused) {
                        amountInNativeCurrency.requestFocus();
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Moves focus to the first empty text editor at or after the given field, matched by name, so
     * the current field keeps focus while it is still empty.
     */
    private void jumpNextFrom(WMTelepayField field, WMEditTextItem tx) {
        boolean next = false;
        boolean done = false;
        for (final WMTelepayField f : fields) {
            if (Objects.equals(f.getName(), field.getName()))
                next = true;
            if (next) {
                // Select editors are passed over; only text editors can receive focus here.
                if (editItemsMap.get(f) instanceof WMEditTextItem)
                    if (editItemsMap.get(f).isEmpty()) {
                        editItemsMap.get(f).requestFocus();
                        done = true;
                        break;
                    }
            }
        }
        if (!done)
            amountInNativeCurrency.requestFocus();
    }

    /**
     * Sets the native amount's hint range, then the converted amount; the range step may load the
     * rate for the chosen purse, which the conversion then reuses.
     */
    private void updateTelepayUI() {
        amountInNativeCurrency.setTitle("Сумма в " + amountInNativeCurrency.getCurrency().toLocalizedRealCurrencyInWhat());

        //get min/max amount for payment (specified by contractor and user`s purse)
        double min = getMinAmountForPayment();
        double max = getMaxAmountForPayment();

        //check foreign purse`s min/max transfer amounts
        WMPurse foreignPurse = MyWMDesktopApp.getController().findPurseOfCurrency(amountInDesiredCurrency.getCurrency());
        // The lower bound is the larger of the contractor minimum and the purse's minimum transfer
        // in native units; with a minimum of 10 and a purse minimum of 0.5 at direct rate 2, the
        // bound stays 10.
        double fMin = Math.max(min, convertToNativeCurrency(CurrencyUtils.getMinAmountForTransfer(foreignPurse), foreignPurse));
        double fMax = Math.min(max, convertToNativeCurrency(CurrencyUtils.getMaxAmountForTransfer(foreignPurse), foreignPurse));
        amountInNativeCurrency.setHint(fMin, fMax);

        //convert amount and update purse chooser part
        amountInDesiredCurrency.setValue(convertCurrentNativeAmountToDesiredCurrency());
        amountInDesiredCurrency.setTitle("Cумма в " + amountInDesiredCurrency.getCurrency().toLocalizedRealCurrencyInWhat());
        amountInDesiredCurrency.setHint("Будет переведена с вашего " + amountInDesiredCurrency.getCurrency().toString()+" кошелька");
        amountInDesiredCurrency.setFieldEnabled(false);
    }

    private double getMinAmountForPayment() {
        return contractor.getMinAmount();
    }

    private double getMaxAmountForPayment() {
        WMPurse nativePurse = MyWMDesktopApp.getController().findPurseOfCurrency(nativeCurrency);
        double mx = contractor.getMaxAmount();
        // When the contractor's maximum exceeds the native purse balance, the cap becomes that
        // purse's maximum transfer amount. Without a native purse the contractor's maximum stays;
        // the chosen purse's own limits are applied by updateTelepayUI.
        if (nativePurse != null && mx > nativePurse.getAmount())
            mx = CurrencyUtils.getMaxAmountForTransfer(nativePurse);
        return mx;
    }

    /**
     * Converts with the reverse rate, so 100 native at 0.5 gives 50, then reparses the formatted
     * text so the value has the precision shown to the user.
     */
    private double convertCurrentNativeAmountToDesiredCurrency() {
        if (rate == null) {
            try {
                updateExchangeRates(amountInDesiredCurrency.getCurrency());
            } catch (Throwable err) {
                rate = getNullRate(amountInDesiredCurrency.getCurrency());
            }
        }
        double d = ((Double) amountInNativeCurrency.getValue()) * rate.getReverseRate();
        // Group separators, commas and spaces, are stripped first because Double.parseDouble
        // rejects them.
        String s = CurrencyUtils.formatAmount(d).replaceAll(",", "").replaceAll(" ", "");
        System.err.println(">>> " + s);
        return Double.parseDouble(s);
    }

    /**
     * Converts the other way, with the direct rate; a held rate is used as is, so its currency
     * must already match the purse.
     */
    private double convertToNativeCurrency(double amount, WMPurse debetPurse) {
        if (rate == null) {
            try {
                updateExchangeRates(debetPurse.getCurrency());
            } catch (Throwable err) {
                rate = getNullRate(debetPurse.getCurrency());
            }
        }
        return amount * rate.getDirectRate();
    }

    /**
     * A 1:1 rate between the native and the given currency, used when no real rate can be fetched;
     * amounts then pass through unchanged.
     */
    private WMExchangeRate getNullRate(WMCurrency cc) {
        WMExchangeRate r = new WMExchangeRate(nativeCurrency, cc);
        r.setDirectRate(1);
        r.setReverseRate(1);
        return r;
    }

    /**
     * Updates exchange rate
     *
     * @param forCurrency currency to update for
     */
    private void updateExchangeRates(WMCurrency forCurrency) {
        //TODO async
        String key = nativeCurrency + ">" + forCurrency;
        // A failed fetch sets the fallback rate and returns without storing it.
        if (!cachedRates.containsKey(key)) {
            try {
                cachedRates.put(key, MyWMDesktopApp.getClient().getExchangeRate(nativeCurrency, forCurrency));
            } catch (Throwable err) {
                rate = getNullRate(forCurrency);
                return;
            }
        }
        rate = cachedRates.get(key);
    }


    /**
     * Item, checkbox, arrow and title clicks have no effect on this form.
     */
    public void itemClicked(WMItem item) {

    }

    public void checkboxClicked(WMItem item) {

    }

    public void rightArrowClicked(WMItem item) {

    }

    public void rightButtonClicked() {
        if (listener != null) {
            performPaymentRequest();
        }
    }

    /**
     * Builds the details as name=value pairs joined by semicolons; a field with a blank name is
     * sent as {account}, so fields phone and blank with values 123 and 45 give
     * "phone=123;{account}=45". At least one field must be loaded, since next() throws on an empty
     * map.
     */
    private void performPaymentRequest() {
        if (checkFields()) {
            StringBuffer buf = new StringBuffer();
            // usedFields keeps the contractor's field order, so the first field supplies the account
            // number, and the name=value pairs below follow that order.
            String acctNo = "" + editItemsMap.get(usedFields.values().iterator().next()).getValue();
            // Pays from the purse of the currency currently chosen in the converted amount item.
            WMPurse purse = MyWMDesktopApp.getController().findPurseOfCurrency(amountInDesiredCurrency.getCurrency());
            int i = 0;
            for (WMTelepayField ff : usedFields.values()) {
                if (i > 0) {
                    buf.append(";");
                }
                if ((ff.getName() == null) || (ff.getName().trim().isEmpty())) {
                    buf.append("{account}").append("=");
                } else {
                    buf.append(ff.getName()).append("=");
                }
                buf.append(editItemsMap.get(ff).getValue());
                i++;
            }
            listener.actionPerformed(contractor, acctNo, purse, (Double) amountInNativeCurrency.getValue(), (Double) amountInDesiredCurrency.getValue(), buf.toString());
        }
    }

    /**
     * Stops at the first failing field, shows one dialog, focuses that editor and returns false;
     * the amount is checked only after every field passes.
     */
    private boolean checkFields() {
        for (WMTelepayField field : usedFields.values()) {
            WMEditItem editor = editItemsMap.get(field);
            // The pattern check runs only for fields with a non-blank pattern, the required check for
            // every field. The whole value must match, and a null value is tested as the text "null".
            if ((field.getValidationRegExp() != null) && (!field.getValidationRegExp().trim().isEmpty())) {
                Pattern pattern = Pattern.compile(field.getValidationRegExp());
                Matcher matcher = pattern.matcher("" + editor.getValue());
                if (!matcher.matches()) {
                    JOptionPane.showMessageDialog(this, "Ошибка в заполнении поля " + field.getUiName(), "Ошибка введенных данных", JOptionPane.ERROR_MESSAGE);
                    editor.requestFocus();
                    return false;
                }
            }
            if (field.isRequired() && ((editor.getValue() == null) || (editor.getValue().toString().trim().isEmpty()))) {
                JOptionPane.showMessageDialog(this, String.format("Поле %s является обязательным и должно быть заполнено.", field.getUiName()), "Пропущено обязательное поле", JOptionPane.ERROR_MESSAGE);
                editor.requestFocus();
                return false;
            }
        }

        //check amount of this payment
        if (amountInNativeCurrency.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Необходимо ввести сумму платежа", "Не указана сумма платежа", JOptionPane.ERROR_MESSAGE);
            amountInNativeCurrency.requestFocus();
            return false;
        }
        return true;
    }

    public void titleClicked() {

    }

    /**
     * The home button closes the parent frame without submitting.
     */
    public void homeButtonClicked() {
        parent.hideWindow();
    }

    /**
     * fired after selection of new currency option on currencyChooser
     *
     * @param newCurrency newly selected currency
     */
    public void currencyChanged(WMCurrency newCurrency) {
        // Clearing the rate first makes the next conversion fetch the rate for the new currency
        // instead of reusing the old one.
        rate = null;
        updateTelepayUI();
        amountInNativeCurrency.requestFocus();
    }

    /**
     * Finds native currency of this telepay contractor
     *
     * @return native currency
     */
    private WMCurrency findNativeCurrency() {
        for (WMCurrencyInfo c : MyWMDesktopApp.getController().getCurrencyInfo()) {
            if (c.getCurrencyId() == contractor.getNativeCurrency())
                return c.getCurrency();
        }
        return WMCurrency.WMR;
    }


    /**
     * Called once per submitted payment with the account from the first field, the paying purse,
     * the native and converted amounts and the details string.
     */
    public static interface TelepayPaymentListener {
        void actionPerformed(WMTelepayContractor contractor, String account, WMPurse debitPurse, double nativeAmount, double desiredAmount, String details);
    }

}
