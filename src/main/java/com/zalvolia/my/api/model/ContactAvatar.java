/*
 * Serializable holder of a contact's avatar: the wmId it belongs to, the image url and a size kept
 * as text.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

public class ContactAvatar implements Serializable{
    private String url;
    private String wmId;
    private String size;

    public ContactAvatar(){}

    /**
     * Takes wmId first, then url, then size, which differs from the field order.
     */
    public ContactAvatar(String wmId, String url, String size){
        this.wmId = wmId;
        this.url = url;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWmId() {
        return wmId;
    }

    public void setWmId(String wmId) {
        this.wmId = wmId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
