/*
 * Summarizes one chat: the recipient's id and name, the unread count, the time and text of the
 * last message, and a passport type number. Equality and hash use recipientWmID alone, so a hash
 * set or map holds at most one chat per recipient, whatever the other fields hold.
 */
package com.zalvolia.my.api.model;

import java.util.Date;

public class WMChat {
    private String recipientWmID;
    private String recipientName;
    private int unreadCount;
    private Date lastMessage;

    private String lastMessageText;
    private int passportType;

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientWmID() {
        return recipientWmID;
    }

    public void setRecipientWmID(String recipientWmID) {
        this.recipientWmID = recipientWmID;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getPassportType() {
        return passportType;
    }

    public void setPassportType(int passportType) {
        this.passportType = passportType;
    }

    public Date getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Date lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Uses instanceof, so a subclass instance with the same recipientWmID also compares equal.
     * recipientWmID must be non-null on this object before equals or hashCode is called.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WMChat)) return false;

        final WMChat wmChat = (WMChat) o;

        if (!recipientWmID.equals(wmChat.recipientWmID)) return false;

        return true;
    }

    public int hashCode() {
        return recipientWmID.hashCode();
    }
}
