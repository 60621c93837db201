/*
 * Tests money transfers and operation views for tester1 against the server, running in method-name
 * order because each test depends on the balances, transfers and read marks the earlier ones
 * leave. The clients me and other move money and read balances on the server, while dao is the
 * app's local store, brought up to date by sync before unread counts or lists are checked.
 * Transfers go through the File menu's send action: openTransfer fills the form's three text
 * fields and send presses its right button without waiting, and answer then closes each dialog
 * that follows.
 */
package com.zalvolia.my.desktop.screen.trx;

import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.WMTransactionRecord;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMDAO;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.events.OperationsUpdateEvent;
import com.zalvolia.my.desktop.screen.activation.AppFixture;
import com.zalvolia.my.desktop.screen.contacts.WMContactWindow;
import com.zalvolia.my.desktop.screen.purse.WMPursesWindow;
import com.zalvolia.my.desktop.screen.trx.view.MoneyTransferView;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.widgets.WMItemHolder;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.edit.WMEditTextItem;
import com.zalvolia.my.desktop.widgets.tlistview.WMTableList;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J22 (with issue 8 item 4, issue 11 item 6), J20 (issue 8 items 2 and 3, issue 11 item 5), J19 and J21 as tester1, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransfersAndOperationsTest {
    /**
     * Purse numbers of the two test accounts, a currency letter followed by the account's digits.
     */
    static final String MY_Z = "Z100000000011", MY_R = "R100000000011", HIS_Z = "Z100000000022", HIS_R = "R100000000022";
    static WMClient me, other;
    static WMDAO dao;

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startActivated("tester1");
        me = login("tester1");
        other = login("tester2");
        dao = MyWMDesktopApp.getController();
    }

    @Test
    public void t1TransferReachesTheOtherAccount() throws Exception {
        double mine = balance(me, MY_Z), his = balance(other, HIS_Z);
        WMTransferWindow w = openTransfer("tester2@example.com", "10", "Тест перевода");
        // The confirmation shows the amount with two decimals and the recipient as typed.
        assertEquals("Пожалуйста, подтвердите перевод 10.00 WMZ для получателя tester2@example.com.\nПровести оплату ?",
                answer(JOptionPane.YES_OPTION));
        assertEquals("Перевод успешно осуществлен", answer(JOptionPane.OK_OPTION));
        waitFor(() -> !w.isShowing());
        // The sender pays 10.08 for a 10.00 transfer, 0.08 on top, while the receiver gets exactly
        // 10.
        assertEquals(mine - 10.08, balance(me, MY_Z), 0.001);
        assertEquals(his + 10, balance(other, HIS_Z), 0.001);
        // The first record of the receiver's operations is taken as this transfer.
        WMTransactionRecord op = other.getOperations(0).get(0);
        assertEquals(MY_Z + " > " + HIS_Z + ": 10.0 Тест перевода",
                op.getSourcePurse() + " > " + op.getDestinationPurse() + ": " + op.getAmount() + " " + op.getDetails());
        // The local store fills in asynchronously, so the test polls until its records for the
        // other account's number hold the note.
        waitFor(() -> dao.getTransactions((String) "100000000022").stream().anyMatch(t -> t.getDetails().equals("Тест перевода")));
    }

    /** J22 refusals: a bad destination, short funds, and (issue 8 item 4) the app password. */
    @Test
    public void t2TransferRefusals() throws Exception {
        double mine = balance(me, MY_Z);
        // A recipient that is neither an email nor a purse number is refused before any
        // confirmation, so OK is the only answer.
        WMTransferWindow w = openTransfer("nobody", "1", "Тест");
        assertEquals("Значение nobody не является адресом электронной почты или номером WM-кошелька.\n"
                + "Пожалуйста, введите правильное значение.", answer(JOptionPane.OK_OPTION));
        // 1000 WMZ is more than the purse holds; the server refuses after YES.
        fill(w, HIS_Z, "1000", "Тест");
        answer(JOptionPane.YES_OPTION);
        assertTrue(answer(JOptionPane.OK_OPTION).contains("Недостаточно средств"));
        // After the refusal the form stays open, and the balance is unchanged.
        assertTrue(w.isShowing());
        assertEquals(mine, balance(me, MY_Z), 0.001);

        // From here each confirmed transfer asks for the app password before it is sent.
        WMSecurityManager.setPassword("", "secret");
        try {
            fill(w, HIS_Z, "1", "Тест");
            answer(JOptionPane.YES_OPTION);
            typePassword("wrong");
            assertEquals("Введен неверный пароль.", answer(JOptionPane.OK_OPTION));
            assertEquals(mine, balance(me, MY_Z), 0.001);
            // send alone repeats the press with the values still in the fields.
            send(w);
            answer(JOptionPane.YES_OPTION);
            typePassword("secret");
            assertEquals("Перевод успешно осуществлен", answer(JOptionPane.OK_OPTION));
            // A 1.00 transfer costs the sender 1.01 in total.
            assertEquals(mine - 1.01, balance(me, MY_Z), 0.001);
        } finally {
            WMSecurityManager.resetPassword();
        }
    }

    /** J20: the only unread operation opens at once; "Откуда" is the sender; ⌘W closes it and marks it read. */
    @Test
    public void t3OnlyUnreadOperationOpensWithSenderAndReceiver() throws Exception {
        // One incoming transfer, so after sync exactly one operation is unread and opening the
        // purses shows it at once.
        other.transferMoney(HIS_Z, MY_Z, 1, "Один");
        sync();
        assertEquals(1, dao.getUnreadOpsCount(null));
        SwingUtilities.invokeAndWait(MyWMDesktopApp::openPurses);
        WMOpWindow w = window(WMOpWindow.class, x -> true);
        // Names in the Откуда and Куда rows, the fifth and sixth, resolve asynchronously, hence
        // the polling.
        waitFor(() -> rows(w.view).subList(4, 6).toString().equals("[Откуда | Тестер Два, Куда | Тестер Один]"));
        assertEquals("[Детали операции | Один, Сумма | + 1.00 WMZ]", rows(w.view).subList(0, 2).toString());

        click(w.view, "Откуда");
        WMContactWindow c = window(WMContactWindow.class, x -> true);
        assertEquals("Тестер Два", c.getTitle());
        c.closeWindow();
        // The false flag means no Shift, matching ⌘W; the ⇧⌘U call below passes true.
        hotkey(w, false, 'W');
        waitFor(() -> !w.isShowing());
        assertEquals(0, dao.getUnreadOpsCount(null));

        // A card top-up goes to the service's purse, which no contact or passport names: that row keeps the number.
        me.topupAtmCardAccount(me.getAtmCards().get(0).getId(), MY_Z, 1);
        sync();
        // The first record of the first local purse is taken as the top-up.
        WMTransactionRecord topUp = dao.getTransactions(dao.getPurses().get(0)).get(0);
        Throwable[] thrown = new Throwable[1];
        // Records any exception thrown on any thread while the details load; the assertion below
        // expects none.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        try {
            edt(() -> MyWMDesktopApp.openTransaction(null, topUp));
            WMOpWindow d = window(WMOpWindow.class, x -> x.view.getOperation() == topUp);
            waitFor(() -> rows(d.view).get(4).equals("Откуда | Тестер Один"));
            Thread.sleep(1000);
            // The empty event-thread task runs after work queued earlier, so a late exception is
            // recorded before the check.
            edt(() -> { });
            // The Куда row keeps the raw purse number, and the appended "null" shows nothing was
            // thrown.
            assertEquals("Куда | " + topUp.getDestinationPurse() + " null", rows(d.view).get(5) + " " + thrown[0]);
            d.closeWindow();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    /** J19 and J21: bold unread rows; closing an op, ⇧⌘U in the list (this purse only) and closing the list mark read. */
    @Test
    public void t4HistoryShowsUnreadAndReadingMarksThem() throws Exception {
        other.transferMoney(HIS_Z, MY_Z, 2, "Два");
        other.transferMoney(HIS_Z, MY_Z, 3, "Три");
        // Two incoming WMZ transfers and one WMR, so the WMZ row shows 2 unread.
        other.transferMoney(HIS_R, MY_R, 4, "Четыре");
        sync();
        SwingUtilities.invokeAndWait(MyWMDesktopApp::openPurses);
        WMListView list = AppFixture.find(window(WMPursesWindow.class, x -> true), WMListView.class);
        waitFor(() -> rows(list).size() == 3 && rows(list).get(0).endsWith(" | 2"));
        click(list, "Мои WMZ");

        WMOpsWindow ops = window(WMOpsWindow.class, x -> true);
        WMTableList t = ops.view.getTableView();
        // Number of WMZ records in the local store, which the table must reach once loaded.
        int all = dao.getTransactions(dao.getPurses().get(0)).size();
        waitFor(() -> t.getItemsCount() == all);
        WMItemHolder top = t.getItemAt(0), sent = find(t, "Тест перевода");
        // The newest income is listed first, in bold as unread, with a plus sign and the income
        // colour.
        assertEquals("+ 3.00 WMZ Три true", top.rightTitle + " " + top.subtitle + " " + top.boldTitle);
        assertEquals(CurrencyUtils.incomeColor, top.rightTitleColor);
        // The outgoing transfer from t1 is not bold and has a minus sign and the outcome colour.
        assertEquals("- 10.00 WMZ false", sent.rightTitle + " " + sent.boldTitle);
        assertEquals(CurrencyUtils.outcomeColor, sent.rightTitleColor);
        SwingUtilities.invokeLater(() -> ops.view.itemClicked(sent)); // its details keep the list's sign
        // The window is chosen by its amount row, so it is the one for the outgoing transfer.
        WMOpWindow out = window(WMOpWindow.class, x -> rows(x.view).size() > 1 && rows(x.view).get(1).equals("Сумма | - 10.00 WMZ"));
        out.closeWindow();
        waitFor(() -> !out.isShowing());

        SwingUtilities.invokeLater(() -> ops.view.itemClicked(top));
        WMOpWindow op = window(WMOpWindow.class, x -> true);
        op.closeWindow();
        // Closing the details marks Три read; Два and Четыре stay unread.
        waitFor(() -> dao.getUnreadOpsCount(null) == 2 && t.getItemsCount() == all && !t.getItemAt(0).boldTitle);
        assertTrue(t.getItemAt(1).boldTitle);
        // ⇧⌘U marks only this purse's unread read, leaving the WMR Четыре.
        hotkey(ops, true, 'U');
        assertEquals(1, dao.getUnreadOpsCount(null));

        // A refresh bringing an operation reloads the list; with two updates in a row each row shows once.
        other.transferMoney(HIS_Z, MY_Z, 5, "Пять");
        sync();
        assertEquals(2, dao.getUnreadOpsCount(null));
        waitFor(() -> t.getItemsCount() > all && "Пять".equals(t.getItemAt(0).subtitle));
        // Two updates in a row on the event thread; the list must not show any row twice.
        SwingUtilities.invokeAndWait(() -> {
            ops.onEvent(new OperationsUpdateEvent());
            ops.onEvent(new OperationsUpdateEvent());
        });
        // Lets both reloads finish before the count is compared: one new row, no duplicates.
        Thread.sleep(500);
        assertEquals(all + 1, t.getItemsCount());
        ops.closeWindow();
        // Closing the list marks its purse read, so only the WMR operation stays unread.
        waitFor(() -> dao.getUnreadOpsCount(null) == 1);
        assertFalse(dao.getUnreadOperations(null).get(0).getDetails().equals("Пять"));
    }

    /**
     * Refreshes the local store's transactions and then its purses, so counts and lists read
     * afterwards follow the server.
     */
    private static void sync() {
        dao.syncTransactions(Long.MAX_VALUE);
        dao.syncPurses();
    }

    /**
     * Returns the first row whose subtitle equals the note; no match fails the test.
     */
    private static WMItemHolder find(WMTableList t, String details) {
        for (int i = 0; i < t.getItemsCount(); i++)
            if (details.equals(t.getItemAt(i).subtitle))
                return t.getItemAt(i);
        throw new AssertionError(details);
    }

    /** File › Передать ZalvoLia..., the fields filled, then OK. */
    private static WMTransferWindow openTransfer(String to, String amount, String note) throws Exception {
        // Runs the menu action without waiting, because it opens the transfer window, which the
        // lookup below then waits for.
        SwingUtilities.invokeLater(() -> new MyWMDesktopApp.MenuFileSendAction().actionPerformed(null));
        WMTransferWindow w = window(WMTransferWindow.class, x -> true);
        fill(w, to, amount, note);
        return w;
    }

    private static void fill(WMTransferWindow w, String to, String amount, String note) throws Exception {
        // Relies on the fields coming in form order: recipient, amount, note.
        List<WMEditTextItem> f = all(w, WMEditTextItem.class);
        SwingUtilities.invokeAndWait(() -> {
            f.get(0).getTextField().setText(to);
            f.get(1).getTextField().setText(amount);
            f.get(2).getTextField().setText(note);
        });
        send(w);
    }

    private static void send(WMTransferWindow w) {
        // The press is not waited for, because it opens a modal dialog the caller answers.
        SwingUtilities.invokeLater(AppFixture.find(w, MoneyTransferView.class)::rightButtonClicked);
    }
}
