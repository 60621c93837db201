/*
 * Checks WMDAO, the running program's local store, with tester1 activated through AppFixture and
 * tester2 changing data through its own WMClient. Each test calls the store's sync methods
 * directly and counts the update events published on the EventBus, which a recorder subscribed
 * once collects into a shared list. The tests share static state and depend on each other's
 * results, so they run in name order. The final test empties the store and unsets activation.
 */
package com.zalvolia.my.desktop.core;

import com.zalvolia.my.api.KeeperApiError;
import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMMessage;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.ChatUpdateEvent;
import com.zalvolia.my.desktop.events.ContactsUpdateEvent;
import com.zalvolia.my.desktop.events.InvoicesUpdateEvent;
import com.zalvolia.my.desktop.events.MessagesUpdateEvent;
import com.zalvolia.my.desktop.events.OperationsUpdateEvent;
import com.zalvolia.my.desktop.screen.activation.AppFixture;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.login;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The store's rules under the running program (tester1), with tester2 acting through its own client:
 * incremental sync and its events, unread marks, persistence across a restart, lookups and resets.
 * The reset group runs last (it empties the store).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WMDAOTest {
    /**
     * tester1's and tester2's WMIDs; a purse number is a currency letter followed by the WMID.
     */
    static final String ME = "100000000011", T2 = "100000000022";
    /**
     * The program's own controller, so the tests see the same store the windows use.
     */
    static WMDAO dao;
    static WMClient tester2;
    /**
     * Copy-on-write, because events are added on the event thread while the test thread iterates
     * and clears.
     */
    static final List<Object> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startActivated("tester1");
        dao = MyWMDesktopApp.getController();
        tester2 = login("tester2");
        // Records every event object of the subscribed types as delivered.
        EventSubscriber<Object> rec = events::add;
        // subscribeStrongly keeps the recorder reachable; nothing else holds a reference to the
        // lambda.
        for (Class<?> c : new Class<?>[]{OperationsUpdateEvent.class, InvoicesUpdateEvent.class, MessagesUpdateEvent.class,
                ChatUpdateEvent.class, ContactsUpdateEvent.class})
            EventBus.subscribeStrongly(c, rec);
    }

    /** Events of that type delivered (on the event thread) since the last clearEvents. */
    static int taken(Class<?> type) throws Exception {
        // An empty invokeAndWait lets events already queued on the event thread be delivered
        // before the count.
        SwingUtilities.invokeAndWait(() -> { });
        int n = 0;
        for (Object e : events)
            if (type.isInstance(e)) n++;
        return n;
    }

    static void clearEvents() throws Exception {
        // The same flush before clearing, so events from an earlier step are not counted in a
        // later one.
        SwingUtilities.invokeAndWait(() -> { });
        events.clear();
    }

    static void syncOpsAsUpdater() {
        // Syncs from the last operation id stored under the "operations" property, or 0 when none
        // is stored, then refreshes purses.
        dao.syncTransactions(dao.getLongProperty("operations", 0));
        dao.syncPurses();
    }

    @Test
    public void a_operationsSyncTakesOnlyNewOnesAndMarksOnlyNewIncomingUnread() throws Exception {
        tester2.transferMoney("Z" + T2, ME, 1, "before resync");
        // A full resync picks up the earlier transfer without marking anything unread.
        dao.resyncOps();
        int before = dao.getTransactions((WMPurse) null).size();
        assertEquals("resync marks nothing unread", 0, dao.getUnreadOpsCount(null));

        MyWMDesktopApp.getClient().transferMoney("R" + ME, T2, 10, "outgoing");
        tester2.transferMoney("Z" + T2, ME, 2, "incoming");
        clearEvents();
        syncOpsAsUpdater();
        // Both the outgoing and the incoming transfer are added, but only the incoming one counts
        // as unread, and only for the Z purse.
        assertEquals(before + 2, dao.getTransactions((WMPurse) null).size());
        assertEquals(1, dao.getUnreadOpsCount(null));
        assertEquals("incoming", dao.getUnreadOperations(null).get(0).getDetails());
        assertEquals(1, dao.getUnreadOpsCount(dao.findPurseOfCurrency(WMCurrency.Z)));
        assertTrue(taken(OperationsUpdateEvent.class) > 0);

        clearEvents();
        syncOpsAsUpdater();
        // Syncing from 0 rescans everything, yet adds no duplicates, keeps the unread mark and
        // publishes no event.
        dao.syncTransactions(0);
        assertEquals("a re-scan adds nothing", before + 2, dao.getTransactions((WMPurse) null).size());
        assertEquals(1, dao.getUnreadOpsCount(null));
        assertEquals("nothing changed, nothing published", 0, taken(OperationsUpdateEvent.class));

        dao.markOperationsAsRead(null);
        // The second call finds nothing unread, so only the first publishes, and the following
        // rescan does not restore the mark.
        dao.markOperationsAsRead(null);
        dao.syncTransactions(0);
        assertEquals(0, dao.getUnreadOpsCount(null));
        assertEquals("only the real read-mark publishes", 1, taken(OperationsUpdateEvent.class));
    }

    @Test
    public void b_messageSyncTakesNewOnesUnreadAndReadMarksNeverSayNewMessages() throws Exception {
        tester2.sendMessage(ME, "one");
        dao.resyncMessages();
        assertEquals(1, dao.getChatData(T2).size());
        assertTrue("resync marks nothing unread", dao.getUnreadChats().isEmpty());

        tester2.sendMessage(ME, "two");
        clearEvents();
        // refreshApp runs in the background, so the test waits for both the unread chat and the
        // event.
        MyWMDesktopApp.refreshApp();
        waitFor(() -> dao.getUnreadChats().size() == 1 && taken(MessagesUpdateEvent.class) > 0);
        assertEquals(2, dao.getChatData(T2).size());
        assertEquals(1, dao.getUnreadChats().get(0).getUnreadCount());

        clearEvents();
        dao.syncMessages(dao.getLastMessageId(), true);
        // Neither a sync from the last id nor a full rescan adds or publishes anything.
        dao.syncMessages(0, true);
        assertEquals(2, dao.getChatData(T2).size());
        assertEquals("nothing new, nothing published", 0, taken(MessagesUpdateEvent.class) + taken(ChatUpdateEvent.class));

        dao.markAllChatsAsRead();
        dao.markAllChatsAsRead();
        assertTrue(dao.getUnreadChats().isEmpty());
        assertTrue(taken(MessagesUpdateEvent.class) + taken(ChatUpdateEvent.class) > 0);
        // Marking chats as read may publish, but never as NEW_MESSAGES.
        for (Object e : events)
            if (e instanceof ChatUpdateEvent)
                assertFalse(((ChatUpdateEvent) e).getType() == ChatUpdateEvent.ChatUpdateType.NEW_MESSAGES);

        // A reply sent before the next sync must not hide the message that arrived just before it.
        tester2.sendMessage(ME, "three");
        dao.sendMessage(T2, "reply");
        dao.syncMessages(dao.getLastMessageId(), true);
        List<WMMessage> chat = dao.getChatData(T2);
        // Chat order: one, two, three, reply; the reply sent through the store does not move the
        // sync point past "three", which stays unread.
        assertEquals(4, chat.size());
        assertEquals("three", chat.get(2).getBody());
        assertEquals(1, dao.getUnreadChats().get(0).getUnreadCount());
        dao.markAllChatsAsRead();
    }

    @Test
    public void c_invoiceSyncPublishesOnlyWhenTheListChanged() throws Exception {
        int before = dao.getInvoices().size();
        tester2.createInvoice(ME, 5, "Z" + T2, "invoice");
        clearEvents();
        dao.syncInvoices();
        assertEquals(before + 1, dao.getInvoices().size());
        // The unread count equals the whole list, so every stored invoice counts as unread here.
        assertEquals(before + 1, dao.getUnreadInvoicesCount());
        assertEquals(1, taken(InvoicesUpdateEvent.class));
        dao.syncInvoices();
        // A second sync with the same list publishes no new event.
        assertEquals(1, taken(InvoicesUpdateEvent.class));
    }

    @Test
    public void d_dataUnreadMarksAndFavouritesSurviveARestart() throws Exception {
        tester2.transferMoney("Z" + T2, ME, 3, "kept unread");
        tester2.sendMessage(ME, "kept unread");
        syncOpsAsUpdater();
        dao.syncMessages(dao.getLastMessageId(), true);
        dao.getContacts(null, false).get(0).setFavorite(true);
        // The favourite flag is set locally and saved; the contact sync below must keep it without
        // publishing.
        dao.updateContact(dao.getContacts(null, false).get(0));
        clearEvents();
        dao.syncContacts(new Date());
        assertEquals("sync keeps the local favourite", 1, dao.getContacts("", true).size());
        assertEquals(0, taken(ContactsUpdateEvent.class));

        // A new WMDAO after shutdown reads the same stored file, so counts, unread marks,
        // favourite, balances, identity and secret must match.
        dao.shutdown();
        WMDAO again = new WMDAO();
        assertEquals(1, again.getUnreadOpsCount(null));
        assertEquals(1, again.getUnreadChats().size());
        assertEquals(T2, again.getContacts("", true).get(0).getWmId());
        assertEquals(dao.getTransactions((WMPurse) null).size(), again.getTransactions((WMPurse) null).size());
        assertEquals(dao.getPurses().get(0).getAmount(), again.getPurses().get(0).getAmount(), 0.001);
        assertEquals(ME, again.getUserInformation().getWmId());
        assertEquals(dao.getProperty("wm.secret"), again.getProperty("wm.secret"));
    }

    @Test
    public void e_lookupsOfOtherWmidsAndCurrencySpellings() throws Exception {
        String stranger = "100000000033", unknown = "999999999999";
        // A WMID outside the contacts is still resolved by name through the server.
        assertEquals("Тестер Отключенный", dao.getContact(stranger).getNickName());
        assertEquals("Тестер Отключенный", dao.getChatForWMID(stranger).getRecipientName());
        assertEquals("Тестер Отключенный", dao.getNameByWMID(stranger));
        assertEquals("Тестер Один", dao.getContact(ME).getNickName());
        assertTrue(dao.getChatData(stranger).isEmpty());

        assertNull(dao.getContact(unknown));
        // An unknown WMID gives a null contact, its own WMID as the name, and a KeeperApiError
        // naming it for a chat.
        assertEquals(unknown, dao.getNameByWMID(unknown));
        try {
            WMChat ch = dao.getChatForWMID(unknown);
            fail("a chat for an unknown WMID: " + ch);
        } catch (KeeperApiError err) {
            assertTrue(err.getMessage(), err.getMessage().contains(unknown));
        }

        // The four spellings all map to tester1's Z purse; wme has no purse and gives null.
        for (WMCurrency c : new WMCurrency[]{WMCurrency.Z, WMCurrency.z, WMCurrency.WMZ, WMCurrency.wmz})
            assertEquals(c.name(), "Z" + ME, dao.findPurseOfCurrency(c).getNumber());
        assertNull(dao.findPurseOfCurrency(WMCurrency.wme));
    }

    @Test
    public void f_resetsKeepOrDropWhatTheyShould() throws Exception {
        String login = dao.getProperty("wm.login"), secret = dao.getProperty("wm.secret");
        // resetCache drops the synced data and the "operations" sync point but keeps login, secret
        // and user information.
        dao.resetCache();
        assertEquals(login, dao.getProperty("wm.login"));
        assertEquals(secret, dao.getProperty("wm.secret"));
        assertEquals(ME, dao.getUserInformation().getWmId());
        assertTrue(dao.getPurses().isEmpty() && dao.getTransactions((WMPurse) null).isEmpty() && dao.getChats().isEmpty()
                && dao.getInvoices().isEmpty() && dao.getContacts(null, false).isEmpty());
        assertNull(dao.getProperty("operations"));

        // resetDatabase together with shutdown leaves the program unactivated, and a new store has
        // no secret.
        dao.resetDatabase();
        dao.shutdown();
        assertFalse(MyWMDesktopApp.isActivated());
        assertNull("the next start is not activated", new WMDAO().getProperty("wm.secret"));

        new WMDAO().setProperty("wm.secret", secret);
        // After the secret is written to the current file, a new file name makes the next store
        // start without it.
        WMDAO.regenerateDatabaseFileName();
        assertNull("a new file name starts unactivated", new WMDAO().getProperty("wm.secret"));
    }
}
