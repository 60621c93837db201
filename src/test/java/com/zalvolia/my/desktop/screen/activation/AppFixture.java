package com.zalvolia.my.desktop.screen.activation;

import com.alee.managers.hotkey.HotkeyInfo;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.settings.SettingsManager;
import com.alee.utils.XmlUtils;
import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.screen.dashboard.WMDashboardWindow;
import com.zalvolia.my.desktop.widgets.DashboardButton;
import com.zalvolia.my.desktop.widgets.WMItem;
import com.zalvolia.my.desktop.widgets.WMListView;
import com.zalvolia.my.desktop.widgets.WMUniversalListItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import stubs.keeper.KeeperServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the program as a user does: the server stand-in on a free port with the tests' own data, a
 * fresh home folder, MyWMDesktopApp.main, then activation through the activation window (captcha and
 * SMS code as the server stand-in issued them) and the initial download, up to the dashboard. Each
 * test class runs in its own JVM (surefire reuseForks=false), so the program's static state is its
 * own. Below start-up, the helpers the tests share: finding and reading windows, answering dialogs,
 * acting as another account.
 */
public final class AppFixture {
    public static KeeperServer server;
    /** The status System.exit was called with, once trapExits is on. */
    public static volatile Integer exitStatus;

    private AppFixture() {
    }

    /** The server stand-in and a fresh home only; the program is not started. */
    public static void startServer() throws Exception {
        File home = new File("target/home/" + System.nanoTime()).getAbsoluteFile();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        server = new KeeperServer(0, new File(AppFixture.class.getResource("/keeper-test-data.json").toURI()));
        server.start();
        System.setProperty("wm.api.url", "http://localhost:" + server.getPort() + "/");
        XmlUtils.getXStream().allowTypesByWildcard(new String[]{"com.alee.**"});
        SettingsManager.initialize();
        // No first-run password offer, no update question and no timed refresh: tests answer and refresh themselves.
        SettingsManager.set("wmd.security", "firstrun", true);
        WMSettings.setAutoupdateEnabled(false);
        WMSettings.setRefreshInterval(0);
    }

    /** Starts the program and activates login on this computer; returns once the dashboard shows. */
    public static void startActivated(String login) throws Exception {
        startServer();
        MyWMDesktopApp.main(new String[0]);
        activate(login);
        waitFor(() -> showing(WMDashboardWindow.class) && WMSettings.isInitialUpdateDone());
    }

    /** Fills both activation steps in the window that start-up shows. */
    static void activate(String login) throws Exception {
        // the window start-up shows (asking getActivationWindow here could make a second one while
        // start-up runs on the login dialog's thread)
        final WMActivationWindow w = window(WMActivationWindow.class, x -> x.session != null);
        SwingUtilities.invokeAndWait(() -> {
            w.viewOne.loginField.setValue(login);
            w.viewOne.captchaField.setValue(server.getCaptchaAnswer(w.session.getSessionId()));
            w.captchaConfirmed();
        });
        waitFor(() -> server.getLastSmsCode(login) != null && w.viewTwo.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            w.viewTwo.codeField.setValue(server.getLastSmsCode(login));
            w.finishActivation();
        });
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (holds(condition))
                return;
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    /** A condition that throws (a list or dialog being rebuilt on another thread) does not hold yet. */
    private static boolean holds(Callable<Boolean> condition) throws Exception {
        try {
            return Boolean.TRUE.equals(condition.call());
        } catch (RuntimeException err) {
            return false;
        }
    }

    /** Another account's own client, logged in with its pre-set secret. */
    public static WMClient login(String login) {
        WMClient c = new WMClient();
        c.authenticate(c.createSession(), login, login + "-secret");
        return c;
    }

    public static double balance(WMClient c, String number) {
        for (WMPurse p : c.getPurses())
            if (p.getNumber().equals(number))
                return p.getAmount();
        throw new AssertionError(number);
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Refreshes the app, again every 3 s, until c holds. */
    public static void refreshUntil(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 8 && !holds(c); i++) {
            MyWMDesktopApp.refreshApp();
            for (int j = 0; j < 30 && !holds(c); j++)
                Thread.sleep(100);
        }
        assertTrue("not seen after a refresh", holds(c));
    }

