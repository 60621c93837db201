/*
 * Exercises widget behaviour through the running desktop app, which AppFixture starts once and
 * activates with the tester1 login. Amount fields are driven by setting text on the event thread,
 * then reading both the field's value and the view's amount. Rows, headers and the contact name
 * row are hit with synthetic MOUSE_CLICKED events. Window places are read back from the
 * wmd.windows settings group. All tests share the one app, so each hides the windows it opens, and
 * T2's favourite state is left off between steps so later checks start from a known state.
 */
package com.zalvolia.my.desktop.widgets;

import com.alee.managers.settings.SettingsManager;
import com.zalvolia.my.api.model.WMTelepayProfile;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.activation.AppFixture;
import com.zalvolia.my.desktop.screen.contacts.view.ContactView;
import com.zalvolia.my.desktop.screen.contacts.view.ContactsView;
import com.zalvolia.my.desktop.screen.purse.WMPursesWindow;
import com.zalvolia.my.desktop.screen.telepay.WMTelepayWindow;
import com.zalvolia.my.desktop.screen.telepay.view.TelepayView;
import com.zalvolia.my.desktop.screen.trx.WMTransferWindow;
import com.zalvolia.my.desktop.screen.trx.view.MoneyTransferView;
import com.zalvolia.my.desktop.settings.WMSettingsWindow;
import com.zalvolia.my.desktop.widgets.edit.WMEditAmountItem;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.all;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.find;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.waitFor;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The widget rules the windows rest on, through the views that use them: amount parsing, list click
 * dispatch and window positions kept per token.
 */
