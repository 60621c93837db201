/*
 * Builds the application settings screen: a row of five icon buttons above a card panel that holds
 * one page per button. Clicking a button selects it and switches the card panel to its page. The
 * view passes itself as listener to four of the pages. It also handles requests to clear the
 * cache, remove the account from this computer and check for a new version, each shown behind a
 * progress message while the work runs on a new thread. Construction order matters: pages are
 * registered under card names before the buttons are wired, and the accounts page is then selected
 * by a synthetic click.
 */
package com.zalvolia.my.desktop.settings;

import com.alee.extended.painter.Painter;
import com.alee.extended.painter.ComponentState;
import com.alee.extended.painter.NinePatchStatePainter;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.ninepatch.NinePatchIcon;
import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.version.WMUpdateInfo;
import com.zalvolia.my.desktop.widgets.DashboardButton;
import com.zalvolia.my.desktop.widgets.WMView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SettingsView extends WMView implements
        ActionListener,
        AccountSettingsView.AccountSettingsListener,
        AccountNotificationsView.NotificationsSettingsListener,
        RefreshSettingsView.RefreshSettingsListener,
        UISettingsView.UISettingsListener {
    /**
     * Also used as the title of the window that hosts this view.
     */
    public static final String SETTINGS_TITLE = "Настройки Приложения";
    private Painter painter = new SettingsButtonBackgroundPainter();
    private DashboardButton btnAccounts;
    private DashboardButton btnSecurity;
    private DashboardButton btnRefresh;
    private DashboardButton btnNotifications;
    private DashboardButton btnUI;

    /**
     * Card names: each page is added under one of these in initSubViews and shown by the same name
     * in displayPage, so a name changed in one place must change in the other.
     */
    private static final String VIEW_ACCOUNTS = "ACCTS";
    private static final String VIEW_SECURITY = "SEC";
    private static final String VIEW_REFRESH = "REFR";
    private static final String VIEW_NOTIFICATIONS = "NOTFY";
    private static final String VIEW_UI = "UI";
    /**
     * Holds only the tab buttons; actionPerformed casts every child to DashboardButton, so any
     * other component added here would fail that cast.
     */
    private WebPanel tabs;
    /**
     * Shows one page of optionPanesRoot at a time, chosen by the card names above.
     */
    private CardLayout optionPanes;
    private JPanel optionPanesRoot;

    public SettingsView() {
        super(WMArt.getIcon("logotype-white-small.png"), SETTINGS_TITLE);
        btnAccounts = new DashboardButton(WMArt.getIcon("cfg_account.png"), "Аккаунт");
        btnSecurity = new DashboardButton(WMArt.getIcon("cfg_security.png"), "Безопасность");
        btnRefresh = new DashboardButton(WMArt.getIcon("cfg_refresh.png"), "Обновление");
        btnNotifications = new DashboardButton(WMArt.getIcon("cfg_notifications.png"), "Уведомления");
        btnUI = new DashboardButton(WMArt.getIcon("cfg_gui.png"), "Интерфейс");
        tabs = new WebPanel(new HorizontalFlowLayout(0, false));
        optionPanes = new CardLayout();
        optionPanesRoot = new JPanel(optionPanes);
        // initUI uses every field built above, so it must run last.
        initUI();
    }

    private void initUI() {
        JComponent root = getContentPane();
        root.add(tabs, BorderLayout.NORTH);
        root.add(optionPanesRoot, BorderLayout.CENTER);
        optionPanesRoot.setBackground(BACKGROUND);
        tabs.setBackground(BACKGROUND);
        setRightButton(null);
        // Pages must be in the card panel before initTabs fires the first selection, or the
        // initial show would have no card of that name to switch to.
        initSubViews();
        initTabs();
    }

    private void initSubViews() {
        optionPanesRoot.add(new AccountSettingsView(this), VIEW_ACCOUNTS);
        optionPanesRoot.add(new AccountNotificationsView(this), VIEW_NOTIFICATIONS);
        optionPanesRoot.add(new RefreshSettingsView(this), VIEW_REFRESH);
        optionPanesRoot.add(new SecuritySettingsView(), VIEW_SECURITY);
        optionPanesRoot.add(new UISettingsView(this), VIEW_UI);
    }

    private void initTabs() {
        btnAccounts.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnAccounts.setHorizontalTextPosition(SwingConstants.CENTER);

        btnSecurity.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnSecurity.setHorizontalTextPosition(SwingConstants.CENTER);

        btnRefresh.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnRefresh.setHorizontalTextPosition(SwingConstants.CENTER);

        btnNotifications.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnNotifications.setHorizontalTextPosition(SwingConstants.CENTER);

        btnUI.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnUI.setHorizontalTextPosition(SwingConstants.CENTER);

        // The order of adding sets the left-to-right order of the tabs.
        tabs.add(btnAccounts);
        tabs.add(btnSecurity);
        tabs.add(btnRefresh);
        tabs.add(btnNotifications);
        tabs.add(btnUI);

        // Every button reports to actionPerformed, which drives both the selection and the page
        // switch.
        btnAccounts.addActionListener(this);
        btnSecurity.addActionListener(this);
        btnRefresh.addActionListener(this);
        btnNotifications.addActionListener(this);
        btnUI.addActionListener(this);

        optionPanesRoot.setBackground(BACKGROUND);
        optionPanesRoot.setLayout(optionPanes);
        // select the accounts tab initially
        actionPerformed(new ActionEvent(btnAccounts, 1, ""));
    }

    /**
     * No action is taken for these header clicks in the settings view.
     */
    @Override
    public void rightButtonClicked() {

    }

    @Override
    public void titleClicked() {

    }

    @Override
    public void homeButtonClicked() {

    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Walks all tabs so that only the source ends up selected. Example: clicking the refresh
        // button selects it, shows the REFR card and clears the other four. A source that is none
        // of the tabs leaves all five unselected and the page unchanged.
        for(int i=0;i<tabs.getComponentCount(); i++)
        {
            if(actionEvent.getSource() == tabs.getComponent(i))
            {
                ((DashboardButton) tabs.getComponent(i)).setSelected(true);
                displayPage(actionEvent.getSource());
            }
            else
            {
                ((DashboardButton) tabs.getComponent(i)).setSelected(false);
            }
        }

    }

    /**
     * Matches the button by identity to its card name; an object that is no tab button changes
     * nothing.
     */
    private void displayPage(Object page) {
        if(page == btnAccounts)
        {
            optionPanes.show(optionPanesRoot, VIEW_ACCOUNTS);
        }
        if(page == btnNotifications)
        {
            optionPanes.show(optionPanesRoot, VIEW_NOTIFICATIONS);
        }
        if(page == btnRefresh)
        {
            optionPanes.show(optionPanesRoot, VIEW_REFRESH);
        }
        if(page == btnSecurity)
        {
            optionPanes.show(optionPanesRoot, VIEW_SECURITY);
        }
        if(page == btnUI)
        {
            optionPanes.show(optionPanesRoot, VIEW_UI);
        }
    }



    @Override
    public void resetCache() {
        // Nothing happens unless the user answers Yes; closing the dialog does not count as Yes.
        int choice = JOptionPane.showConfirmDialog(this, "Будет произведена очистка кеша, вы уверены ?", "Очистка кеша", JOptionPane.YES_NO_OPTION);
        if(choice==JOptionPane.YES_OPTION)
        {
            showProgress("Очистка кеша и старых данных...");
            // The cache reset runs off the event thread so the progress message can stay on
            // screen. Only after it returns are the content restored and the preferences closed,
            // back on the event thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyWMDesktopApp.resetCache();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            showContent();
                            MyWMDesktopApp.closePreferences();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void removeAccount() {
        // Same confirm-then-background pattern as resetCache, with account removal as the work.
        int choice = JOptionPane.showConfirmDialog(this, "Учетная запись будет удалена\nс данного компьютера. Вы уверены ?", "Удаление аккаунта", JOptionPane.YES_NO_OPTION);
        if(choice==JOptionPane.YES_OPTION)
        {
            showProgress("Деактивация учетной записи на этом компьютере...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyWMDesktopApp.removeAccount();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            showContent();
                            MyWMDesktopApp.closePreferences();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * No confirmation is asked. The check and any download run on a new thread; the dialogs, which
     * have no parent window, are shown on the event thread.
     */
    @Override
    public void checkForUpdateNow() {
        showProgress("Проверка на наличие новых версий приложения...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holds the progress message up for 2.5 seconds before the check starts.
                    Thread.sleep(2500);
                    // From here on, anything thrown, including by this constructor, lands in the
                    // catch below.
                    WMUpdateInfo updateInfo = new WMUpdateInfo();
                    showContent();
                    if (updateInfo.needToApplyThisUpdate()) {
                        // A one-element array lets the lambda hand the answer back, since a lambda
                        // cannot assign a local. invokeAndWait blocks this thread until the user
                        // has answered.
                        final int[] res = new int[1];
                        SwingUtilities.invokeAndWait(() -> res[0] = JOptionPane.showConfirmDialog(null, String.format("<html>Доступна более новая версия приложения My ZalvoLia %s, сборка %s от %s.<br/><br/>Информация об изменениях:<br/>%s<br/><br/>Скачать ее вы можете в любое время по адресу %s<br/><br/>Желаете ли вы скачать обновление прямо сейчас ?</html>",
                                updateInfo.getVersionNumber(),
                                updateInfo.getBuildNumber(),
                                updateInfo.getUpdateDate(),
                                updateInfo.getWhatsnewText(),
                                updateInfo.getDownloadLink()
                        ), "Доступно обновление приложения", JOptionPane.YES_NO_OPTION));
                        // The download runs on this background thread, not on the event thread.
                        if (res[0] == JOptionPane.YES_OPTION)
                            updateInfo.downloadUpdate();
                    } else {
                        // invokeLater is enough here because nothing waits on this message.
                        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "На данный момент у вас установлена самая новая версия программы.\nОбновлений не требуется.", "My ZalvoLia", JOptionPane.INFORMATION_MESSAGE));
                    }

                } catch (Throwable err) {
                    // Any Throwable, including Errors, is printed and told to the user. The finally
                    // block still calls showContent so the progress message does not stay up.
                    err.printStackTrace();
                    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "Не удалось проверить наличие новых версий.\n" + err.getMessage(), "My ZalvoLia", JOptionPane.ERROR_MESSAGE));
                } finally {
                    showContent();
                }
            }
        }).start();
    }

    /**
     * Paints with one nine-patch image per component state. Pressed and selected share one image,
     * and normal and rollover share the other, so rollover looks the same as normal.
     */
    public static class SettingsButtonBackgroundPainter extends NinePatchStatePainter<JComponent> {
        public SettingsButtonBackgroundPainter() {
            addStateIcon(ComponentState.normal, new NinePatchIcon(WMArt.getIcon("single_item.9.png")));
            addStateIcon(ComponentState.pressed, new NinePatchIcon(WMArt.getIcon("single_item_t.9.png")));
            addStateIcon(ComponentState.selected, new NinePatchIcon(WMArt.getIcon("single_item_t.9.png")));
            addStateIcon(ComponentState.rollover, new NinePatchIcon(WMArt.getIcon("single_item.9.png")));
        }
    }
}
