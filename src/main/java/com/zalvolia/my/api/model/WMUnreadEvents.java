/*
 * Holds four independent counters (unread messages, operations and events, and unpaid invoices) as
 * plain ints that start at zero and are stored exactly as given, with no check for negative
 * values.
 */
package com.zalvolia.my.api.model;

public class WMUnreadEvents {
    private int unreadMessages;
    private int unreadOperations;
    private int unpaidInvoices;
    private int unreadEvents;

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public int getUnreadOperations() {
        return unreadOperations;
    }

    public void setUnreadOperations(int unreadOperations) {
        this.unreadOperations = unreadOperations;
    }

    public int getUnpaidInvoices() {
        return unpaidInvoices;
    }

    public void setUnpaidInvoices(int unpaidInvoices) {
        this.unpaidInvoices = unpaidInvoices;
    }

    public int getUnreadEvents() {
        return unreadEvents;
    }

    public void setUnreadEvents(int unreadEvents) {
        this.unreadEvents = unreadEvents;
    }
}