public class WidgetRulesTest {
    /**
     * Contact id of the second test account: the contact window, the contacts list and the
     * favourite checks all key on it.
     */
    static final String T2 = "100000000022";

    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the whole class, so every test works on the same activated app, its
        // windows and its data.
        AppFixture.startActivated("tester1");
    }

    /**
     * Delivers one left-button click at p, in c's own coordinates, directly to c on the event
     * thread. It waits until dispatch returns, so the assertions that follow can see what the
     * listeners did.
     */
    static void click(Component c, Point p) throws Exception {
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
    }

    /** The centre of the row's rightmost icon (the arrow or its custom icon). */
    static Point rightIcon(WMItem row) {
        // Among the row's showing labels that carry an icon, this keeps the one whose centre lies
        // furthest right once converted into row coordinates. The result is null while none is
        // showing, which callers wait out.
        Point best = null;
        for (JLabel l : all(row, JLabel.class))
            if (l.isShowing() && l.getIcon() != null) {
                Point p = SwingUtilities.convertPoint(l, l.getWidth() / 2, l.getHeight() / 2, row);
                if (best == null || p.x > best.x)
                    best = p;
            }
        return best;
    }

    static boolean t2Favourite() {
        // A non-empty result of getContacts(T2, true) is what these tests treat as T2 being a
        // favourite. The icon and list clicks below toggle it.
        return !MyWMDesktopApp.getController().getContacts(T2, true).isEmpty();
    }

    @Test
    public void amountItemsReadCommaAndPointAndGiveZeroForAnythingElse() throws Exception {
        MyWMDesktopApp.openTransferWindow(null, null, null);
        final MoneyTransferView view = find(window(WMTransferWindow.class, x -> true), MoneyTransferView.class);
        final WMEditAmountItem amount = find(view, WMEditAmountItem.class);
        // Each typed text is paired with the value expected back. Both comma and point work as
        // decimals, surrounding spaces are dropped (" 3 " gives 3), and empty text, letters or two
        // points as in "1.2.3" give 0.
        String[] typed = {"12,5", "12.5", " 3 ", "", "abc", "1.2.3"};
        double[] read = {12.5, 12.5, 3, 0, 0, 0};
        for (int i = 0; i < typed.length; i++) {
            final String text = typed[i];
            // The text is set on the event thread and the call waits for it, so both readers see
            // it at once. The typed text doubles as the assertion message, naming the case that
            // failed.
            SwingUtilities.invokeAndWait(() -> amount.getTextField().setText(text));
            assertEquals(text, Double.valueOf(read[i]), amount.getValue());
            assertEquals(text, read[i], view.getAmount(), 0);
        }

        // The value set from the test thread reads back immediately. The formatted text "7.50"
        // only appears once the empty invokeAndWait has drained the event queue.
        amount.setValue(7.5);
        assertEquals("a value set off the event thread reads back at once", 7.5, amount.getValue());
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("7.50", amount.getTextField().getText());
        // A null value reads back as 0.0, the same as unparseable text.
        amount.setValue(null);
        assertEquals(0.0, amount.getValue());

        SwingUtilities.invokeAndWait(() -> amount.getTextField().setText("abc"));
        // The action is posted with invokeLater because the message dialog it raises is modal and
        // holds the event thread. The test thread stays free to press OK through
        // AppFixture.answer, whose returned text must begin with the request for a positive
        // amount.
        SwingUtilities.invokeLater(() -> amount.getTextField().postActionEvent());
        assertTrue(AppFixture.answer(JOptionPane.OK_OPTION).startsWith("Введите положительное"));
        // Once the dialog closes, the queue is drained so the field can be checked; it is expected
        // to have been cleared.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("", amount.getTextField().getText());
        // Hides the transfer window and drains the queue so later tests start without it.
        window(WMTransferWindow.class, x -> true).hideWindow();
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void rowClicksReachTheRowTheRightIconOrNothingForHeaders() throws Exception {
        // Records, in order, the template names heard from Telepay and then "name" from the
        // contact view.
        final List<Object> heard = new ArrayList<>();
        MyWMDesktopApp.openTelepay();
        TelepayView telepay = find(window(WMTelepayWindow.class, x -> true), TelepayView.class);
        telepay.setTelepayEventListener(new TelepayView.TelepayEventListener() {
            public void templateSelected(WMTelepayProfile profile) {
                heard.add(profile == null ? null : profile.getName());
            }

            public void providersSearchRequested() {
            }

            public void allTemplatesRequested() {
            }
        });
        WMHeaderItem header = find(telepay, WMHeaderItem.class);
        // The header and the three rows may not be showing yet when openTelepay returns, so the
        // test waits before clicking.
        waitFor(() -> header.isShowing() && all(telepay, WMItem.class).size() == 3);
        click(header, new Point(20, 10));
        click(all(telepay, WMItem.class).get(2), new Point(60, 15));
        // The header click must reach no listener, while the click on the third row reports its
        // template. The list therefore holds only that one name.
        assertEquals("a header click reaches no listener", "[Телефон]", heard.toString());
        MyWMDesktopApp.getTelepayWindow().hideWindow();

        MyWMDesktopApp.openContactWindow(T2, MyWMDesktopApp.getDashboard());
        ContactView view = find(MyWMDesktopApp.getContactWindow().getContentPane(), ContactView.class);
        view.setContactActionListener(new ContactView.ContactActionListener() {
            public void actionPerformed(ContactView.ContactAction action) {
            }

            public void passportClicked() {
            }

            public void nameClicked() {
                heard.add("name");
            }
        });
        // The name row's icon only exists after layout, so the test waits until rightIcon finds
        // one before aiming at it.
        waitFor(() -> view.contactName.isShowing() && rightIcon(view.contactName) != null);
        // A click at x 40, away from the right icon, should fire nameClicked and leave the
        // favourite state unchanged.
        click(view.contactName, new Point(40, view.contactName.getHeight() / 2));
        assertFalse(t2Favourite());
        // A click on the rightmost icon toggles the favourite instead of firing nameClicked, so
        // "name" appears only once in heard.
        click(view.contactName, rightIcon(view.contactName));
        assertEquals("[Телефон, name]", heard.toString());
        assertTrue("the favourite icon toggles", t2Favourite());
        // A second click on the icon toggles back, leaving T2 a non-favourite for the list check
        // below.
        click(view.contactName, rightIcon(view.contactName));
        assertFalse(t2Favourite());

        // The table list of the contacts window: the right zone toggles, the rest of the row opens.
        MyWMDesktopApp.getContactWindow().hideWindow();
        MyWMDesktopApp.openContactsWindow();
        ContactsView contacts = find(MyWMDesktopApp.getContactsWindow().getContentPane(), ContactsView.class);
        final JList<?> list = find(contacts, JList.class);
        // The list is expected to hold exactly one row, the T2 contact whose window the row click
        // opens.
        waitFor(() -> list.isShowing() && list.getModel().getSize() == 1);
        Rectangle r = list.getCellBounds(0, 0);
        // A point 10 pixels in from the cell's right edge falls in the toggle zone: it makes T2 a
        // favourite and must not open the contact window.
        click(list, new Point(r.x + r.width - 10, r.y + r.height / 2));
        assertTrue(t2Favourite());
        assertFalse(MyWMDesktopApp.getContactWindow().isShowing());
        // A point 60 pixels from the left edge lies outside the toggle zone and opens the contact
        // window, titled with T2's name.
        click(list, new Point(r.x + 60, r.y + r.height / 2));
        waitFor(() -> MyWMDesktopApp.getContactWindow().isShowing());
        assertEquals("Тестер Два", MyWMDesktopApp.getContactWindow().getTitle());
    }

    @Test
    public void windowsKeepTheirPlaceByTokenAcrossHideAndShow() throws Exception {
        MyWMDesktopApp.getPursesWindow().showWindow(null, false);
        final WMPursesWindow purses = window(WMPursesWindow.class, x -> true);
        SwingUtilities.invokeAndWait(() -> purses.setLocation(123, 77));
        purses.hideWindow();
        waitFor(() -> !purses.isShowing());
        // Hiding stores the place as "x,y" under the "purse" key of the wmd.windows group, so
        // 123,77 reads back as "123,77".
        assertEquals("123,77", SettingsManager.get("wmd.windows", "purse", ""));

        // The hidden window is moved elsewhere first, so that seeing 123,77 after showWindow
        // proves the stored place was restored rather than kept.
        SwingUtilities.invokeAndWait(() -> purses.setLocation(400, 300));
        MyWMDesktopApp.getPursesWindow().showWindow(null, false);
        // The X server reports moves asynchronously: wait for the place to settle.
        waitFor(() -> purses.isShowing() && purses.getLocation().equals(new Point(123, 77)));
        purses.hideWindow();
        MyWMDesktopApp.openTransferWindow(null, null, null);
        final WMTransferWindow transfer = window(WMTransferWindow.class, x -> true);
        // The transfer window is expected at the same 123,77, the place saved under the purse key,
        // so it must share that key.
        waitFor(() -> transfer.getLocation().equals(new Point(123, 77)));

        MyWMDesktopApp.openPreferences();
        final WMSettingsWindow settings = window(WMSettingsWindow.class, x -> true);
        SwingUtilities.invokeAndWait(() -> settings.setLocation(5, 5));
        settings.hideWindow();
        waitFor(() -> !settings.isShowing());
        // After the settings window is moved and hidden, nothing is stored under its class name:
        // the empty default comes back.
        assertEquals("", SettingsManager.get("wmd.windows", WMSettingsWindow.class.getName(), ""));
    }
}
