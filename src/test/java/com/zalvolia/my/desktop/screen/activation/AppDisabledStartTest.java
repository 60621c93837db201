package com.zalvolia.my.desktop.screen.activation;

import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.screen.dashboard.WMDashboardWindow;
import com.zalvolia.my.desktop.screen.login.LoginDialog;

import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.*;
import static org.junit.Assert.*;

/**
 * J63 (start): a password that is not to be asked at start is not asked. J06: an account whose
 * owner has not enabled the app (tester3) gets the enable prompt after activation, then the app ends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppDisabledStartTest {
    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startServer();
        WMSecurityManager.setPassword(null, "pw");
        WMSecurityManager.setPasswordPromptRules(false, true);
        MyWMDesktopApp.main(new String[0]);
    }

    @AfterClass
    public static void release() {
        releaseExits();
    }

    @Test
    public void a_passwordNotAskedWhenTurnedOffForStart() throws Exception {
        window(WMActivationWindow.class, x -> true);
        assertFalse(showing(LoginDialog.class));
    }

    @Test
    public void b_appNotEnabledAsksAndExits() throws Exception {
        trapExits();
        AppFixture.activate("tester3");
        assertTrue(answer(JOptionPane.NO_OPTION).startsWith("Вы еще не разрешили использовать это приложение!"));
        AppFixture.waitFor(() -> exitStatus != null);
        assertEquals(-1, exitStatus.intValue());
        assertFalse(showing(WMDashboardWindow.class));
    }
}
