/*
 * Exercises WMClient end to end against a KeeperServer started on a fresh port for every test and
 * loaded with the JSON test data, so each test sees the same starting balances. Clients are
 * activated and logged in through the helpers below, and errors are checked through the numeric
 * code carried by KeeperApiError. Tests with two accounts act through one client and read the
 * result through the other. Balances are traced from the data's starting amounts: Z1 100, Z2 50,
 * R1 1000, R2 500.
 */
package com.zalvolia.my.api;

import com.zalvolia.my.api.model.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.keeper.KeeperServer;

import javax.imageio.ImageIO;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.*;

/** WMClient against an in-process Keeper stand-in loaded with src/test/resources/keeper-test-data.json. */
public class WMClientTest {
    /**
     * WMIDs of tester1 and tester2; each purse number below is a currency letter followed by its
     * owner's WMID.
     */
    static final String W1 = "100000000011", W2 = "100000000022";
    static final String Z1 = "Z100000000011", R1 = "R100000000011", Z2 = "Z100000000022", R2 = "R100000000022";
    private KeeperServer server;

    static File dataFile() throws Exception {
        // The test resource is turned into a File through its URI, so the server can read it from
        // disk.
        return new File(WMClientTest.class.getResource("/keeper-test-data.json").toURI());
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed here, and the URL below is built from getPort after start, so every
        // test addresses whatever port this server reports.
        server = new KeeperServer(0, dataFile());
        server.start();
        // Set before any WMClient in the test is created, so every client in the test talks to
        // this server.
        System.setProperty("wm.api.url", "http://localhost:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        // lostSessionIsRenewedOnce replaces the field with a restarted server, so it is that
        // server that gets stopped here.
        server.stop();
    }

    /** Activation as the activation window does it: captcha, SMS code, secret. */
    private String activate(WMClient c, String login) {
        // The session from startActivation is wrapped with the login; its session id is the key
        // the server uses to look up the captcha answer.
        ActivationSession s = new ActivationSession(login, c.startActivation());
        // The correct captcha answer is read from the server, not solved.
        c.requestActivationCode(s, server.getCaptchaAnswer(s.getSessionId()));
        // The SMS code is the last one the server generated for this login, so
        // requestActivationCode must come first.
        s.setActivationCode(server.getLastSmsCode(login));
        // The returned secret is what authenticate needs, together with a fresh session.
        return c.completeActivation(s);
    }

    private WMClient login(String login) {
        WMClient c = new WMClient();
        c.authenticate(c.createSession(), login, activate(c, login));
        return c;
    }

    private static double balance(WMClient c, String purse) {
        // Linear search over a fresh purse list; an AssertionError naming the purse means the
        // account has no such purse.
        for (WMPurse p : c.getPurses()) if (p.getNumber().equals(purse)) return p.getAmount();
        throw new AssertionError(purse);
    }

    /**
     * Returns the API error code of the expected KeeperApiError; any other exception propagates,
     * and a run with no error fails the test.
     */
    private static int code(Runnable r) {
        try {
            r.run();
        } catch (KeeperApiError e) {
            return e.getApiErrorCode();
        }
        throw new AssertionError("KeeperApiError expected");
    }

    @Test
    public void activationLogsInAndRefreshReportsEveryItem() {
        WMClient c = new WMClient();
        ActivationSession s = c.startActivation();
        assertTrue(s.getCaptchaIcon().getIconWidth() > 0);
        ActivationSession named = new ActivationSession("tester1", s);
        // A wrong captcha answer is rejected with a non-zero code.
        assertNotEquals(0, code(() -> c.requestActivationCode(named, "wrong")));
        ActivationSession fresh = new ActivationSession("nobody", c.startActivation());
        // Even with the correct captcha answer, an unknown login is refused.
        assertNotEquals(0, code(() -> c.requestActivationCode(fresh, server.getCaptchaAnswer(fresh.getSessionId()))));
        ActivationSession ok = new ActivationSession("tester1", c.startActivation());
        c.requestActivationCode(ok, server.getCaptchaAnswer(ok.getSessionId()));
        // Appending a digit makes the SMS code wrong; the retry below then succeeds on the same
        // session.
        ok.setActivationCode(server.getLastSmsCode("tester1") + "0");
        assertNotEquals(0, code(() -> c.completeActivation(ok)));
        ok.setActivationCode(server.getLastSmsCode("tester1"));
        String secret = c.completeActivation(ok);
        // Completing activation does not log in: the client still gets code 2 until authenticate
        // is called.
        assertEquals(2, code(() -> c.getPurses()));
        assertNotEquals(0, code(() -> c.authenticate(c.createSession(), "tester1", "bad-secret")));

        c.authenticate(c.createSession(), "tester1", secret);
        assertEquals(W1, c.getAccountInfo().getWmId());
        // Zero for each argument asks for every item; each of the seven entries must report a last
        // date.
        WMSyncState st = c.smartRefresh(0, 0, 0);
        for (String item : new String[]{"operations", "invoices", "messages", "contacts", "digiseller.purchases", "telepay", "telepay.templates"})
            assertNotNull(item, st.getEntry(item).getLastDate());
    }

    @Test
    public void appNotEnabledIsCode9() {
        WMClient c = new WMClient();
        String secret = activate(c, "tester3");
        KeeperApiError e = assertThrows(KeeperApiError.class, () -> c.authenticate(c.createSession(), "tester3", secret));
        assertTrue(e.isAppDeclinedError());
    }

    @Test
    public void transferMovesMoneyAndShowsOnBothSides() {
        WMClient a = login("tester1"), b = login("tester2");
        a.transferMoney(Z1, "tester2@example.com", 10, "за обед");
        // Z1 drops from 100 by 10.08, the 10 sent plus a 0.08 fee, while Z2 gains exactly 10 (50
        // to 60).
        assertEquals(89.92, balance(a, Z1), 0.001);
        assertEquals(60.00, balance(b, Z2), 0.001);
        WMTransactionRecord out = a.getOperations(0).get(0), in = b.getOperations(0).get(0);
        assertEquals(Z1, out.getSourcePurse());
        assertEquals(Z2, out.getDestinationPurse());
        assertEquals(W2, out.getDestinationWMId());
        // Only the sender's record carries the fee; the receiver's record shows 0.
        assertTrue(out.getComission() > 0);
        assertEquals(Z1, in.getSourcePurse());
        assertEquals(W1, in.getDestinationWMId());
        assertEquals(0, in.getComission(), 0);
        assertTrue(in.isUnread());
        assertEquals(in.getTrxId(), b.smartRefresh(0, 0, 0).getEntry("operations").getLastId());
        // Asking for operations after the newest id returns nothing.
        assertTrue(b.getOperations(in.getTrxId()).isEmpty());
        assertEquals(WMCurrency.Z, a.getPurses().get(0).getCurrency());

        a.transferMoney(R1, R2, 100, "");
        assertEquals(600.00, balance(b, R2), 0.001);
        // Code 5 for 1000 more than Z1 holds; the balance check below shows nothing was drawn.
        assertEquals(5, code(() -> a.transferMoney(Z1, Z2, 1000, "")));
        assertEquals(89.92, balance(a, Z1), 0.001);
        assertNotEquals(0, code(() -> a.transferMoney(Z1, "nobody@example.com", 1, "")));
        assertEquals(W2, a.resolveWMID(Z2));
    }

    @Test
    public void invoicePaidOrRejected() {
        WMClient a = login("tester1"), b = login("tester2");
        a.createInvoice("tester2@example.com", 100, R1, "Счет за услуги");
        a.createInvoice(W2, 1, Z1, "Второй счет");
        List<WMInvoice> inv = b.getInvoices();
        assertEquals(2, inv.size());
        assertEquals(2, b.smartRefresh(0, 0, 0).getEntry("invoices").getUnreadCount());
        assertEquals(W1, inv.get(0).getDestinationId());
        b.payInvoice(inv.get(0));
        // Paying the 100 R invoice draws 100.80 from R2 (500 to 399.20), while tester1's R1 gets
        // exactly 100.
        assertEquals(399.20, balance(b, R2), 0.001);
        assertEquals(1100.00, balance(a, R1), 0.001);
        assertEquals(inv.get(0).getId(), a.getOperations(0).get(0).getInvoiceId());
        b.rejectInvoice(inv.get(1));
        assertTrue(b.getInvoices().isEmpty());
        // Rejecting the Z invoice leaves Z2 at its starting 50; paying it afterwards fails.
        assertEquals(50.00, balance(b, Z2), 0.001);
        assertNotEquals(0, code(() -> b.payInvoice(inv.get(1))));
    }

    @Test
    public void messagesReachTheOtherSide() {
        WMClient a = login("tester1"), b = login("tester2");
        WMMessage sent = a.sendMessage(W2, "Привет");
        assertEquals(sent.getId(), b.smartRefresh(0, 0, 0).getEntry("messages").getLastId());
        List<WMMessage> got = b.getMessages(0);
        assertEquals("Привет", got.get(0).getBody());
        assertEquals(W1, got.get(0).getFrom());
        assertTrue(got.get(0).isUnread());
        // The first read returned the message unread and marked it read, so the second read sees
        // it read.
        assertFalse(b.getMessages(0).get(0).isUnread());
        assertTrue(b.getMessages(sent.getId()).isEmpty());
        assertNotEquals(0, code(() -> a.sendMessage("999999999999", "?")));
    }

    @Test
    public void contactsPassportsAndAvatars() throws Exception {
        WMClient a = login("tester1");
        List<WMContact> contacts = a.getContacts();
        assertEquals(W2, contacts.get(0).getWmId());
        assertEquals("tester2@example.com", contacts.get(0).getEmail());
        assertEquals("Тестер Один", a.getPassport(W1).getNickName());
        assertNotEquals(0, code(() -> a.getPassport("999999999999")));
        // The picture URL must be loadable as an image; tester2 has no picture, so null is
        // returned.
        assertNotNull(ImageIO.read(new URL(a.getContactPicture(W1))));
        assertNull(a.getContactPicture(W2));
    }

    @Test
    public void exchangeRatesAndPrepaidCards() {
        WMClient a = login("tester1");
        WMExchangeRate r = a.getExchangeRate(WMCurrency.R, WMCurrency.Z);
        assertEquals(100, r.getDirectRate(), 1e-9);
        assertEquals(0.01, r.getReverseRate(), 1e-9);
        assertEquals(1, a.getExchangeRate(WMCurrency.WMZ, WMCurrency.z).getDirectRate(), 0);
        a.changeMoney(WMCurrency.R, WMCurrency.WMZ, 1);
        // Changing 1 WMZ into R draws 1.01 from Z1 and adds 100 to R1, matching the direct rate of
        // 100.
        assertEquals(98.99, balance(a, Z1), 0.001);
        assertEquals(1100.00, balance(a, R1), 0.001);

        a.topupAccount("7000000011", "1111");
        // The card adds 10 to Z1; reusing it, or a wrong code on another card, fails and leaves
        // the balance unchanged.
        assertEquals(108.99, balance(a, Z1), 0.001);
        assertNotEquals(0, code(() -> a.topupAccount("7000000011", "1111")));
        assertNotEquals(0, code(() -> a.topupAccount("7000000022", "0000")));
        assertEquals(108.99, balance(a, Z1), 0.001);
    }

    @Test
    public void telepayAndAtmCardDebitThePurse() {
        WMClient a = login("tester1");
        assertEquals(2, a.getTelepayCategories().size());
        assertEquals(3, a.getTelepayContractors().size());
        assertEquals(11, a.getTelepayFields().get(0).getContractorId());
        assertEquals(112, a.getTelepaySelectFieldOptions().get(0).getFieldId());
        assertEquals(11, a.getTelepayProfiles().get(0).getContractorId());
        assertEquals(21, a.getTelepayTemplateFields().get(0).getProfileId());

        a.payContractor(11, "9000000011", "{account}=9000000011", 100, Z1);   // 100 R = 1 Z, fee 0.01
        assertEquals(98.99, balance(a, Z1), 0.001);
        assertNotEquals(0, code(() -> a.payContractor(11, "9000000011", "", 1, R1)));
        assertNotEquals(0, code(() -> a.payContractor(12, "123456", "", 200, Z1)));

        a.topupAtmCardAccount(51, Z1, 5);
        assertEquals(5, a.getAtmCards().get(0).getBalance(), 0.001);
        // 5 reaches the card while Z1 falls by 5.04 (98.99 to 93.95).
        assertEquals(93.95, balance(a, Z1), 0.001);
    }

    @Test
    public void digisellerPurchasesRecordTheGoods() throws Exception {
        WMClient a = login("tester1");
        assertEquals(2, a.getDigisellerFeaturedGroups().size());
        assertEquals(2, a.getDigisellerFeaturedProducts().size());
        WMDigisellerProduct p = a.searchDigisellerProducts("программа").get(0);
        assertEquals(WMCurrency.Z, a.getDegisellerProductByID(p.getId()).getPrices().get(0).getCurrency());

        a.buyDigisellerProduct(31, Z1);
        a.buyDigisellerProduct(32, R1);
        // Z1 falls by 5.04 and R1 by 100.80 for the two products.
        assertEquals(94.96, balance(a, Z1), 0.001);
        assertEquals(899.20, balance(a, R1), 0.001);
        List<WMOrder> orders = a.getDigisellerPurchases();
        // The list starts with the later purchase (product 32, a text code); the earlier one
        // carries a download link whose content is checked.
        assertEquals(WMOrderType.Text, orders.get(0).getOrderType());
        assertEquals("CODE-0032", orders.get(0).getItemInfo());
        WMOrder file = a.getDigisellerPurchase(orders.get(1).getOrderId());
        try (InputStream in = new URL(file.getDownloadLink()).openStream()) {
            assertEquals("PROGRAM-FILE", new String(in.readAllBytes(), "UTF-8"));
        }
        assertEquals(orders.get(0).getOrderId(), a.smartRefresh(0, 0, 0).getEntry("digiseller.purchases").getLastId());
    }

    @Test
    public void lostSessionIsRenewedOnce() throws Exception {
        WMClient c = new WMClient();
        // The secret was pre-issued in the test data, so this client skips activation.
        c.authenticate(c.createSession(), "tester1", "tester1-secret");   // pre-issued in the test data
        int port = server.getPort();
        server.stop();
        // Reusing the port keeps the client's URL valid while the session is unknown to the new
        // server; the balance read must still succeed.
        server = new KeeperServer(port, dataFile());    // a restarted server has forgotten the session
        server.start();
        assertEquals(100.00, balance(c, Z1), 0.001);
    }

    @Test
    public void unreachableServerIsCodeMinusOne() {
        WMClient c = login("tester1");
        server.stop();
        // A stopped server surfaces as code -1 instead of a different exception.
        assertEquals(-1, code(() -> c.getPurses()));
    }
}
