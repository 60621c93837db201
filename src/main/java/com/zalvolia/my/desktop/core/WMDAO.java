/*
 * Keeps the desktop client's account data in memory and on disk: purses, operations, ATM cards,
 * invoices, contacts, passports, messages, the Telepay catalogue and templates, and Digiseller
 * data. Getters copy the matching records into a new list under the lock through select and first.
 * The load and sync methods fetch from the WMClient first, then merge or replace the data under
 * the lock, then save and publish outside it. Saving takes fileLock, snapshots the whole store to
 * JSON under lock, writes a temporary file and moves it over the real one. The constructor must
 * run before anything else, because it picks the file and loads any saved store.
 */
package com.zalvolia.my.desktop.core;

import com.alee.managers.settings.SettingsManager;
import com.zalvolia.my.api.KeeperApiError;
import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.ATMCard;
import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMCurrencyInfo;
import com.zalvolia.my.api.model.WMDigisellerFeaturedGroup;
import com.zalvolia.my.api.model.WMDigisellerProduct;
import com.zalvolia.my.api.model.WMExternalContact;
import com.zalvolia.my.api.model.WMFeaturedProduct;
import com.zalvolia.my.api.model.WMInvoice;
import com.zalvolia.my.api.model.WMMessage;
import com.zalvolia.my.api.model.WMOrder;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.api.model.WMTelepayCategory;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.api.model.WMTelepayField;
import com.zalvolia.my.api.model.WMTelepayFieldSelectOption;
import com.zalvolia.my.api.model.WMTelepayFieldTemplate;
import com.zalvolia.my.api.model.WMTelepayProfile;
import com.zalvolia.my.api.model.WMTransactionRecord;
import com.zalvolia.my.api.model.WMUserAccountInfo;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.AvatarLoadedEvent;
import com.zalvolia.my.desktop.events.ChatUpdateEvent;
import com.zalvolia.my.desktop.events.ContactsUpdateEvent;
import com.zalvolia.my.desktop.events.InvoicesUpdateEvent;
import com.zalvolia.my.desktop.events.MessagesUpdateEvent;
import com.zalvolia.my.desktop.events.OperationsUpdateEvent;
import org.bushe.swing.event.EventBus;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The app's only local store. Records live in memory under one lock and are saved as one JSON file
 * in {@link MyWMDesktopApp#getDatabaseFolder()}; the file name is kept in the settings (group
 * "wmd.db", key "file"). Network calls run outside the lock; events and notifications are sent after
 * it is released and only when the data changed. {@code sync*} are incremental (new items become
 * unread and are notified), {@code resync*} replace the local data silently.
 */
public class WMDAO {
    /**
     * Shared by the constructor, regenerateDatabaseFileName and storeNewFileName, so the file name
     * is always read and written under the same settings entry.
     */
    private static final String DB_GROUP = "wmd.db";
    private static final String DB_KEY = "file";
    /** Size of MyWMDesktopApp's avatar loader (new ImagesLoader(40, 40)); its cache holds scaled images. */
    private static final int AVATAR_SIZE = 40;

    /** Everything the store saves. */
    private static class Store {
        /**
         * Free-form string settings, among them wm.login and wm.secret and the "operations" and
         * "messages" bookmarks written by the resyncs; resetCache keeps only the two credential
         * keys.
         */
        Map<String, String> props = new HashMap<>();
        WMUserAccountInfo user;
        List<WMPurse> purses = new ArrayList<>();
        List<WMCurrencyInfo> currencies = new ArrayList<>();
        /**
         * Sorted by transaction id in descending order after every loadOps, which is why the
         * getTransactions results come newest first.
         */
        List<WMTransactionRecord> ops = new ArrayList<>();
        List<ATMCard> cards = new ArrayList<>();
        List<WMInvoice> invoices = new ArrayList<>();
        List<WMContact> contacts = new ArrayList<>();
        Map<String, WMExternalContact> passports = new HashMap<>();
        /**
         * Kept sorted by message id in ascending order after every insert, so chat data comes
         * oldest first.
         */
        List<WMMessage> messages = new ArrayList<>();
        /** Highest message id fetched from the server; a reply stored by sendMessage may be above unfetched ones. */
        long fetchedMessageId;
        List<WMTelepayCategory> tpCategories = new ArrayList<>();
        List<WMTelepayContractor> tpContractors = new ArrayList<>();
        List<WMTelepayField> tpFields = new ArrayList<>();
        List<WMTelepayFieldSelectOption> tpOptions = new ArrayList<>();
        List<WMTelepayProfile> tpProfiles = new ArrayList<>();
        List<WMTelepayFieldTemplate> tpTemplateFields = new ArrayList<>();
        List<WMDigisellerFeaturedGroup> dsGroups = new ArrayList<>();
        List<WMFeaturedProduct> dsProducts = new ArrayList<>();
        List<WMOrder> orders = new ArrayList<>();
    }

    /**
     * lock guards the store field and every list in it. fileLock orders writers of the file. save
     * is always called after lock is released, so fileLock-then-lock is the only nesting.
     */
    private final Object lock = new Object();
    private final Object fileLock = new Object();
    private final File file;
    /**
     * The constructor and reset replace this object as a whole, so code must reach the data
     * through this field under the lock and never keep an older Store.
     */
    private Store store = new Store();
    /**
     * Volatile so a shutdown on one thread is seen by another. Only shutdown reads it; other
     * methods still save afterwards.
     */
    private volatile boolean closed;

