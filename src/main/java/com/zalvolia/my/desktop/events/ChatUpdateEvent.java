package com.zalvolia.my.desktop.events;

/**
 * A chat changed: new messages arrived or were sent, or the read state changed. A null wmid means
 * any chat.
 */
public class ChatUpdateEvent {
    public enum ChatUpdateType {
        NEW_MESSAGES,
        READ_STATE
    }

    private final ChatUpdateType type;
    private final String wmid;

    public ChatUpdateEvent(ChatUpdateType type, String wmid) {
        this.type = type;
        this.wmid = wmid;
    }

    public ChatUpdateType getType() {
        return type;
    }

    public String getWmid() {
        return wmid;
    }
}
