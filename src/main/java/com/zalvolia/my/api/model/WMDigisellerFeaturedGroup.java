package com.zalvolia.my.api.model;

import java.io.Serializable;

/**
 * A featured group of the market's front page; data is the UI's own summary, not server data.
 */
public class WMDigisellerFeaturedGroup implements Serializable {
    private long groupId;
    private String groupName = "";
    private transient String data;

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return groupId == ((WMDigisellerFeaturedGroup) o).groupId;
    }

    public int hashCode() {
        return Long.hashCode(groupId);
    }
}
