/*
 * Per-currency fee settings: a commission, its maximum and a numeric currency id. Equality and
 * hash use the currency alone, so two entries for the same currency compare equal whatever their
 * fees or random UUID id.
 */
package com.zalvolia.my.api.model;

import java.util.UUID;

public class WMCurrencyInfo {
    private String id=UUID.randomUUID().toString();
    private WMCurrency currency;
    private double commission;
    private double maxCommission;
    private int currencyId;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getMaxCommission() {
        return maxCommission;
    }

    public void setMaxCommission(double maxCommission) {
        this.maxCommission = maxCommission;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public WMCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(WMCurrency currency) {
        this.currency = currency;
    }

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final WMCurrencyInfo that = (WMCurrencyInfo) o;

        if (currency != that.currency) return false;

        return true;
    }

    /**
     * currency must be non-null before hashing, since its hashCode is called directly. equals
     * itself compares enum references and accepts null on both sides.
     */
    public int hashCode() {
        return currency.hashCode();
    }
}
