/*
 * Tests the settings window tab by tab on an activated app, in method-name order because the
 * password tests build on each other (set, change, prompt rules, remove) and clearing the cache
 * and removing the account come last. Each test reopens the window through page, clicks controls
 * through the fixture, and checks the stored setting or security state, often by polling with
 * waitFor since changes land asynchronously. trapExits is called before the account removal and
 * exitStatus read after it; releaseExits runs once the class is done.
 */
package com.zalvolia.my.desktop.settings;

import com.alee.managers.settings.SettingsManager;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMDAO;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.screen.activation.AppFixture;
import com.zalvolia.my.desktop.screen.login.ChangePasswordDialog;
import com.zalvolia.my.desktop.screen.login.LoginDialog;
import com.zalvolia.my.desktop.screen.login.NewPasswordDialog;
import com.zalvolia.my.desktop.widgets.WMItem;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.*;
import static org.junit.Assert.*;

/**
 * J56-J66 and J09 (check now) through the settings window; in name order, so that clearing the
 * cache and removing the account come last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WMSettingsWindowTest {
    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startActivated("tester1");
    }

    @AfterClass
    public static void release() {
        releaseExits();
    }

    /** The settings window, opened as the dashboard's "Настройки" does, on the given tab. */
    static WMSettingsWindow page(String tab) throws Exception {
        // Waiting for the open means the window exists before the lookup below.
        SwingUtilities.invokeAndWait(MyWMDesktopApp::openPreferences);
        WMSettingsWindow w = window(WMSettingsWindow.class, x -> true);
        click(button(w, tab));
        return w;
    }

    @Test
    public void a_accountPageShowsTheCurrentAccount() throws Exception {
        boolean found = false;
        // |= keeps found true once any label matches the account line.
        for (JLabel l : all(page("Аккаунт"), JLabel.class))
            found |= "<html>Тестер Один, tester1@example.com<br/>WMID: 100000000011</html>".equals(l.getText());
        assertTrue(found);
    }

    @Test
    public void b_checkNowOffersTheNewerVersion() throws Exception {
        click(button(page("Аккаунт"), "Проверить сейчас"));
        // NO declines the offered update; the message names the version the test server
        // advertises.
        assertTrue(answer(JOptionPane.NO_OPTION).contains("My ZalvoLia 99.0, сборка 1 от 01.01.2030"));
    }

    @Test
    public void c_autoUpdateCheckIsStored() throws Exception {
        AbstractButton box = button(page("Аккаунт"), "Проверять автоматически на наличие новых версий при запуске.");
        // The first click turns the check on and the second turns it off again, the state the test
        // started from.
        click(box);
        waitFor(WMSettings::isAutoupdateEnabled);
        click(box);
        waitFor(() -> !WMSettings.isAutoupdateEnabled());
    }

    @Test
    public void d_passwordIsSet() throws Exception {
        WMSettingsWindow w = page("Безопасность");
        click(button(w, "Установить пароль"));
        NewPasswordDialog d = window(NewPasswordDialog.class, x -> true);
        // Mismatched entries are refused, and no password is stored.
        passwords(d, "pw1", "pw2");
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Введенные пароли не совпадают."));
        assertFalse(WMSecurityManager.isPasswordSet());
        passwords(d, "pw1", "pw1");
        assertEquals("Пароль на приложение успешно установлен.", answer(JOptionPane.OK_OPTION));
        // The stored password is then checked against pw1.
        WMSecurityManager.checkPassword("pw1");
        // The Security buttons change over once a password exists.
        waitFor(() -> button(w, "Изменить пароль").isEnabled() && !button(w, "Установить пароль").isEnabled()
                && button(w, "При запуске приложения").isEnabled());
    }

    @Test
    public void e_passwordIsChanged() throws Exception {
        click(button(page("Безопасность"), "Изменить пароль"));
        ChangePasswordDialog d = window(ChangePasswordDialog.class, x -> true);
        // blank new passwords (equal after trimming) are not taken: the login dialog refuses a blank one
        passwords(d, "pw1", " ", "");
        // The empty event-thread task runs after the dialog's reaction, so isShowing is read once
        // it is done.
        edt(() -> { });
        assertTrue(d.isShowing());
        WMSecurityManager.checkPassword("pw1");
        passwords(d, "bad", "pw2", "pw2");
        // A wrong current password is refused, and pw1 stays in place.
        assertEquals("Вы ввели неверный текущий пароль приложения.", answer(JOptionPane.OK_OPTION));
        WMSecurityManager.checkPassword("pw1");
        passwords(d, "pw1", "pw2", "pw2");
        assertEquals("Пароль на приложение успешно изменен.", answer(JOptionPane.OK_OPTION));
        WMSecurityManager.checkPassword("pw2");
    }

    @Test
    public void f_promptRulesAreStored() throws Exception {
        WMSettingsWindow w = page("Безопасность");
        // Unticks the login prompt only; the payment prompt stays on until its own box is clicked.
        click(button(w, "При запуске приложения"));
        waitFor(() -> !WMSecurityManager.askPasswordOnLogin());
        assertTrue(WMSecurityManager.askPasswordOnPayment());
        click(button(w, "При переводе средств"));
        waitFor(() -> !WMSecurityManager.askPasswordOnPayment());
        assertFalse(WMSecurityManager.askPasswordOnLogin());
    }

    @Test
    public void g_passwordIsRemoved() throws Exception {
        WMSettingsWindow w = page("Безопасность");
        click(button(w, "Удалить пароль"));
        // Removal first asks for the current password, pw2 since the change test.
        passwords(window(LoginDialog.class, x -> true), "pw2");
        assertEquals("Пароль для доступа к приложению был успешно сброшен.", answer(JOptionPane.OK_OPTION));
        assertFalse(WMSecurityManager.isPasswordSet());
        waitFor(() -> button(w, "Установить пароль").isEnabled() && !button(w, "Удалить пароль").isEnabled());
    }

    @Test
    public void h_refreshIntervalIsStoredAndNamed() throws Exception {
        WMSettingsWindow w = page("Обновление");
        JSlider slider = all(w, JSlider.class).get(0);
        List<JLabel> labels = all(slider.getParent(), JLabel.class);
        // The labels use the noun form matching each number, and 0 means refresh is off.
        String[] expected = {"3 минуты", "12 минут", "21 минута", "Отключено."};
        int[] values = {3, 12, 21, 0};
        for (int i = 0; i < values.length; i++) {
            final int v = values[i];
            SwingUtilities.invokeAndWait(() -> slider.setValue(v));
            assertEquals(v, WMSettings.getRefreshIntervalInMinutes());
            // The last label beside the slider names the chosen interval.
            assertEquals(expected[i], labels.get(labels.size() - 1).getText());
        }
    }

    @Test
    public void i_notificationChoicesAreStored() throws Exception {
        click(button(page("Уведомления"), "Проигрывать звуки."));
        waitFor(() -> !WMSettings.isAudioNotificationsEnabled());
        // Only sounds were unticked; growl and badges still read true, and the false default makes
        // a missing key fail.
        assertTrue(SettingsManager.get("wmd.notifications", "growl", false));
        assertTrue(SettingsManager.get("wmd.notifications", "showBadges", false));
    }

    @Test
    public void j_listsOpenOnDoubleClickWhenAsked() throws Exception {
        AbstractButton box = button(page("Интерфейс"), "Открывать списки по двойному клику");
        click(box);
        waitFor(() -> SettingsManager.get("wmd.ui", "lists.dblclicks", false));
        SwingUtilities.invokeAndWait(MyWMDesktopApp::openPurses);
        WMItem[] row = new WMItem[1];
        // Purse rows load asynchronously; the array carries the first row tagged with a purse out
        // of the lambda.
        waitFor(() -> (row[0] = all(MyWMDesktopApp.getPursesWindow(), WMItem.class).stream()
                .filter(i -> i.getTag() instanceof WMPurse).findFirst().orElse(null)) != null);
        WMItem purse = row[0];
        clickItem(purse, 1);
        // With double-click on, a single click must not open the purse.
        assertFalse(MyWMDesktopApp.getPurseWindow().isShowing());
        clickItem(purse, 2);
        assertTrue(MyWMDesktopApp.getPurseWindow().isShowing());

        // The purse window is hidden first, so the next single click shows whether it opens again.
        SwingUtilities.invokeAndWait(() -> MyWMDesktopApp.getPurseWindow().setVisible(false));
        click(box);
        waitFor(() -> !SettingsManager.get("wmd.ui", "lists.dblclicks", true));
        clickItem(purse, 1);
        assertTrue(MyWMDesktopApp.getPurseWindow().isShowing());
    }

    static void clickItem(WMItem item, int count) throws Exception {
        // A synthetic left click at (5, 5) with the given click count, sent on the event thread.
        SwingUtilities.invokeAndWait(() -> item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, count, false, MouseEvent.BUTTON1)));
    }

    @Test
    public void k_clearCacheRefillsAndRefreshGoesOn() throws Exception {
        WMSettingsWindow w = page("Аккаунт");
        click(button(w, "Очистить кеш"));
        // YES confirms the clear; the settings window closes and the dashboard returns once data
        // is reloaded.
        assertEquals("Будет произведена очистка кеша, вы уверены ?", answer(JOptionPane.YES_OPTION));
        waitFor(() -> !w.isShowing());
        WMDAO dao = MyWMDesktopApp.getController();
        waitFor(() -> MyWMDesktopApp.getDashboard().isShowing());
        // After the refill the store holds the test server's 2 purses, 1 contact, 1 template and 2
        // featured groups.
        assertEquals(2, dao.getPurses().size());
        assertEquals(1, dao.getContacts(null, false).size());
        assertEquals(1, dao.getTelepayTemplates().size());
        assertEquals(2, dao.getDigisellerfeaturedGroups().size());

        // A fresh incoming transfer shows that refresh still works after the clear, bringing it in
        // as the only unread operation.
        login("tester2").transferMoney("R100000000022", "100000000011", 7, "после очистки");
        MyWMDesktopApp.refreshApp();
        waitFor(() -> dao.getUnreadOpsCount(null) == 1);
    }

    /** Issue 18 item 19: a refused key leaves no half-made client behind; the next call connects again. */
    @Test
    public void ka_aRefusedKeyIsNotKeptAsTheClient() throws Exception {
        WMDAO dao = MyWMDesktopApp.getController();
        // The real secret is kept so it can be put back after the refused attempt.
        String secret = dao.getProperty("wm.secret");
        dao.setProperty("wm.secret", "revoked");
        try {
            // Reconnecting with the revoked key must throw; reaching fail means it connected.
            MyWMDesktopApp.resetCache();
            fail("connected with a revoked key");
        } catch (RuntimeException refused) {
        }
        dao.setProperty("wm.secret", secret);
        // getClient connects again with the restored secret instead of keeping a client from the
        // refused attempt.
        assertEquals("100000000011", MyWMDesktopApp.getClient().getAccountInfo().getWmId());
        MyWMDesktopApp.resetCache();
        waitFor(() -> MyWMDesktopApp.getDashboard().isShowing());
    }

    @Test
    public void l_removeAccountLeavesItToActivateAgain() throws Exception {
        // A password is set first so the check below shows that removal clears it.
        WMSecurityManager.setPassword(null, "pw");
        trapExits();
        click(button(page("Аккаунт"), "Удалить аккаунт"));
        assertTrue(answer(JOptionPane.YES_OPTION).startsWith("Учетная запись будет удалена"));
        // Removal ends by exiting; the trap records the status instead of stopping the run.
        waitFor(() -> exitStatus != null);
        assertEquals(0, exitStatus.intValue());
        assertFalse(WMSecurityManager.isPasswordSet());
        // A new WMDAO reads the stored properties, and a null secret shows the account's key is
        // gone.
        assertNull(new WMDAO().getProperty("wm.secret"));
    }
}
