/*
 * Holds one market product as filled by Gson or by its setters. Equality by id means a shallow
 * search result and the detailed copy from getDigisellerProduct compare equal, so either can
 * replace the other in a collection.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A market product; search results are shallow, details come by id. Equal by the server id.
 */
public class WMDigisellerProduct implements Serializable {
    private long id;
    private String name = "";
    private String shopName = "";
    private String sellerName = "";
    private String description = "";
    /**
     * The list starts empty so that a product without prices still gives a list to iterate.
     * setPrices can replace it, even with null.
     */
    private List<WMDigisellerProductPrice> prices = new ArrayList<WMDigisellerProductPrice>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<WMDigisellerProductPrice> getPrices() {
        // This returns the live list, so any change to it changes the product.
        return prices;
    }

    public void setPrices(List<WMDigisellerProductPrice> prices) {
        this.prices = prices;
    }

    /**
     * Only the id counts, so the name, the description and the prices play no part in equality.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((WMDigisellerProduct) o).id;
    }

    public int hashCode() {
        return Long.hashCode(id);
    }
}
