/*
 * Holds one message as returned by getMessages or sendMessage. Because equality uses only the
 * server id, the copy sendMessage returns and the same message fetched later collapse into one
 * entry in a set.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A message between two WMIDs; the chat's counterpart is the side that is not the user. Equal by the server id.
 */
public class WMMessage implements Serializable {
    private long id;
    /**
     * from and to hold WMIDs, and neither of them is compared by equals.
     */
    private String from = "";
    private String to = "";
    private String body = "";
    /**
     * The date defaults to the time the object was built, and it has no setter, so only
     * deserialization replaces it.
     */
    private Date date = new Date();
    /**
     * The unread flag has a setter, so it can be changed locally without any server call.
     */
    private boolean unread;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getDate() {
        return date;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((WMMessage) o).id;
    }

    public int hashCode() {
        return Long.hashCode(id);
    }
}
