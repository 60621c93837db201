/*
 * Drives the Telepay screens of an activated desktop app on the Swing event thread, and checks
 * what they show and what reaches the server. One main Telepay window is opened in start and
 * shared by every test. Each payment form comes from form, which hides earlier forms first so the
 * match-all window lookup finds the new one. Tests type an amount and press the form's right
 * button with invokeLater, then close the resulting dialog through answer. Balances are read from
 * a client logged in to the same account, so a payment is checked against the server, not the
 * app's cache.
 */
package com.zalvolia.my.desktop.screen.telepay;

import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.api.model.WMTransactionRecord;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.screen.activation.AppFixture;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditAmountItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditAmountWithSelectablePurseItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditTextItem;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.answer;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.edt;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.find;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.login;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.row;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.shows;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.text;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.typePassword;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J44-J48: Telepay lists, search and payment form; the payment debits the purse on the server. */
public class WMTelepayWindowTest {
    /**
     * Set once in start and shared by all tests, so forms and searches opened by one test are
     * still around in the next.
     */
    static WMTelepayWindow w;

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startActivated("tester1");
        // Opening on the event thread and waiting for it means the getter below reads a window
        // that has already been set up.
        edt(MyWMDesktopApp::openTelepay);
        w = MyWMDesktopApp.getTelepayWindow();
    }

    /** Hides the earlier payment forms, opens one and returns it once loaded. */
    static WMTelepayPaymentWindow form(Runnable open) throws Exception {
        // Every earlier form is hidden, so the match-all predicate below is left with the form
        // this call opens.
        for (java.awt.Window old : java.awt.Window.getWindows())
            if (old instanceof WMTelepayPaymentWindow) edt(() -> old.setVisible(false));
        edt(open);
        WMTelepayPaymentWindow p = window(WMTelepayPaymentWindow.class, x -> true);
        // Waiting for the purse line means the form's fields are loaded before the caller reads or
        // types into them.
        shows(p.view, "Будет переведена с вашего");
        return p;
    }

    /**
     * Sets the form's first amount field on the event thread; an empty string clears it, which the
     * empty-amount check relies on.
     */
    static void type(WMTelepayPaymentWindow p, String amount) throws Exception {
        edt(() -> find(p.view, WMEditAmountItem.class).getTextField().setText(amount));
    }

    /**
     * Returns the amount of the first purse whose currency letter matches, for example 'z' for
     * WMZ, read fresh from the server; if none matches, the test fails with the letter as the
     * message.
     */
    static double balance(WMClient c, char letter) {
        for (WMPurse p : c.getPurses())
            if (p.getCurrency().toChar() == letter) return p.getAmount();
        throw new AssertionError(letter);
    }

    @Test
    public void frontPageTemplatesAndCategoriesLeadToTheForm() throws Exception {
        // J44: the shortcut, the header and the template
        String front = text(w.view);
        // The fixture's text joins the shown texts with '|', so each fragment pins both the words
        // and their order.
        assertTrue(front, front.contains("Выберите поставщика услуг|") && front.contains("Мои шаблоны|Телефон|Тест|"));
        // J47: all templates, under the category of their provider
        edt(w::allTemplatesRequested);
        shows(MyWMDesktopApp.getTelepayTemplatesWindow().view, "Связь|Телефон|Тест|");
        // J45: category, then its providers only, then the form of the provider without a template
        edt(w::providersSearchRequested);
        WMTelepayCategoriesWindow cats = MyWMDesktopApp.getTelepayCategoriesWindow();
        WMItem internet = row(cats.view, "Интернет");
        edt(() -> cats.view.itemClicked(internet));
        WMTelepayCategoryWindow cat = window(WMTelepayCategoryWindow.class, x -> true);
        // The category shows only its own providers; the operator belongs to Связь and must not
        // appear under Интернет.
        assertFalse(text(cat.view).contains("Тестовый оператор"));
        WMItem provider = row(cat.view, "Тестовый провайдер");
        WMTelepayPaymentWindow p = form(() -> cat.view.itemClicked(provider));
        assertTrue(text(p.view).startsWith("Тестовый провайдер|"));
        // the provider takes WMR only, so the purse chooser leaves WMZ
        assertEquals('r', (char) find(p.view, WMEditAmountWithSelectablePurseItem.class).getCurrency().toChar());
        // its contract number has no pattern but is required
        type(p, "100");
        // invokeLater rather than edt, because the click opens a modal message that would block a
        // waiting call; answer closes it with OK and returns its text.
        SwingUtilities.invokeLater(p.view::rightButtonClicked);
        assertEquals("Поле Договор является обязательным и должно быть заполнено.", answer(JOptionPane.OK_OPTION));
    }

    @Test
    public void searchGroupsTemplatesAndProvidersByCategory() throws Exception {
        // J46
        edt(() -> w.view.searchRequest("тест"));
        WMTelepaySearchWindow s = window(WMTelepaySearchWindow.class, x -> true);
        shows(s.view, "Вы искали: тест");
        String found = text(s.view);
        // Results are grouped under category headings: Связь holds the template Телефон, Тест and
        // the operator, and Интернет holds the provider.
        assertTrue(found, found.contains("Связь|Телефон|Тест|Тестовый оператор|") && found.contains("Интернет|Тестовый провайдер|"));
        WMItem template = row(s.view, "Телефон");
        WMTelepayPaymentWindow p = form(() -> s.view.itemClicked(template));
        assertTrue(text(p.view).startsWith("Телефон|"));
        // The same search window takes a second query and replaces its results with the
        // empty-result message.
        edt(() -> s.view.searchRequest("нет такого"));
        shows(s.view, "Ничего не найдено.");
    }

    @Test
    public void templatePaymentIsConvertedAndRecordedOnTheServer() throws Exception {
        // J48: the template's phone is filled in and locked; the Select offers the provider's options
        WMClient c = login("tester1");
        // Server balance of the WMZ purse before paying, the base for the 1.01 debit checked
        // below.
        double z = balance(c, 'z');
        WMItem template = row(w.view, "Телефон");
        WMTelepayPaymentWindow p = form(() -> w.view.itemClicked(template));
        assertFalse(((WMEditTextItem) row(p.view, "Телефон")).getTextField().isEditable());
        String shown = text(p.view);
        // The locked phone value, the service options Интернет and Связь, and the rouble limits
        // all come from the template's provider.
        assertTrue(shown, shown.contains("|9000000011|") && shown.contains("|Интернет|Связь|")
                && shown.contains("Сумма в рублях|от 10.00 до 1,000.00 WMR|"));
        JComboBox<?> service = find(row(p.view, "Услуга"), JComboBox.class);
        // The label Связь is stored as service=a in the server record checked at the end.
        edt(() -> service.setSelectedItem("Связь"));
        type(p, "100");
        SwingUtilities.invokeLater(p.view::rightButtonClicked);
        // YES confirms the payment; the 100 roubles are shown already converted to 1.00 WMZ.
        assertTrue(answer(JOptionPane.YES_OPTION).contains("Пожалуйста, подтвердите оплату 1.00 WMZ за услугу Тестовый оператор, номер счета 9000000011."));
        assertEquals("Платеж успешно осуществлен.", answer(JOptionPane.OK_OPTION));
        // The form closes only after success, so waiting for it orders the balance read after the
        // payment.
        AppFixture.waitFor(() -> !p.isShowing());
        // 100 RUB at 100 RUB/WMZ is 1 WMZ, plus the 0.01 minimal fee
        assertEquals(z - 1.01, balance(c, 'z'), 0.001);
        // Takes the last record of getOperations(0) and checks that it names the payee, the
        // account field and the chosen service value.
        WMTransactionRecord op = c.getOperations(0).get(c.getOperations(0).size() - 1);
        assertTrue(op.getDetails(), op.getDetails().startsWith("Оплата: Тестовый оператор")
                && op.getDetails().contains("{account}=9000000011") && op.getDetails().contains("service=a"));
    }

    @Test
    public void aProviderInEurosTakesItsOwnRatesForEachPurse() throws Exception {
        // a form in roubles first, so its WMR-to-WMZ rate is at hand
        form(() -> MyWMDesktopApp.openTelepayPaymentWindow(w, MyWMDesktopApp.getController().getTelepayContractor(11), null));
        // no WME purse; 10 WME = 11 WMZ, and the 10 WME minimum is 1,100 WMR, more than the WMR purse holds
        WMTelepayPaymentWindow p = form(() -> MyWMDesktopApp.openTelepayPaymentWindow(w,
                MyWMDesktopApp.getController().getTelepayContractor(13), null));
        // The amount field with the purse chooser, whose value is the amount in the chosen purse's
        // currency.
        WMEditAmountWithSelectablePurseItem purse = find(p.view, WMEditAmountWithSelectablePurseItem.class);
        type(p, "10");
        // Conversion is asynchronous, so the test polls until 10 WME shows as 11.0 WMZ.
        AppFixture.waitFor(() -> ((Double) purse.getValue()) == 11.0);
        JComboBox<?> chooser = find(purse, JComboBox.class);
        assertEquals("WMR", String.valueOf(chooser.getItemAt(1)));
        // Picks the WMR entry, the second in the chooser.
        edt(() -> chooser.setSelectedItem(chooser.getItemAt(1)));
        // The chooser stays on WMZ because the 1,100 WMR minimum is more than the WMR purse holds.
        assertEquals('z', (char) purse.getCurrency().toChar());
    }

    @Test
    public void formRejectsBadValuesAndAWrongAppPassword() throws Exception {
        // Contractor 11 is the rouble provider whose form has the Телефон field.
        WMTelepayPaymentWindow p = form(() -> MyWMDesktopApp.openTelepayPaymentWindow(w,
                MyWMDesktopApp.getController().getTelepayContractor(11), null));
        JTextField phone = ((WMEditTextItem) row(p.view, "Телефон")).getTextField();
        // Five digits do not match the phone pattern, so the press is refused before any
        // confirmation.
        edt(() -> phone.setText("12345"));
        type(p, "100");
        SwingUtilities.invokeLater(p.view::rightButtonClicked);
        assertEquals("Ошибка в заполнении поля Телефон", answer(JOptionPane.OK_OPTION));
        edt(() -> phone.setText("9001234567"));
        // With a valid phone and no amount, the empty-amount message comes next.
        type(p, "");
        SwingUtilities.invokeLater(p.view::rightButtonClicked);
        assertEquals("Необходимо ввести сумму платежа", answer(JOptionPane.OK_OPTION));
        type(p, "0");
        // Zero is refused when Enter is pressed in the amount field, since postActionEvent fires
        // its action listeners.
        SwingUtilities.invokeLater(() -> find(p.view, WMEditAmountItem.class).getTextField().postActionEvent());
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Введите положительное"));
        // issue 8: with a password and "on payments" ticked, a wrong password stops the payment
        WMClient c = login("tester1");
        double z = balance(c, 'z');
        // Sets an app password, then prompts for it on payments but not on login.
        WMSecurityManager.setPassword(null, "secret1");
        WMSecurityManager.setPasswordPromptRules(false, true);
        try {
            type(p, "100");
            SwingUtilities.invokeLater(p.view::rightButtonClicked);
            answer(JOptionPane.YES_OPTION);
            typePassword("wrong");
            assertEquals("Введен неверный пароль.", answer(JOptionPane.OK_OPTION));
            // Gives a payment started by mistake time to reach the server before the balance is
            // compared.
            Thread.sleep(500);
            assertEquals(z, balance(c, 'z'), 0.001);
            // with "on payments" unticked no password is asked
            WMSecurityManager.setPasswordPromptRules(false, false);
            // The form still holds 100 from the refused attempt, so only the press is repeated.
            SwingUtilities.invokeLater(p.view::rightButtonClicked);
            answer(JOptionPane.YES_OPTION);
            assertEquals("Платеж успешно осуществлен.", answer(JOptionPane.OK_OPTION));
            assertEquals(z - 1.01, balance(c, 'z'), 0.001);
        } finally {
            // Removing the password even on failure means later tests start without one.
            WMSecurityManager.resetPassword();
        }
    }
}
