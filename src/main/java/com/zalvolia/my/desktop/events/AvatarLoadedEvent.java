package com.zalvolia.my.desktop.events;

/**
 * An avatar was loaded into the cache; url is the key it was asked for (a WMID or an http address).
 */
public class AvatarLoadedEvent {
    private final String url;

    public AvatarLoadedEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
