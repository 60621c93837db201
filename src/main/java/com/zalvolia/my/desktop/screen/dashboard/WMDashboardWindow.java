package com.zalvolia.my.desktop.screen.dashboard;

import com.alee.managers.settings.SettingsManager;
import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMDAO;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.events.DataRefreshEndedEvent;
import com.zalvolia.my.desktop.events.DataRefreshStartedEvent;
import com.zalvolia.my.desktop.events.InvoicesUpdateEvent;
import com.zalvolia.my.desktop.events.MessagesUpdateEvent;
import com.zalvolia.my.desktop.events.OperationsUpdateEvent;
import com.zalvolia.my.desktop.screen.dashboard.view.DashboardView;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.Taskbar;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

/**
 * The main window. The constructor is cheap and reads nothing from the DAO: it may be built early
 * (notifications, quit). updateUnreadItems fills in the user and the counters and drives the dock
 * badge, the dock bounce and the beep. Closing hides it on the Mac and quits elsewhere.
 */
public class WMDashboardWindow extends WMFrame implements EventSubscriber {
    final DashboardView view = new DashboardView();
    private long lastTotal = -1;

    public WMDashboardWindow() {
        init(view);
        pack();
        setLocationRelativeTo(null);
        setTitle("My ZalvoLia");
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (MyWMDesktopApp.isMac()) {
                    closeWindow();
                } else {
                    MyWMDesktopApp.quit();
                }
            }
        });

        EventBus.subscribeStrongly(DataRefreshStartedEvent.class, o -> view.getActionBar().setRefreshInProgress(true));
        EventBus.subscribeStrongly(DataRefreshEndedEvent.class, o -> {
            view.getActionBar().setRefreshInProgress(false);
            updateUnreadItems();
        });
        EventBus.subscribeStrongly(OperationsUpdateEvent.class, this);
        EventBus.subscribeStrongly(InvoicesUpdateEvent.class, this);
        // The store sends MessagesUpdateEvent with every ChatUpdateEvent, so that one is enough.
        EventBus.subscribeStrongly(MessagesUpdateEvent.class, this);
    }

    @Override
    protected String getWindowToken() {
        return "dash";
    }

    public void onEvent(Object o) {
        updateUnreadItems();
    }

    /**
     * Reads the counters and applies them to the tiles and the dock. Callable from any thread;
     * the work runs on the EDT.
     */
    public void updateUnreadItems() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::updateUnreadItems);
            return;
        }
        WMDAO dao = MyWMDesktopApp.getController();
        long ops = dao.getUnreadOpsCount(null);
        long messages = 0;
        for (WMChat chat : dao.getUnreadChats()) {
            messages += chat.getUnreadCount();
        }
        long invoices = dao.getUnreadInvoicesCount();
        view.setUser(dao.getUserInformation());
        view.setUnreadCounts(ops, messages, invoices);

        long total = ops + messages + invoices;
        boolean grew = lastTotal >= 0 && total > lastTotal;
        lastTotal = total;
        updateDock(total, grew);
        if (grew && WMSettings.isAudioNotificationsEnabled()) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    private void updateDock(long total, boolean grew) {
        if (!Taskbar.isTaskbarSupported()) return;
        Taskbar taskbar = Taskbar.getTaskbar();
        String group = WMSettings.Groups.Notifications.name;
        if (taskbar.isSupported(Taskbar.Feature.ICON_BADGE_TEXT)) {
            boolean badges = SettingsManager.get(group, WMSettings.Groups.Notifications.showBadges, true);
            taskbar.setIconBadge(badges && total > 0 ? String.valueOf(total) : null);
        }
        if (grew && !isActive() && taskbar.isSupported(Taskbar.Feature.USER_ATTENTION)
                && SettingsManager.get(group, WMSettings.Groups.Notifications.bounceDock, true)) {
            taskbar.requestUserAttention(true, false);
        }
    }
}
