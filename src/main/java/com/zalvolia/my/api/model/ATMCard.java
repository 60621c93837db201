/*
 * Holds one card as Gson builds it from getAtmCards, and the initializers stay in place for any
 * field the reply leaves out.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

/**
 * An ATM card of the user. The id is the server's card id, sent back by the top-up; equal by it.
 */
public class ATMCard implements Serializable {
    private long id;
    /**
     * This is a long, while WMArt.getAtmCardLogo takes an int, so callers must narrow it.
     */
    private long typeId;
    private WMCurrency wmCurrency = WMCurrency.UNKNOWN;
    private double balance;
    private String number = "";
    private String description = "";
    private String shortDescription = "";
    /**
     * The default state is Pending until the server sends a state.
     */
    private ATMCardState state = ATMCardState.Pending;
    private String actionName = "";
    private String actionUrl = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTypeId() {
        return typeId;
    }

    public WMCurrency getWmCurrency() {
        return wmCurrency;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getNumber() {
        return number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public ATMCardState getState() {
        return state;
    }

    public void setState(ATMCardState state) {
        this.state = state;
    }

    public String getActionName() {
        return actionName;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /**
     * getClass is compared rather than instanceof, so a subclass instance is never equal to an
     * ATMCard. Only the id counts, so the same card from two fetches compares equal even when its
     * balance has changed.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((ATMCard) o).id;
    }

    public int hashCode() {
        return Long.hashCode(id);
    }
}
