/*
 * Runs a first start against the local test server and walks the activation window through its
 * captcha and SMS steps, giving a wrong answer before each right one. Every rejected answer is
 * expected as a message dialog whose text contains "[4]". A rejected captcha must also bring a new
 * session. The right answers are read back from the test server. The test ends once the dashboard
 * shows and the initial update is done, and it then checks the stored secret, the WMID and that
 * there are two purses.
 */
package com.zalvolia.my.desktop.screen.activation;

import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.screen.dashboard.WMDashboardWindow;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.answer;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.server;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.showing;
import static com.zalvolia.my.desktop.screen.activation.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * J01/J04/J07: a first start goes to activation; a wrong captcha or SMS code shows the server's
 * message and lets the user retry; the right ones lead through the initial download to the dashboard.
 */
public class WMActivationWindowTest {
    @Test
    public void wrongAnswersAreRetriedThenActivationReachesTheDashboard() throws Exception {
        AppFixture.startServer();
        MyWMDesktopApp.main(new String[0]);
        assertFalse(MyWMDesktopApp.isActivated());
        final WMActivationWindow w = MyWMDesktopApp.getActivationWindow();
        // The captcha step needs the session's id, so the test waits until the window is showing
        // and holds a session.
        waitFor(() -> w.isShowing() && w.session != null);

        final String firstSession = w.session.getSessionId();
        SwingUtilities.invokeAndWait(() -> {
            w.viewOne.loginField.setValue("tester1");
            w.viewOne.captchaField.setValue("wrong");
            w.captchaConfirmed();
        });
        assertTrue(answer(JOptionPane.OK_OPTION).contains("[4]"));
        // A rejected captcha must replace the session, which is detected by comparing the new id
        // with the first one.
        waitFor(() -> w.session != null && !w.session.getSessionId().equals(firstSession));

        SwingUtilities.invokeAndWait(() -> {
            // The right answer is the one the test server holds for the current session id.
            w.viewOne.captchaField.setValue(server.getCaptchaAnswer(w.session.getSessionId()));
            w.captchaConfirmed();
        });
        waitFor(() -> w.viewTwo.isShowing());
        final String code = server.getLastSmsCode("tester1");
        SwingUtilities.invokeAndWait(() -> {
            // Picks a code that surely differs from the one sent: "000000", or "111111" if
            // "000000" was the code sent.
            w.viewTwo.codeField.setValue(code.equals("000000") ? "111111" : "000000");
            w.finishActivation();
        });
        assertTrue(answer(JOptionPane.OK_OPTION).contains("[4]"));
        // A rejected code must not activate the app.
        assertFalse(MyWMDesktopApp.isActivated());

        SwingUtilities.invokeAndWait(() -> {
            w.viewTwo.codeField.setValue(code);
            w.finishActivation();
        });
        waitFor(() -> showing(WMDashboardWindow.class) && WMSettings.isInitialUpdateDone());
        assertTrue(MyWMDesktopApp.isActivated());
        // The stored secret must not be the plain "tester1-secret" string.
        assertNotEquals("tester1-secret", MyWMDesktopApp.getController().getProperty("wm.secret"));
        assertEquals("100000000011", MyWMDesktopApp.getController().getUserInformation().getWmId());
        assertEquals(2, MyWMDesktopApp.getController().getPurses().size());
    }
}
