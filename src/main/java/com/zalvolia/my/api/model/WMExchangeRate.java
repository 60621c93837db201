/*
 * Quotes an exchange between two currencies: direct and reverse rates, a maximum amount and fee,
 * and the time of the last update. lastUpdateTime starts at construction time in epoch
 * milliseconds, and isExpired compares it with the current clock. A quote refreshed through the
 * rate setters alone keeps its original timestamp.
 */
package com.zalvolia.my.api.model;

public class WMExchangeRate {
    private WMCurrency currencyToBuy;
    private WMCurrency currencyToSell;
    private double directRate;
    private double reverseRate;
    private double maxAmount;
    private double maxFee;
    private long lastUpdateTime = System.currentTimeMillis();

    public WMExchangeRate(){}

    public WMExchangeRate(WMCurrency currencyToBuy, WMCurrency currencyToSell){
        this.currencyToBuy = currencyToBuy;
        this.currencyToSell = currencyToSell;
    }

    public WMCurrency getCurrencyToBuy() {
        return currencyToBuy;
    }

    public void setCurrencyToBuy(WMCurrency currencyToBuy) {
        this.currencyToBuy = currencyToBuy;
    }

    public WMCurrency getCurrencyToSell() {
        return currencyToSell;
    }

    public void setCurrencyToSell(WMCurrency currencyToSell) {
        this.currencyToSell = currencyToSell;
    }

    public double getDirectRate() {
        return directRate;
    }

    public void setDirectRate(double directRate) {
        this.directRate = directRate;
    }

    public double getReverseRate() {
        return reverseRate;
    }

    public void setReverseRate(double reverseRate) {
        this.reverseRate = reverseRate;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public double getMaxFee() {
        return maxFee;
    }

    public void setMaxFee(double maxFee) {
        this.maxFee = maxFee;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * The quote expires once more than 8 hours have passed: 8*60*60*1000 is 28,800,000 ms, which
     * fits in an int. A quote updated at time t is still valid at exactly t plus 8 hours and
     * expired one millisecond later.
     */
    public boolean isExpired(){
        return System.currentTimeMillis()-lastUpdateTime>8*60*60*1000;
    }
}
