/*
 * Drives the whole desktop app against the local test server to check the start-up password prompt
 * and the forgotten-password reset. Before main runs, a plain-text passcode is stored in settings,
 * so start-up shows the login dialog. The tests run in name order because the second relies on the
 * account that the first activates. The first test rejects a wrong password and accepts one with
 * surrounding spaces. The second test confirms a reset and expects exit status 0, a cleared
 * password and first-run flag, and a deleted database file.
 */
package com.zalvolia.my.desktop.screen.activation;

import com.alee.managers.settings.SettingsManager;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMDAO;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.screen.dashboard.WMDashboardWindow;
import com.zalvolia.my.desktop.screen.login.LoginDialog;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.*;
import static org.junit.Assert.*;

/**
 * J02: with an app password set, start-up asks for it and goes on only with the right one (trimmed).
 * J03: "Забыли пароль ?" wipes the local account, so the next start activates again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupLoginTest {
    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startServer();
        // a password stored as plain text (older settings): the login stores it hashed
        SettingsManager.set("wmd.security", "wmd.passcode", "pw");
        // main is called only after the passcode is stored, so start-up finds a password and asks
        // for it instead of going straight to activation.
        MyWMDesktopApp.main(new String[0]);
    }

    @AfterClass
    public static void release() {
        releaseExits();
    }

    @Test
    public void a_startAsksForThePasswordAndGoesOnWithTheRightOne() throws Exception {
        LoginDialog login = window(LoginDialog.class, x -> true);
        passwords(login, "wrong");
        assertEquals("Введен неверный пароль.", answer(JOptionPane.OK_OPTION));
        // A wrong attempt must leave the dialog open with its password field emptied, and
        // activation must not have started.
        waitFor(() -> all(login, JPasswordField.class).get(0).getPassword().length == 0);
        assertTrue(login.isShowing());
        assertFalse(showing(WMActivationWindow.class));

        // The spaces around "pw" check that the input is trimmed before it is compared with the
        // stored passcode.
        passwords(login, " pw ");
        waitFor(() -> !login.isShowing());
        // A correct login replaces the plain stored value with one prefixed "pbkdf2$".
        assertTrue(SettingsManager.get("wmd.security", "wmd.passcode", "").startsWith("pbkdf2$"));
        AppFixture.activate("tester1");
        waitFor(() -> showing(WMDashboardWindow.class));
    }

    @Test
    public void b_forgotPasswordWipesTheAccount() throws Exception {
        assertTrue(MyWMDesktopApp.isActivated());
        // The database file name is read from settings before the reset, so the file's deletion
        // can still be checked afterwards.
        File db = new File(MyWMDesktopApp.getDatabaseFolder(), SettingsManager.get("wmd.db", "file", (String) null));
        assertTrue(db.exists());
        final LoginDialog[] login = new LoginDialog[1];
        // The one-element array carries the dialog out of the lambda; it is built and shown on the
        // event thread.
        SwingUtilities.invokeAndWait(() -> (login[0] = new LoginDialog(null)).setVisible(true));

        click(button(login[0], "Забыли пароль ?"));
        // Declining the confirmation must leave both the dialog and the stored password in place.
        answer(JOptionPane.NO_OPTION);
        assertTrue(login[0].isShowing());
        assertTrue(WMSecurityManager.isPasswordSet());

        // Exits are trapped just before the confirmed reset so that the exit status checked below
        // is recorded.
        trapExits();
        click(button(login[0], "Забыли пароль ?"));
        answer(JOptionPane.YES_OPTION);
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Ваш аккаунт был сброшен."));
        waitFor(() -> exitStatus != null);
        assertEquals(0, exitStatus.intValue());
        assertFalse(WMSecurityManager.isPasswordSet());
        assertFalse(SettingsManager.get("wmd.security", "firstrun", true));
        assertFalse(db.exists());
        // the next start opens a new, empty store: not activated
        assertNull(new WMDAO().getProperty("wm.secret"));
    }
}
