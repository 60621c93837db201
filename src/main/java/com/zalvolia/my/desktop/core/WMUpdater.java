/*
 * Runs periodic data synchronization on its own thread, which the constructor starts. Each pass
 * publishes start and end events on the EventBus. It calls performUpdate when a refresh interval
 * is set or forceUpdate asked for a pass, then waits for the interval. forceUpdate and shutdown
 * interrupt that wait to get an immediate pass or an exit. performUpdate reads the last synced ids
 * kept as controller properties and asks the server through smartRefresh what changed. For each
 * item that needUpdateItem flags, it runs the matching DAO sync and records the new id or date,
 * checking mustTerminate between items.
 */
package com.zalvolia.my.desktop.core;

import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.WMSyncState;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.events.DataRefreshEndedEvent;
import com.zalvolia.my.desktop.events.DataRefreshStartedEvent;

import java.util.Date;

import org.bushe.swing.event.EventBus;

/**
 * ZalvoLia automatic updating thread
 */
public class WMUpdater implements Runnable
{
    /**
     * performUpdate compares the current thread against this one, so only the loop's own failed
     * calls start a retry thread.
     */
    private Thread backingThread;
    /**
     * Set by shutdown; the loop and performUpdate test it between steps and stop.
     */
    private boolean mustTerminate=false;
    /**
     * Set by every update whose server call succeeds, so a pending retry is skipped.
     */
    private volatile boolean apiRetryDone;
    /**
     * Makes the next pass run even when the interval is zero or less; the loop clears it in
     * finally after every pass.
     */
    private volatile boolean manualUpdate;

    /**
     * The thread starts at once, so the first update pass begins as soon as the object is built.
     */
    public WMUpdater()
    {
        backingThread=new Thread(this);
        backingThread.start();
    }

    public void forceUpdate()
    {
        // Set before the interrupt so the pass that follows the broken wait sees it.
        manualUpdate=true;
        backingThread.interrupt();
    }

    public void shutdown()
    {
        mustTerminate=true;
        backingThread.interrupt();
    }

    @Override
    public void run()
    {
        while(!mustTerminate)
        {
            try
            {
                EventBus.publish(new DataRefreshStartedEvent());
                // An interval of zero or less turns off scheduled updates, so only a forced pass
                // calls performUpdate then.
                if(manualUpdate || WMSettings.getRefreshIntervalInMinutes()>0)
                {
                    performUpdate();
                    Thread.sleep(1000);
                }
            }
            catch(Throwable err)
            {
                err.printStackTrace();
            }
            finally
            {
                // Cleared even when the update throws, so one forceUpdate yields one forced pass.
                manualUpdate=false;
                EventBus.publish(new DataRefreshEndedEvent());
            }
            try
            {
                synchronized (this)
                {
                    // Minutes are converted to milliseconds, e.g. 5 gives 300,000 ms; with no
                    // interval it rechecks every 10,000 ms so a newly set interval is picked up.
                    wait(WMSettings.getRefreshIntervalInMinutes() > 0 ? WMSettings.getRefreshIntervalInMinutes() * 60 * 1000 : 10000);
                }
            }
            catch (InterruptedException e)
            {
                System.err.println("Update thread interrupted, pefrorming extra update");
                // Returns to the loop head, where a shutdown flag ends the loop and a forceUpdate
                // flag forces a pass.
                continue;
            }
        }
    }

