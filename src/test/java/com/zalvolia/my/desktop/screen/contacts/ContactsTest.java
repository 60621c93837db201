/*
 * Checks tester1's contacts window, the contact card, and the contact's operations list in the
 * activated app. The helpers switch the window's mode by clicking a bottom-panel button and render
 * the list rows as "title subtitle" joined by "|", or as "-" when the empty message shows. Other
 * helpers star the first row with a synthetic click and read tester2's favourite flag from the
 * controller. The tests cover the all and favourites filters, starring across a contacts sync and
 * from the card, search with Enter, the card's rows and actions, and operations with the contact
 * after tester2 makes two transfers.
 */
package com.zalvolia.my.desktop.screen.contacts;

import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.activation.AppFixture;
import com.zalvolia.my.desktop.screen.chat.WMSingleChatWindow;
import com.zalvolia.my.desktop.screen.contacts.view.ContactView;
import com.zalvolia.my.desktop.screen.contacts.view.ContactView.ContactAction;
import com.zalvolia.my.desktop.screen.contacts.view.ContactsView;
import com.zalvolia.my.desktop.screen.invoice.WMNewInvoiceWindow;
import com.zalvolia.my.desktop.screen.purse.WMPurseWindow;
import com.zalvolia.my.desktop.screen.trx.WMOpsWindow;
import com.zalvolia.my.desktop.screen.trx.WMTransferWindow;
import com.zalvolia.my.desktop.screen.trx.view.OperationsView;
import com.zalvolia.my.desktop.widgets.WMFrame;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMItemHolder;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.edit.WMContactEditTextItem;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J38-J43: tester1's contacts (tester2 only). Each test leaves tester2 not a favourite. */
public class ContactsTest {
    static final String T2 = "100000000022";

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startActivated("tester1");
    }

    /** The contacts window in all (1) or favourites (0) mode. */
    static ContactsView open(int mode) throws Exception {
        edt(MyWMDesktopApp::openContactsWindow);
        ContactsView v = MyWMDesktopApp.getContactsWindow().view;
        // The mode is the index of the button in the bottom panel: 1 shows all contacts and 0
        // shows favourites.
        edt(((AbstractButton) v.getBottomPanel().getComponent(mode))::doClick);
        return v;
    }

    /** The rows the user sees, "title subtitle" joined by "|", or the empty message. */
    static String shown(ContactsView v) throws Exception {
        StringBuilder s = new StringBuilder();
        // The Swing models are read on the event thread; the StringBuilder carries the result out
        // of the lambda.
        edt(() -> {
            JList<?> l = all(v, JList.class).get(0);
            for (int i = 0; i < l.getModel().getSize(); i++) {
                WMItemHolder h = (WMItemHolder) l.getModel().getElementAt(i);
                s.append(i > 0 ? "|" : "").append(h.title).append(' ').append(h.subtitle);
            }
            for (JLabel t : all(v, JLabel.class))
                if (s.length() == 0 && t.isShowing() && "Подходящих контактов не найдено".equals(t.getText())) s.append("-");
        });
        return s.toString();
    }

    static final String ROW = "Тестер Два tester2@example.com";

    /** A mouse click on the star at the right of the first row. */
    static void star(ContactsView v) throws Exception {
        edt(() -> {
            JList<?> l = all(v, JList.class).get(0);
            Rectangle r = l.getCellBounds(0, 0);
            // The click lands 10 pixels inside the cell's right edge and 5 pixels below its top,
            // where the star is. For example, a cell at x 0 that is 300 wide is clicked at x 290.
            l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + r.width - 10, r.y + 5, 1, false, MouseEvent.BUTTON1));
        });
    }

    static boolean favourite() {
        return MyWMDesktopApp.getController().getContact(T2).isFavorite();
    }

    @Test
    public void contactsShowAllOrOnlyFavourites() throws Exception {
        ContactsView v = open(1);
        waitFor(() -> ROW.equals(shown(v)));
        open(0);
        // Favourites mode must show the empty message, since each test leaves tester2 not a
        // favourite, while the bottom panel stays visible.
        waitFor(() -> "-".equals(shown(v)) && v.getBottomPanel().isShowing());
    }

    @Test
    public void aStarredFavouriteSurvivesAContactsSyncAndUnstarringDropsIt() throws Exception {
        ContactsView v = open(1);
        waitFor(() -> ROW.equals(shown(v)));
        star(v);
        assertTrue(favourite());
        // Calls syncContacts directly; the star must survive it.
        MyWMDesktopApp.getController().syncContacts(new Date());
        assertTrue(favourite());
        open(0);
        waitFor(() -> ROW.equals(shown(v)));
        star(v);
        // Unstarring in favourites mode must remove the row and clear the flag.
        waitFor(() -> "-".equals(shown(v)) && !favourite());

        open(1);
        waitFor(() -> ROW.equals(shown(v)));
        star(v);
        open(0);
        waitFor(() -> ROW.equals(shown(v)));
        edt(() -> v.itemClicked(v.getTableView().getItemAt(0))); // un-starred in its card, it leaves the list too
        ContactView card = all(window(WMContactWindow.class, x -> true), ContactView.class).get(0);
        // The right arrow on the card's name row unstars the contact, and the favourites list must
        // then empty.
        edt(() -> card.rightArrowClicked(card.contactName));
        waitFor(() -> "-".equals(shown(v)) && !favourite());
        edt(MyWMDesktopApp.getContactWindow()::hideWindow);
    }

    @Test
    public void searchFindsByNameEmailOrWmidAndEnterOpensTheOnlyMatch() throws Exception {
        ContactsView v = open(1);
        edt(v::rightButtonClicked);
        JTextField f = v.getActionBar().getSearchField();
        // The queries are an upper-case part of the name, a prefix of the email, and the full
        // WMID. Setting "nobody" first proves the list empties before each match appears.
        for (String q : new String[]{"ДВА", "tester2@exa", T2}) {
            edt(() -> f.setText("nobody"));
            waitFor(() -> "-".equals(shown(v)));
            edt(() -> f.setText(q));
            waitFor(() -> ROW.equals(shown(v)));
        }
        // Enter while the WMID query leaves exactly one match must open that contact's card.
        edt(f::postActionEvent);
        WMContactWindow card = MyWMDesktopApp.getContactWindow();
        waitFor(card::isShowing);
        edt(card::hideWindow);

        edt(() -> f.setText("nobody"));
        waitFor(() -> "-".equals(shown(v)));
        edt(v::rightButtonClicked); // hiding the bar restores the whole list
        waitFor(() -> ROW.equals(shown(v)) && !v.getActionBar().isSearchBarVisible());
    }

    static ContactView card() throws Exception {
        ContactsView v = open(1);
        waitFor(() -> ROW.equals(shown(v)));
        // Clicking the row opens the contact window, which must be titled with the contact's name.
        edt(() -> v.itemClicked(v.getTableView().getItemAt(0)));
        WMContactWindow w = MyWMDesktopApp.getContactWindow();
        waitFor(w::isShowing);
        assertEquals("Тестер Два", w.getTitle());
        return all(w, ContactView.class).get(0);
    }

    static void act(ContactView card, ContactAction a) throws Exception {
        for (WMItem i : all(card, WMItem.class))
            if (i.getTag() == a) edt(() -> card.itemClicked(i));
    }

    static boolean toTester2(WMFrame w) {
        WMContactEditTextItem to = all(w, WMContactEditTextItem.class).get(0);
        // True only when the recipient field holds a contact whose WMID equals T2.
        return to.getValue() != null && T2.equals(to.getValue().getWmId());
    }

    /** J41; J43: the name and passport rows open a mail client or a browser, so only their content is checked. */
    @Test
    public void aContactsCardShowsItsRowsAndItsActionsOpenForThatContact() throws Exception {
        ContactView card = card();
        assertEquals("tester2@example.com", card.contactName.getSubtitle());
        assertEquals("wmid: " + T2, card.contactPassport.getSubtitle());

        act(card, ContactAction.CHAT);
        // The chat window is matched by its recipient's WMID and then closed.
        edt(window(WMSingleChatWindow.class, w -> w.getChat() != null && T2.equals(w.getChat().getRecipientWmID()))::closeChat);
        act(card, ContactAction.INVOICE);
        edt(window(WMNewInvoiceWindow.class, ContactsTest::toTester2)::hideWindow);
        act(card, ContactAction.SEND);
        edt(window(WMTransferWindow.class, ContactsTest::toTester2)::hideWindow);
    }

    /** Opened after an empty purse history, the contact's list shows their operations, and a refresh keeps it theirs. */
    @Test
    public void operationsWithAContactListTheTransfersWithThem() throws Exception {
        edt(() -> MyWMDesktopApp.openPurseDetails(MyWMDesktopApp.getController().getPurses().get(0), null));
        // Opens the first purse's history, which starts out empty.
        click(find(window(WMPurseWindow.class, x -> true), WMListView.class), "История операций");
        WMOpsWindow w = window(WMOpsWindow.class, x -> true);
        OperationsView ops = all(w, OperationsView.class).get(0);
        shows(ops, "Операций не найдено");
        act(card(), ContactAction.OPS);
        // The operations action from the card must switch this same OperationsView to the contact,
        // whose name shows in its action bar.
        shows(ops.actionBar, "Тестер Два");

        WMClient tester2 = login("tester2");
        // The transfers are 1 from a Z purse and 5 from an R purse. They are expected as "+ 1.00
        // WMZ J42 a;" and "+ 5.00 WMR J42 b;" in either row order.
        tester2.transferMoney("Z100000000022", "100000000011", 1, "J42 a");
        tester2.transferMoney("R100000000022", "100000000011", 5, "J42 b");
        refreshUntil(() -> ops.getTableView().getItemsCount() == 2 && ops.getTableView().isShowing());
        String rows = "";
        for (int i = 0; i < 2; i++)
            rows += ops.getTableView().getItemAt(i).rightTitle + " " + ops.getTableView().getItemAt(i).subtitle + ";";
        assertTrue(rows, rows.contains("+ 1.00 WMZ J42 a;") && rows.contains("+ 5.00 WMR J42 b;"));
        // After the refresh the action bar must still name the contact, so the list stays filtered
        // to them.
        assertTrue(text(ops.actionBar).startsWith("Тестер Два"));
    }
}
