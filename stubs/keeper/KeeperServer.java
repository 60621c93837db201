/*
 * Stands in for the remote Keeper service (and its SMS gateway), which cannot be reached from here:
 * a small working server on the JDK's HTTP server. Its state (accounts, purses, cards, catalogues,
 * rates) is loaded from a JSON data file and kept in memory; every call does the real work on it.
 * Wire: POST /<method> with a JSON object of named arguments -> {"result": ...} or
 * {"error": {"code": n, "info": "text"}}; GET / (probe), GET /avatar/<wmid>, GET /download/<orderId>.
 * Run: java -cp target/mywm.jar stubs.keeper.KeeperServer PORT stubs/keeper-data.json (port 0 = any free).
 */
package stubs.keeper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.*;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class KeeperServer {
    // error codes: 1 bad request, 2 no session, 3 wrong login/secret, 4 activation, 5 funds, 6 not found, 9 app off
    static class Err extends RuntimeException {
        final int code;
        Err(int code, String info) { super(info); this.code = code; }
    }

    static class Account {
        String login, name, email, phone, wmid, passportInfo = "";
        int passportType;
        boolean appEnabled, avatar;
        List<WMPurse> purses = new ArrayList<>();
        List<ATMCard> atmCards = new ArrayList<>();
        List<String> contacts = new ArrayList<>();
        List<Template> telepayTemplates = new ArrayList<>();
        List<String> secrets = new ArrayList<>();
        List<WMTransactionRecord> operations = new ArrayList<>();
        List<WMOrder> orders = new ArrayList<>();
    }

    static class Template extends WMTelepayProfile { List<WMTelepayFieldTemplate> values = new ArrayList<>(); }
    static class Provider extends WMTelepayContractor { List<Field> fields = new ArrayList<>(); }
    static class Field extends WMTelepayField { List<WMTelepayFieldSelectOption> options = new ArrayList<>(); }
    static class Product extends WMDigisellerProduct { long group; WMOrderType type = WMOrderType.File; String fileName = "", content = ""; }
    static class Prepaid { String number, pin; WMCurrency currency; double amount; boolean used; }
    static class Invoice extends WMInvoice { String payer; boolean paid; }
    static class Activation { String captcha = digits(5), login, code; }

    static class Data {
        String serviceWmid;
        List<Account> accounts = new ArrayList<>();
        List<Prepaid> prepaidCards = new ArrayList<>();
        List<WMCurrencyInfo> currencies = new ArrayList<>();
        /** Price of one unit of each currency (by letter) in a common unit. */
        Map<String, Double> rates = new HashMap<>();
        List<WMTelepayCategory> telepayCategories = new ArrayList<>();
        List<Provider> telepayProviders = new ArrayList<>();
        List<WMDigisellerFeaturedGroup> digisellerGroups = new ArrayList<>();
        List<Product> digisellerProducts = new ArrayList<>();
        Map<String, String> latestVersion = new HashMap<>();
    }

    private static final Gson GSON = WMClient.GSON.newBuilder().serializeNulls().create();
    private static final SecureRandom RND = new SecureRandom();

    private final Data data;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "keeper-stub"); t.setDaemon(true); return t; });
    private final Date started = new Date();
    private final Map<String, String> sessions = new HashMap<>();       // session id -> WMID ("" until authenticated)
    private final Map<String, Activation> activations = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final List<Invoice> invoices = new ArrayList<>();
    private final List<WMMessage> messages = new ArrayList<>();
    private long nextId = 1000;

    /** Loads the data file and binds the port (0 = any free port) on the loopback interface. */
    public KeeperServer(int port, File dataFile) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, Data.class);
        }
        for (Account a : data.accounts)
            for (WMPurse p : a.purses)
                p.setCurrency(WMCurrency.valueOf(p.getNumber().substring(0, 1)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public int getPort() { return server.getAddress().getPort(); }

    /** The last SMS code "sent" to the phone of this login, or null. */
    public synchronized String getLastSmsCode(String login) { return lastSms.get(login); }

    /** The digits shown on the captcha of this activation session, or null. */
    public synchronized String getCaptchaAnswer(String activationSessionId) {
        Activation a = activations.get(activationSessionId);
        return a == null ? null : a.captcha;
    }

    public static void main(String[] args) throws IOException {
        KeeperServer s = new KeeperServer(Integer.parseInt(args[0]), new File(args[1]));
        s.start();
        System.out.println("Keeper stand-in: http://localhost:" + s.getPort() + "/  (-Dwm.api.url=http://localhost:" + s.getPort() + "/)");
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            String last = parts.length == 0 ? "" : parts[parts.length - 1];
            String prev = parts.length < 2 ? "" : parts[parts.length - 2];
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] body = null;
                String type = "text/plain; charset=utf-8";
                synchronized (this) {
                    if (path.equals("/")) body = "Keeper stand-in".getBytes(StandardCharsets.UTF_8);
                    else if (prev.equals("avatar")) { body = avatar(last); type = "image/png"; }
                    else if (prev.equals("download")) { body = download(last); type = "application/octet-stream"; }
                }
                reply(ex, body == null ? 404 : 200, type, body == null ? "Not found".getBytes(StandardCharsets.UTF_8) : body);
                return;
            }
            JsonObject result = new JsonObject();
            try {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject args = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                String host = ex.getRequestHeaders().getFirst("Host");
                Object r;
                synchronized (this) { r = call(last, args, "http://" + (host == null ? "localhost:" + getPort() : host) + "/"); }
                result.add("result", GSON.toJsonTree(r));
            } catch (Err e) {
                result.add("error", error(e.code, e.getMessage()));
            } catch (RuntimeException e) {
                result.add("error", error(1, "Ошибка в запросе: " + e));
            }
            reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject error(int code, String info) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("info", info);
        return e;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    // ------------------------------------------------------------------ methods

    private Object call(String method, JsonObject a, String base) {
        switch (method) {
            case "getLatestVersion": return data.latestVersion;
            case "createSession": { String id = token(); sessions.put(id, ""); return id; }
            case "authenticate": return authenticate(str(a, "session"), str(a, "login"), str(a, "secret"));
            case "startActivation": {
                String id = token();
                Activation act = new Activation();
                activations.put(id, act);
                Map<String, String> r = new HashMap<>();
                r.put("sessionId", id);
                r.put("captcha", Base64.getEncoder().encodeToString(captcha(act.captcha)));
                return r;
            }
            case "requestActivationCode": return requestCode(str(a, "activationSession"), str(a, "login"), str(a, "captcha"));
            case "completeActivation": return completeActivation(str(a, "activationSession"), str(a, "code"));
        }
        String wmid = sessions.get(str(a, "session"));
        if (wmid == null || wmid.isEmpty()) throw new Err(2, "Сессия не найдена или истекла, войдите заново");
        Account me = account(wmid);
        switch (method) {
            case "getAccountInfo": {
                WMUserAccountInfo i = new WMUserAccountInfo();
                i.setWmId(me.wmid);
                i.setEmail(me.email);
                i.setName(me.name);
                return i;
            }
            case "smartRefresh": return smartRefresh(me);
            case "getPurses": return me.purses;
            case "getCurrencyInfo": return data.currencies;
            case "getOperations": return delivered(me.operations, lng(a, "sinceId"), me.wmid, r -> true);
            case "transferMoney": return transfer(me, purse(me, str(a, "purse")), str(a, "destination"), amount(a), str(a, "details"), 0);
            case "topupAccount": return prepaid(me, str(a, "number"), str(a, "pin"));
            case "changeMoney": return change(me, str(a, "buy"), str(a, "sell"), amount(a));
            case "getExchangeRate": {
                WMExchangeRate r = new WMExchangeRate(currency(str(a, "buy")), currency(str(a, "sell")));
                r.setDirectRate(convert(1, str(a, "sell"), str(a, "buy")));
                r.setReverseRate(convert(1, str(a, "buy"), str(a, "sell")));
                return r;
            }
            case "resolveWMID": {
                String p = str(a, "purse");
                if (p.length() == 13 && p.substring(1).equals(data.serviceWmid)) return data.serviceWmid;
                return ownerOf(p).wmid;
            }
            case "getAtmCards": return me.atmCards;
            case "topupAtmCardAccount": return topupAtm(me, lng(a, "cardId"), purse(me, str(a, "purse")), amount(a));
            case "getInvoices": {
                List<Invoice> r = new ArrayList<>();
                for (Invoice i : invoices) if (i.payer.equals(me.wmid) && !i.paid) r.add(i);
                return r;
            }
            case "createInvoice": return createInvoice(me, str(a, "destination"), amount(a), purse(me, str(a, "storePurse")), str(a, "details"));
            case "rejectInvoice": { invoices.remove(invoice(me, lng(a, "id"))); return null; }
            case "payInvoice": return payInvoice(me, invoice(me, lng(a, "id")));
            case "getContacts": {
                List<WMContact> r = new ArrayList<>();
                for (String c : me.contacts) r.add(contact(account(c)));
                return r;
            }
            case "getPassport": {
                Account c = find(x -> x.wmid.equals(str(a, "wmid")));
                if (c == null) throw new Err(6, "Аттестат WMID " + str(a, "wmid") + " не найден");
                return contact(c);
            }
            case "hasAvatar": { Account c = find(x -> x.wmid.equals(str(a, "wmid"))); return c != null && c.avatar; }
            case "getMessages": return delivered(messages, lng(a, "sinceId"), me.wmid, m -> m.getTo().equals(me.wmid) || m.getFrom().equals(me.wmid));
            case "sendMessage": return sendMessage(me, str(a, "to"), str(a, "body"));
            case "getTelepayCategories": return data.telepayCategories;
            case "getTelepayContractors": return data.telepayProviders;
            case "getTelepayFields": {
                List<WMTelepayField> r = new ArrayList<>();
                for (Provider p : data.telepayProviders) for (Field f : p.fields) { f.setContractorId(p.getId()); r.add(f); }
                return r;
            }
            case "getTelepaySelectFieldOptions": {
                List<WMTelepayFieldSelectOption> r = new ArrayList<>();
                for (Provider p : data.telepayProviders) for (Field f : p.fields) for (WMTelepayFieldSelectOption o : f.options) { o.setFieldId(f.getId()); r.add(o); }
                return r;
            }
            case "getTelepayProfiles": return me.telepayTemplates;
            case "getTelepayTemplateFields": {
                List<WMTelepayFieldTemplate> r = new ArrayList<>();
                for (Template t : me.telepayTemplates) for (WMTelepayFieldTemplate v : t.values) { v.setProfileId(t.getId()); r.add(v); }
                return r;
            }
            case "payContractor": return payContractor(me, lng(a, "contractorId"), str(a, "account"), str(a, "details"), amount(a), purse(me, str(a, "purse")));
            case "getDigisellerFeaturedGroups": return data.digisellerGroups;
            case "getDigisellerFeaturedProducts": {
                List<WMFeaturedProduct> r = new ArrayList<>();
                for (Product p : data.digisellerProducts) {
                    if (p.group == 0) continue;
                    WMFeaturedProduct f = new WMFeaturedProduct();
                    f.setProductId(p.getId());
                    f.setGroup(p.group);
                    f.setProductName(p.getName());
                    r.add(f);
                }
                return r;
            }
            case "searchDigisellerProducts": {
                String q = str(a, "query").toLowerCase();
                List<WMDigisellerProduct> r = new ArrayList<>();
                for (Product p : data.digisellerProducts)
                    if ((p.getName() + " " + p.getSellerName() + " " + p.getDescription()).toLowerCase().contains(q)) r.add(shown(p));
                return r;
            }
            case "getDigisellerProduct": return shown(product(lng(a, "id")));
            case "buyDigisellerProduct": return buy(me, product(lng(a, "productId")), purse(me, str(a, "purse")), base);
            case "getDigisellerPurchases": {
                List<WMOrder> r = new ArrayList<>(me.orders);
                Collections.reverse(r);
                return r;
            }
            case "getDigisellerPurchase": {
                for (WMOrder o : me.orders) if (o.getOrderId() == lng(a, "orderId")) return o;
                throw new Err(6, "Покупка не найдена");
            }
        }
        throw new Err(1, "Неизвестный метод " + method);
    }

    // ------------------------------------------------------------------ session and activation

    private Object authenticate(String session, String login, String secret) {
        if (!sessions.containsKey(session)) throw new Err(2, "Сессия не найдена или истекла");
        Account acc = find(x -> x.login.equalsIgnoreCase(login));
        if (acc == null || secret == null || !acc.secrets.contains(secret))
            throw new Err(3, "Неверный логин или ключ доступа. Активируйте программу заново");
        if (!acc.appEnabled) throw new Err(9, "Программа не разрешена владельцем учетной записи");
        sessions.put(session, acc.wmid);
        return null;
    }

    private Object requestCode(String id, String login, String answer) {
        Activation act = activations.get(id);
        if (act == null) throw new Err(4, "Сеанс активации не найден, начните заново");
        if (answer == null || !answer.trim().equals(act.captcha)) {
            activations.remove(id);
            throw new Err(4, "Неверно введены цифры с картинки");
        }
        Account acc = find(x -> x.login.equalsIgnoreCase(login));
        if (acc == null) throw new Err(4, "Учетная запись " + login + " не найдена");
        act.login = acc.login;
        act.code = digits(6);
        lastSms.put(acc.login, act.code);
        // Instead of reaching the account's phone, the code only goes to standard output and to
        // lastSms, from which getLastSmsCode hands it to tests.
        System.out.println("[SMS to " + acc.phone + "] Код активации My ZalvoLia: " + act.code + " (login " + acc.login + ")");
        return null;
    }

    private Object completeActivation(String id, String code) {
        Activation act = activations.get(id);
        if (act == null || act.code == null) throw new Err(4, "Сеанс активации не найден, начните заново");
        if (!act.code.equals(code == null ? "" : code.trim())) throw new Err(4, "Неверный код активации");
        activations.remove(id);
        String secret = token();
        find(x -> x.login.equals(act.login)).secrets.add(secret);
        return secret;
    }

    // ------------------------------------------------------------------ money

    private Object transfer(Account me, WMPurse src, String destination, double amount, String details, long invoiceId) {
        String dest = destination == null ? "" : destination.trim();
        Account to = find(x -> x.email.equalsIgnoreCase(dest) || x.wmid.equals(dest) || x.login.equalsIgnoreCase(dest)
                || x.purses.stream().anyMatch(p -> p.getNumber().equalsIgnoreCase(dest)));
        if (to == null) throw new Err(6, "Получатель " + dest + " не найден");
        WMPurse dst = to.purses.stream().filter(p -> p.getNumber().equalsIgnoreCase(dest)).findFirst().orElse(null);
        if (dst == null) dst = purseIn(to, letter(src));
        if (!letter(dst).equals(letter(src))) throw new Err(6, "Кошелек получателя в другой валюте");
        if (dst.equals(src)) throw new Err(1, "Нельзя перевести средства в тот же кошелек");
        double fee = debit(src, amount);
        dst.setAmount(roundToCents(dst.getAmount() + amount));
        record(me, src.getNumber(), dst.getNumber(), to.wmid, amount, fee, details, invoiceId);
        record(to, src.getNumber(), dst.getNumber(), me.wmid, amount, 0, details, invoiceId);
        return null;
    }

    private Object prepaid(Account me, String number, String pin) {
        Prepaid c = data.prepaidCards.stream().filter(x -> x.number.equals(number) && x.pin.equals(pin)).findFirst().orElse(null);
        if (c == null) throw new Err(6, "Карта с таким номером и кодом не найдена");
        if (c.used) throw new Err(1, "Эта карта уже использована");
        WMPurse p = purseIn(me, letter(c.currency));
        c.used = true;
        p.setAmount(roundToCents(p.getAmount() + c.amount));
        record(me, service(letter(c.currency)), p.getNumber(), data.serviceWmid, c.amount, 0, "Пополнение картой " + c.number, 0);
        return null;
    }

    private Object change(Account me, String buy, String sell, double amount) {
        WMPurse from = purseIn(me, sell), to = purseIn(me, buy);
        if (from.equals(to)) throw new Err(1, "Выберите разные валюты");
        double got = roundToCents(convert(amount, sell, buy));
        double fee = debit(from, amount);
        to.setAmount(roundToCents(to.getAmount() + got));
        record(me, from.getNumber(), service(sell), data.serviceWmid, amount, fee, "Обмен " + sell + " на " + buy, 0);
        record(me, service(buy), to.getNumber(), data.serviceWmid, got, 0, "Обмен " + sell + " на " + buy, 0);
        return null;
    }

    private Object topupAtm(Account me, long cardId, WMPurse purse, double amount) {
        ATMCard card = me.atmCards.stream().filter(c -> c.getId() == cardId).findFirst().orElseThrow(() -> new Err(6, "Карта не найдена"));
        pay(me, purse, convert(amount, letter(card.getWmCurrency()), letter(purse)), "Пополнение карты " + card.getNumber());
        card.setBalance(roundToCents(card.getBalance() + amount));
        return null;
    }

    private Object createInvoice(Account me, String destination, double amount, WMPurse store, String details) {
        String d = destination == null ? "" : destination.trim();
        Account payer = find(x -> x.email.equalsIgnoreCase(d) || x.wmid.equals(d) || x.login.equalsIgnoreCase(d) || x.name.equalsIgnoreCase(d)
                || x.purses.stream().anyMatch(p -> p.getNumber().equalsIgnoreCase(d)));
        if (payer == null) throw new Err(6, "Плательщик " + d + " не найден");
        Invoice i = new Invoice();
        i.setId(++nextId);
        i.setStorePurse(store.getNumber());
        i.setAmount(amount);
        i.setInvoiceDetails(details == null ? "" : details);
        i.setExpirationDate(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
        i.setDestinationId(me.wmid);
        i.payer = payer.wmid;
        invoices.add(i);
        return null;
    }

    private Object payInvoice(Account me, Invoice i) {
        transfer(me, purseIn(me, i.getStorePurse().substring(0, 1).toUpperCase()), i.getStorePurse(), i.getAmount(), i.getInvoiceDetails(), i.getId());
        i.paid = true;
        return null;
    }

    private Object payContractor(Account me, long id, String account, String details, double amount, WMPurse purse) {
        Provider p = data.telepayProviders.stream().filter(x -> x.getId() == id).findFirst().orElseThrow(() -> new Err(6, "Поставщик услуг не найден"));
        if (amount < p.getMinAmount() || (p.getMaxAmount() > 0 && amount > p.getMaxAmount()))
            throw new Err(1, "Сумма должна быть от " + p.getMinAmount() + " до " + p.getMaxAmount());
        if (!p.getCurrencies().toLowerCase().contains(letter(purse).toLowerCase()))
            throw new Err(1, "Поставщик не принимает оплату в " + purse.getCurrency());
        String nat = data.currencies.stream().filter(c -> c.getCurrencyId() == p.getNativeCurrency()).map(c -> letter(c.getCurrency())).findFirst().orElse(letter(purse));
        pay(me, purse, convert(amount, nat, letter(purse)), "Оплата: " + p.getName() + ", " + account + (details == null || details.isEmpty() ? "" : " (" + details + ")"));
        return null;
    }

    private Object buy(Account me, Product p, WMPurse purse, String base) {
        WMDigisellerProductPrice price = p.getPrices().stream().filter(x -> letter(x.getCurrency()).equals(letter(purse))).findFirst().orElse(null);
        double cost = price != null ? price.getAmount() : roundToCents(convert(p.getPrices().get(0).getAmount(), letter(p.getPrices().get(0).getCurrency()), letter(purse)));
        WMTransactionRecord op = pay(me, purse, cost, "Покупка: " + p.getName());
        WMOrder o = new WMOrder();
        o.setOrderId(++nextId);
        o.setOperationId(op.getTrxId());
        o.setPrice(cost);
        o.setCurrency(purse.getCurrency());
        o.setProductId(p.getId());
        o.setItemName(p.getName());
        o.setOrderType(p.type);
        o.setItemInfo(p.type == WMOrderType.File ? p.fileName : p.content);
        o.setSize(p.type == WMOrderType.File ? p.content.getBytes(StandardCharsets.UTF_8).length : 0);
        o.setWebLink(base + "download/" + o.getOrderId());
        o.setDownloadLink(p.type == WMOrderType.File ? base + "download/" + o.getOrderId() : "");
        o.setPurchaseDate(new Date());
        me.orders.add(o);
        return null;
    }

    /** A payment to the service: debits cost + fee from the purse and writes the outgoing operation. */
    private WMTransactionRecord pay(Account me, WMPurse purse, double cost, String details) {
        cost = roundToCents(cost);
        double fee = debit(purse, cost);
        return record(me, purse.getNumber(), service(letter(purse)), data.serviceWmid, cost, fee, details, 0);
    }

    /** Takes amount plus the currency's commission from the purse; returns the commission. */
    private double debit(WMPurse purse, double amount) {
        if (!(amount > 0)) throw new Err(1, "Неверная сумма");
        WMCurrencyInfo info = data.currencies.stream().filter(c -> letter(c.getCurrency()).equals(letter(purse))).findFirst().orElse(null);
        double fee = info == null ? 0.01 : roundToCents(amount * info.getCommission() / 100);
        if (info != null && info.getMaxCommission() > 0) fee = Math.min(fee, info.getMaxCommission());
        fee = Math.max(0.01, fee);
        if (purse.getAmount() < amount + fee)
            throw new Err(5, "Недостаточно средств в кошельке " + purse.getNumber() + ": нужно " + roundToCents(amount + fee) + ", доступно " + purse.getAmount());
        purse.setAmount(roundToCents(purse.getAmount() - amount - fee));
        return fee;
    }

    private WMTransactionRecord record(Account owner, String src, String dst, String counterpart, double amount, double fee, String details, long invoiceId) {
        WMTransactionRecord t = new WMTransactionRecord();
        t.setTrxId(++nextId);
        t.setSourcePurse(src);
        t.setDestinationPurse(dst);
        t.setDestinationWMId(counterpart);
        t.setAmount(roundToCents(amount));
        t.setComission(fee);
        t.setDetails(details == null ? "" : details);
        t.setInvoiceId(invoiceId);
        t.setUnread(fee == 0);
        owner.operations.add(t);
        return t;
    }

    private double convert(double amount, String from, String to) {
        Double f = data.rates.get(from.toUpperCase()), t = data.rates.get(to.toUpperCase());
        if (f == null || t == null) throw new Err(6, "Нет курса обмена " + from + " -> " + to);
        return amount * f / t;
    }

    // ------------------------------------------------------------------ messages and refresh

    private Object sendMessage(Account me, String to, String body) {
        Account r = find(x -> x.wmid.equals(to));
        if (r == null) throw new Err(6, "Получатель WMID " + to + " не найден");
        if (body == null || body.isBlank()) throw new Err(1, "Пустое сообщение");
        WMMessage m = new WMMessage();
        m.setId(++nextId);
        m.setFrom(me.wmid);
        m.setTo(r.wmid);
        m.setBody(body);
        m.setUnread(true);
        messages.add(m);
        WMMessage copy = GSON.fromJson(GSON.toJson(m), WMMessage.class);
        copy.setUnread(false);
        return copy;
    }

    /**
     * Copies of the viewer's items with id > since: operations newest first, messages oldest first.
     * An item the viewer has not fetched yet comes back unread once.
     */
    private <T> List<T> delivered(List<T> items, long since, String viewer, Predicate<T> mine) {
        List<T> r = new ArrayList<>();
        for (T x : items) {
            if (!mine.test(x) || idOf(x) <= since) continue;
            T copy = (T) GSON.fromJson(GSON.toJson(x), x.getClass());
            if (x instanceof WMMessage) {
                WMMessage m = (WMMessage) x;
                ((WMMessage) copy).setUnread(m.isUnread() && m.getTo().equals(viewer));
                if (m.getTo().equals(viewer)) m.setUnread(false);
            } else {
                ((WMTransactionRecord) x).setUnread(false);
            }
            r.add(copy);
        }
        if (!items.isEmpty() && items.get(0) instanceof WMTransactionRecord) Collections.reverse(r);
        return r;
    }

    private static long idOf(Object x) {
        return x instanceof WMMessage ? ((WMMessage) x).getId() : ((WMTransactionRecord) x).getTrxId();
    }

    private Collection<WMSyncState.WMSyncRecord> smartRefresh(Account me) {
        WMSyncState r = new WMSyncState();
        long opId = 0, msgId = 0, invId = 0, ordId = 0;
        Date opDate = new Date(0), msgDate = new Date(0), invDate = new Date(0), ordDate = new Date(0);
        int opUnread = 0, msgUnread = 0, invUnread = 0;
        for (WMTransactionRecord t : me.operations) {
            opId = Math.max(opId, t.getTrxId());
            if (t.getCreationDate().after(opDate)) opDate = t.getCreationDate();
            if (t.isUnread()) opUnread++;
        }
        for (WMMessage m : messages) {
            if (!m.getTo().equals(me.wmid) && !m.getFrom().equals(me.wmid)) continue;
            msgId = Math.max(msgId, m.getId());
            if (m.getDate().after(msgDate)) msgDate = m.getDate();
            if (m.isUnread() && m.getTo().equals(me.wmid)) msgUnread++;
        }
        for (Invoice i : invoices) {
            if (!i.payer.equals(me.wmid)) continue;
            invId = Math.max(invId, i.getId());
            if (i.getCreationDate().after(invDate)) invDate = i.getCreationDate();
            if (!i.paid) invUnread++;
        }
        for (WMOrder o : me.orders) {
            ordId = Math.max(ordId, o.getOrderId());
            if (o.getPurchaseDate().after(ordDate)) ordDate = o.getPurchaseDate();
        }
        r.addRecord(WMSyncState.ITEM_OPERATIONS, opId, opDate, opUnread);
        r.addRecord(WMSyncState.ITEM_MESSAGES, msgId, msgDate, msgUnread);
        r.addRecord(WMSyncState.ITEM_INVOICES, invId, invDate, invUnread);
        r.addRecord(WMSyncState.ITEM_PURCHASES, ordId, ordDate, 0);
        r.addRecord(WMSyncState.ITEM_CONTACTS, me.contacts.size(), started, 0);
        r.addRecord(WMSyncState.ITEM_TELEPAY, data.telepayProviders.size(), started, 0);
        r.addRecord(WMSyncState.ITEM_TELEPAY_TEMPLATES, me.telepayTemplates.size(), started, 0);
        return r.getRecords();
    }

    // ------------------------------------------------------------------ lookups

    private Account find(Predicate<Account> p) {
        return data.accounts.stream().filter(p).findFirst().orElse(null);
    }

    private Account account(String wmid) {
        Account a = find(x -> x.wmid.equals(wmid));
        if (a == null) throw new Err(6, "WMID " + wmid + " не найден");
        return a;
    }

    private Account ownerOf(String purse) {
        Account a = find(x -> x.purses.stream().anyMatch(p -> p.getNumber().equalsIgnoreCase(purse)));
        if (a == null) throw new Err(6, "Кошелек " + purse + " не найден");
        return a;
    }

    private static WMPurse purse(Account me, String number) {
        return me.purses.stream().filter(p -> p.getNumber().equalsIgnoreCase(number)).findFirst()
                .orElseThrow(() -> new Err(6, "Кошелек " + number + " не принадлежит вам"));
    }

    private static WMPurse purseIn(Account acc, String letter) {
        return acc.purses.stream().filter(p -> letter(p).equalsIgnoreCase(letter)).findFirst()
                .orElseThrow(() -> new Err(6, "У " + acc.name + " нет кошелька WM" + letter.toUpperCase()));
    }

    private Invoice invoice(Account me, long id) {
        return invoices.stream().filter(i -> i.getId() == id && i.payer.equals(me.wmid) && !i.paid).findFirst()
                .orElseThrow(() -> new Err(6, "Счет " + id + " не найден или уже оплачен"));
    }

    private Product product(long id) {
        return data.digisellerProducts.stream().filter(p -> p.getId() == id).findFirst().orElseThrow(() -> new Err(6, "Товар " + id + " не найден"));
    }

    /** The product as the client sees it (without the goods themselves). */
    private static WMDigisellerProduct shown(Product p) {
        WMDigisellerProduct r = new WMDigisellerProduct();
        r.setId(p.getId());
        r.setName(p.getName());
        r.setShopName(p.getShopName());
        r.setSellerName(p.getSellerName());
        r.setDescription(p.getDescription());
        r.setPrices(p.getPrices());
        return r;
    }

    private static WMContact contact(Account c) {
        WMContact r = new WMContact();
        r.setWmId(c.wmid);
        r.setEmail(c.email);
        r.setNickName(c.name);
        r.setPassportType(c.passportType);
        r.setPassportInfo(c.passportInfo);
        return r;
    }

    private String service(String letter) { return letter.toUpperCase() + data.serviceWmid; }

    private static String letter(WMPurse p) { return letter(p.getCurrency()); }

    private static String letter(WMCurrency c) { return String.valueOf(Character.toUpperCase(c.toChar())); }

    private static WMCurrency currency(String letter) {
        WMCurrency c = WMCurrency.fromWMKSoapCall(letter == null ? null : letter.toUpperCase());
        if (c == WMCurrency.UNKNOWN) throw new Err(1, "Неизвестная валюта " + letter);
        return c;
    }

    private static String str(JsonObject a, String k) {
        return a.has(k) && !a.get(k).isJsonNull() ? a.get(k).getAsString() : null;
    }

    private static long lng(JsonObject a, String k) { return a.has(k) ? a.get(k).getAsLong() : 0; }

    private static double amount(JsonObject a) { return roundToCents(a.has("amount") ? a.get("amount").getAsDouble() : 0); }

    private static double roundToCents(double x) { return Math.round(x * 100) / 100.0; }

    private static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    private static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(RND.nextInt(10));
        return b.toString();
    }

    // ------------------------------------------------------------------ pictures and files

    private static byte[] captcha(String text) {
        BufferedImage img = new BufferedImage(140, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 140, 50);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RND.nextInt(160), RND.nextInt(160), RND.nextInt(160)));
            g.setStroke(new BasicStroke(1.5f));
            g.drawLine(RND.nextInt(140), RND.nextInt(50), RND.nextInt(140), RND.nextInt(50));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(RND.nextInt(100), RND.nextInt(100), 80 + RND.nextInt(120)));
            g.drawString(text.substring(i, i + 1), 12 + i * 24, 34 + RND.nextInt(10) - 5);
        }
        g.dispose();
        return png(img);
    }

    private byte[] avatar(String wmid) {
        Account a = find(x -> x.wmid.equals(wmid));
        if (a == null || !a.avatar) return null;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((wmid.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        StringBuilder initials = new StringBuilder();
        for (String w : a.name.trim().split("\\s+")) if (!w.isEmpty() && initials.length() < 2) initials.append(Character.toUpperCase(w.charAt(0)));
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        int w = g.getFontMetrics().stringWidth(initials.toString());
        g.drawString(initials.toString(), (64 - w) / 2, 42);
        g.dispose();
        return png(img);
    }

    private byte[] download(String orderId) {
        for (Account a : data.accounts)
            for (WMOrder o : a.orders)
                if (String.valueOf(o.getOrderId()).equals(orderId))
                    return product(o.getProductId()).content.getBytes(StandardCharsets.UTF_8);
        return null;
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
