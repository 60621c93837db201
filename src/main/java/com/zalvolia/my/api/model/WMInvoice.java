/*
 * Holds one invoice from getInvoices, and the dates travel as epoch milliseconds through
 * WMClient.GSON. payInvoice and rejectInvoice send only the id, so the other fields matter only
 * for showing the invoice.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;
import java.util.Date;

/**
 * An incoming invoice awaiting payment. storePurse is the issuer's purse (its first letter is the currency),
 * destinationId the issuer's WMID. Equal by the server id.
 */
public class WMInvoice implements Serializable {
    private long id;
    private String storePurse = "";
    /**
     * The amount is in the currency named by the first letter of storePurse.
     */
    private double amount;
    private String invoiceDetails = "";
    /**
     * Both dates start as the time the object was built, so a date missing from the reply reads as
     * that moment rather than as null.
     */
    private Date creationDate = new Date();
    private Date expirationDate = new Date();
    private String destinationId = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStorePurse() {
        return storePurse;
    }

    public void setStorePurse(String storePurse) {
        this.storePurse = storePurse;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getInvoiceDetails() {
        return invoiceDetails;
    }

    public void setInvoiceDetails(String invoiceDetails) {
        this.invoiceDetails = invoiceDetails;
    }

    /**
     * There is no setter for creationDate, so only deserialization or the initializer gives it a
     * value.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The id alone decides equality, so an invoice fetched again compares equal even after its
        // expirationDate or details have changed.
        return id == ((WMInvoice) o).id;
    }

    public int hashCode() {
        return Long.hashCode(id);
    }
}