    public WMDAO() {
        // A missing or blank setting gets a fresh random name, which storeNewFileName writes to
        // the settings at once.
        String name = SettingsManager.get(DB_GROUP, DB_KEY, (String) null);
        if (name == null || name.trim().isEmpty()) {
            name = storeNewFileName();
        }
        file = new File(MyWMDesktopApp.getDatabaseFolder(), name);
        // Without a file the store starts empty. A file that cannot be read or parsed is logged,
        // the store starts empty, and the next save overwrites that file.
        if (file.exists()) {
            try {
                Store s = WMClient.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Store.class);
                // Gson gives null for empty input, and that case keeps the default empty Store.
                if (s != null) store = s;
            } catch (Throwable err) {
                MyWMDesktopApp.log("WMDAO: cannot read " + file + ", starting empty");
                err.printStackTrace();
            }
        }
    }

    /** Lost-password path: the next start opens a new, empty store (so activation runs again). */
    public static void regenerateDatabaseFileName() {
        // The old name is read before storeNewFileName overwrites the setting. This running
        // instance keeps the file it opened; only a later constructor picks up the new name.
        String old = SettingsManager.get(DB_GROUP, DB_KEY, (String) null);
        storeNewFileName();
        if (old != null && !old.trim().isEmpty()) {
            new File(MyWMDesktopApp.getDatabaseFolder(), old).delete();
        }
    }

    private static String storeNewFileName() {
        // The random UUID keeps each store's file name unique. The settings group is saved at
        // once, so the name survives even if the app never reaches shutdown.
        String name = "wmdb-" + UUID.randomUUID() + ".json";
        SettingsManager.set(DB_GROUP, DB_KEY, name);
        SettingsManager.saveSettingsGroup(DB_GROUP);
        return name;
    }

    /** Saves the store; idempotent, never throws, touches neither the UI nor the EventBus. */
    public void shutdown() {
        // A second call returns here, so shutdown writes the file only once through this path.
        if (closed) return;
        closed = true;
        save();
    }

    /** Drops all synced data, bookmarks and avatars; keeps wm.login, wm.secret and the account info. */
    public void resetCache() {
        reset(true);
    }

    /** Wipes everything, credentials included. */
    public void resetDatabase() {
        reset(false);
    }

    /**
     * Builds a fresh Store and, when keeping the account, copies over only the user and the two
     * credential properties; the bookmark properties are dropped, so the next syncs start from
     * scratch. The save and the avatar clearing run after the lock is released.
     */
    private void reset(boolean keepAccount) {
        synchronized (lock) {
            Store s = new Store();
            if (keepAccount) {
                s.user = store.user;
                for (String key : new String[]{"wm.login", "wm.secret"}) {
                    if (store.props.containsKey(key)) s.props.put(key, store.props.get(key));
                }
            }
            store = s;
        }
        save();
        clearAvatars();
    }

    private void clearAvatars() {
        try {
            // Both loader calls sit in one try block, so a loader failure only prints a trace and
            // the reset still counts as done.
            MyWMDesktopApp.getAvatarsLoader().clearCache();
            MyWMDesktopApp.getAvatarsLoader().clearCaches();
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    private void save() {
        synchronized (fileLock) {
            try {
                String json;
                // Only the JSON snapshot is taken under lock; the disk I/O runs outside it, so
                // readers are not blocked during the write, and fileLock keeps two saves from
                // sharing the temporary file.
                synchronized (lock) {
                    json = WMClient.GSON.toJson(store);
                }
                // Writing to a .tmp file and moving it with REPLACE_EXISTING keeps the previous
                // file whole until the move, so a failed write leaves the last good store in
                // place.
                File tmp = new File(file.getPath() + ".tmp");
                Files.write(tmp.toPath(), json.getBytes(StandardCharsets.UTF_8));
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Throwable err) {
                MyWMDesktopApp.log("WMDAO: cannot save " + file + ": " + err);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static WMClient client(String what) {
        // Null when there is no client. Every caller returns at once or falls back to an empty
        // result, so a sync without a connection changes nothing.
        WMClient c = MyWMDesktopApp.getClient();
        if (c == null) MyWMDesktopApp.log("WMDAO: no client, skipped " + what);
        return c;
    }

    /**
     * Server lists may be null. Turning them into empty lists lets the loops and the same
     * comparisons run without null checks.
     */
    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Compares the Gson JSON forms, so every serialized field counts, unread flags and list order
     * included. The same items in another order, or a null list against an empty one, count as
     * different.
     */
    private static boolean same(Object a, Object b) {
        return WMClient.GSON.toJson(a).equals(WMClient.GSON.toJson(b));
    }

    private static void publish(Object... events) {
        for (Object e : events) EventBus.publish(e);
    }

    /** Runs the notification hooks on the EDT when the growl setting allows it. */
    private static void notifyUser(List<Runnable> notes) {
        // The growl setting defaults to true when absent. With no notes, nothing is scheduled.
        if (notes.isEmpty() || !SettingsManager.get(WMSettings.Groups.Notifications.name, WMSettings.Groups.Notifications.enableGrowl, true)) return;
        // Each hook is a separate invokeLater on the EDT. Callers pass the list after releasing
        // the lock, so the hooks never run under it.
        for (Runnable r : notes) SwingUtilities.invokeLater(r);
    }

    /**
     * The result is a new list, so callers may sort or trim it without touching the store; its
     * elements are the stored objects themselves, so changing one changes the store.
     */
    private <T> List<T> select(Function<Store, List<T>> src, Predicate<T> p) {
        synchronized (lock) {
            List<T> res = new ArrayList<>();
            for (T t : src.apply(store)) {
                if (p.test(t)) res.add(t);
            }
            return res;
        }
    }

    private <T> T first(Function<Store, List<T>> src, Predicate<T> p) {
        // Collects every match and returns the one earliest in the store's list order, or null
        // when nothing matches.
        List<T> res = select(src, p);
        return res.isEmpty() ? null : res.get(0);
    }

    private static boolean sameCurrency(WMCurrency a, WMCurrency b) {
        // Compares by toChar() rather than by identity, so distinct constants with equal toChar
        // values count as the same currency; null on either side never matches.
        return a != null && b != null && a.toChar().equals(b.toChar());
    }

    /** Currency from the purse number's first letter, or null. */
    private static WMCurrency currencyOf(String number) {
        if (number == null || number.isEmpty()) return null;
        try {
            // The first character is uppercased and passed to valueOf, so "r123" looks up "R"; a
            // letter that names no constant throws IllegalArgumentException, which becomes null.
            return WMCurrency.valueOf(number.substring(0, 1).toUpperCase());
        } catch (IllegalArgumentException err) {
            return null;
        }
    }

    private static boolean contains(String text, String query) {
        // The query must already be lowercase. An empty query matches any non-null text, and null
        // text never matches, even for an empty query.
        return text != null && text.toLowerCase().contains(query);
    }

    // ---------------------------------------------------------------- properties and account

    public String getProperty(String key) {
        synchronized (lock) {
            return store.props.get(key);
        }
    }

    public void setProperty(String key, String value) {
        String old;
        synchronized (lock) {
            // Map.put and Map.remove return the previous value, and that value drives the change
            // check below.
            old = value == null ? store.props.remove(key) : store.props.put(key, value);
        }
        // Saves only on a real change: setting the same value twice saves once, and removing an
        // absent key saves nothing.
        if (value == null ? old != null : !value.equals(old)) save();
    }

    /** Reads back through getProperty as decimal text. */
    public void setProperty(String key, long value) {
        setProperty(key, String.valueOf(value));
    }

    public long getLongProperty(String key, long def) {
        String v = getProperty(key);
        try {
            // The text is trimmed before parsing. A missing or non-numeric value gives def.
            return v == null ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException err) {
            return def;
        }
    }

    public void setUserInformation(WMUserAccountInfo info) {
        synchronized (lock) {
            store.user = info;
        }
        save();
    }

    /** The stored account (an empty one before setUserInformation). */
    public WMUserAccountInfo getUserInformation() {
        synchronized (lock) {
            // Without stored info, each call returns a new empty object, and changes to it are not
            // stored.
            return store.user != null ? store.user : new WMUserAccountInfo();
        }
    }

    private String me() {
        // Callers hold the lock, since this reads store.user. The result is never null, so the
        // equals checks in correspondent and loadMessages need no null check.
        return store.user == null || store.user.getWmId() == null ? "" : store.user.getWmId();
    }

    // ---------------------------------------------------------------- purses and currencies

    public List<WMPurse> getPurses() {
        return select(s -> s.purses, p -> true);
    }

    /** Copies of the purses with unreadOps filled in. */
    public List<WMPurse> getPursesWithUnreadOpsCalculated() {
        // Copies are made so that setting unreadOps never alters the stored purses. Each count
        // takes the lock on its own, so a count may reflect a later state than the purse list.
        List<WMPurse> res = new ArrayList<>();
        for (WMPurse p : getPurses()) {
            WMPurse copy = new WMPurse(p.getNumber(), p.getAmount(), p.getCurrency());
            copy.setId(p.getId());
            copy.setUnreadOps(getUnreadOpsCount(p));
            res.add(copy);
        }
        return res;
    }

    /** The user's purse of that currency (any spelling), or null. */
    public WMPurse findPurseOfCurrency(WMCurrency currency) {
        return first(s -> s.purses, p -> sameCurrency(p.getCurrency(), currency));
    }

    public WMPurse getPurseForCurrency(WMCurrency currency) {
        return findPurseOfCurrency(currency);
    }

    /** Currency of a local purse, otherwise from the number's first letter; null when unknown. */
    public WMCurrency findCurrencyOfPurse(String purseNumber) {
        // A stored purse's currency wins, even when it is UNKNOWN; the letter guess is used only
        // for numbers that are not stored.
        WMPurse p = first(s -> s.purses, x -> x.getNumber().equals(purseNumber));
        return p != null ? p.getCurrency() : currencyOf(purseNumber);
    }

    public List<WMCurrencyInfo> getCurrencyInfo() {
        return select(s -> s.currencies, c -> true);
    }

    public WMCurrencyInfo getCurrencyInfo(WMCurrency currency) {
        return first(s -> s.currencies, c -> sameCurrency(c.getCurrency(), currency));
    }

    /** The updater's pull after new operations: balances, and the ATM cards a top-up changes. */
    public void syncPurses() {
        // Cards are refreshed before the balances. syncAtmCards catches its own errors, so a card
        // failure never stops the purse load.
        syncAtmCards();
        loadPurses(false);
    }

    public void resyncPurses() {
        loadPurses(true);
    }

    private void loadPurses(boolean withCurrencyInfo) {
        WMClient c = client("purses");
        if (c == null) return;
        // Fetched before taking the lock; an exception from getPurses reaches the caller and
        // leaves the store unchanged.
        List<WMPurse> purses = orEmpty(c.getPurses());
        List<WMCurrencyInfo> infos = null;
        // Currency info is fetched on a resync or when none is cached yet. If it fails, infos
        // stays null, the cached currencies are kept, and the purses are still stored.
        if (withCurrencyInfo || getCurrencyInfo().isEmpty()) {
            try {
                infos = orEmpty(c.getCurrencyInfo());
            } catch (RuntimeException err) {
                err.printStackTrace();
            }
        }
        boolean changed;
        synchronized (lock) {
            for (WMPurse p : purses) {
                // A missing or UNKNOWN currency is taken from the number's first letter, falling
                // back to UNKNOWN, so purses stored here never carry a null currency.
                if (p.getCurrency() == null || p.getCurrency() == WMCurrency.UNKNOWN) {
                    WMCurrency cur = currencyOf(p.getNumber());
                    p.setCurrency(cur != null ? cur : WMCurrency.UNKNOWN);
                }
                // Matches by the purse's equals and carries the local id over to the fresh object.
                int i = store.purses.indexOf(p);
                if (i >= 0) p.setId(store.purses.get(i).getId());
            }
            // Compared after the ids are copied, so purses that did not change do not count as
            // changed.
            changed = !same(purses, store.purses);
            store.purses = purses;
            if (infos != null) store.currencies = infos;
        }
        // Refreshed currency info is saved even when the purses are the same, but the event is
        // published only for a purse change.
        if (changed || infos != null) save();
        if (changed) publish(new OperationsUpdateEvent());
    }

    // ---------------------------------------------------------------- operations

    private static boolean ofPurse(WMTransactionRecord t, WMPurse purse) {
        // A null purse matches every operation; otherwise the purse number must equal the source
        // or the destination purse.
        return purse == null || purse.getNumber().equals(t.getSourcePurse()) || purse.getNumber().equals(t.getDestinationPurse());
    }

    /** Unread operations of the purse (null = all purses). */
    public int getUnreadOpsCount(WMPurse purse) {
        return getUnreadOperations(purse).size();
    }

    public List<WMTransactionRecord> getUnreadOperations(WMPurse purse) {
        return select(s -> s.ops, t -> t.isUnread() && ofPurse(t, purse));
    }

    /** Operations of the purse (null = all), newest first. */
    public List<WMTransactionRecord> getTransactions(WMPurse purse) {
        return select(s -> s.ops, t -> ofPurse(t, purse));
    }

    /** Operations with that correspondent, newest first. */
    public List<WMTransactionRecord> getTransactions(String wmid) {
        // Matches on the destination WMID only.
        return select(s -> s.ops, t -> t.getDestinationWMId() != null && t.getDestinationWMId().equals(wmid));
    }

    public WMCurrency getTransactionCurrency(WMTransactionRecord trx) {
        // The source purse is used unless it is null or empty, in which case the destination purse
        // decides the currency.
        String purse = trx.getSourcePurse() == null || trx.getSourcePurse().isEmpty() ? trx.getDestinationPurse() : trx.getSourcePurse();
        return findCurrencyOfPurse(purse);
    }

    /** Marks the purse's operations read (null = all); OperationsUpdateEvent only if any were unread. */
    public void markOperationsAsRead(WMPurse purse) {
        markOperations(t -> ofPurse(t, purse));
    }

    public void markOperationAsRead(WMTransactionRecord trx) {
        markOperations(trx::equals);
        // The stored match is found by equals; the passed object is also cleared, since the caller
        // may hold a different instance than the one in the store.
        trx.setUnread(false);
    }

    private void markOperations(Predicate<WMTransactionRecord> which) {
        boolean changed = false;
        synchronized (lock) {
            for (WMTransactionRecord t : store.ops) {
                if (t.isUnread() && which.test(t)) {
                    t.setUnread(false);
                    changed = true;
                }
            }
        }
        if (changed) {
            save();
            publish(new OperationsUpdateEvent());
        }
    }

    /** Fetches operations above min(lastId, local max id); new incoming ones become unread and are notified. */
    public void syncTransactions(long lastId) {
        loadOps(lastId, false);
    }

    public void resyncOps() {
        loadOps(0, true);
    }

    private void loadOps(long lastId, boolean replace) {
        WMClient c = client("operations");
        if (c == null) return;
        long since = 0;
        if (!replace) {
            synchronized (lock) {
                // since starts as the highest stored id, then becomes the smaller of that and
                // lastId clamped to zero. lastId 120 with local max 150 gives 120; lastId 200
                // gives 150; a negative lastId or an empty store gives 0.
                for (WMTransactionRecord t : store.ops) since = Math.max(since, t.getTrxId());
            }
            since = Math.min(Math.max(lastId, 0), since);
        }
        // Runs outside the lock; a failing fetch throws to the caller before anything is merged.
        List<WMTransactionRecord> fetched = orEmpty(c.getOperations(since));
        List<Runnable> notes = new ArrayList<>();
        boolean changed = false;
        synchronized (lock) {
            if (replace) {
                long max = 0;
                // A replace marks every fetched operation as read and records the highest id in
                // the "operations" property; an empty fetch leaves the property as it was.
                for (WMTransactionRecord t : fetched) {
                    t.setUnread(false);
                    max = Math.max(max, t.getTrxId());
                }
                changed = !same(fetched, store.ops);
                store.ops = fetched;
                if (max > 0) store.props.put("operations", String.valueOf(max));
            } else {
                // The numbers of the user's own purses decide the direction of each new operation.
                Set<String> own = new HashSet<>();
                for (WMPurse p : store.purses) own.add(p.getNumber());
                for (WMTransactionRecord t : fetched) {
                    // A known operation keeps its local unread flag, so fetching it again neither
                    // revives nor clears it; it is replaced only when its content differs.
                    int i = store.ops.indexOf(t);
                    if (i >= 0) {
                        t.setUnread(store.ops.get(i).isUnread());
                        if (!same(t, store.ops.get(i))) {
                            store.ops.set(i, t);
                            changed = true;
                        }
                        continue;
                    }
                    // Incoming means the destination is an own purse and the source is not. A
                    // transfer between two own purses is not incoming, and an operation to a
                    // foreign purse is not incoming either, unless no purses are known at all and
                    // the comission is at most zero: with no purses, comission 0 makes it unread
                    // and 0.8 does not.
                    boolean incoming = own.contains(t.getDestinationPurse())
                            ? !own.contains(t.getSourcePurse())
                            : own.isEmpty() && t.getComission() <= 0;
                    t.setUnread(incoming);
                    store.ops.add(t);
                    changed = true;
                    // Each hook captures its operation. It runs only after notifyUser, outside the
                    // lock.
                    if (incoming) notes.add(() -> MyWMDesktopApp.showNewTransactionNotification(t));
                }
            }
            // Both modes sort by transaction id in descending order; the getTransactions comments
            // rely on this order.
            store.ops.sort(Comparator.comparingLong(WMTransactionRecord::getTrxId).reversed());
        }
        // A replace saves even when nothing changed, so the new "operations" bookmark is
        // persisted.
        if (changed || replace) save();
        if (changed) publish(new OperationsUpdateEvent());
        notifyUser(notes);
    }

    // ---------------------------------------------------------------- ATM cards

    public List<ATMCard> getAtmCards() {
        return select(s -> s.cards, c -> true);
    }

    /** Replaces the card list; logs its own errors and publishes nothing. */
    public void syncAtmCards() {
        // The whole body is caught, so a failure anywhere only prints a trace. This lets
        // syncPurses go on to load the purses.
        try {
            WMClient c = client("ATM cards");
            if (c == null) return;
            List<ATMCard> cards = orEmpty(c.getAtmCards());
            boolean changed;
            synchronized (lock) {
                changed = !same(cards, store.cards);
                if (changed) store.cards = cards;
            }
            if (changed) save();
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- invoices

    /** Unpaid incoming invoices. */
    public List<WMInvoice> getInvoices() {
        return select(s -> s.invoices, i -> true);
    }

    public int getUnreadInvoicesCount() {
        synchronized (lock) {
            // Counts every stored invoice.
            return store.invoices.size();
        }
    }

    /** Removes the invoice locally (the caller publishes InvoicesUpdateEvent). */
    public void deleteInvoce(WMInvoice invoice) {
        boolean changed;
        synchronized (lock) {
            // List.remove matches by equals and returns false for an absent invoice, which skips
            // the save.
            changed = store.invoices.remove(invoice);
        }
        if (changed) save();
    }

    public void syncInvoices() {
        // The incremental path passes notify=true, so new invoices raise notifications;
        // resyncInvoices passes false.
        loadInvoices(true);
    }

    public void resyncInvoices() {
        loadInvoices(false);
    }

    private void loadInvoices(boolean notify) {
        WMClient c = client("invoices");
        if (c == null) return;
        List<WMInvoice> fetched = orEmpty(c.getInvoices());
        List<Runnable> notes = new ArrayList<>();
        boolean changed;
        synchronized (lock) {
            for (WMInvoice i : fetched) {
                // An invoice counts as new when the stored list, still the old one here, has no
                // equal element. These notes are used only if the list as a whole changed.
                if (notify && !store.invoices.contains(i)) notes.add(() -> MyWMDesktopApp.showNewInvoiceNotification(i));
            }
            changed = !same(fetched, store.invoices);
            if (changed) store.invoices = fetched;
        }
        // An unchanged list returns here, with no save, no event and no notifications.
        if (!changed) return;
        save();
        publish(new InvoicesUpdateEvent());
        notifyUser(notes);
    }

    // ---------------------------------------------------------------- contacts and avatars

    /** Contacts whose keywords contain the filter (null or blank = all), sorted by nickname. */
    public List<WMContact> getContacts(String filter, boolean favoritesOnly) {
        // A null or blank filter becomes an empty query, which matches every contact whose
        // keywords are non-null.
        String f = filter == null ? "" : filter.trim().toLowerCase();
        List<WMContact> res = select(s -> s.contacts, ct -> (!favoritesOnly || ct.isFavorite()) && contains(ct.getKeywords(), f));
        // Sorted by lowercased nickname, with a null nickname sorting as an empty string.
        res.sort(Comparator.comparing(ct -> ct.getNickName() == null ? "" : ct.getNickName().toLowerCase()));
        return res;
    }

    /**
     * The contact, or a stand-in built from the user's own account or a (cached) passport lookup;
     * null when the WMID cannot be resolved.
     */
    public WMContact getContact(String wmid) {
        if (wmid == null || wmid.trim().isEmpty()) return null;
        synchronized (lock) {
            // A local hit returns without the network; only an unknown WMID reaches
            // lookupPassport, outside the lock.
            WMContact ct = localContact(wmid);
            if (ct != null) return ct;
        }
        try {
            lookupPassport(wmid);
        } catch (RuntimeException err) {
            MyWMDesktopApp.log("WMDAO: cannot resolve " + wmid + ": " + err.getMessage());
            return null;
        }
        synchronized (lock) {
            return localContact(wmid);
        }
    }

    /** Contact (or cached passport) nickname, otherwise the WMID itself; never null, no network. */
    public String getNameByWMID(String wmid) {
        if (wmid == null) return "";
        synchronized (lock) {
            WMContact ct = localContact(wmid);
            return ct != null ? ct.getNickName() : wmid;
        }
    }

    /** Under the lock: a stored contact, the user as a contact, or a stand-in from a cached passport. */
    private WMContact localContact(String wmid) {
        for (WMContact ct : store.contacts) {
            if (wmid.equals(ct.getWmId())) return ct;
        }
        WMContact ct = null;
        // The user's own WMID is checked before the passport cache.
        if (store.user != null && wmid.equals(store.user.getWmId())) {
            ct = new WMContact();
            ct.setNickName(store.user.getName());
            ct.setEmail(store.user.getEmail());
        } else if (store.passports.containsKey(wmid)) {
            WMExternalContact p = store.passports.get(wmid);
            ct = new WMContact();
            ct.setNickName(p.getNickName());
            ct.setEmail(p.getEmail());
            ct.setPassportType(p.getPassportType());
            ct.setPassportInfo(p.getPassportInfo());
        }
        if (ct == null) return null;
        ct.setWmId(wmid);
        if (ct.getNickName() == null || ct.getNickName().trim().isEmpty()) ct.setNickName(wmid);
        ct.generateKeywords();
        return ct;
    }

    /** Fetches and caches a passport; throws KeeperApiError for an unknown WMID or without a client. */
    private void lookupPassport(String wmid) {
        WMClient c = MyWMDesktopApp.getClient();
        if (c == null) throw new KeeperApiError(-1, "Нет связи с сервером");
        WMExternalContact p = c.getPassport(wmid);
        // A null passport from the server is treated as an unknown WMID and is not cached.
        if (p == null) throw new KeeperApiError(-1, "WMID " + wmid + " не найден");
        synchronized (lock) {
            store.passports.put(wmid, p);
        }
        // The cached passport is saved at once, so it lasts across restarts.
        save();
    }

    /** Persists the local attributes (favourite) of a stored contact. */
    public void updateContact(WMContact contact) {
        synchronized (lock) {
            for (WMContact ct : store.contacts) {
                // Matches by equals and copies only the favourite flag. The save and the event
                // happen even when no stored contact matched.
                if (ct.equals(contact)) ct.setFavorite(contact.isFavorite());
            }
        }
        save();
        publish(new ContactsUpdateEvent());
    }

    public void syncContacts(Date lastChange) {
        resyncContacts();
    }

    /** Replaces the contact list, keeping local favourites; ContactsUpdateEvent when it changed. */
    public void resyncContacts() {
        WMClient c = client("contacts");
        if (c == null) return;
        List<WMContact> fetched = orEmpty(c.getContacts());
        boolean changed;
        synchronized (lock) {
            for (WMContact ct : fetched) {
                // A contact already stored, found by equals, keeps its local id and favourite
                // flag.
                int i = store.contacts.indexOf(ct);
                if (i >= 0) {
                    ct.setId(store.contacts.get(i).getId());
                    ct.setFavorite(store.contacts.get(i).isFavorite());
                }
                // Keywords are regenerated for every fetched contact before the comparison, so the
                // fresh lists serialize the same way as the stored ones.
                ct.generateKeywords();
            }
            changed = !same(fetched, store.contacts);
            if (changed) store.contacts = fetched;
        }
        if (changed) {
            save();
            publish(new ContactsUpdateEvent());
        }
    }

    /**
     * Fills the avatar cache for every contact: missing files when since is 0, otherwise refreshes
     * changed ones. One AvatarLoadedEvent at the end when any file was written.
     */
    public void syncAvatars(long since) {
        ImagesLoader loader = MyWMDesktopApp.getAvatarsLoader();
        WMClient c = client("avatars");
        if (c == null || loader == null) return;
        // Holds the WMID of the last avatar written; only that WMID goes into the single event.
        String last = null;
        for (WMContact ct : getContacts(null, false)) {
            try {
                File f = loader.generateLocalCacheFileName(ct.getWmId());
                // With since at zero or below, avatars already cached are skipped; any other value
                // fetches every contact again.
                if (since <= 0 && f.exists()) continue;
                String url = c.getContactPicture(ct.getWmId());
                if (url == null || url.trim().isEmpty()) continue;
                BufferedImage src = ImageIO.read(new URL(url));
                if (src == null) continue;
                // Drawn into a fixed AVATAR_SIZE square with bilinear interpolation, so the aspect
                // ratio is not kept.
                BufferedImage img = new BufferedImage(AVATAR_SIZE, AVATAR_SIZE, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(src, 0, 0, AVATAR_SIZE, AVATAR_SIZE, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                byte[] bytes = out.toByteArray();
                // Identical PNG bytes skip the write, so unchanged pictures produce no event.
                if (f.exists() && Arrays.equals(bytes, Files.readAllBytes(f.toPath()))) continue;
                Files.write(f.toPath(), bytes);
                last = ct.getWmId();
            } catch (Throwable err) {
                MyWMDesktopApp.log("WMDAO: avatar of " + ct.getWmId() + ": " + err);
            }
        }
        if (last != null) publish(new AvatarLoadedEvent(last));
    }

    // ---------------------------------------------------------------- chats and messages

    private static String correspondent(WMMessage m, String me) {
        // The other party of the message: with me "A", a message from "A" to "B" gives "B", and
        // one from "C" to "A" gives "C".
        return me.equals(m.getFrom()) ? m.getTo() : m.getFrom();
    }

    /** Under the lock: a chat without messages for that WMID, named from contacts or passports. */
    private WMChat newChat(String wmid) {
        WMChat ch = new WMChat();
        ch.setRecipientWmID(wmid);
        WMContact ct = localContact(wmid);
        ch.setRecipientName(ct != null ? ct.getNickName() : wmid);
        if (ct != null) ch.setPassportType(ct.getPassportType());
        return ch;
    }

    /** Under the lock: chats derived from the stored messages, newest first. */
    private List<WMChat> buildChats() {
        String me = me();
        Map<String, WMChat> chats = new LinkedHashMap<>();
        for (WMMessage m : store.messages) {
            // The map is keyed by correspondent, and each chat is created by newChat at that
            // person's first message.
            WMChat ch = chats.computeIfAbsent(correspondent(m, me), this::newChat);
            if (m.isUnread()) ch.setUnreadCount(ch.getUnreadCount() + 1);
            // Messages come in ascending id order, and !before lets equal dates take the later
            // message, so the last one wins a tie.
            if (ch.getLastMessage() == null || !m.getDate().before(ch.getLastMessage())) {
                ch.setLastMessage(m.getDate());
                ch.setLastMessageText(m.getBody());
            }
        }
        List<WMChat> res = new ArrayList<>(chats.values());
        // Sorted by last message date in descending order.
        res.sort(Comparator.comparing(WMChat::getLastMessage).reversed());
        return res;
    }

    public List<WMChat> getChats() {
        synchronized (lock) {
            return buildChats();
        }
    }

    public List<WMChat> getUnreadChats() {
        List<WMChat> res = getChats();
        // Works on a freshly built list, so removing entries does not touch the store.
        res.removeIf(ch -> ch.getUnreadCount() == 0);
        return res;
    }

    /**
     * The existing chat, or a new empty one for a WMID known locally or resolved by the server;
     * throws KeeperApiError (readable message) for an unknown or invalid WMID.
     */
    public WMChat getChatForWMID(String wmid) {
        if (wmid == null || wmid.trim().isEmpty()) throw new KeeperApiError(-1, "Не указан WMID");
        // The trimmed id is used for every lookup: first an existing chat, then a locally known
        // contact, and only then the network.
        String id = wmid.trim();
        synchronized (lock) {
            for (WMChat ch : buildChats()) {
                if (ch.getRecipientWmID().equals(id)) return ch;
            }
            if (localContact(id) != null) return newChat(id);
        }
        // Called outside the lock; an unknown WMID throws KeeperApiError to the caller, and no
        // chat is created.
        lookupPassport(id);
        synchronized (lock) {
            return newChat(id);
        }
    }

    /** Messages with that WMID in both directions, oldest first. */
    public List<WMMessage> getChatData(String wmid) {
        String me;
        synchronized (lock) {
            // me is read under the lock and captured for the predicate, which select runs under
            // the lock again.
            me = me();
        }
        // A null wmid matches nothing and gives an empty list; the order follows the stored
        // ascending ids.
        return select(s -> s.messages, m -> wmid != null && wmid.equals(correspondent(m, me)));
    }

    public long getLastMessageId() {
        long max = 0;
        synchronized (lock) {
            // Counts replies stored by sendMessage too, unlike fetchedMessageId.
            for (WMMessage m : store.messages) max = Math.max(max, m.getId());
        }
        return max;
    }

    /** Sends and stores the message (read); on failure shows the error to the user. */
    public void sendMessage(String wmid, String text) {
        WMMessage m;
        try {
            WMClient c = MyWMDesktopApp.getClient();
            if (c == null) throw new KeeperApiError(-1, "Нет связи с сервером");
            // The network call runs before the lock is taken; any RuntimeException, including the
            // missing-client case, ends in the error dialog.
            m = c.sendMessage(wmid, text);
        } catch (RuntimeException err) {
            err.printStackTrace();
            // String.valueOf turns a null message into "null", and HTML line breaks become
            // newlines for the dialog shown on the EDT.
            String info = String.valueOf(err.getMessage()).replace("<br />", "\n");
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "Сообщение не отправлено:\n" + info,
                    "My ZalvoLia", JOptionPane.ERROR_MESSAGE));
            return;
        }
        // A message the user sent is stored as already read.
        m.setUnread(false);
        synchronized (lock) {
            // The contains check by equals prevents a duplicate when a sync already brought the
            // message in, and the sort restores ascending id order. fetchedMessageId is left
            // alone, so a later sync still fetches the ids below this one.
            if (!store.messages.contains(m)) store.messages.add(m);
            store.messages.sort(Comparator.comparingLong(WMMessage::getId));
        }
        save();
        publish(new ChatUpdateEvent(ChatUpdateEvent.ChatUpdateType.NEW_MESSAGES, wmid), new MessagesUpdateEvent());
    }

    public void markAllChatsAsRead() {
        markRead(null);
    }

    /** Clears that chat's unread messages; READ_STATE + MessagesUpdateEvent only if any were unread. */
    public void markChatAsRead(String wmid) {
        markRead(wmid);
    }

    /**
     * A null wmid clears every chat; the event then carries null as its WMID.
     */
    private void markRead(String wmid) {
        boolean changed = false;
        synchronized (lock) {
            String me = me();
            for (WMMessage m : store.messages) {
                if (m.isUnread() && (wmid == null || wmid.equals(correspondent(m, me)))) {
                    m.setUnread(false);
                    changed = true;
                }
            }
        }
        if (changed) {
            save();
            publish(new ChatUpdateEvent(ChatUpdateEvent.ChatUpdateType.READ_STATE, wmid), new MessagesUpdateEvent());
        }
    }

    /** Fetches messages above min(lastId, highest fetched id); with notify, new incoming ones become unread and are notified. */
    public void syncMessages(long lastId, boolean notify) {
        loadMessages(lastId, notify, false);
    }

    public void resyncMessages() {
        loadMessages(0, false, true);
    }

    private void loadMessages(long lastId, boolean notify, boolean replace) {
        WMClient c = client("messages");
        if (c == null) return;
        long since;
        synchronized (lock) {
            // A replace starts from zero. Otherwise, lastId 500 with fetchedMessageId 480 gives
            // 480, and a reply at 490 stored by sendMessage does not raise it.
            since = replace ? 0 : Math.min(Math.max(lastId, 0), store.fetchedMessageId);
        }
        List<WMMessage> fetched = orEmpty(c.getMessages(since));
        Set<String> wmids = new HashSet<>();
        List<Runnable> notes = new ArrayList<>();
        synchronized (lock) {
            String me = me();
            // A replace drops the stored messages, so every fetched message is treated as new.
            if (replace) store.messages = new ArrayList<>();
            // The id set drops messages already stored as well as duplicates inside the fetched
            // batch.
            Set<Long> ids = new HashSet<>();
            for (WMMessage m : store.messages) ids.add(m.getId());
            List<WMMessage> fresh = new ArrayList<>();
            long max = 0;
            for (WMMessage m : fetched) {
                // max is taken before the duplicate check, so skipped messages still advance
                // fetchedMessageId.
                max = Math.max(max, m.getId());
                if (!ids.add(m.getId())) continue;
                // A message is unread only when notify is on and the sender is not the user;
                // without notify, new messages are stored read.
                m.setUnread(notify && !me.equals(m.getFrom()));
                store.messages.add(m);
                wmids.add(correspondent(m, me));
                if (m.isUnread()) fresh.add(m);
            }
            store.messages.sort(Comparator.comparingLong(WMMessage::getId));
            // Math.max keeps the bookmark from going back, even when the fetch is empty.
            store.fetchedMessageId = Math.max(store.fetchedMessageId, max);
            if (replace && max > 0) store.props.put("messages", String.valueOf(max));
            // Chats are built after the new messages are in, so each notification carries the
            // updated unread count and last message.
            if (!fresh.isEmpty()) {
                Map<String, WMChat> chats = new HashMap<>();
                for (WMChat ch : buildChats()) chats.put(ch.getRecipientWmID(), ch);
                for (WMMessage m : fresh) {
                    WMChat ch = chats.get(correspondent(m, me));
                    notes.add(() -> MyWMDesktopApp.showNewMessageNotification(ch, m));
                }
            }
        }
        // With nothing new, an incremental sync stops without saving; a replace always saves,
        // because it cleared the list, but publishes only when new messages arrived.
        if (wmids.isEmpty() && !replace) return;
        save();
        if (wmids.isEmpty()) return;
        // The event names the correspondent when exactly one had new messages, and null when there
        // were several.
        publish(new ChatUpdateEvent(ChatUpdateEvent.ChatUpdateType.NEW_MESSAGES, wmids.size() == 1 ? wmids.iterator().next() : null),
                new MessagesUpdateEvent());
        notifyUser(notes);
    }

    // ---------------------------------------------------------------- Telepay

    public List<WMTelepayProfile> getTelepayTemplates() {
        return select(s -> s.tpProfiles, p -> true);
    }

    public List<WMTelepayCategory> getTelepayCategories() {
        return select(s -> s.tpCategories, x -> true);
    }

    public WMTelepayCategory getTelepayCategory(long id) {
        return first(s -> s.tpCategories, x -> x.getId() == id);
    }

    public WMTelepayCategory getTelepayCategoryOfContractor(long contractorId) {
        WMTelepayContractor ct = getTelepayContractor(contractorId);
        return ct == null ? null : getTelepayCategory(ct.getCategory());
    }

    public WMTelepayContractor getTelepayContractor(long id) {
        return first(s -> s.tpContractors, x -> x.getId() == id);
    }

    public List<WMTelepayContractor> getTelepayContractors(WMTelepayCategory category) {
        return select(s -> s.tpContractors, x -> category != null && x.getCategory() == category.getId());
    }

    /** The contractor's fields in form order. */
    public List<WMTelepayField> getTelepayContractorFields(WMTelepayContractor contractor) {
        // contractor must not be null; the fields keep their stored order.
        return select(s -> s.tpFields, f -> f.getContractorId() == contractor.getId());
    }

    /** Saved field values of the template. */
    public List<WMTelepayFieldTemplate> getTelepayTemplateFields(WMTelepayProfile template) {
        return select(s -> s.tpTemplateFields, f -> f.getProfileId() == template.getId());
    }

    public List<WMTelepayFieldSelectOption> getTelepaySelectFieldOptions(WMTelepayContractor contractor, long fieldId) {
        // Matches on the field id alone.
        return select(s -> s.tpOptions, o -> o.getFieldId() == fieldId);
    }

    /** Templates whose name or description contains the text, case-insensitively. */
    public List<WMTelepayProfile> searchTelepayTemplates(String text) {
        String q = text == null ? "" : text.trim().toLowerCase();
        // An empty query matches every template with a non-null name or description.
        return select(s -> s.tpProfiles, p -> contains(p.getName(), q) || contains(p.getDescription(), q));
    }

    /** Contractors whose keywords (lowercased name) contain the text. */
    public List<WMTelepayContractor> searchTelepayProviders(String text) {
        String q = text == null ? "" : text.trim().toLowerCase();
        // Keywords are used when present, with the name as the fallback when they are null.
        return select(s -> s.tpContractors, x -> contains(x.getKeywords() != null ? x.getKeywords() : x.getName(), q));
    }

    /** Replaces the catalogue: categories, contractors, fields and select options. */
    public void syncTelepay() {
        WMClient c = client("telepay");
        if (c == null) return;
        // All four lists are fetched before the lock; if any fetch throws, nothing is replaced.
        List<WMTelepayCategory> cats = orEmpty(c.getTelepayCategories());
        List<WMTelepayContractor> contractors = orEmpty(c.getTelepayContractors());
        List<WMTelepayField> fields = orEmpty(c.getTelepayFields());
        List<WMTelepayFieldSelectOption> options = orEmpty(c.getTelepaySelectFieldOptions());
        // All four lists are swapped under one lock, so readers never see old and new catalogue
        // lists mixed.
        synchronized (lock) {
            store.tpCategories = cats;
            store.tpContractors = contractors;
            store.tpFields = fields;
            store.tpOptions = options;
        }
        // Saves every time and publishes no event.
        save();
    }

    /** Replaces the user's templates and their field values. */
    public void syncTelepayTemplates() {
        WMClient c = client("telepay templates");
        if (c == null) return;
        List<WMTelepayProfile> profiles = orEmpty(c.getTelepayProfiles());
        List<WMTelepayFieldTemplate> values = orEmpty(c.getTelepayTemplateFields());
        synchronized (lock) {
            store.tpProfiles = profiles;
            store.tpTemplateFields = values;
        }
        save();
    }

    public void resyncTelepayData() {
        // The catalogue is loaded first, then the user's templates.
        syncTelepay();
        syncTelepayTemplates();
    }

    // ---------------------------------------------------------------- Digiseller

    public List<WMDigisellerFeaturedGroup> getDigisellerfeaturedGroups() {
        return select(s -> s.dsGroups, g -> true);
    }

    public WMDigisellerFeaturedGroup getDigisellerfeaturedGroup(long groupId) {
        return first(s -> s.dsGroups, g -> g.getGroupId() == groupId);
    }

    public List<WMFeaturedProduct> getDigisellerFeaturedProducts() {
        return select(s -> s.dsProducts, p -> true);
    }

    public List<WMFeaturedProduct> getDigisellerFeaturedProducts(long groupId) {
        return select(s -> s.dsProducts, p -> p.getGroup() == groupId);
    }

    public long getPurchasesCount() {
        synchronized (lock) {
            return store.orders.size();
        }
    }

    /** Purchases, newest first. */
    public List<WMOrder> getPurchases() {
        List<WMOrder> res = select(s -> s.orders, o -> true);
        // Sorts the copied list only, so the stored order is unchanged.
        res.sort(Comparator.comparingLong(WMOrder::getOrderId).reversed());
        return res;
    }

    public long getLastOrderId() {
        long max = 0;
        synchronized (lock) {
            for (WMOrder o : store.orders) max = Math.max(max, o.getOrderId());
        }
        return max;
    }

    /** Remote product search; an empty list on failure. */
    public List<WMDigisellerProduct> searchProducts(String query) {
        WMClient c = client("product search");
        if (c == null) return new ArrayList<>();
        try {
            // A failing search gives an empty list, and so does a null result.
            return orEmpty(c.searchDigisellerProducts(query));
        } catch (RuntimeException err) {
            err.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void syncPurchases() {
        WMClient c = client("purchases");
        if (c == null) return;
        // Replaced as a whole; saved with no event.
        List<WMOrder> orders = orEmpty(c.getDigisellerPurchases());
        synchronized (lock) {
            store.orders = orders;
        }
        save();
    }

    /** Featured groups, featured products and purchases. */
    public void resyncDigiseller() {
        WMClient c = client("digiseller");
        if (c == null) return;
        List<WMDigisellerFeaturedGroup> groups = orEmpty(c.getDigisellerFeaturedGroups());
        List<WMFeaturedProduct> products = orEmpty(c.getDigisellerFeaturedProducts());
        synchronized (lock) {
            store.dsGroups = groups;
            store.dsProducts = products;
        }
        // The groups and products set above are written by the save inside syncPurchases, since
        // save always writes the whole store.
        syncPurchases();
    }
}
