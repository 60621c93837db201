package com.zalvolia.my.desktop.screen;

import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.widgets.DashboardButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.waitFor;
import static org.junit.Assert.assertTrue;

/** Lookups for tests that drive the running program's windows. */
public final class UiLookup {
    /** Another account, logged in with its pre-set secret. */
    public static WMClient login(String login) {
        WMClient c = new WMClient();
        c.authenticate(c.createSession(), login, login + "-secret");
        return c;
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Every component of that type in c's tree, in tree order. */
    public static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c))
            found.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                found.addAll(all(child, type));
        return found;
    }

    /** Waits for a showing window of that type that p accepts. */
    public static <T extends Window> T showing(Class<T> type, Predicate<T> p) throws Exception {
        List<T> hit = new ArrayList<>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w)))
                    return hit.add(type.cast(w));
            return false;
        });
        return hit.get(0);
    }

    /** The dashboard tile's text, e.g. "Сообщения (1)". */
    public static String tile(String name) {
        for (DashboardButton b : all(MyWMDesktopApp.getDashboard(), DashboardButton.class))
            if (name.equals(b.getName()))
                return b.getText();
        return null;
    }

    /** Refreshes the app, again every 3 s, until c holds. */
    public static void refreshUntil(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 8 && !c.call(); i++) {
            MyWMDesktopApp.refreshApp();
            for (int j = 0; j < 30 && !c.call(); j++)
                Thread.sleep(100);
        }
        assertTrue("not seen after a refresh", c.call());
    }
}
