/*
 * Keeps one sync bookmark per named item, each holding a name, last id, last date and unread
 * count. Records live in a HashMap keyed by each record's own name, so adding a record under a
 * name already present replaces the old one. getEntry returns null for unknown names, while
 * getSafeEntry returns a zeroed record instead. The ITEM_ constants are fixed names that can serve
 * as keys.
 */
package com.zalvolia.my.api.model;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WMSyncState {
    /**
     * Non-static inner class, so instances are created through a WMSyncState instance. Calling
     * setName after the record has been added does not move it to a new key in the map.
     */
    public class WMSyncRecord {
        private String name;
        private long lastId;
        private Date lastDate;
        private int unreadCount;

        public WMSyncRecord(String name, long lastId, Date lastSyncDate, int unreadCount) {
            this.name = name;
            this.lastId = lastId;
            this.lastDate = lastSyncDate;
            this.unreadCount = unreadCount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getLastId() {
            return lastId;
        }

        public void setLastId(long lastId) {
            this.lastId = lastId;
        }

        public Date getLastDate() {
            return lastDate;
        }

        public void setLastDate(Date lastDate) {
            this.lastDate = lastDate;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }


    }

    public static final String ITEM_PURCHASES = "digiseller.purchases";
    public static final String ITEM_OPERATIONS = "operations";
    public static final String ITEM_INVOICES = "invoices";
    public static final String ITEM_EVENTS = "events";
    public static final String ITEM_TELEPAY = "telepay";
    public static final String ITEM_TELEPAY_TEMPLATES = "telepay.templates";
    public static final String ITEM_MESSAGES = "messages";
    public static final String ITEM_CONTACTS = "contacts";
    public static final String ITEM_FEATURED_PRODUCTS = "featured.products";
    public static final String ITEM_DASHBOARD = "dash";
    /**
     * Name to record; with HashMap, iteration order is unspecified.
     */
    private Map<String, WMSyncRecord> entries = new HashMap<String, WMSyncRecord>();


    /**
     * Returns the map's live values view, so later additions appear in it and removals through it
     * change the map.
     */
    public Collection<WMSyncRecord> getRecords() {
        return entries.values();
    }

    public WMSyncRecord getEntry(String name) {
        return entries.get(name);
    }

    /**
     * For an unknown name this builds a record with id 0, date at 0 ms since the epoch and unread
     * 0, but does not store it; changes to it are kept only if it is passed to addRecord.
     */
    public WMSyncRecord getSafeEntry(String name) {
        WMSyncRecord rec = entries.get(name);
        if (rec == null)
            return new WMSyncRecord(name, 0, new Date(0), 0);
        else
            return rec;
    }


    /**
     * The name is read once, at insertion, and a record already held under that name is replaced.
     */
    public void addRecord(WMSyncRecord record) {
        entries.put(record.getName(), record);
    }

    public void addRecord(String name, long lastId, Date lastSyncDate, int unreadCount) {
        addRecord(new WMSyncRecord(name, lastId, lastSyncDate, unreadCount));
    }


}
