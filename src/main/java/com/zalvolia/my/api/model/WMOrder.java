/*
 * Records one purchase: order and operation ids, price and currency, product id, item name and
 * info, links, order type, purchase date, size and a local path. pk is a random UUID for each
 * instance, but equality and hash use only orderId. keywords is lowercase search text kept in step
 * with itemName and itemInfo. Each of their setters rebuilds it, and setKeywords overrides it
 * until the next such setter call. Until one of those runs, keywords stays null.
 */
package com.zalvolia.my.api.model;

import java.util.Date;
import java.util.UUID;

public class WMOrder {
    private String pk = UUID.randomUUID().toString();
    private long orderId;
    private long operationId;
    private double price;
    private WMCurrency currency;
    private long productId;
    private String itemName;
    private String itemInfo;
    private String webLink;
    private String downloadLink;
    private WMOrderType orderType;
    private Date purchaseDate;
    private long size;
    private String localPath;
    private String keywords;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getOperationId() {
        return operationId;
    }

    public void setOperationId(long operationId) {
        this.operationId = operationId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * Rebuilds keywords after storing the name, so the new name is searchable at once. The order
     * of calls to the two setters does not matter, since each rebuild reads both fields.
     */
    public void setItemName(String itemName) {
        this.itemName = itemName;
        generateKeywords();
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public WMOrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(WMOrderType orderType) {
        this.orderType = orderType;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public WMCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(WMCurrency currency) {
        this.currency = currency;
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
        generateKeywords();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final WMOrder wmOrder = (WMOrder) o;

        // Orders with the same orderId are equal even if pk, price or item details differ.
        if (orderId != wmOrder.orderId) return false;

        return true;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its two halves, as Long.hashCode does. orderId 5
     * gives 5, and 2^32 + 5 gives 1 XOR 5 = 4.
     */
    public int hashCode() {
        return (int) (orderId ^ (orderId >>> 32));
    }

    /**
     * Joins the lowercased itemName and itemInfo with one space, treating null as empty. Name
     * "Book" with null info gives "book ".
     */
    public void generateKeywords(){
        StringBuffer b = new StringBuffer();
        b.append(itemName!=null?itemName.toLowerCase():"").append(" ");
        b.append(itemInfo!=null?itemInfo.toLowerCase():"");
        keywords = b.toString();
    }
}
