/*
 * Serializable purse with a number, a balance, a currency and a random UUID id; equality and hash
 * come from the number alone. The two-argument constructor infers the currency from the number's
 * first letter, and the three-argument one takes it as given. The no-argument one leaves the
 * number empty and the currency UNKNOWN. setNumber never re-infers the currency. unreadOps is
 * transient, so a deserialized purse has zero.
 */
package com.zalvolia.my.api.model;

import java.io.Serializable;
import java.util.UUID;

public class WMPurse implements Serializable {
    private String id = UUID.randomUUID().toString();
    private double amount = 0.0;
    private String number = "";
    private WMCurrency currency = WMCurrency.UNKNOWN;
    private transient int unreadOps; // кол-во новых операций, приходящих по этому кошельку

    public WMPurse() {}

    public WMPurse(String number, double amount) {
        this.number = number;
        this.amount = amount;
        autodetectCurrency();
    }

    public WMPurse(String number, double amount, WMCurrency currency){
        this.number = number;
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * Looks up the first character as a constant name, so number "Z100" gives Z, shown as "WMZ". A
     * digit or any other unmatched first character makes valueOf throw and yields UNKNOWN. A null
     * or empty number leaves the default UNKNOWN.
     */
    private void autodetectCurrency(){
        if(number!=null && number.length()>0){
            final String cletter = number.substring(0,1);
            try{
                currency = WMCurrency.valueOf(cletter);
            } catch (Throwable err){
                currency = WMCurrency.UNKNOWN;
            }
        }
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public WMCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(WMCurrency currency) {
        this.currency = currency;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUnreadOps() {
        return unreadOps;
    }

    public void setUnreadOps(int unreadOps) {
        this.unreadOps = unreadOps;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final WMPurse wmPurse = (WMPurse) o;

        if (!number.equals(wmPurse.number)) return false;

        return true;
    }

    public int hashCode() {
        return number.hashCode();
    }
}