    /** From now on System.exit keeps its status in exitStatus and throws instead of ending the JVM. */
    public static void trapExits() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
    }

    public static void releaseExits() {
        System.setSecurityManager(null);
    }

    /** Waits for a showing window of that type that which accepts (x -> true: any), and returns it. */
    public static <T extends Window> T window(Class<T> type, Predicate<T> which) throws Exception {
        final List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && which.test(type.cast(w)))
                    return found.add(type.cast(w));
            return false;
        });
        return found.get(0);
    }

    /** Whether a window of that type shows now. */
    public static boolean showing(Class<? extends Window> type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return true;
        return false;
    }

    /** Waits for a message or question dialog and returns its pane, still showing. */
    public static JOptionPane optionPane() throws Exception {
        final JOptionPane[] found = new JOptionPane[1];
        waitFor(() -> (found[0] = showingPane()) != null);
        return found[0];
    }

    /**
     * Waits for a message or question dialog, answers it with value and returns its message text. It
     * answers after a short pause: a modal dialog shown off the event thread and hidden before it
     * starts waiting would block its caller for good.
     */
    public static String answer(Object value) throws Exception {
        final JOptionPane pane = optionPane();
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> pane.setValue(value));
        return String.valueOf(pane.getMessage());
    }

    /** The clipboard's text, read on the event thread: reading the X11 clipboard while another thread sets it can hang. */
    public static Object clipboard() throws Exception {
        Object[] text = new Object[1];
        edt(() -> {
            try {
                text[0] = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                text[0] = e;
            }
        });
        return text[0];
    }

    /** Answers the app password prompt. */
    public static void typePassword(String password) throws Exception {
        JOptionPane p = optionPane();
        SwingUtilities.invokeAndWait(() -> {
            find(p, JPasswordField.class).setText(password);
            p.setValue(JOptionPane.OK_OPTION);
        });
    }

    private static JOptionPane showingPane() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing()) {
                JOptionPane p = find(((JDialog) w).getContentPane(), JOptionPane.class);
                if (p != null)
                    return p;
            }
        return null;
    }

    /** The first component of that type in c's tree, c included. */
    public static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Every component of that type in c's tree, in tree order. */
    public static <T> List<T> all(Component c, Class<T> type) {
        List<T> res = new ArrayList<>();
        if (type.isInstance(c))
            res.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                res.addAll(all(child, type));
        return res;
    }

    public static AbstractButton button(Component root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** Presses the button later on the EDT, so a modal dialog it opens does not block the test. */
    public static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Types the values into the window's password fields, in order, then presses its OK button. */
    public static void passwords(Window w, String... values) throws Exception {
        final List<JPasswordField> fields = all(w, JPasswordField.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < values.length; i++)
                fields.get(i).setText(values[i]);
        });
        click(button(w, "OK"));
    }

    /** What each row of a list shows: its visible texts joined by " | ". */
    public static List<String> rows(Component view) {
        List<String> res = new ArrayList<>();
        for (WMUniversalListItem row : all(view, WMUniversalListItem.class)) {
            StringBuilder b = new StringBuilder();
            for (JLabel l : all(row, JLabel.class))
                if (l.isVisible() && l.getText() != null && !l.getText().isEmpty())
                    b.append(b.length() > 0 ? " | " : "").append(l.getText());
            res.add(b.toString());
        }
        return res;
    }

    /** Clicks (later, as dialogs may follow) the row of the list whose text starts with title. */
    public static void click(WMListView view, String title) throws Exception {
        waitFor(() -> rows(view).stream().anyMatch(r -> r.startsWith(title)));
        List<String> texts = rows(view);
        for (int i = 0; i < texts.size(); i++)
            if (texts.get(i).startsWith(title)) {
                WMUniversalListItem row = all(view, WMUniversalListItem.class).get(i);
                SwingUtilities.invokeLater(() -> view.itemClicked(row));
                return;
            }
    }

    /** The visible texts of labels, fields and choosers (all their choices) under c, joined by "|". */
    public static String text(Component c) throws Exception {
        final StringBuilder b = new StringBuilder();
        edt(() -> collect(c, b));
        return b.toString();
    }

    private static void collect(Component c, StringBuilder b) {
        if (!c.isVisible())
            return;
        if (c instanceof JLabel)
            add(b, ((JLabel) c).getText());
        else if (c instanceof JTextComponent)
            add(b, ((JTextComponent) c).getText());
        else if (c instanceof JComboBox)
            for (int i = 0; i < ((JComboBox<?>) c).getItemCount(); i++)
                add(b, String.valueOf(((JComboBox<?>) c).getItemAt(i)));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, b);
    }

    private static void add(StringBuilder b, String s) {
        if (s != null && !s.trim().isEmpty())
            b.append(s.trim()).append('|');
    }

    /** Waits until c shows the text. */
    public static void shows(Component c, String shown) throws Exception {
        waitFor(() -> text(c).contains(shown));
    }

    /** Waits for the visible row of c that shows the text and returns it. */
    public static WMItem row(Component c, String shown) throws Exception {
        final WMItem[] found = new WMItem[1];
        waitFor(() -> {
            List<WMItem> rows = new ArrayList<>();
            edt(() -> visibleItems(c, rows));
            for (WMItem r : rows)
                if (("|" + text(r)).contains("|" + shown + "|"))
                    return (found[0] = r) != null;
            return false;
        });
        return found[0];
    }

    private static void visibleItems(Component c, List<WMItem> out) {
        if (c instanceof WMItem && c.isVisible())
            out.add((WMItem) c);
        else if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                visibleItems(child, out);
    }

    /** The dashboard tile's text, e.g. "Сообщения (1)". */
    public static String tile(String name) {
        for (DashboardButton b : all(MyWMDesktopApp.getDashboard(), DashboardButton.class))
            if (name.equals(b.getName()))
                return b.getText();
        throw new AssertionError(name);
    }

    /** Runs the window's registered ⌘+key (with or without ⇧) hotkey. */
    public static void hotkey(JFrame w, boolean shift, char key) throws Exception {
        for (HotkeyInfo h : HotkeyManager.getComponentHotkeys(w.getContentPane()))
            if (h.getHotkeyData().getKeyCode() == key && h.getHotkeyData().isShift() == shift) {
                SwingUtilities.invokeAndWait(() -> h.getAction().run(null));
                return;
            }
        throw new AssertionError("no hotkey " + key);
    }
}
