/*
 * Serializable record of one transaction: source and destination purses, recipient id, amount,
 * commission, details, read flag, creation and update dates, invoice link and protection type,
 * state and period. Every field starts with a non-null default (empty strings, zeros, the
 * construction time for both dates, None for protection), so a new record can be read without null
 * checks until a setter stores null. Identity rests on trxId alone: equals and hashCode ignore
 * every other field. toString yields only the details text.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;
import java.util.Date;

public class WMTransactionRecord implements Serializable {

    private long trxId = 0L;
    private String sourcePurse = "";
    private String destinationPurse = "";
    private String destinationWMId = "";
    private double amount = 0.0;
    private double comission = 0.0;
    private String details = "";
    private boolean unread = false;
    /**
     * Both dates take the construction time; no setter here updates updateDate on its own.
     */
    private Date creationDate = new Date();
    private Date updateDate = new Date();
    private long invoiceId = 0L;
    /**
     * None is the default for both protection fields, paired with a period of 0.
     */
    private WMProtectionType protectionType = WMProtectionType.None;
    private WMProtectionState protectionState = WMProtectionState.None;
    private int protectionPeriod = 0;

    public long getTrxId() {
        return trxId;
    }

    public void setTrxId(long trxId) {
        this.trxId = trxId;
    }

    public String getSourcePurse() {
        return sourcePurse;
    }

    public void setSourcePurse(String sourcePurse) {
        this.sourcePurse = sourcePurse;
    }

    public String getDestinationPurse() {
        return destinationPurse;
    }

    public void setDestinationPurse(String destinationPurse) {
        this.destinationPurse = destinationPurse;
    }

    public String getDestinationWMId() {
        return destinationWMId;
    }

    public void setDestinationWMId(String destinationWMId) {
        this.destinationWMId = destinationWMId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getComission() {
        return comission;
    }

    public void setComission(double comission) {
        this.comission = comission;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public WMProtectionType getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(WMProtectionType protectionType) {
        this.protectionType = protectionType;
    }

    public WMProtectionState getProtectionState() {
        return protectionState;
    }

    public void setProtectionState(WMProtectionState protectionState) {
        this.protectionState = protectionState;
    }

    public int getProtectionPeriod() {
        return protectionPeriod;
    }

    public void setProtectionPeriod(int protectionPeriod) {
        this.protectionPeriod = protectionPeriod;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class test means an instance of a subclass never equals a plain
        // WMTransactionRecord.
        if (o == null || getClass() != o.getClass()) return false;

        WMTransactionRecord that = (WMTransactionRecord) o;

        // Only the id is compared, so records with the same trxId but different amounts are equal
        // and collapse in sets or map keys. New records that keep the default id 0 are all equal
        // to each other.
        if (trxId != that.trxId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals. For example, trxId 0x100000001 gives 1 ^ 1 = 0.
        return (int) (trxId ^ (trxId >>> 32));
    }

    @Override
    public String toString() {
        // The empty-string concatenation turns null details into "null" instead of returning null.
        return "" + details;
    }
}
