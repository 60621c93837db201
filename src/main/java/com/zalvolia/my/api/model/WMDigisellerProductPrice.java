/*
 * Serializable price pair: an amount as a double and the WMCurrency it is quoted in, with plain
 * getters and setters.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;

public class WMDigisellerProductPrice implements Serializable {
    private double amount;
    private WMCurrency currency;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public WMCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(WMCurrency currency) {
        this.currency = currency;
    }
}
