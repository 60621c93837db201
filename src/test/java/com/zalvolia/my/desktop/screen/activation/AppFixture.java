package com.zalvolia.my.desktop.screen.activation;

import com.alee.managers.settings.SettingsManager;
import com.alee.utils.XmlUtils;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import stubs.keeper.KeeperServer;

import static org.junit.Assert.fail;

/**
 * Starts the program as a user does: the server stand-in on a free port with the tests' own data, a
 * fresh home folder, MyWMDesktopApp.main, then activation through the activation window (captcha and
 * SMS code as the server stand-in issued them) and the initial download, up to the dashboard. Each
 * test class runs in its own JVM (surefire reuseForks=false), so the program's static state is its
 * own.
 */
public final class AppFixture {
    public static KeeperServer server;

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
        waitFor(() -> MyWMDesktopApp.getDashboard().isShowing() && WMSettings.isInitialUpdateDone());
    }

    /** Fills both activation steps in the window that start-up shows. */
    static void activate(String login) throws Exception {
        final WMActivationWindow w = MyWMDesktopApp.getActivationWindow();
        waitFor(() -> w.isShowing() && w.session != null);
        SwingUtilities.invokeAndWait(() -> {
            w.viewOne.loginField.setValue(login);
            w.viewOne.captchaField.setValue(server.getCaptchaAnswer(w.session.getSessionId()));
            w.captchaConfirmed();
        });
        waitFor(() -> server.getLastSmsCode(login) != null && w.viewTwo.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            w.viewTwo.codeLabel.setValue(server.getLastSmsCode(login));
            w.finishActivation();
        });
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call()))
                return;
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    /** Waits for a message or question dialog and returns its pane, still showing. */
    public static JOptionPane optionPane() throws Exception {
        final JOptionPane[] found = new JOptionPane[1];
        waitFor(() -> (found[0] = showingPane()) != null);
        return found[0];
    }

    /** Waits for a message or question dialog, answers it with value and returns its message text. */
    public static String answer(Object value) throws Exception {
        final JOptionPane pane = optionPane();
        SwingUtilities.invokeAndWait(() -> pane.setValue(value));
        return String.valueOf(pane.getMessage());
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
}
