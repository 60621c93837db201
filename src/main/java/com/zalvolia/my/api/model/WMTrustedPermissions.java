/*
 * Serializable set of six permission flags (send money, send invoices, send messages, read
 * messages, view balance, view transactions) with a random UUID key. Every flag starts as true, so
 * a new instance grants all six until a setter turns one off. The flags are independent: each
 * getter and setter pair reads or writes exactly one field, with no rule linking them.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;
import java.util.UUID;

public class WMTrustedPermissions implements Serializable {
    /**
     * Each instance draws its own random UUID; setPk replaces it, for example with a key loaded
     * from storage.
     */
    private String pk = UUID.randomUUID().toString();
    /**
     * All six flags default to true, so a missing setter call leaves that action allowed.
     */
    private boolean canSendMoney = true;
    private boolean canSendInvoices = true;
    private boolean canSendMessages = true;
    private boolean canReadMessages = true;
    private boolean canViewBalance = true;
    private boolean canViewTransactions = true;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public boolean isCanSendMoney() {
        return canSendMoney;
    }

    public void setCanSendMoney(boolean canSendMoney) {
        this.canSendMoney = canSendMoney;
    }

    public boolean isCanSendInvoices() {
        return canSendInvoices;
    }

    public void setCanSendInvoices(boolean canSendInvoices) {
        this.canSendInvoices = canSendInvoices;
    }

    public boolean isCanSendMessages() {
        return canSendMessages;
    }

    public void setCanSendMessages(boolean canSendMessages) {
        this.canSendMessages = canSendMessages;
    }

    public boolean isCanReadMessages() {
        return canReadMessages;
    }

    public void setCanReadMessages(boolean canReadMessages) {
        this.canReadMessages = canReadMessages;
    }

    public boolean isCanViewBalance() {
        return canViewBalance;
    }

    public void setCanViewBalance(boolean canViewBalance) {
        this.canViewBalance = canViewBalance;
    }

    public boolean isCanViewTransactions() {
        return canViewTransactions;
    }

    public void setCanViewTransactions(boolean canViewTransactions) {
        this.canViewTransactions = canViewTransactions;
    }
}
