/*
 * Checks the chat features of the app activated as tester1, while a plain API client logged in as
 * tester2 sends and receives messages. The helpers sum the controller's unread counts, find the
 * chat view inside an open window by its title, and read the text the user sees from the editor's
 * document. The tests poll these helpers through waitFor and refreshUntil. They cover the unread
 * count on the dashboard tile and its clearing when the chat opens, a reply together with the Edit
 * menu's clipboard actions, the chats list with mark-all-read and opening a row, and the new-chat
 * dialog's suggestion and unknown-WMID error. Each test closes the windows it opens.
 */
package com.zalvolia.my.desktop.screen.chat.view;

import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.api.model.WMMessage;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.DataRefreshStartedEvent;
import com.zalvolia.my.desktop.screen.activation.AppFixture;
import com.zalvolia.my.desktop.screen.chat.NewChatDialog;
import com.zalvolia.my.desktop.screen.chat.WMChatsWindow;
import com.zalvolia.my.desktop.screen.chat.WMSingleChatWindow;
import com.zalvolia.my.desktop.widgets.WMItemHolder;
import com.zalvolia.my.desktop.widgets.edit.WMContactEditTextItem;
import com.zalvolia.my.desktop.widgets.tlistview.WMTableList;

import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.bushe.swing.event.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J33-J37: tester2 (a plain client) writes to tester1 (the app); each test leaves nothing unread or open. */
public class ChatsTest {
    static final String T1 = "100000000011", T2 = "100000000022";
    /**
     * The client is logged in once for the class and is shared by all tests.
     */
    static WMClient tester2;

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startActivated("tester1");
        tester2 = login("tester2");
    }

    static int unread() {
        int n = 0;
        // Adds up the unread counts of the chats the controller reports as unread, giving 0 when
        // there are none.
        for (WMChat c : MyWMDesktopApp.getController().getUnreadChats()) n += c.getUnreadCount();
        return n;
    }

    /** The open chat window titled "name — Чат". */
    static HtmlChatView chatWith(String name) throws Exception {
        // Only windows that hold a chat and whose title is exactly the name followed by " — Чат"
        // match; the first HtmlChatView inside such a window is returned.
        return all(window(WMSingleChatWindow.class, x -> x.getChat() != null && x.getTitle().equals(name + " — Чат")), HtmlChatView.class).get(0);
    }

    /** The conversation as the user reads it. */
    static String shown(HtmlChatView v) throws Exception {
        Document d = all(v, JEditorPane.class).get(0).getDocument();
        // Returns the document's text content, not its markup, so assertions match what is
        // displayed.
        return d.getText(0, d.getLength());
    }

    @Test
    public void aMessageFromTester2IsCountedAndOpeningTheChatReadsIt() throws Exception {
        tester2.sendMessage(T1, "J34 <hi>");
        // Expects exactly one unread message, the one just sent, before the tile is checked.
        refreshUntil(() -> unread() == 1);
        waitFor(() -> "Сообщения (1)".equals(tile("Сообщения")));

        edt(MyWMDesktopApp::openChats); // the only unread chat opens directly
        HtmlChatView v = chatWith("Тестер Два");
        // The angle brackets must appear as text, so the body has to be displayed literally rather
        // than read as markup.
        waitFor(() -> shown(v).contains("J34 <hi>"));
        // Opening the chat must mark it read, which brings the count to 0 and removes it from the
        // tile label.
        waitFor(() -> unread() == 0 && "Сообщения".equals(tile("Сообщения")));
        edt(v::homeButtonClicked);
    }

    @Test
    public void aReplyShowsBesideTheOtherSideAndReachesTester2() throws Exception {
        // The number of refresh-event subscribers is taken before the chat opens, so that the end
        // of the test can show the closed window unsubscribed.
        int subscribers = EventBus.getSubscribers(DataRefreshStartedEvent.class).size();
        edt(() -> MyWMDesktopApp.openChat(MyWMDesktopApp.getController().getChatForWMID(T2)));
        HtmlChatView v = chatWith("Тестер Два");
        tester2.sendMessage(T1, "J35 q");
        refreshUntil(() -> shown(v).contains("J35 q"));

        // J16: Правка acts on the focused field: copy, cut, paste, then delete the selection
        JMenu edit = MyWMDesktopApp.getDashboard().getJMenuBar().getMenu(1);
        edt(() -> {
            v.reply.setText("abcdef");
            v.reply.requestFocus();
        });
        // The menu acts on the focused field, so the test waits until the reply field is the
        // permanent focus owner.
        waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == v.reply);
        edt(() -> v.reply.select(1, 3));
        // Items 1, 0, 2 and 3 of the Edit menu work as copy, cut, paste and delete. For example,
        // "abcdef" with "bc" copied, then "de" cut, gives "abcf". Pasting at 0 gives "deabcf", and
        // deleting "abc" leaves "def".
        edt(edit.getItem(1)::doClick);
        assertEquals("bc", clipboard());
        edt(() -> v.reply.select(3, 5));
        edt(edit.getItem(0)::doClick);
        assertEquals("abcf|de", v.reply.getText() + "|" + clipboard());
        edt(() -> v.reply.setCaretPosition(0));
        edt(edit.getItem(2)::doClick);
        assertEquals("deabcf", v.reply.getText());
        edt(() -> v.reply.select(2, 5));
        edt(edit.getItem(3)::doClick);
        assertEquals("def", v.reply.getText());

        edt(() -> {
            v.reply.setText("J35 [b]a[/b]");
            v.sendMessage();
        });
        // The [b] tags are rendered, so "J35 a" shows locally, while tester2 must receive the raw
        // "J35 [b]a[/b]".
        waitFor(() -> shown(v).contains("J35 a"));
        assertEquals("", v.reply.getText());
        // Both the other side's and the user's own messages must carry their sender labels.
        assertTrue(shown(v).contains("Тестер Два, ") && shown(v).contains("Я, "));
        boolean reached = false;
        for (WMMessage m : tester2.getMessages(0))
            reached |= m.getFrom().equals(T1) && m.getBody().equals("J35 [b]a[/b]");
        assertTrue(reached);
        assertEquals(0, unread());
        edt(v::homeButtonClicked);
        // the closed window no longer follows the refreshes
        assertEquals(subscribers, EventBus.getSubscribers(DataRefreshStartedEvent.class).size());
    }

    /** J33 and J37: the list follows a new message, marks all read, and a row opens its chat. */
    @Test
    public void theChatsListShowsANewMessageMarksAllReadAndOpensTheChat() throws Exception {
        edt(MyWMDesktopApp::openChats);
        WMChatsWindow w = MyWMDesktopApp.getChatsWindow();
        ChatsListView v = all(w, ChatsListView.class).get(0);
        WMTableList table = all(v, WMTableList.class).get(0);
        waitFor(w::isShowing);
        tester2.sendMessage(T1, "J33 new");
        refreshUntil(() -> table.getItemsCount() > 0 && "J33 new".equals(table.getItemAt(0).subtitle));
        // The row title carries the unread count in parentheses and loses it once the chat is
        // read.
        assertEquals("Тестер Два (1)", table.getItemAt(0).title);
        // an update that comes while a new list makes its first load still lists each chat once
        // (the two meet for microseconds, so it is tried 60 times)
        List<ChatsListView> fresh = new ArrayList<>();
        edt(() -> {
            // Each new view runs updateChats right after construction, so its first load and an
            // update overlap; 60 views give the overlap many chances to happen.
            for (int i = 0; i < 60; i++) {
                ChatsListView n = new ChatsListView();
                n.updateChats();
                fresh.add(n);
            }
        });
        // A fixed pause lets the background loads finish. Every view must then hold each chat
        // exactly once, as many rows as the controller has chats.
        Thread.sleep(2000);
        for (ChatsListView n : fresh)
            assertEquals(MyWMDesktopApp.getController().getChats().size(), all(n, WMTableList.class).get(0).getItemsCount());

        // The item is enabled while a chat is unread and must turn disabled once everything is
        // read.
        waitFor(v.mnuMarkAllRead::isEnabled);
        edt(v.mnuMarkAllRead::doClick);
        waitFor(() -> unread() == 0 && "Тестер Два".equals(table.getItemAt(0).title) && !v.mnuMarkAllRead.isEnabled());
        waitFor(() -> "Сообщения".equals(tile("Сообщения")));

        WMItemHolder row = table.getItemAt(0);
        // Selecting the row must open that chat's window with the new message in it.
        edt(() -> v.itemSelected(row));
        HtmlChatView chat = chatWith("Тестер Два");
        assertTrue(shown(chat).contains("J33 new"));
        edt(chat::homeButtonClicked);
    }

    @Test
    public void aNewChatOpensForAKnownWmidAndTellsAnUnknownOne() throws Exception {
        edt(MyWMDesktopApp::openNewChatDialog);
        NewChatDialog d = window(NewChatDialog.class, x -> true);
        JTextField field = all(d, WMContactEditTextItem.class).get(0).getTextField();
        edt(() -> field.setText("Тест")); // J36: a suggestion is picked with the mouse
        // The suggestion popup is a JWindow holding a JList. A real mouse click goes through Robot
        // to the centre of the first cell, in screen coordinates.
        JList<?> list = find(window(JWindow.class, x -> find(x, JList.class) != null), JList.class);
        Rectangle r = list.getCellBounds(0, 0);
        Point p = list.getLocationOnScreen();
        Robot robot = new Robot();
        robot.mouseMove(p.x + r.width / 2, p.y + r.height / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Picking the suggestion fills the field with the contact's name and enables OK.
        waitFor(() -> "Тестер Два".equals(field.getText()) && button(d, "OK").isEnabled());

        edt(() -> field.setText("999999999999"));
        // The action is posted with invokeLater so that this thread stays free to answer the error
        // dialog it raises.
        SwingUtilities.invokeLater(field::postActionEvent);
        String error = answer(JOptionPane.OK_OPTION);
        // The error must begin and end with its fixed text and name the WMID entered, and the
        // dialog must stay open for another try.
        assertTrue(error, error.startsWith("Произошла ошибка при создании чата:\n") && error.contains("999999999999")
                && error.endsWith("\nили ввели верный номер WMID."));
        assertTrue(d.isShowing());

        // A known WMID opens that contact's chat and closes the dialog.
        edt(() -> field.setText("100000000033"));
        SwingUtilities.invokeLater(field::postActionEvent);
        HtmlChatView v = chatWith("Тестер Отключенный");
        waitFor(() -> !d.isShowing());
        edt(v::homeButtonClicked);
    }
}