    private void performUpdate()
    {
        if(mustTerminate)return;
        WMDAO dao = MyWMDesktopApp.getController();
        WMClient wm = MyWMDesktopApp.getClient();
        // A missing or unparseable stored id reads as 0.
        long lastOperationsId = getLastSyncId("operations");
        long lastMessageId = 0;
        long lastLocalMessageId=0;
        long lastInvoiceId = 0;
        long lastPurchaseId = 0;
        try
        {
            lastLocalMessageId = dao.getLastMessageId();
            lastMessageId = getLastSyncId("messages");
            // With no stored remote id yet, the local id is used.
            if(lastMessageId<=0)lastMessageId=lastLocalMessageId;
            System.err.println("last local / remote message ids: "+lastLocalMessageId+" / "+lastMessageId);
            if(lastMessageId>lastLocalMessageId)
            {
                System.err.println(String.format("%s : lrcvd remote message id: %s is higher than current last local id: %s\n", new Date(), lastMessageId, lastLocalMessageId));
            }
            // The smaller id is kept so messages between the two are fetched again, e.g. local 120
            // and stored 150 give 120; if the DAO call throws, the id stays 0.
            lastMessageId=Math.min(lastMessageId,lastLocalMessageId);
            System.err.println("selected last message id: "+lastMessageId);
        }
        catch (Throwable err)
        {
            err.printStackTrace();
        }
        lastInvoiceId = getLastSyncId("invoices");
        // The order id comes from the DAO, not from a stored property.
        lastPurchaseId = dao.getLastOrderId();
        WMSyncState state = null;
        try
        {
            // On failure, a one-off thread waits 20 s and then calls performUpdate on itself
            // unless apiRetryDone is true. That retry runs alongside the main loop, not inside it,
            // and only the loop's own failures start one, so a failed retry starts no other.
            state = wm.smartRefresh(lastOperationsId, lastInvoiceId,lastMessageId);
            apiRetryDone=true;
        }
        catch (Throwable err)
        {
            err.printStackTrace();
            apiRetryDone=false;
            if(mustTerminate || Thread.currentThread()!=backingThread)return;
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        System.err.println("Started 20 sec watchdog to retry failed autorefresh in 1 min");
                        Thread.sleep(20000);
                    }
                    catch (InterruptedException itr)
                    {
                    }
                    System.err.println("20 sec watchdog time expired");
                    if(!apiRetryDone)
                    {
                        System.err.println("Retrying failed refresh");
                        System.err.println("Retrying api refresh after the network failure");
                        performUpdate();
                    }
                    else
                    {
                        System.err.println("api retry done flag was set to true - skipping 1 minute retry.");
                    }
                }
            }).start();
            return;
        }
        if(mustTerminate)return;
        // Contacts pass 0 as the local id, so only the stored date decides; avatars are synced
        // with the same remote date in epoch milliseconds.
        if (needUpdateItem(state, "contacts", 0))
        {
            dao.syncContacts(state.getEntry("contacts").getLastDate());
            dao.syncAvatars(state.getEntry("contacts").getLastDate().getTime());
            setLastSyncDate("contacts", state.getSafeEntry("contacts").getLastDate());
        }
        if(mustTerminate)return;
        // For invoices, needUpdateItem itself stores the remote last id when it differs from
        // lastInvoiceId.
        if (needUpdateItem(state, "invoices", lastInvoiceId))
        {
            dao.syncInvoices();
            setLastSyncId("invoices", state.getSafeEntry("invoices").getLastId());
        }
        if(mustTerminate)return;
        // The invoices date is set to now on every pass that gets this far, whether or not
        // invoices were synced.
        setLastSyncDate("invoices", new Date());
        if (needUpdateItem(state, "messages", lastMessageId))
        {
            // Syncs from the id chosen above, the smaller of the local and stored ids.
            dao.syncMessages(lastMessageId,true);
            setLastSyncDate("messages", state.getSafeEntry("messages").getLastDate());
        }
        if(mustTerminate)return;
        // The remote last id is stored even when no sync ran; setLastSyncId drops values of zero
        // or less, keeping the previous id.
        setLastSyncId("messages", state.getSafeEntry("messages").getLastId());
        if (needUpdateItem(state, "operations", lastOperationsId))
        {
            dao.syncTransactions(lastOperationsId);
            dao.syncPurses();
            setLastSyncDate("operations", state.getSafeEntry("operations").getLastDate());
        }
        if(mustTerminate)return;
        setLastSyncId("operations", state.getSafeEntry("operations").getLastId());
        // Purchases are compared against the DAO's last order id, read before the server call.
        if (needUpdateItem(state, "digiseller.purchases", lastPurchaseId))
        {
            dao.syncPurchases();
            setLastSyncDate("digiseller.purchases", state.getSafeEntry("digiseller.purchases").getLastDate());
        }
        if(mustTerminate)return;
        // Telepay and its templates pass 0, so only dates decide.
        if (needUpdateItem(state, "telepay", 0))
        {
            dao.syncTelepay();
            setLastSyncDate("telepay", state.getSafeEntry("telepay").getLastDate());
        }
        if(mustTerminate)return;
        if (needUpdateItem(state, "telepay.templates", 0))
        {
            dao.syncTelepayTemplates();
            setLastSyncDate("telepay.templates", state.getSafeEntry("telepay.templates").getLastDate());
        }
    }

    /**
     * Dates are kept as epoch milliseconds in a property of their own, the item's name plus
     * ".date", so they never overwrite the item's last id.
     */
    private Date getLastSyncDate(String item)
    {
        // An item never synced has no property, reads as 0 and so as the epoch, which makes any
        // later remote date count as newer.
        return new Date(getLastSyncId(item+".date"));
    }

    private void setLastSyncDate(String item, Date date)
    {
        setLastSyncId(item+".date",date.getTime());
    }

    private long getLastSyncId(String item)
    {
        String sid=MyWMDesktopApp.getController().getProperty(item);
        try
        {
            // A null or non-numeric property throws NumberFormatException, which is handled below
            // by returning 0.
            return Long.parseLong(sid);
        }
        catch (Throwable err)
        {
            System.err.println(">>>> "+sid);
            err.printStackTrace();
            return 0;
        }
    }

    private void setLastSyncId(String item, long id)
    {
        // A stored id or date is never replaced by 0 or less.
        if (id > 0)
        {
            MyWMDesktopApp.getController().setProperty(item, id);
        }
    }

    public boolean needUpdateItem(WMSyncState state, String key, long localMaxId)
    {
        WMDAO dao = MyWMDesktopApp.getController();
        // An absent entry yields false, so that item is not synced.
        if (state.getEntry(key) != null)
        {
            if(key.equalsIgnoreCase("invoices"))
            {
                int unreadCount = state.getEntry(key).getUnreadCount();
                long appUnreadCount = MyWMDesktopApp.getController().getUnreadInvoicesCount();
                // Invoices update when the remote last id differs from the stored one, e.g. stored
                // 40 and remote 42, or when the remote unread count differs from the app's.
                boolean decision = state.getEntry(key).getLastId() != dao.getLongProperty(key, 0) || appUnreadCount != unreadCount;

                // The remote id is stored here already, before performUpdate syncs invoices.
                if(localMaxId != state.getEntry(key).getLastId())
                {
                    setLastSyncId(key, state.getSafeEntry(key).getLastId());
                }

                return decision;
            }
            else
            {
                long remoteLastId = state.getEntry(key).getLastId();
                long remoteLastDate = state.getEntry(key).getLastDate().getTime();
                long localLastDate = getLastSyncDate(key).getTime();
                // By default only a newer remote date triggers an update.
                boolean decision = remoteLastDate > localLastDate;
                // Callers pass a positive local id to have ids compared too, e.g. remote 510 over
                // local 500 triggers even when the dates are equal.
                if (localMaxId > 0)
                {
                    decision = remoteLastDate > localLastDate
                            || remoteLastId > localMaxId;
                }
                return decision;
            }
        }
        return false;
    }
}
