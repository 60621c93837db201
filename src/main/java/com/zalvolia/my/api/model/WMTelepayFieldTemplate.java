package com.zalvolia.my.api.model;

import java.io.Serializable;

/**
 * A value saved in a template for one field; id is the id of the WMTelepayField it fills.
 */
public class WMTelepayFieldTemplate implements Serializable {
    private long id;
    private long profileId;
    private String value = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
