/*
 * Drives the market window as the app's user tester1 and checks its screens by the text the
 * fixture reads from each view, while a second client logged in as the same account reads balances
 * and purchases from the server. The window is opened once in setup and shared by every test, so
 * each test navigates from whatever view the last one left. Purchases go through a search by exact
 * product name, whose single hit opens the product page, and then the buy button. Balances are
 * read before and after a purchase to check what it debits, fee included.
 */
package com.zalvolia.my.desktop.screen.digiseller;

import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.WMOrder;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.screen.activation.AppFixture;
import com.zalvolia.my.desktop.widgets.WMButton;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMMenuItem;
import com.zalvolia.my.desktop.widgets.tlistview.WMTableList;

import java.awt.Dialog;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.answer;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.edt;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.find;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.login;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.optionPane;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.row;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.shows;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.text;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.typePassword;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J49-J55: the market's front page, groups, search, product, purchase and purchased goods. */
public class WMDigisellerWindowTest {
    /**
     * The one market window opened in setup; tests read its views and call its handlers directly.
     */
    static WMDigisellerWindow w;
    /**
     * Separate client for tester1, the same account the app runs as, so server balances and
     * purchases can be compared with what the window shows.
     */
    static WMClient tester1;

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startActivated("tester1");
        // The window must be opened first, because getDigisellerWindow is read on the next line.
        edt(MyWMDesktopApp::openDigiseller);
        w = MyWMDesktopApp.getDigisellerWindow();
        tester1 = login("tester1");
    }

    /**
     * Finds the row whose shown text matches and passes it to the view's click handler, the same
     * entry a mouse click reaches.
     */
    static void click(com.zalvolia.my.desktop.widgets.WMListView view, String shown) throws Exception {
        WMItem item = row(view, shown);
        edt(() -> view.itemClicked(item));
    }

    /**
     * Returns the balance of the purse whose currency letter equals the argument exactly, so
     * callers pass 'z' or 'r'; with no such purse the test fails instead of reading a default.
     */
    static double balance(char letter) {
        for (WMPurse p : tester1.getPurses())
            if (p.getCurrency().toChar() == letter) return p.getAmount();
        throw new AssertionError(letter);
    }

    /** Opens the product through a search with one result, then presses "Купить". */
    static void buy(String name) throws Exception {
        // A search for the exact name is expected to give one result, which opens the product
        // details straight away; shows waits until the name row appears.
        edt(() -> w.topSearchRequested(name));
        shows(w.productDetailsView, "Название|" + name + "|");
        // invokeLater keeps the test thread free to answer the modal confirmation that the buy
        // button raises.
        SwingUtilities.invokeLater(find(w.productDetailsView, WMButton.class)::doClick);
    }

    @Test
    public void frontPageGroupAndSearchLeadToTheProduct() throws Exception {
        // J49: purchases, search and the featured groups with their products
        shows(w.masterView, "Рекомендуемые товары|Программы|Тестовая программа|Книги|Тестовый код|");
        // two reloads at once (two purchases ending together) still list each row once
        edt(() -> {
            // Two loads queued back to back mimic two purchases ending together; the index check
            // below fails if the second load appends rows instead of replacing them.
            w.loadDigisellerFrontpage();
            w.loadDigisellerFrontpage();
        });
        // Fixed pause for both loads to finish, as there is no event to wait on here.
        Thread.sleep(1000);
        String front = text(w.masterView);
        // If "|Программы|" appears once, its first and last index are equal; a doubled list makes
        // lastIndexOf larger, and the front text is printed on failure.
        assertEquals(front, front.indexOf("|Программы|"), front.lastIndexOf("|Программы|"));
        assertTrue(text(w.masterView).contains("Мои покупки|Всего товаров: " + tester1.getDigisellerPurchases().size() + "|"));
        // J50: a group lists its products; one leads to the search, whose single result opens (J52)
        click(w.masterView, "Программы");
        shows(w.featuredGroupView, "Программы|Тестовая программа|");
        click(w.featuredGroupView, "Тестовая программа");
        shows(w.productDetailsView, "Название|Тестовая программа|Продавец|Магазин Продавец|Цена|5.00 WMZ|Описание|Файл|");
        // J52: the price menu lists the affordable prices; picking one shows it
        click(w.productDetailsView, "Цена");
        // The price menu pops up in the window's layered pane, not in the product view, so it is
        // searched there; its first item is taken as the one affordable price.
        WMMenuItem price = find(w.getRootPane().getLayeredPane(), WMMenuItem.class);
        assertEquals("5.00 WMZ", price.getText());
        edt(price::doClick);
        shows(w.productDetailsView, "Цена|5.00 WMZ|");
        // J51: several results list seller, name and first price; none shows the message
        edt(() -> w.topSearchRequested("тестов"));
        WMTableList found = find(w.searchView, WMTableList.class);
        shows(w.searchView, "Найдено 2 товаров|Вы искали: тестов|");
        // The result list fills after the header text appears, so its size is awaited separately.
        waitFor(() -> found.getItemsCount() == 2);
        // Item 1 is the second result; its subtitle carries a leading space as the list builds it.
        assertEquals(" Тестовый код", found.getItemAt(1).subtitle);
        assertEquals("100.00 WMR", found.getItemAt(1).rightTitle);
        edt(() -> w.topSearchRequested("нет такого"));
        shows(w.searchView, "По запросу \"нет такого\" ничего не найдено");
    }

    @Test
    public void boughtFileIsDebitedListedAndDownloadable() throws Exception {
        // J53; a purchase the server refuses (more than the purse holds) ends in its message, on the product
        double z = balance('z');
        // This product costs more than the WMZ purse holds, so the server refuses: the refusal is
        // shown, the product page stays and the balance is unchanged.
        buy("Дорогой товар");
        answer(JOptionPane.YES_OPTION);
        assertTrue(answer(JOptionPane.OK_OPTION).contains("Недостаточно средств в кошельке Z100000000011"));
        assertTrue(text(w.productDetailsView).contains("Название|Дорогой товар|"));
        assertEquals(z, balance('z'), 0.001);
        // Counted after the refused attempt, so the purchase count below must grow by exactly one.
        int orders = tester1.getDigisellerPurchases().size();
        buy("Тестовая программа");
        assertEquals("Приобрести цифровой товар Тестовая программа\nза 5.00 WMZ", answer(JOptionPane.YES_OPTION));
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Продукт успешно приобретен."));
        // 5.04 is the 5.00 WMZ price plus a 0.04 fee, 0.8% of 5; z was read before the refused
        // attempt, so only this purchase is debited.
        assertEquals(z - 5.04, balance('z'), 0.001);
        shows(w.masterView, "Всего товаров: " + (orders + 1) + "|");
        // J54: the purchase is listed first; its details offer the file
        click(w.masterView, "Мои покупки");
        WMTableList list = find(w.purchasesHistoryView, WMTableList.class);
        // Rows arrive asynchronously; waiting for orders + 1 ensures the new purchase is listed
        // before item 0 is read as the newest.
        waitFor(() -> list.getItemsCount() == orders + 1);
        assertEquals("Тестовая программа", list.getItemAt(0).subtitle);
        edt(() -> w.purchasesHistoryView.itemSelected(list.getItemAt(0)));
        shows(w.orderDetailsView, "Название|Тестовая программа|Цена|5.00 WMZ|");
        // J55: the download asks the server again for the order; its link serves the file
        click(w.orderDetailsView, "Загрузить файл 0 кб");
        // "Подробнее" appearing shows the view has been rebuilt after the download request.
        shows(w.orderDetailsView, "Подробнее|");
        // The row's tag holds the order; its id is used to ask the server for the order again, and
        // the download link it returns must serve the file's exact bytes.
        WMOrder order = MyWMDesktopApp.getClient().getDigisellerPurchase(((WMOrder) list.getItemAt(0).tag).getOrderId());
        try (InputStream in = new URL(order.getDownloadLink()).openStream()) {
            assertEquals("PROGRAM-FILE", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void appPasswordGuardsThePurchaseOfAText() throws Exception {
        // issue 8: a wrong password buys nothing, the right one buys; J55: a text shows its text
        double r = balance('r');
        // The password and prompt rules make the purchase ask for the password; the finally block
        // resets the password so later purchases are not prompted.
        WMSecurityManager.setPassword(null, "secret1");
        WMSecurityManager.setPasswordPromptRules(false, true);
        try {
            // The wrong password must leave the WMR balance untouched; the loop then buys again
            // with the right one, whose success message is answered after the loop.
            for (String password : new String[]{"wrong", "secret1"}) {
                buy("Тестовый код");
                answer(JOptionPane.YES_OPTION);
                typePassword(password);
                if (password.equals("wrong")) {
                    assertEquals("Введен неверный пароль.", answer(JOptionPane.OK_OPTION));
                    assertEquals(r, balance('r'), 0.001);
                }
            }
            assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Продукт успешно приобретен."));
        } finally {
            WMSecurityManager.resetPassword();
        }
        // 100.8 is the 100.00 WMR price plus 0.80, the 0.8% fee; the refused first pass costs
        // nothing.
        assertEquals(r - 100.8, balance('r'), 0.001);
        edt(w::myPurchasesSelected);
        WMTableList list = find(w.purchasesHistoryView, WMTableList.class);
        // Older purchases may already be listed, so the wait is for the newest row to be this
        // product.
        waitFor(() -> list.getItemsCount() > 0 && "Тестовый код".equals(list.getItemAt(0).subtitle));
        edt(() -> w.purchasesHistoryView.itemSelected(list.getItemAt(0)));
        shows(w.orderDetailsView, "Товар|CODE-0032|");
        WMItem text = row(w.orderDetailsView, "Товар");
        // invokeLater because clicking the text row opens a modal message holding the bought text,
        // whose dialog title is the product name.
        SwingUtilities.invokeLater(() -> w.orderDetailsView.itemClicked(text));
        assertEquals("Тестовый код", ((Dialog) SwingUtilities.getWindowAncestor(optionPane())).getTitle());
        assertEquals("CODE-0032", answer(JOptionPane.OK_OPTION));
    }
}
