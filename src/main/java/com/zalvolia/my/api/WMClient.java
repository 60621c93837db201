/*
 * Maps each public method onto one remote method of the same or a similar name and turns the reply
 * into model objects through the shared GSON. Methods that need no login (getLatestVersion,
 * createSession, authenticate and the three activation steps) call post directly with no session.
 * All the others go through call, which adds the current session and, when the server answers with
 * code 2, has renewSession log in again with the stored login and secret and then retries once.
 * The HTTP pool and GSON are static and shared by every instance, while session, login and secret
 * belong to one instance and are set only when authenticate succeeds. Amounts are rounded to cents
 * and currencies are sent as one upper-case letter before they go on the wire.
 */
package com.zalvolia.my.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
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
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the Keeper service: each call is a JSON POST to {@code <base><method>} answered with
 * {@code {"result": …}} or {@code {"error": {"code", "info"}}}. Every failure is a
 * {@link KeeperApiError} (-1 when the server could not be reached or understood). Thread-safe.
 */
public class WMClient {
    /** The server's "not authenticated / session expired" code: the client logs in again once. */
    private static final int ERR_SESSION = 2;

    /** Dates as epoch milliseconds; the local store (WMDAO) saves with it too. */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong()))
            .create();

    /**
     * One pooled client serves every WMClient instance, so the pool limits below apply to all of
     * them together.
     */
    private static final CloseableHttpClient HTTP;

    static {
        PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager();
        // With a pool of 20 in total and 20 per route, up to 20 requests to the one API host run
        // at once; a 21st waits for a free connection.
        pool.setMaxTotal(20);
        pool.setDefaultMaxPerRoute(20);
        // The value is in milliseconds, so almost every reused connection is checked before it is
        // used.
        pool.setValidateAfterInactivity(1);   // drop kept-alive connections the server has closed meanwhile
        // The client allows 10 s to connect, 10 s to get a connection from the pool, and 60 s of
        // silence while reading; each timeout arrives in post as an IOException and becomes code
        // -1.
        HTTP = HttpClients.custom().setConnectionManager(pool).setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(10000).setConnectionRequestTimeout(10000).setSocketTimeout(60000).build()).build();
    }

    /**
     * This is null until authenticate succeeds. It is volatile, so a session renewed by one thread
     * is seen by the calls of other threads.
     */
    private volatile String session;
    /**
     * This stays null until authenticate succeeds, and call will not attempt a re-login while it
     * is null.
     */
    private volatile String login;
    /**
     * Kept with login so that renewSession can log in again without asking the user.
     */
    private volatile String secret;

    /** The server's address (system property wm.api.url, ending with '/'); the default is the service's own. */
    public static String getApiUrl() {
        // The property is read on each request, so changing it affects the very next call.
        String url = System.getProperty("wm.api.url", "https://api.zalvolia.ru/keeper/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** Latest app version published by the server: keys version, build, date, whatsnew, link. */
    public Map<String, String> getLatestVersion() {
        return post(new TypeToken<Map<String, String>>() {}.getType(), "getLatestVersion", null);
    }

    // --- session ---
    public String createSession() {
        // The id returned is not yet usable for authenticated calls until authenticate has
        // accepted it with a login and secret.
        return post(String.class, "createSession", null);
    }

    public void authenticate(String session, String login, String secret) {
        // The session goes in the body as an ordinary argument, because sessionId is null. The
        // three fields are written only if this call returns without throwing, so a rejected login
        // leaves the earlier credentials and session unchanged.
        post(Object.class, "authenticate", null, "session", session, "login", login, "secret", secret);
        this.login = login;
        this.secret = secret;
        this.session = session;
    }

    public WMUserAccountInfo getAccountInfo() {
        return call(WMUserAccountInfo.class, "getAccountInfo");
    }

    public WMSyncState smartRefresh(long lastOperationsId, long lastInvoiceId, long lastMessageId) {
        // Gson fills each SyncRecord by field name, and lastDate is read as epoch milliseconds by
        // the GSON date adapter.
        List<SyncRecord> records = call(new TypeToken<List<SyncRecord>>() {}.getType(), "smartRefresh",
                "lastOperationsId", lastOperationsId, "lastInvoiceId", lastInvoiceId, "lastMessageId", lastMessageId);
        WMSyncState state = new WMSyncState();
        // The records are handed over in the order the server sent them; an empty list gives an
        // empty state.
        for (SyncRecord r : records)
            state.addRecord(r.name, r.lastId, r.lastDate, r.unreadCount);
        return state;
    }

    // --- activation (works on a fresh, unauthenticated client) ---
    /** New activation session with a base64 PNG captcha: new ActivationSession("", sessionId, captcha). */
    public ActivationSession startActivation() {
        Map<String, String> r = post(new TypeToken<Map<String, String>>() {}.getType(), "startActivation", null);
        // The login starts as an empty string, and requestActivationCode later sends whatever
        // getLogin returns. If a key is missing from the reply, the matching value is null.
        return new ActivationSession("", r.get("sessionId"), r.get("captcha"));
    }

    /** Checks login + captcha answer; the server sends the SMS code. */
    public void requestActivationCode(ActivationSession session, String captchaAnswer) {
        // This call identifies the activation by the activation session's id, not by the keeper
        // session, so it works before any login has taken place.
        post(Object.class, "requestActivationCode", null, "activationSession", session.getSessionId(),
                "login", session.getLogin(), "captcha", captchaAnswer);
    }

    /** Sends session.getActivationCode(); returns the secret for storeActivationData / authenticate. */
    public String completeActivation(ActivationSession session) {
        // The secret returned here, together with the login, is what authenticate and renewSession
        // need later.
        return post(String.class, "completeActivation", null, "activationSession", session.getSessionId(),
                "code", session.getActivationCode());
    }

    // --- purses, operations, money ---
    public List<WMPurse> getPurses() {
        return call(new TypeToken<List<WMPurse>>() {}.getType(), "getPurses");
    }

    public List<WMCurrencyInfo> getCurrencyInfo() {
        return call(new TypeToken<List<WMCurrencyInfo>>() {}.getType(), "getCurrencyInfo");
    }

    /** Operations of the user with trxId > sinceId (0 = all), newest first. */
    public List<WMTransactionRecord> getOperations(long sinceId) {
        return call(new TypeToken<List<WMTransactionRecord>>() {}.getType(), "getOperations", "sinceId", sinceId);
    }

    public void transferMoney(String srcPurse, String destination, double amount, String details) {
        // The amount is cut to two decimals by round before it is sent.
        call(Object.class, "transferMoney", "purse", srcPurse, "destination", destination, "amount", round(amount), "details", details);
    }

    public void topupAccount(String cardNumber, String cardPIN) {
        call(Object.class, "topupAccount", "number", cardNumber, "pin", cardPIN);
    }

    public void changeMoney(WMCurrency buy, WMCurrency sell, double amountToSell) {
        // Both currencies go through letter, and the amount is the quantity of the sold currency.
        call(Object.class, "changeMoney", "buy", letter(buy), "sell", letter(sell), "amount", round(amountToSell));
    }

    /** buyAmount = sellAmount × directRate, sellAmount = buyAmount × reverseRate; 1:1 for one currency. */
    public WMExchangeRate getExchangeRate(WMCurrency buy, WMCurrency sell) {
        WMExchangeRate rate = new WMExchangeRate(buy, sell);
        // When both currencies have the same letter, no request is made; maxAmount and maxFee then
        // keep whatever defaults WMExchangeRate gives them.
        if (buy.toChar().equals(sell.toChar())) {
            rate.setDirectRate(1);
            rate.setReverseRate(1);
            return rate;
        }
        // The server's object only carries the four numbers copied below; the rate returned keeps
        // the buy and sell currencies the caller passed in.
        WMExchangeRate r = call(WMExchangeRate.class, "getExchangeRate", "buy", letter(buy), "sell", letter(sell));
        rate.setDirectRate(r.getDirectRate());
        rate.setReverseRate(r.getReverseRate());
        rate.setMaxAmount(r.getMaxAmount());
        rate.setMaxFee(r.getMaxFee());
        return rate;
    }

    public String resolveWMID(String purseNumber) {
        return call(String.class, "resolveWMID", "purse", purseNumber);
    }

    // --- ATM cards ---
    public List<ATMCard> getAtmCards() {
        return call(new TypeToken<List<ATMCard>>() {}.getType(), "getAtmCards");
    }

    public void topupAtmCardAccount(long cardId, String purseNumber, double amount) {
        // The cardId is the value returned by ATMCard.getId for a card from getAtmCards.
        call(Object.class, "topupAtmCardAccount", "cardId", cardId, "purse", purseNumber, "amount", round(amount));
    }

    // --- invoices ---
    /** Unpaid invoices issued to the user. */
    public List<WMInvoice> getInvoices() {
        return call(new TypeToken<List<WMInvoice>>() {}.getType(), "getInvoices");
    }

    public void createInvoice(String destination, double amount, String storePurse, String details) {
        call(Object.class, "createInvoice", "destination", destination, "amount", round(amount), "storePurse", storePurse, "details", details);
    }

    public void rejectInvoice(WMInvoice invoice) {
        // Only the invoice id is sent, so any invoice object with the right id is enough.
        call(Object.class, "rejectInvoice", "id", invoice.getId());
    }

    public void payInvoice(WMInvoice invoice) {
        call(Object.class, "payInvoice", "id", invoice.getId());
    }

    // --- contacts ---
    public List<WMContact> getContacts() {
        return call(new TypeToken<List<WMContact>>() {}.getType(), "getContacts");
    }

    /** Passport of any WMID; KeeperApiError for an unknown one. */
    public WMExternalContact getPassport(String wmid) {
        return call(WMExternalContact.class, "getPassport", "wmid", wmid);
    }

    /** Absolute URL of the avatar PNG, or null when the WMID has none. */
    public String getContactPicture(String wmid) {
        // A null or false reply is treated the same way, as "no avatar".
        Boolean has = call(Boolean.class, "hasAvatar", "wmid", wmid);
        // The URL is built locally from the current base address without fetching anything, for
        // example base + "avatar/" + wmid.
        return Boolean.TRUE.equals(has) ? getApiUrl() + "avatar/" + wmid : null;
    }

    // --- messages ---
    /** Messages to and from the user with id > sinceId (0 = all), oldest first. */
    public List<WMMessage> getMessages(long sinceId) {
        return call(new TypeToken<List<WMMessage>>() {}.getType(), "getMessages", "sinceId", sinceId);
    }

    /** Sends a message; returns it as stored by the server (id, from, to, date). */
    public WMMessage sendMessage(String toWmid, String body) {
        // The object returned carries the id the server assigned, so it equals the same message
        // when getMessages fetches it later.
        return call(WMMessage.class, "sendMessage", "to", toWmid, "body", body);
    }

    // --- Telepay ---
    public List<WMTelepayCategory> getTelepayCategories() {
        return call(new TypeToken<List<WMTelepayCategory>>() {}.getType(), "getTelepayCategories");
    }

    public List<WMTelepayContractor> getTelepayContractors() {
        return call(new TypeToken<List<WMTelepayContractor>>() {}.getType(), "getTelepayContractors");
    }

    /** All fields of all contractors (contractorId set), in form order. */
    public List<WMTelepayField> getTelepayFields() {
        return call(new TypeToken<List<WMTelepayField>>() {}.getType(), "getTelepayFields");
    }

    /** All options of all Select fields (fieldId set). */
    public List<WMTelepayFieldSelectOption> getTelepaySelectFieldOptions() {
        return call(new TypeToken<List<WMTelepayFieldSelectOption>>() {}.getType(), "getTelepaySelectFieldOptions");
    }

    public List<WMTelepayProfile> getTelepayProfiles() {
        return call(new TypeToken<List<WMTelepayProfile>>() {}.getType(), "getTelepayProfiles");
    }

    /** All saved field values of all the user's templates (profileId set; id = the field's id). */
    public List<WMTelepayFieldTemplate> getTelepayTemplateFields() {
        return call(new TypeToken<List<WMTelepayFieldTemplate>>() {}.getType(), "getTelepayTemplateFields");
    }

    public void payContractor(long contractorId, String account, String details, double amount, String purseNumber) {
        // The amount is rounded to cents like every other amount. The template values from
        // getTelepayTemplateFields are not sent here, only the account and details strings.
        call(Object.class, "payContractor", "contractorId", contractorId, "account", account, "details", details,
                "amount", round(amount), "purse", purseNumber);
    }

    // --- Digiseller ---
    public List<WMDigisellerFeaturedGroup> getDigisellerFeaturedGroups() {
        return call(new TypeToken<List<WMDigisellerFeaturedGroup>>() {}.getType(), "getDigisellerFeaturedGroups");
    }

    public List<WMFeaturedProduct> getDigisellerFeaturedProducts() {
        return call(new TypeToken<List<WMFeaturedProduct>>() {}.getType(), "getDigisellerFeaturedProducts");
    }

    public List<WMDigisellerProduct> searchDigisellerProducts(String query) {
        return call(new TypeToken<List<WMDigisellerProduct>>() {}.getType(), "searchDigisellerProducts", "query", query);
    }

    public WMDigisellerProduct getDegisellerProductByID(long id) {
        // The remote method name differs from the Java method name.
        return call(WMDigisellerProduct.class, "getDigisellerProduct", "id", id);
    }

    public void buyDigisellerProduct(long productId, String purseNumber) {
        call(Object.class, "buyDigisellerProduct", "productId", productId, "purse", purseNumber);
    }

    /** The user's purchases, newest first. */
    public List<WMOrder> getDigisellerPurchases() {
        return call(new TypeToken<List<WMOrder>>() {}.getType(), "getDigisellerPurchases");
    }

    public WMOrder getDigisellerPurchase(long orderId) {
        return call(WMOrder.class, "getDigisellerPurchase", "orderId", orderId);
    }

    // --- transport ---

    /** An authenticated call; when the server has forgotten the session, logs in again and retries once. */
    private <T> T call(Type type, String method, Object... args) {
        // The session is read once before the request, so renewSession can tell whether another
        // thread has already replaced this exact session.
        String used = session;
        try {
            return post(type, method, used, args);
        } catch (KeeperApiError err) {
            // Any other error code is rethrown unchanged. A session error is also rethrown when
            // the client has never authenticated, because there is nothing to log in with.
            if (err.getApiErrorCode() != ERR_SESSION || login == null)
                throw err;
            renewSession(used);
            // The retry reads the session field again, because it may now hold a session set by
            // another thread. If the retry fails for any reason, the error propagates with no
            // further attempt.
            return post(type, method, session, args);
        }
    }

    /**
     * Being synchronized lets only one thread log in per stale session. If threads A and B both
     * failed with s1 and A renews it to s2, then B finds s2 here, does not log in again, and
     * retries with s2. If createSession or authenticate throws, that error leaves call, and the
     * fields keep their old values.
     */
    private synchronized void renewSession(String failed) {
        // The null-safe comparison covers calls that were made while no session existed yet.
        if (failed == null ? session == null : failed.equals(session))
            authenticate(createSession(), login, secret);
    }

    private <T> T post(Type type, String method, String sessionId, Object... args) {
        // LinkedHashMap keeps the JSON keys in the order of the session and then the arguments.
        Map<String, Object> request = new LinkedHashMap<String, Object>();
        if (sessionId != null)
            request.put("session", sessionId);
        // The arguments are read as name/value pairs. A trailing odd element is ignored, and a
        // name that is not a String throws ClassCastException.
        for (int i = 0; i + 1 < args.length; i += 2)
            request.put((String) args[i], args[i + 1]);
        HttpPost req = new HttpPost(getApiUrl() + method);
        // APPLICATION_JSON carries UTF-8, so non-ASCII details and message bodies travel as UTF-8.
        req.setEntity(new StringEntity(GSON.toJson(request), ContentType.APPLICATION_JSON));
        String body;
        int status;
        // The body is read completely inside try-with-resources, so the connection goes back to
        // the pool for reuse.
        try (CloseableHttpResponse resp = HTTP.execute(req)) {
            status = resp.getStatusLine().getStatusCode();
            // When there is no entity, the body becomes "", which fails to parse below and is
            // reported together with the HTTP status.
            body = resp.getEntity() == null ? "" : EntityUtils.toString(resp.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException err) {
            // Every transport failure, including timeouts and refused connections, is reported as
            // code -1 with the exception's message added.
            throw new KeeperApiError(-1, "Нет связи с сервером: " + err.getMessage());
        }
        JsonObject reply;
        try {
            // The HTTP status itself is not checked. Any status whose body is a JSON object
            // continues, so an error object sent with status 500 still yields its own code, while
            // an array, a primitive or an empty body gives -1.
            reply = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException err) {
            throw new KeeperApiError(-1, "Непонятный ответ сервера (HTTP " + status + ")");
        }
        // The error object takes precedence, so a reply that carries both error and result counts
        // as a failure.
        if (reply.has("error")) {
            JsonObject e = reply.getAsJsonObject("error");
            // A missing info becomes an empty message.
            throw new KeeperApiError(e.get("code").getAsInt(), e.has("info") ? e.get("info").getAsString() : "");
        }
        // When result is missing or JSON null, Gson returns null. That is why the Object.class
        // calls accept any reply without an error.
        JsonElement result = reply.get("result");
        try {
            return GSON.fromJson(result, type);
        } catch (RuntimeException err) {
            // A result that does not fit the requested type, such as an object where a list was
            // expected, is reported as -1.
            throw new KeeperApiError(-1, "Непонятный ответ сервера: " + err.getMessage());
        }
    }

    /** One spelling per currency on the wire: the upper-case letter (Z, R, E, …). */
    private static String letter(WMCurrency c) {
        // For example, a currency whose toChar is 'z' is sent as "Z".
        return String.valueOf(Character.toUpperCase(c.toChar()));
    }

    private static double round(double amount) {
        // Math.round rounds halves up, so for example 7.126 becomes 712.6, then 713, then 7.13.
        return Math.round(amount * 100) / 100.0;
    }

    /**
     * Gson fills these fields reflectively, so their names must match the keys of the smartRefresh
     * records.
     */
    private static class SyncRecord {
        String name;
        long lastId;
        Date lastDate;
        int unreadCount;
    }
}
