/*
 * Exercises invoices between the app, signed in as tester1, and a plain client tester2 that issues
 * invoices and reads them on the server. Most tests take one path: tester2 bills tester1 with a
 * unique note as the invoice details, the app refreshes until its local store holds the invoice,
 * its window opens, and the test presses pay or reject and answers each dialog that follows. The
 * note is the key for finding an invoice both locally and on the server, so every test uses its
 * own. Server balances read before and after check amounts and fees.
 */
package com.zalvolia.my.desktop.screen.invoice;

import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMInvoice;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMDAO;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.screen.activation.AppFixture;
import com.zalvolia.my.desktop.screen.invoice.view.SendInvoiceView;
import com.zalvolia.my.desktop.widgets.WMItemHolder;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;
import com.zalvolia.my.desktop.widgets.tlistview.WMTableList;
import com.zalvolia.my.desktop.widgets.edit.WMContactEditTextItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditAmountItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditTextItem;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J28-J32: invoices between tester1 (the app) and tester2 (a plain client), and the payment password. */
public class WMInvoicesTest {
    /**
     * Issues invoices to tester1 and receives the payments into its purses.
     */
    static WMClient tester2;

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startActivated("tester1");
        tester2 = login("tester2");
    }

    /**
     * The app's controller, the source of locally stored invoices, purses and contacts.
     */
    static WMDAO dao() {
        return MyWMDesktopApp.getController();
    }

    /**
     * Linear search returning the first invoice whose details equal the note, or null; notes are
     * unique per test, so the first match is the one meant.
     */
    static WMInvoice find(List<WMInvoice> in, String details) {
        for (WMInvoice i : in)
            if (details.equals(i.getInvoiceDetails())) return i;
        return null;
    }

    /**
     * The app's local copy: null until a refresh fetches it, and again once it is paid or
     * rejected.
     */
    static WMInvoice local(String details) {
        return find(dao().getInvoices(), details);
    }

    /**
     * Reads the server's list through client c, independent of the app's local store.
     */
    static boolean onServer(WMClient c, String details) {
        return find(c.getInvoices(), details) != null;
    }

    /** tester2 bills tester1, the app refreshes until it holds the invoice, and the invoice window opens. */
    static WMInvoiceWindow billAndOpen(double amount, String purse, String details) throws Exception {
        // The invoice is addressed to tester1 by email, while payment goes to the tester2 purse
        // given here.
        tester2.createInvoice("tester1@example.com", amount, purse, details);
        refreshUntil(() -> local(details) != null);
        // Opens the window with the local copy; the lookup then picks the window showing this
        // note, since windows from earlier steps may still exist.
        edt(() -> MyWMDesktopApp.openInvoice(null, local(details)));
        return window(WMInvoiceWindow.class, w -> w.view.getInvoice().getInvoiceDetails().equals(details));
    }

    static void pay(WMInvoiceWindow w) {
        // invokeLater keeps the test thread free to answer the confirmation the button raises.
        SwingUtilities.invokeLater(w.view.btnPay::doClick);
    }

    @Test
    public void invoicesOfTester2ShowAfterARefreshCountedAndOpenWithTheirSender() throws Exception {
        // Counted before the two new invoices, so the store, tile and list must all reach exactly
        // two more.
        int n = dao().getInvoices().size() + 2;
        tester2.createInvoice("tester1@example.com", 1.5, "Z100000000022", "J28 a");
        tester2.createInvoice("tester1@example.com", 20, "R100000000022", "J28 b");
        refreshUntil(() -> dao().getInvoices().size() == n);
        // The tile shows the count in brackets, e.g. "Счета к оплате (5)" for five pending
        // invoices.
        waitFor(() -> ("Счета к оплате (" + n + ")").equals(tile("Счета к оплате")));

        edt(MyWMDesktopApp::openInvoicesWindow);
        WMInvoicesWindow list = MyWMDesktopApp.getInvoicesWindow();
        WMTableList rows = list.view.getTableView();
        waitFor(() -> list.isShowing() && rows.getItemsCount() == n);
        // A one-element array lets the lambda passed to edt read the row the loop picked.
        WMItemHolder[] row = new WMItemHolder[1];
        for (int i = 0; i < n; i++)
            if ("J28 a".equals(rows.getItemAt(i).subtitle)) row[0] = rows.getItemAt(i);
        // Invoices to pay show their amount negative with two decimals.
        assertEquals("- 1.50 WMZ", row[0].rightTitle);
        edt(() -> list.view.itemClicked(row[0]));
        WMInvoiceWindow w = window(WMInvoiceWindow.class, x -> x.view.getInvoice().getInvoiceDetails().equals("J28 a"));
        // The fifth list item of the invoice view carries the sender's name.
        assertEquals("Тестер Два", all(w.view, WMUniversalListItem.class).get(4).getSubtitle());
        edt(w.view::homeButtonClicked);
        assertFalse(w.isShowing());
    }

    @Test
    public void payingMovesTheMoneyAndNeedsEnoughFunds() throws Exception {
        WMClient me = MyWMDesktopApp.getClient();
        // Both server balances, read before the invoice exists.
        double mine = balance(me, "Z100000000011"), theirs = balance(tester2, "Z100000000022");
        WMInvoiceWindow w = billAndOpen(2, "Z100000000022", "J30 pay");
        pay(w);
        assertTrue(answer(JOptionPane.YES_OPTION).contains("2.00 WMZ,\nНазначение платежа: J30 pay"));
        assertEquals("Счет был успешно оплачен", answer(JOptionPane.OK_OPTION));
        // A paid invoice closes its window and leaves the local store; both are awaited since they
        // happen asynchronously.
        waitFor(() -> !w.isShowing() && local("J30 pay") == null);
        assertFalse(onServer(me, "J30 pay"));
        assertEquals(theirs + 2, balance(tester2, "Z100000000022"), 0.001);
        // tester2 gets exactly 2.00; tester1 also pays the fee, 0.8% of 2 = 0.016, charged as
        // 0.02, hence 2.02.
        assertEquals(mine - 2.02, balance(me, "Z100000000011"), 0.001);

        // 995 of 1000 WMR would leave too little for the 0.8% fee: refused before any request.
        WMInvoiceWindow big = billAndOpen(995, "R100000000022", "J30 big");
        pay(big);
        // With the fee, 995 WMR costs 995 × 1.008 = 1002.96 WMR, more than the 1000 held, so the
        // app refuses.
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Недостаточно средств для осуществления платежа или перевода на 995.00 WMR."));
        // Refused before any request: the window stays open and the invoice remains on the server
        // and locally.
        assertTrue(big.isShowing() && onServer(me, "J30 big") && local("J30 big") != null);
        edt(big::hideWindow);

        // the WMZ commission stops at 0.5 (test data), so all the balance but 0.5 may be paid
        double z = balance(me, "Z100000000011");
        // Waits until the local WMZ purse equals the server balance, so the app's own funds check
        // works from the same amount the bill is derived from.
        refreshUntil(() -> dao().findPurseOfCurrency(WMCurrency.Z).getAmount() == z);
        // Bills the balance less 0.50, in cents: for z = 97.98, round(9798 − 50) / 100 = 97.48;
        // 0.8% of that is 0.78, but the fee capped at 0.50 makes the total exactly z, so a
        // confirmation appears instead of a refusal.
        WMInvoiceWindow capped = billAndOpen(Math.round(z * 100 - 50) / 100.0, "Z100000000022", "J30 cap");
        pay(capped);
        // Declines the confirmation, so nothing is paid; the window is then hidden by hand.
        assertTrue(answer(JOptionPane.NO_OPTION).contains("Назначение платежа: J30 cap"));
        edt(capped::hideWindow);
    }

    /** Issue 8 item 4: with a password and "При переводе средств" on, a wrong password stops the payment. */
    @Test
    public void aPaymentAsksForThePasswordWhenTheRulesSaySo() throws Exception {
        // The password and rules make paying ask for it; reset in finally so other tests pay
        // without a prompt.
        WMSecurityManager.setPassword("", "pw-1");
        WMSecurityManager.setPasswordPromptRules(false, true);
        try {
            WMClient me = MyWMDesktopApp.getClient();
            WMInvoiceWindow w = billAndOpen(1, "Z100000000022", "J30 pw");
            // Pays twice from the same window: the wrong password must leave the window open and
            // the invoice on the server, then the right one pays.
            for (String typed : new String[]{"wrong", "pw-1"}) {
                pay(w);
                answer(JOptionPane.YES_OPTION);
                typePassword(typed);
                if (typed.equals("wrong")) {
                    assertEquals("Введен неверный пароль.", answer(JOptionPane.OK_OPTION));
                    assertTrue(w.isShowing() && onServer(me, "J30 pw"));
                }
            }
            assertEquals("Счет был успешно оплачен", answer(JOptionPane.OK_OPTION));
            assertFalse(onServer(me, "J30 pw"));
        } finally {
            WMSecurityManager.resetPassword();
        }
    }

    @Test
    public void rejectingRemovesTheInvoiceOnBothSidesWithoutPaying() throws Exception {
        WMClient me = MyWMDesktopApp.getClient();
        double mine = balance(me, "Z100000000011");
        WMInvoiceWindow w = billAndOpen(3, "Z100000000022", "J31");
        // No dialog is answered after reject; the test only waits for the window to close and the
        // local copy to go.
        edt(w.view.btnReject::doClick);
        waitFor(() -> !w.isShowing() && local("J31") == null);
        assertFalse(onServer(me, "J31"));
        // Rejecting moves no money, so the balance is unchanged.
        assertEquals(mine, balance(me, "Z100000000011"), 0.001);
    }

    @Test
    public void anInvoiceIssuedToAContactReachesThePayer() throws Exception {
        // Opens a new-invoice window with tester2's contact as the recipient.
        edt(() -> MyWMDesktopApp.createInvoice(null, dao().getContact("100000000022"), null));
        WMNewInvoiceWindow w = window(WMNewInvoiceWindow.class, x -> true);
        // The fields are taken in order: recipient, amount, note, matching the casts and uses
        // below.
        List<WMEditTextItem> fields = all(all(w, SendInvoiceView.class).get(0), WMEditTextItem.class);
        WMEditAmountItem amount = (WMEditAmountItem) fields.get(1);

        // Enter in the still empty amount field triggers validation, answered with its error.
        SwingUtilities.invokeLater(amount.getTextField()::postActionEvent);
        assertEquals("Введите положительное и отличное от нуля значение суммы счета.", answer(JOptionPane.OK_OPTION));

        // Enter in the note with the recipient emptied asks for one instead of sending.
        WMContactEditTextItem to = (WMContactEditTextItem) fields.get(0);
        edt(() -> {
            amount.setValue(4.0);
            fields.get(2).setValue("J32");
            // The preset recipient is cleared to reach the missing-recipient check.
            to.getTextField().setText("");
        });
        SwingUtilities.invokeLater(fields.get(2).getTextField()::postActionEvent);
        assertEquals("Укажите получателя счета", answer(JOptionPane.OK_OPTION));
        // Restores the recipient so the same Enter reaches the confirmation.
        edt(() -> to.selectContact(dao().getContact("100000000022")));
        SwingUtilities.invokeLater(fields.get(2).getTextField()::postActionEvent);
        assertTrue(answer(JOptionPane.YES_OPTION).contains("4.00 " + amount.getCurrency() + ",\nКомментарий: J32"));
        assertEquals("Счет был успешно выставлен.", answer(JOptionPane.OK_OPTION));
        waitFor(() -> !w.isShowing());
        WMInvoice got = find(tester2.getInvoices(), "J32");
        // The server copy must carry the amount, tester1's id as destination, and the app's purse
        // of the chosen currency as the purse to be paid into.
        assertEquals("4.0 100000000011 " + dao().findPurseOfCurrency(amount.getCurrency()).getNumber(),
                got.getAmount() + " " + got.getDestinationId() + " " + got.getStorePurse());
    }
}
