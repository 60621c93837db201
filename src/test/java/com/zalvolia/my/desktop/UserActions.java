package com.zalvolia.my.desktop;

import com.zalvolia.my.desktop.screen.activation.AppFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * What a user does: find a showing window, press a button by its text, type passwords. trapExits
 * keeps System.exit's status and makes the call throw instead of ending the JVM.
 */
public final class UserActions {
    public static volatile Integer exitStatus;

    private UserActions() {
    }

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

    /** Waits for a showing window of that type. */
    public static <T extends Window> T window(Class<T> type) throws Exception {
        final List<T> found = new ArrayList<>();
        AppFixture.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return found.add(type.cast(w));
            return false;
        });
        return found.get(0);
    }

    public static boolean showing(Class<? extends Window> type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return true;
        return false;
    }

    /** Every component of that type in c's tree. */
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
}
