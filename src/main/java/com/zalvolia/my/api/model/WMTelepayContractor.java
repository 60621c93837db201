/*
 * Holds one payment contractor: amount limits, provider rate, currency data, category, weight,
 * date added and a lowercase keyword string for searching. pk starts as a random UUID for each
 * instance and can be replaced with setPk. setName also rewrites keywords, so the value seen last
 * comes from whichever of setName or setKeywords ran last. fromTemplate and templateId are
 * transient, so serializers that honor that modifier skip them.
 */
package com.zalvolia.my.api.model;

import java.util.UUID;

public class WMTelepayContractor {

    /**
     * Each new instance gets its own random UUID string; loaded data may replace it through setPk.
     */
    private String pk = UUID.randomUUID().toString();
    private long id;
    private String name;
    private double minAmount;
    private double maxAmount;
    private double providerRate;
    private int nativeCurrency;
    private String currencyAbbr;
    private boolean provider;
    private String currencies;
    private long category;
    private long weight;
    private String keywords;
    private long dateAdded;
    /**
     * Transient, so it is not carried through serialization that respects the modifier and reads
     * back as false.
     */
    private transient boolean fromTemplate;
    private transient long templateId;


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
        // Keeps keywords in step with the name on every rename.
        updateKeywords();
    }

    /**
     * The empty-string concatenation turns a null name into the text "null". For example, the name
     * "Mobile Pay" gives "mobile pay". toLowerCase uses the default locale.
     */
    private void updateKeywords() {
        this.keywords = ("" + this.name).toLowerCase();
    }

    public double getMinAmount() {
        return minAmount;
    }

    /**
     * No check ties minAmount to maxAmount; any pair of values is stored as given.
     */
    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;

    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public double getProviderRate() {
        return providerRate;
    }

    public void setProviderRate(double providerRate) {
        this.providerRate = providerRate;
    }

    public int getNativeCurrency() {
        return nativeCurrency;
    }

    public void setNativeCurrency(int nativeCurrency) {
        this.nativeCurrency = nativeCurrency;
    }

    public String getCurrencyAbbr() {
        return currencyAbbr;
    }

    public void setCurrencyAbbr(String currencyAbbr) {
        this.currencyAbbr = currencyAbbr;
    }

    public boolean isProvider() {
        return provider;
    }

    public void setProvider(boolean provider) {
        this.provider = provider;
    }

    public String getCurrencies() {
        return currencies;
    }

    public void setCurrencies(String currencies) {
        this.currencies = currencies;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public long getWeight() {
        return weight;
    }

    public void setWeight(long weight) {
        this.weight = weight;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public boolean isFromTemplate() {
        return fromTemplate;
    }

    public void setFromTemplate(boolean fromTemplate) {
        this.fromTemplate = fromTemplate;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }
}
