package com.zalvolia.my.api;

import com.zalvolia.my.api.model.ATMCard;
import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.api.model.WMCurrency;
import com.zalvolia.my.api.model.WMCurrencyInfo;
import com.zalvolia.my.api.model.WMDigisellerFeaturedGroup;
import com.zalvolia.my.api.model.WMDigisellerProduct;
import com.zalvolia.my.api.model.WMExchangeRate;
import com.zalvolia.my.api.model.WMExternalContact;
import com.zalvolia.my.api.model.WMFeaturedProduct;
import com.zalvolia.my.api.model.WMInvoice;
import com.zalvolia.my.api.model.WMMessage;
import com.zalvolia.my.api.model.WMOrder;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.api.model.WMSyncState;
import com.zalvolia.my.api.model.WMTelepayCategory;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.api.model.WMTelepayField;
import com.zalvolia.my.api.model.WMTelepayFieldSelectOption;
import com.zalvolia.my.api.model.WMTelepayFieldTemplate;
import com.zalvolia.my.api.model.WMTelepayProfile;
import com.zalvolia.my.api.model.WMTransactionRecord;
import com.zalvolia.my.api.model.WMUserAccountInfo;

import java.util.List;

/**
 * SKELETON (contract only; the bodies are being written). Every method throws KeeperApiError on failure.
 */
public class WMClient {
    private static RuntimeException todo() { return new UnsupportedOperationException("WMClient: not written yet"); }

    /** The server's address (system property wm.api.url, ending with '/'); the default is the service's own. */
    public static String getApiUrl() { throw todo(); }

    public WMClient() {}

    /** Latest app version published by the server: keys version, build, date, whatsnew, link. */
    public java.util.Map<String, String> getLatestVersion() { throw todo(); }

    // --- session ---
    public String createSession() { throw todo(); }
    public void authenticate(String session, String login, String secret) { throw todo(); }
    public WMUserAccountInfo getAccountInfo() { throw todo(); }
    public WMSyncState smartRefresh(long lastOperationsId, long lastInvoiceId, long lastMessageId) { throw todo(); }

    // --- activation (works on a fresh, unauthenticated client) ---
    /** New activation session with a base64 PNG captcha: new ActivationSession("", sessionId, captcha). */
    public ActivationSession startActivation() { throw todo(); }
    /** Checks login + captcha answer; the server sends the SMS code. */
    public void requestActivationCode(ActivationSession session, String captchaAnswer) { throw todo(); }
    /** Sends session.getActivationCode(); returns the secret for storeActivationData / authenticate. */
    public String completeActivation(ActivationSession session) { throw todo(); }

    // --- purses, operations, money ---
    public List<WMPurse> getPurses() { throw todo(); }
    public List<WMCurrencyInfo> getCurrencyInfo() { throw todo(); }
    /** Operations of the user with trxId > sinceId (0 = all), newest first. */
    public List<WMTransactionRecord> getOperations(long sinceId) { throw todo(); }
    public void transferMoney(String srcPurse, String destination, double amount, String details) { throw todo(); }
    public void topupAccount(String cardNumber, String cardPIN) { throw todo(); }
    public void changeMoney(WMCurrency buy, WMCurrency sell, double amountToSell) { throw todo(); }
    public WMExchangeRate getExchangeRate(WMCurrency buy, WMCurrency sell) { throw todo(); }
    public String resolveWMID(String purseNumber) { throw todo(); }

    // --- ATM cards ---
    public List<ATMCard> getAtmCards() { throw todo(); }
    public void topupAtmCardAccount(long cardId, String purseNumber, double amount) { throw todo(); }

    // --- invoices ---
    /** Unpaid invoices issued to the user. */
    public List<WMInvoice> getInvoices() { throw todo(); }
    public void createInvoice(String destination, double amount, String storePurse, String details) { throw todo(); }
    public void rejectInvoice(WMInvoice invoice) { throw todo(); }
    public void payInvoice(WMInvoice invoice) { throw todo(); }

    // --- contacts ---
    public List<WMContact> getContacts() { throw todo(); }
    /** Passport of any WMID; KeeperApiError for an unknown one. */
    public WMExternalContact getPassport(String wmid) { throw todo(); }
    /** Absolute URL of the avatar PNG, or null when the WMID has none. */
    public String getContactPicture(String wmid) { throw todo(); }

    // --- messages ---
    /** Messages to and from the user with id > sinceId (0 = all), oldest first. */
    public List<WMMessage> getMessages(long sinceId) { throw todo(); }
    /** Sends a message; returns it as stored by the server (id, from, to, date). */
    public WMMessage sendMessage(String toWmid, String body) { throw todo(); }

    // --- Telepay ---
    public List<WMTelepayCategory> getTelepayCategories() { throw todo(); }
    public List<WMTelepayContractor> getTelepayContractors() { throw todo(); }
    /** All fields of all contractors (contractorId set), in form order. */
    public List<WMTelepayField> getTelepayFields() { throw todo(); }
    /** All options of all Select fields (fieldId set). */
    public List<WMTelepayFieldSelectOption> getTelepaySelectFieldOptions() { throw todo(); }
    public List<WMTelepayProfile> getTelepayProfiles() { throw todo(); }
    /** All saved field values of all the user's templates (profileId set; id = the field's id). */
    public List<WMTelepayFieldTemplate> getTelepayTemplateFields() { throw todo(); }
    public void payContractor(long contractorId, String account, String details, double amount, String purseNumber) { throw todo(); }

    // --- Digiseller ---
    public List<WMDigisellerFeaturedGroup> getDigisellerFeaturedGroups() { throw todo(); }
    public List<WMFeaturedProduct> getDigisellerFeaturedProducts() { throw todo(); }
    public List<WMDigisellerProduct> searchDigisellerProducts(String query) { throw todo(); }
    public WMDigisellerProduct getDegisellerProductByID(long id) { throw todo(); }
    public void buyDigisellerProduct(long productId, String purseNumber) { throw todo(); }
    /** The user's purchases, newest first. */
    public List<WMOrder> getDigisellerPurchases() { throw todo(); }
    public WMOrder getDigisellerPurchase(long orderId) { throw todo(); }
}
