package com.zalvolia.my.desktop.screen.dashboard;

import com.alee.managers.settings.SettingsManager;
import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.WMTransactionRecord;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.events.DataRefreshEndedEvent;
import com.zalvolia.my.desktop.screen.about.WMAboutWindow;
import com.zalvolia.my.desktop.screen.activation.AppFixture;
import com.zalvolia.my.desktop.screen.login.NewPasswordDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.zalvolia.my.desktop.screen.activation.AppFixture.*;
import static org.junit.Assert.*;

/**
 * J12/J10: the dashboard counts what tester2 sent once the data is refreshed, by hand or in the
 * background. J14: the about window. J15: quitting keeps the window's place. J08: the one-time offer
 * to set a password.
 */
public class WMDashboardWindowTest {
    static WMClient tester2;

    @BeforeClass
    public static void start() throws Exception {
        AppFixture.startActivated("tester1");
        tester2 = login("tester2");
    }

    /**
     * Refreshes now and waits for the result and for the updater's cycle to end: the updater forgets a
     * refresh asked for while a cycle still runs.
     */
    static void refresh(Callable<Boolean> until) throws Exception {
        final AtomicInteger ended = new AtomicInteger();
        EventSubscriber<Object> count = e -> ended.incrementAndGet();
        EventBus.subscribeStrongly(DataRefreshEndedEvent.class, count);
        MyWMDesktopApp.refreshApp();
        waitFor(until);
        waitFor(() -> ended.get() > 0);
        EventBus.unsubscribe(DataRefreshEndedEvent.class, count);
        Thread.sleep(300);
    }

    @Test
    public void refreshShowsNewItemsUnreadOnTheTiles() throws Exception {
        assertEquals("Кошельки", tile("Кошельки"));
        tester2.transferMoney("Z100000000022", "100000000011", 5, "за обед");
        tester2.sendMessage("100000000011", "Привет");
        tester2.createInvoice("100000000011", 3, "Z100000000022", "за ужин");

        refresh(() -> tile("Кошельки").equals("Кошельки (1)") && tile("Сообщения").equals("Сообщения (1)")
                && tile("Счета к оплате").equals("Счета к оплате (1)"));
        List<WMTransactionRecord> unread = MyWMDesktopApp.getController().getUnreadOperations(null);
        assertEquals(5, unread.get(0).getAmount(), 0.001);
        assertEquals("Z100000000011", unread.get(0).getDestinationPurse());
        // the refresh keeps the last invoice id as the next one's bookmark, not the time
        assertEquals(MyWMDesktopApp.getController().getInvoices().get(0).getId(),
                MyWMDesktopApp.getController().getLongProperty("invoices", 0));

        // background refresh: runs by itself once an interval is set (an idle cycle waits 10 s)
        tester2.transferMoney("Z100000000022", "100000000011", 2, "еще");
        WMSettings.setRefreshInterval(1);
        try {
            waitFor(() -> tile("Кошельки").equals("Кошельки (2)"));
        } finally {
            WMSettings.setRefreshInterval(0);
        }
    }

    @Test
    public void messageReceivedJustBeforeOneIsSentIsNotLost() throws Exception {
        for (String body : new String[]{"Привет", "Ты тут?"}) {
            tester2.sendMessage("100000000011", body);
            if (body.equals("Ты тут?"))
                MyWMDesktopApp.getController().sendMessage("100000000022", "Пишу тебе");
            refresh(() -> MyWMDesktopApp.getController().getChatData("100000000022").stream()
                    .anyMatch(m -> body.equals(m.getBody())));
        }
        MyWMDesktopApp.getController().markAllChatsAsRead();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        click(button(MyWMDesktopApp.getDashboard(), "О программе"));
        WMAboutWindow about = window(WMAboutWindow.class, x -> true);
        boolean found = false;
        for (JLabel l : all(about, JLabel.class))
            found |= "Версия 1.0, сборка 1".equals(l.getText());
        assertTrue(found);
    }

    @Test
    public void quitKeepsTheWindowPlace() throws Exception {
        SwingUtilities.invokeAndWait(() -> MyWMDesktopApp.getDashboard().setLocation(123, 45));
        trapExits();
        try {
            click(button(MyWMDesktopApp.getDashboard(), "Выход"));
            waitFor(() -> exitStatus != null);
        } finally {
            releaseExits();
        }
        assertEquals(0, exitStatus.intValue());
        assertEquals("123,45", SettingsManager.get("wmd.windows", "dash", ""));
    }

    @Test
    public void firstRunOffersAPasswordOnce() throws Exception {
        SettingsManager.set("wmd.security", "firstrun", false);
        SwingUtilities.invokeLater(() -> new MyWMDesktopApp.MenuViewDashboardAction().actionPerformed(null));
        assertTrue(answer(JOptionPane.YES_OPTION).startsWith("Можно установить пароль"));
        passwords(window(NewPasswordDialog.class, x -> true), "pw", "pw");
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Пароль успешно установлен."));
        WMSecurityManager.checkPassword("pw");
        assertTrue(SettingsManager.get("wmd.security", "firstrun", false));
        // offered once: opening the dashboard again asks nothing (a question would block this call)
        SwingUtilities.invokeAndWait(MyWMDesktopApp::openDashboard);
    }
}
