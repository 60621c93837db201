package com.zalvolia.my.api.model;

import java.io.Serializable;

/**
 * A product featured in a group of the market's front page; choosing it searches by its name.
 */
public class WMFeaturedProduct implements Serializable {
    private long productId;
    private long group;
    private String productName = "";

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

}
