/*
 * Runs the purse screens as tester1 in name order, each test starting from the state the previous
 * one left, with a separate client for the same account to read server balances and the check
 * card. Screens are opened through the app's own open methods, menu actions and list clicks, and
 * each modal message is answered from the test thread while the click that raised it runs on the
 * event thread. Payments are checked by the server balance before and after, fee included.
 * Password rules a test changes are reset in a finally block so later tests are not prompted.
 */
package com.zalvolia.my.desktop.screen.purse;

import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.ATMCard;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.events.OperationsUpdateEvent;
import com.zalvolia.my.desktop.screen.activation.AppFixture;
import com.zalvolia.my.desktop.screen.purse.view.PurseDetailsView;
import com.zalvolia.my.desktop.screen.purse.view.PursesView;
import com.zalvolia.my.desktop.screen.trx.WMExchangeWindow;
import com.zalvolia.my.desktop.screen.trx.WMOpsWindow;
import com.zalvolia.my.desktop.screen.trx.WMTopUpWindow;
import com.zalvolia.my.desktop.screen.trx.WMTransferWindow;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.edit.WMEditAmountItem;
import com.zalvolia.my.desktop.widgets.edit.WMEditTextItem;

import java.awt.Window;
import java.util.List;
import java.util.Map;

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

/** J17, J18, J23, J24, J25, J26, J27 as tester1, in name order (each job leaves the state the next one sees). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WMPursesWindowTest {
    /**
     * Separate client for tester1, the account the app runs as; source of server balances and the
     * check card.
     */
    static WMClient me;

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startActivated("tester1");
        me = login("tester1");
    }

    @Test
    public void j17PursesListShowsBalancesThenCards() throws Exception {
        // invokeAndWait so the window exists before the lookup below.
        SwingUtilities.invokeAndWait(MyWMDesktopApp::openPurses);
        WMPursesWindow w = window(WMPursesWindow.class, x -> true);
        // Rows load asynchronously; three means the two purses and the check card.
        waitFor(() -> rows(w.view).size() == 3);
        // Each row renders as name and amount joined by " | ", amounts grouped by thousands.
        assertEquals("[Мои WMZ | 100.00, Мои WMR | 1,000.00, Чек | 0.00]", rows(w.view).toString());

        // A refresh bringing an operation and a new balance reloads the list; with two updates in a row each row shows once.
        login("tester2").transferMoney("Z100000000022", "Z100000000011", 1, "Тест");
        // Syncs operations and purses through the controller directly instead of waiting for a
        // background refresh.
        MyWMDesktopApp.getController().syncTransactions(Long.MAX_VALUE);
        MyWMDesktopApp.getController().syncPurses();
        // A third field carries the unread operation count: after the 1.00 transfer the WMZ row
        // reads 101.00 with one unread.
        waitFor(() -> rows(w.view).get(0).equals("Мои WMZ | 101.00 | 1"));
        // Two update events in one event-thread task reproduce back-to-back refreshes; each row
        // must still appear once.
        SwingUtilities.invokeAndWait(() -> {
            w.onEvent(new OperationsUpdateEvent());
            w.onEvent(new OperationsUpdateEvent());
        });
        // Fixed pause for the reloads the events start to finish.
        Thread.sleep(500);
        assertEquals("[Мои WMZ | 101.00 | 1, Мои WMR | 1,000.00, Чек | 0.00]", rows(w.view).toString());
        // Clears the unread mark so j23 can expect exactly one unread operation after its top-up.
        MyWMDesktopApp.getController().markOperationsAsRead(null);
    }

    @Test
    public void j18PurseMenuOpensItsActions() throws Exception {
        // Relies on j17 having opened the purses window.
        PursesView list = MyWMDesktopApp.getPursesWindow().view;
        click(list, "Мои WMR");
        WMPurseWindow w = window(WMPurseWindow.class, x -> true);
        assertEquals("R100000000011", w.getTitle());
        // The details view's right button copies the purse number to the clipboard.
        SwingUtilities.invokeAndWait(AppFixture.find(w, PurseDetailsView.class)::rightButtonClicked);
        assertEquals("R100000000011", clipboard());
        WMListView menu = AppFixture.find(w, WMListView.class);

        click(menu, "Передать ZalvoLia");
        WMTransferWindow t = window(WMTransferWindow.class, x -> true);
        // The transfer opens in the purse's currency; the letter is upper-cased before the
        // comparison.
        assertEquals('R', Character.toUpperCase(AppFixture.find(t, WMEditAmountItem.class).getCurrency().toChar()));
        t.closeWindow();
        click(menu, "Пополнить кошелек");
        window(WMTopUpWindow.class, x -> true).closeWindow();
        click(menu, "История операций");
        WMOpsWindow ops = window(WMOpsWindow.class, x -> true);
        ops.closeWindow();
        // Waits for the history window to close before the purse window is closed.
        waitFor(() -> !ops.isShowing());
        w.closeWindow();
    }

    /** J24: both ways in only say "coming soon"; the exchange window is never made. */
    @Test
    public void j24ExchangeOnlySaysComingSoon() throws Exception {
        String soon = "Данная функция пока не активна но скоро будет,\nоставайтесь на связи !";
        // invokeLater, then the "Обменять" row is clicked in the purse window that opens for the
        // first purse.
        SwingUtilities.invokeLater(() -> MyWMDesktopApp.openPurseDetails(MyWMDesktopApp.getController().getPurses().get(0), null));
        click(AppFixture.find(window(WMPurseWindow.class, x -> true), WMListView.class), "Обменять");
        // The menu route shows the same message; the loop below then checks that no exchange
        // window exists.
        assertEquals(soon, answer(JOptionPane.OK_OPTION));
        SwingUtilities.invokeLater(() -> new MyWMDesktopApp.MenuFileChangeAction().actionPerformed(null));
        assertEquals(soon, answer(JOptionPane.OK_OPTION));
        for (Window x : Window.getWindows())
            assertFalse(x instanceof WMExchangeWindow);
        MyWMDesktopApp.getPurseWindow().closeWindow();
    }

    /** J23, then J21 from the purses list: ⇧⌘U marks the new top-up operation read. */
    @Test
    public void j23PrepaidCardCreditsOnce() throws Exception {
        // Activating the same two field values twice must credit the purse once.
        double before = balance(me, "Z100000000011");
        for (int i = 0; i < 2; i++) {
            SwingUtilities.invokeLater(() -> new MyWMDesktopApp.MenuFileTopUpAction().actionPerformed(null));
            WMTopUpWindow t = window(WMTopUpWindow.class, x -> true);
            List<WMEditTextItem> f = all(t, WMEditTextItem.class);
            SwingUtilities.invokeAndWait(() -> {
                f.get(0).getTextField().setText("7000000011");
                f.get(1).getTextField().setText("1111");
            });
            // Enter in the second field submits; invokeLater keeps the test thread free to answer
            // the result.
            SwingUtilities.invokeLater(() -> f.get(1).getTextField().postActionEvent());
            if (i == 0) {
                assertEquals("Карта оплаты успешно активирована.", answer(JOptionPane.OK_OPTION));
                waitFor(() -> !t.isShowing());
            } else {
                assertTrue(answer(JOptionPane.OK_OPTION).contains("уже использована"));
                // A refused card leaves the window open, so it is closed here.
                assertTrue(t.isShowing());
                t.closeWindow();
            }
        }
        // Only the first pass credits: the balance grows by 10, not 20.
        assertEquals(before + 10, balance(me, "Z100000000011"), 0.001);

        MyWMDesktopApp.getController().syncTransactions(Long.MAX_VALUE);
        // j17 cleared earlier unread operations, so the one unread here is the top-up.
        assertEquals(1, MyWMDesktopApp.getController().getUnreadOpsCount(null));
        // The hotkey on the purses window, with the shift flag set, is ⇧⌘U and must mark all
        // operations read.
        hotkey(MyWMDesktopApp.getPursesWindow(), true, 'U');
        assertEquals(0, MyWMDesktopApp.getController().getUnreadOpsCount(null));
    }

    @Test
    public void j25AtmCardShowsDetailsAndCopiesItsNumber() throws Exception {
        WMATMCardWindow w = openCard();
        WMListView v = AppFixture.find(w, WMListView.class);
        // Balance, number and status come as name and value rows, followed by the two action rows.
        waitFor(() -> rows(v).toString().equals("[Остаток | Тестовый чек | 0.00 USD, Номер карты | 9000 0000 0000 0051, "
                + "Статус | Готова, Пополнить, Напечатать чек]"));
        click(v, "Номер карты");
        assertEquals("9000 0000 0000 0051", clipboard());
    }

    /** J26 with issue 8 item 4: no amount; a wrong app password stops it; with the rule off nothing is asked. */
    @Test
    public void j26AtmTopUpChecksAmountAndPassword() throws Exception {
        double purse = balance(me, "Z100000000011");
        click(AppFixture.find(openCard(), WMListView.class), "Пополнить");
        WMATMTopUpWindow t = window(WMATMTopUpWindow.class, x -> true);
        // The top-up window opens with the card's name prefilled.
        assertEquals("Тестовый чек", all(t, WMEditTextItem.class).get(0).getValue());
        SwingUtilities.invokeLater(t.view::rightButtonClicked);
        // With no amount the press fails validation before any password is asked.
        assertEquals("Для пополнения необходимо указать сумму больше нуля.", answer(JOptionPane.OK_OPTION));

        // With a password set, the top-up asks for it; the wrong one must leave the card at 0.
        WMSecurityManager.setPassword("", "secret");
        try {
            SwingUtilities.invokeAndWait(() -> AppFixture.find(t, WMEditAmountItem.class).getTextField().setText("5"));
            SwingUtilities.invokeLater(t.view::rightButtonClicked);
            typePassword("wrong");
            assertEquals("Введен неверный пароль.", answer(JOptionPane.OK_OPTION));
            assertEquals(0, card().getBalance(), 0.001);

            // With this rule off the next press asks no password and goes straight to the result
            // message.
            WMSecurityManager.setPasswordPromptRules(true, false);
            SwingUtilities.invokeLater(t.view::rightButtonClicked);
            optionPane();
            // optionPane has waited for the message; any thread other than the event thread found
            // inside JOptionPane fails here.
            assertFalse("dialog shown off the event thread", dialogOffEdt());
            assertEquals("Карта успешно пополнена.", answer(JOptionPane.OK_OPTION));
            waitFor(() -> !t.isShowing());
            assertEquals(5, card().getBalance(), 0.001);
            // 5.04 is the 5 loaded plus 0.04, the 0.8% fee.
            assertEquals(purse - 5.04, balance(me, "Z100000000011"), 0.001);
            // The app's own copy of the card also reaches 5 once it has synced.
            waitFor(() -> MyWMDesktopApp.getController().getAtmCards().get(0).getBalance() == 5);
        } finally {
            // Both rules back on and the password cleared, whatever the outcome, for the next
            // tests.
            WMSecurityManager.setPasswordPromptRules(true, true);
            WMSecurityManager.resetPassword();
        }
    }

    @Test
    public void j27ReceiptRowSaysPrintingComesLater() throws Exception {
        click(AppFixture.find(openCard(), WMListView.class), "Напечатать чек");
        assertEquals("Печать чека будет доступна в ближайшей версии,\nследите за новостями.", answer(JOptionPane.OK_OPTION));
    }

    private static WMATMCardWindow openCard() throws Exception {
        SwingUtilities.invokeAndWait(MyWMDesktopApp::openPurses);
        PursesView list = window(WMPursesWindow.class, x -> true).view;
        // Waits for all three rows so the click can find "Чек".
        waitFor(() -> rows(list).size() == 3);
        click(list, "Чек");
        return window(WMATMCardWindow.class, x -> true);
    }

    /** Whether a thread other than the event thread waits in a JOptionPane dialog. */
    static boolean dialogOffEdt() {
        // Scans every live thread's stack for a JOptionPane frame, skipping threads named with the
        // AWT-EventQueue prefix; a dialog shown on the event thread therefore yields false.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement e : t.getValue())
                if (e.getClassName().equals(JOptionPane.class.getName()) && !t.getKey().getName().startsWith("AWT-EventQueue"))
                    return true;
        return false;
    }

    private static ATMCard card() {
        // First card in the server's list; these tests expect tester1 to hold the check card
        // there.
        return me.getAtmCards().get(0);
    }
}
