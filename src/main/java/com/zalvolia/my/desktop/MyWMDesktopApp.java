/*
 * Static entry point and hub of the desktop client. main sets up the look and feel and the
 * settings, and may first show a login dialog. performAppDataInit then runs a fixed sequence:
 * event bus, settings, menu bar, macOS hooks, Growl, local database and network check. After that
 * it picks the dashboard, the initial update window or the activation window. Static fields hold
 * the database access object, the one authenticated client, the background updater and one lazily
 * created instance of most screens, so the open methods reuse windows across calls. Menu actions,
 * macOS handlers and notifications all route back into these static methods, and resetCache and
 * removeAccount tear the shared state down in a set order.
 */
package com.zalvolia.my.desktop;

import com.alee.laf.WebLookAndFeel;
import com.alee.managers.hotkey.HotkeyManager;
import com.alee.managers.settings.SettingsManager;
import com.alee.utils.XmlUtils;
import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;
import com.apple.eawt.QuitStrategy;
import com.growl.GrowlWrapper;
import com.install4j.api.launcher.SplashScreen;
import com.zalvolia.my.api.KeeperApiError;
import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.api.model.ATMCard;
import com.zalvolia.my.api.model.WMChat;
import com.zalvolia.my.api.model.WMContact;
import com.zalvolia.my.api.model.WMInvoice;
import com.zalvolia.my.api.model.WMMessage;
import com.zalvolia.my.api.model.WMPurse;
import com.zalvolia.my.api.model.WMTelepayCategory;
import com.zalvolia.my.api.model.WMTelepayContractor;
import com.zalvolia.my.api.model.WMTelepayProfile;
import com.zalvolia.my.api.model.WMTransactionRecord;
import com.zalvolia.my.api.model.WMUserAccountInfo;
import com.zalvolia.my.desktop.core.ImagesLoader;
import com.zalvolia.my.desktop.core.WMDAO;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.core.WMUpdater;
import com.zalvolia.my.desktop.events.DataRefreshEndedEvent;
import com.zalvolia.my.desktop.events.DataRefreshStartedEvent;
import com.zalvolia.my.desktop.menu.OSXDockMenu;
import com.zalvolia.my.desktop.screen.about.WMAboutWindow;
import com.zalvolia.my.desktop.screen.activation.WMActivationWindow;
import com.zalvolia.my.desktop.screen.activation.WMInitialUpdateWindow;
import com.zalvolia.my.desktop.screen.chat.WMChatsWindow;
import com.zalvolia.my.desktop.screen.chat.WMSingleChatWindow;
import com.zalvolia.my.desktop.screen.contacts.WMContactWindow;
import com.zalvolia.my.desktop.screen.contacts.WMContactsWindow;
import com.zalvolia.my.desktop.screen.dashboard.WMDashboardWindow;
import com.zalvolia.my.desktop.screen.digiseller.WMDigisellerWindow;
import com.zalvolia.my.desktop.screen.invoice.WMInvoiceWindow;
import com.zalvolia.my.desktop.screen.invoice.WMInvoicesWindow;
import com.zalvolia.my.desktop.screen.invoice.WMNewInvoiceWindow;
import com.zalvolia.my.desktop.screen.login.LoginDialog;
import com.zalvolia.my.desktop.screen.purse.WMATMCardWindow;
import com.zalvolia.my.desktop.screen.purse.WMATMTopUpWindow;
import com.zalvolia.my.desktop.screen.purse.WMPurseWindow;
import com.zalvolia.my.desktop.screen.purse.WMPursesWindow;
import com.zalvolia.my.desktop.screen.splash.WMSplashWindow;
import com.zalvolia.my.desktop.screen.telepay.WMTelepayCategoriesWindow;
import com.zalvolia.my.desktop.screen.telepay.WMTelepayCategoryWindow;
import com.zalvolia.my.desktop.screen.telepay.WMTelepayPaymentWindow;
import com.zalvolia.my.desktop.screen.telepay.WMTelepayTemplatesWindow;
import com.zalvolia.my.desktop.screen.telepay.WMTelepayWindow;
import com.zalvolia.my.desktop.screen.trx.WMOpWindow;
import com.zalvolia.my.desktop.screen.trx.WMOpsWindow;
import com.zalvolia.my.desktop.screen.trx.WMTopUpWindow;
import com.zalvolia.my.desktop.screen.trx.WMTransferWindow;
import com.zalvolia.my.desktop.settings.WMSettingsWindow;
import com.zalvolia.my.desktop.util.CurrencyUtils;
import com.zalvolia.my.desktop.util.NetworkUtils;
import com.zalvolia.my.desktop.version.WMUpdateInfo;
import com.zalvolia.my.desktop.widgets.WMFrame;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventServiceLocator;

public class MyWMDesktopApp {

    /**
     * Names the per-user data folder and the macOS cache folder, so changing it moves where the
     * database, avatars and caches are looked for.
     */
    public static final String APP_CODE = "MyWM";

    /**
     * Created once by initDB. isActivated, getClient and every caller of getController read it, so
     * none of them may run before performAppDataInit has passed initDB.
     */
    private static WMDAO db;
    /**
     * Non-null only after createSession and authenticate have both succeeded in getClient.
     * resetCache and removeAccount set it back to null.
     */
    private static WMClient client;
    /**
     * Created lazily by getUpdater, which openDashboard calls first. The shutdown hook stops it
     * only when it exists.
     */
    private static WMUpdater updater;
    /**
     * Built when the class loads with the arguments 40 and 40, and shared by every caller of
     * getAvatarsLoader. The shutdown hook shuts it down last.
     */
    private static ImagesLoader avatarsLoader = new ImagesLoader(40, 40);
    /**
     * Created by the first updateSplashProgress call. openDashboard closes and hides it but keeps
     * the instance.
     */
    private static WMSplashWindow splashWindow;
    private static WMSettingsWindow settingsWindow;
    private static WMAboutWindow aboutWindow;
    /**
     * These window fields start null. Each getter creates its window on first request and then
     * reuses it, so state set on it, such as a purse, contact or category, stays between openings.
     * removeAccount clears most of them.
     */
    private static WMDashboardWindow dashboardWindow;
    private static WMPursesWindow pursesWindow;
    private static WMPurseWindow purseWindow;
    private static WMATMCardWindow atmWindow;
    private static WMTransferWindow transferWindow;
    private static WMActivationWindow activationWindow;
    private static WMInitialUpdateWindow initialUpdateWindow;
    private static WMContactsWindow contactsWindow;
    private static WMContactWindow contactWindow;
    private static WMInvoicesWindow invoicesWindow;
    private static WMOpsWindow opsWindow;
    private static WMChatsWindow chatsWindow;
    private static WMTelepayWindow telepayWindow;
    private static WMTelepayCategoriesWindow telepayCategoriesWindow;
    private static WMTelepayCategoryWindow telepayCategoryWindow;
    private static WMTelepayTemplatesWindow telepayTemplatesWindow;
    private static WMDigisellerWindow digisellerWindow;

    /**
     * Growl notification type names. initGrowl registers the same three strings, and each notify
     * call passes one of them, so any new type must be added to both places.
     */
    private static String GROWL_MESSAGE_NOTIFICATION = "Новое сообщение";
    private static String GROWL_MONEY_NOTIFICATION = "Новая операция";
    private static String GROWL_INVOICE_NOTIFICATION = "Выставленный к оплате счет";

    /**
     * Assigned only on a Mac in initGrowl. Every notify call after startup is guarded by isMac, so
     * it never runs while this is null.
     */
    private static GrowlWrapper growl;
    /**
     * Once true, updateSplashProgress stops making the splash visible again, but it keeps updating
     * the splash text. openDashboard sets it, and setSplashWindowActive toggles it.
     */
    private static boolean splashWindowHidden;
    /**
     * Built by initMainMenu. initOSXStuff installs it as the macOS default menu bar, and
     * getDashboard attaches it to the dashboard on other systems; initMainMenu runs before
     * initOSXStuff, so it is already set there.
     */
    private static JMenuBar appMenu;

    public static void main(String[] args) {
        // Lets XStream accept types from the com.alee packages and their subpackages when it reads
        // XML through the WebLaF utilities.
        XmlUtils.getXStream().allowTypesByWildcard(new String[]{"com.alee.**"});
        // On macOS the platform look and feel is kept; WebLaF is installed on every other system.
        if (!isMac())
            WebLookAndFeel.install();

        // The hotkey and settings managers are started before any window exists, including the
        // login dialog below.
        HotkeyManager.initialize();
        SettingsManager.initialize();

        // With a password set and asked at start, data init runs on a new thread after successful
        // login. Otherwise it runs directly on the main thread.
        if (WMSecurityManager.isPasswordSet() && WMSecurityManager.askPasswordOnLogin()) {
            // The dialog has no owner frame because no application window exists yet.
            LoginDialog login = new LoginDialog(null);
            login.setVisible(true);
            login.setListener(new LoginDialog.OnLoginListener() {
                @Override
                public void loginOK() {
                    // loginOK returns at once. Startup work, including the network check and
                    // server calls, then runs on this separate thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            performAppDataInit();
                        }
                    }).start();
                }
            });
        } else {
            performAppDataInit();
        }
    }

    /**
     * Order matters here: db must exist before checkNetwork and isActivated run, and appMenu must
     * be built before initOSXStuff uses it. Each init step posts its own splash message, and
     * checkNetwork can end the process before any server contact.
     */
    private static void performAppDataInit() {
        updateSplashProgress("Инициализация...");
        initBus();
        initSettings();
        initMainMenu();
        initOSXStuff();
        initGrowl();
        initDB();
        checkNetwork();

        // Three outcomes. If activated and the initial update is done, the dashboard opens. If
        // activated but not done, the account info is fetched and the initial update window is
        // shown. If not activated, the activation window is shown.
        if (isActivated()) {
            getClient();
            if (WMSettings.isInitialUpdateDone()) {
                openDashboard();
                runAutomaticCheckForUpdates();
            } else {
                // The account info is stored in the database before the initial update window
                // starts working.
                WMUserAccountInfo info = client.getAccountInfo();

                getController().setUserInformation(info);

                // A fresh window is built here rather than through getInitialUpdateWindow, so the
                // cached initialUpdateWindow field stays unset on this path.
                new WMInitialUpdateWindow().setVisible(true);
            }
        } else {
            // Clearing the flag means the next start after activation sees the initial update as
            // not done.
            WMSettings.resetInitialUpdateFlag();
            // With no stored secret, getClient only posts a splash message and returns null; the
            // client field stays null until activation data is stored.
            getClient();
            // The splash is hidden before the activation window appears so the two do not overlap.
            splashWindow.setVisible(false);
            getActivationWindow().setVisible(true);
        }
    }

    private static void initBus() {
        // Requesting the Swing event service from the locator sets it up before the first
        // EventBus.publish, which happens in getClient.
        EventServiceLocator.getSwingEventService();
    }

    private static void runAutomaticCheckForUpdates() {
        // When auto-update is turned off in settings, no thread is started at all.
        if (!WMSettings.isAutoupdateEnabled())
            return;

        // Runs off the calling thread. Every Throwable is printed and dropped, so a failed update
        // check never affects startup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WMUpdateInfo updateInfo = new WMUpdateInfo();
                    // The update info object both fetches the data and decides whether this update
                    // applies; no dialog appears when it does not.
                    if (updateInfo.needToApplyThisUpdate()) {
                        // The dialog has no parent and is raised from the background thread. The
                        // format fills in version, build, date, change notes and download link, in
                        // that order.
                        int res = JOptionPane.showConfirmDialog(
                                null,
                                String.format("<html>Доступна более новая версия приложения My ZalvoLia %s, сборка %s от %s.<br/><br/>Информация об изменениях:<br/>%s<br/><br/>Скачать ее вы можете в любое время по адресу %s<br/><br/>Желаете ли вы скачать обновление прямо сейчас ?</html>",
                                        updateInfo.getVersionNumber(),
                                        updateInfo.getBuildNumber(),
                                        updateInfo.getUpdateDate(),
                                        updateInfo.getWhatsnewText(),
                                        updateInfo.getDownloadLink()
                                ),
                                "Доступно обновление приложения",
                                JOptionPane.YES_NO_OPTION
                        );

                        // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so a Yes answer
                        // starts the download, while No or closing the dialog does nothing.
                        if (res == JOptionPane.OK_OPTION) {
                            updateInfo.downloadUpdate();
                        }
                    }
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds three menus from new action instances: five file items, four edit items and seven
     * view items. Each item's shortcut comes from the ACCELERATOR_KEY its action sets.
     */
    private static void initMainMenu() {
        appMenu = new JMenuBar();

        JMenu mnuFile = new JMenu("Файл");
        mnuFile.add(new MenuFileNewMessageAction());
        mnuFile.add(new MenuFileInvoiceAction());
        mnuFile.add(new MenuFileTopUpAction());
        mnuFile.add(new MenuFileSendAction());
        mnuFile.add(new MenuFileChangeAction());

        JMenu mnuEdit = new JMenu("Правка");
        mnuEdit.add(new MenuEditCutAction());
        mnuEdit.add(new MenuEditCopyAction());
        mnuEdit.add(new MenuEditPasteAction());
        mnuEdit.add(new MenuEditDelAction());

        JMenu mnuView = new JMenu("Вид");
        mnuView.add(new MenuViewDashboardAction());
        mnuView.add(new MenuViewPursesAction());
        mnuView.add(new MenuViewMessagesAction());
        mnuView.add(new MenuViewContactsAction());
        mnuView.add(new MenuViewPaymentsAction());
        mnuView.add(new MenuViewDigisellerAction());
        mnuView.add(new MenuViewVCardAction());

        appMenu.add(mnuFile);
        appMenu.add(mnuEdit);
        appMenu.add(mnuView);
    }

    private static void checkNetwork() {
        updateSplashProgress("Проверка подключения к сети...");
        // If the network is unreachable, a modal error over the splash is followed by exit status
        // 0. The shutdown hook from initDB still runs, and no later init step does.
        if (!NetworkUtils.isInternetReachable()) {
            JOptionPane.showMessageDialog(
                    splashWindow,
                    "Отсутствует подключение к сети Интернет.\nПриложение будет завершено.",
                    "Нет сети",
                    JOptionPane.ERROR_MESSAGE
            );

            System.exit(0);
        }
    }

    private static void initSettings() {
        SettingsManager.initialize();
        // With save-on-change on, every settings change is written as it happens rather than on an
        // explicit save.
        SettingsManager.setSaveOnChange(true);
    }

    private static void initOSXStuff() {
        // Every hook below uses the macOS application API, so non-Mac systems skip the whole
        // method.
        if (!isMac())
            return;

        // Adds Command-C, Command-V and Command-X to the shared text field focus input map from
        // UIManager. Text fields that use the default map then run the standard copy, paste and
        // cut editor actions.
        InputMap im = (InputMap) UIManager.get("TextField.focusInputMap");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK), "copy-to-clipboard");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK), "paste-from-clipboard");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_DOWN_MASK), "cut-to-clipboard");

        // The application menu's Preferences and About items open the lazily cached windows
        // through the synchronized openers.
        Application.getApplication().setPreferencesHandler(new PreferencesHandler() {
            @Override
            public void handlePreferences(AppEvent.PreferencesEvent preferencesEvent) {
                openPreferences();
            }
        });

        Application.getApplication().setAboutHandler(new AboutHandler() {
            @Override
            public void handleAbout(AppEvent.AboutEvent aboutEvent) {
                openAboutWindow();
            }
        });

        Application.getApplication().setQuitHandler(new QuitHandler() {
            @Override
            public void handleQuitRequestWith(AppEvent.QuitEvent quitEvent, QuitResponse quitResponse) {
                // getDashboard creates a dashboard if none exists. Any Throwable from saving the
                // position is swallowed, so performQuit is always reached.
                try {
                    getDashboard().storeWindowPosition();
                } catch (Throwable err) {
                }
                quitResponse.performQuit();
            }
        });

        Application.getApplication().setOpenFileHandler(new OpenFilesHandler() {
            @Override
            public void openFiles(AppEvent.OpenFilesEvent openFilesEvent) {
                // Opened files are ignored; the event only brings up the dashboard.
                openDashboard();
            }
        });

        Application.getApplication().setDockMenu(new OSXDockMenu());

        // The default menu bar shows when no window supplies its own, so the menu stays available
        // with every window closed.
        Application.getApplication().setDefaultMenuBar(appMenu);

        // SYSTEM_EXIT_0 makes a quit end through System.exit(0), which runs the shutdown hook
        // registered in initDB.
        Application.getApplication().setQuitStrategy(QuitStrategy.SYSTEM_EXIT_0);
    }

    /**
     * Synchronized on the class, so the About handler and other callers racing here still create
     * only one window.
     */
    public static synchronized void openAboutWindow() {
        if (aboutWindow == null)
            aboutWindow = new WMAboutWindow();

        aboutWindow.setVisible(true);
    }

    /**
     * closePreferences discards this instance, so the next call after it builds a new settings
     * window.
     */
    public static synchronized void openPreferences() {
        if (settingsWindow == null)
            settingsWindow = new WMSettingsWindow();

        settingsWindow.setVisible(true);
    }

    /**
     * The text goes first to the install4j launcher splash. Without a launcher connection,
     * ConnectionException is caught and the text is echoed to stdout with a "- " prefix. For
     * example, after openDashboard has set splashWindowHidden, the reconnect in resetCache only
     * updates the text on the hidden splash and does not show it.
     */
    public static void updateSplashProgress(String info) {
        try {
            SplashScreen.writeMessage(info);
        } catch (SplashScreen.ConnectionException e) {
            System.out.println("- " + info);
        }

        if (splashWindow == null)
            splashWindow = new WMSplashWindow();

        // The window is shown only when it is not visible yet and the hidden flag is clear.
        if (!splashWindow.isVisible() && !splashWindowHidden)
            splashWindow.setVisible(true);

        splashWindow.setSplashInfo(info);
    }

    /**
     * Only on a Mac: registers the application with all three notification types, passes a second
     * array that holds just the message type, then sends a welcome notification.
     */
    private static void initGrowl() {
        if (isMac()) {
            updateSplashProgress("Регистрация Growl сервиса...");

            growl = new GrowlWrapper(
                    "My ZalvoLia",
                    "com.zalvolia.my.desktop.MyWMDesktopApp",
                    new String[]{
                            GROWL_MESSAGE_NOTIFICATION,
                            GROWL_MONEY_NOTIFICATION,
                            GROWL_INVOICE_NOTIFICATION
                    },
                    new String[]{
                            GROWL_MESSAGE_NOTIFICATION
                    }
            );
            growl.notify(
                    GROWL_MESSAGE_NOTIFICATION,
                    "My ZalvoLia",
                    "Добро пожаловать !"
            );
        }
    }

    private static void initDB() {
        updateSplashProgress("Загрузка БД...");
        // The shutdown hook is registered right after the DAO is created, so every later
        // System.exit, including those in checkNetwork and getClient, shuts it down.
        db = new WMDAO();
        registerShutdownHook(db);
    }

    /**
     * The hook runs on JVM exit. It stops the updater if one was created, then the DAO passed in,
     * then the shared avatar loader.
     */
    private static void registerShutdownHook(final WMDAO dao) {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                if (updater != null)
                    updater.shutdown();
                dao.shutdown();
                avatarsLoader.shutdown();
            }
        });
    }

    /**
     * Passing false stops updateSplashProgress from reshowing the splash, and true allows it
     * again. Neither value hides or shows the window now.
     */
    public static void setSplashWindowActive(boolean isActive) {
        splashWindowHidden = !isActive;
    }

    public static void refreshApp() {
        // Uses the field directly, so getUpdater must already have run, as openDashboard does.
        updater.forceUpdate();
    }

    /**
     * On a Mac the folder is user.home plus /Library/Application Support/MyWM; elsewhere it is
     * user.home plus the platform separator and .MyWM, for example /home/u/.MyWM. A missing folder
     * is created with its parents.
     */
    public static File getDataFolder() {
        boolean mac = isMac();
        File file = null;

        if (mac)
            file = new File(System.getProperty("user.home") + "/Library/Application Support/" + APP_CODE);
        else
            file = new File(System.getProperty("user.home") + File.separator + "." + APP_CODE);
        if (!file.exists())
            file.mkdirs();

        return file;
    }

    public static boolean isMac() {
        // The Mac is detected by whether the mrj.version system property is present, not by
        // os.name.
        return System.getProperty("mrj.version") != null;
    }

    public static boolean isWindows() {
        // A case-insensitive check of os.name for the substring win.
        return System.getProperty("os.name").toLowerCase().contains("win");
    }

    public static File getDatabaseFolder() {
        // The database folder is a db subfolder of the data folder, created on demand.
        File dbroot = new File(getDataFolder(), "db");

        if (!dbroot.exists())
            dbroot.mkdirs();
        return dbroot;
    }

    public static File getCachesFolder() {
        // Counts as Mac when isMac holds or os.name lowercased contains os x. For example, os.name
        // Mac OS X gives ~/Library/Caches/MyWM, and any other system gets a caches folder inside
        // the data folder.
        boolean mac = isMac() || System.getProperty("os.name") != null && System.getProperty("os.name").toLowerCase().contains("os x");
        File file = null;

        if (mac)
            file = new File(System.getProperty("user.home") + "/Library/Caches/" + APP_CODE);
        else
            file = new File(getDataFolder(), "caches");
        if (!file.exists())
            file.mkdirs();

        return file;
    }

    public static File getAvatarsCacheFolder() {
        // Avatars go into an avatars subfolder of the caches folder, created when missing.
        File ac = new File(getCachesFolder(), "avatars");
        if (!ac.exists())
            ac.mkdirs();

        return ac;
    }

    public static boolean isActivated() {
        // Only the stored secret is checked, not the login. db must already exist.
        return db.getProperty("wm.secret") != null;
    }

    public static WMClient getClient() {
        // Connects and authenticates only once; later calls return the cached client. resetCache
        // and removeAccount set client to null to force a new session. Returns null while not
        // activated or when authentication fails.
        if (client == null) {
            updateSplashProgress("Подключение к серверу...");
            if (isActivated()) {
                try {
                    // The started and ended events bracket each connection attempt. The ended
                    // event is published both on success and on the error path that does not exit.
                    EventBus.publish(new DataRefreshStartedEvent());
                    WMClient connecting = new WMClient();

                    // The session from createSession is passed to authenticate with the stored
                    // login and secret.
                    String session = connecting.createSession();
                    connecting.authenticate(session, db.getProperty("wm.login"), db.getProperty("wm.secret"));
                    // The client is assigned only after authenticate returns, so a thrown error
                    // leaves the field null.
                    client = connecting;
                    EventBus.publish(new DataRefreshEndedEvent());
                } catch (KeeperApiError err) {
                    // Only API error code 9 leads to the prompt. Either answer then ends the
                    // process with status -1. For any other error code no client is kept, so
                    // null is returned and the next call connects again.
                    if (err.getApiErrorCode() == 9) {
                        int res = JOptionPane.showConfirmDialog(
                                null,
                                "Вы еще не разрешили использовать это приложение!\nХотите сделать это прямо сейчас?",
                                "My ZalvoLia",
                                JOptionPane.YES_NO_OPTION
                        );
                        // OK_OPTION equals YES_OPTION, so Yes opens the web page. A failure to
                        // open it is only printed, and the exit below follows either way.
                        if (res == JOptionPane.OK_OPTION)
                            try {
                                NetworkUtils.openWeb("https://my.zalvolia.ru/app_enable.aspx?id=3");
                            } catch (Throwable er) {
                                er.printStackTrace();
                            }
                        System.exit(-1);
                    }
                    err.printStackTrace();
                    EventBus.publish(new DataRefreshEndedEvent());
                }
            }
        }
        return client;
    }

    public static ImagesLoader getAvatarsLoader() {
        // One loader is shared by every caller; the shutdown hook shuts it down.
        return avatarsLoader;
    }

    /**
     * The login is written first and the secret last. Once the secret is stored, isActivated turns
     * true, and the next getClient call with a null client authenticates with this pair.
     */
    public static void storeActivationData(String login, String secret) {
        db.setProperty("wm.login", login);
        db.setProperty("wm.secret", secret);
    }

    public static WMDAO getController() {
        // Returns the DAO created by initDB, or null before performAppDataInit has reached it.
        return db;
    }

    public static WMDashboardWindow getDashboard() {
        // One dashboard per process until removeAccount clears the field; every opener uses it as
        // the parent for its list windows.
        if (dashboardWindow == null) {
            dashboardWindow = new WMDashboardWindow();
            // Elsewhere than on a Mac the app menu has no system menu bar, so the main window carries it.
            if (!isMac())
                dashboardWindow.setJMenuBar(appMenu);
        }
        return dashboardWindow;
    }

    public static WMPursesWindow getPursesWindow() {
        if (pursesWindow == null)
            pursesWindow = new WMPursesWindow();
        return pursesWindow;
    }

    public static WMPurseWindow getPurseWindow() {
        if (purseWindow == null)
            purseWindow = new WMPurseWindow();
        return purseWindow;
    }

    public static WMATMCardWindow getAtmWindow() {
        if (atmWindow == null)
            atmWindow = new WMATMCardWindow();
        return atmWindow;
    }

    public static WMChatsWindow getChatsWindow() {
        if (chatsWindow == null)
            chatsWindow = new WMChatsWindow();
        return chatsWindow;
    }

    /**
     * resetCache clears this field, so the next resyncData builds a new initial update window
     * instead of reusing the finished one.
     */
    public static WMInitialUpdateWindow getInitialUpdateWindow() {
        if (initialUpdateWindow == null)
            initialUpdateWindow = new WMInitialUpdateWindow();
        return initialUpdateWindow;
    }

    public static WMActivationWindow getActivationWindow() {
        if (activationWindow == null)
            activationWindow = new WMActivationWindow();
        return activationWindow;
    }

    public static WMTransferWindow getTransferWindow() {
        if (transferWindow == null)
            transferWindow = new WMTransferWindow();
        return transferWindow;
    }

    public static WMContactsWindow getContactsWindow() {
        if (contactsWindow == null)
            contactsWindow = new WMContactsWindow();
        return contactsWindow;
    }

    public static WMContactWindow getContactWindow() {
        if (contactWindow == null)
            contactWindow = new WMContactWindow();
        return contactWindow;
    }

    public static WMTelepayWindow getTelepayWindow() {
        if (telepayWindow == null)
            telepayWindow = new WMTelepayWindow();
        return telepayWindow;
    }

    public static WMDigisellerWindow getDigisellerWindow() {
        if (digisellerWindow == null)
            digisellerWindow = new WMDigisellerWindow();
        return digisellerWindow;
    }

    public static WMTelepayTemplatesWindow getTelepayTemplatesWindow() {
        if (telepayTemplatesWindow == null)
            telepayTemplatesWindow = new WMTelepayTemplatesWindow();
        return telepayTemplatesWindow;
    }

    public static WMTelepayCategoriesWindow getTelepayCategoriesWindow() {
        if (telepayCategoriesWindow == null)
            telepayCategoriesWindow = new WMTelepayCategoriesWindow();
        return telepayCategoriesWindow;
    }

    /**
     * The first call builds the window for cat. Later calls pass the new category to the same
     * window through setCategory, so only one category window ever exists.
     */
    public static WMTelepayCategoryWindow getTelepayCategoryWindow(WMTelepayCategory cat) {
        if (telepayCategoryWindow == null)
            telepayCategoryWindow = new WMTelepayCategoryWindow(cat);
        else
            telepayCategoryWindow.setCategory(cat);
        return telepayCategoryWindow;
    }

    public static WMInvoicesWindow getInvoicesWindow() {
        if (invoicesWindow == null)
            invoicesWindow = new WMInvoicesWindow();
        return invoicesWindow;
    }

    public static WMOpsWindow getOpsWindow() {
        if (opsWindow == null)
            opsWindow = new WMOpsWindow();
        return opsWindow;
    }

    /**
     * The splash is closed, the dashboard shown and its unread items refreshed. getUpdater then
     * starts the updater, the hidden flag stops later progress messages from reshowing the splash,
     * and the security first-run check runs last.
     */
    public static void openDashboard() {
        if (splashWindow != null)
            splashWindow.closeSplash();

        getDashboard().setVisible(true);
        getDashboard().updateUnreadItems();
        getUpdater();

        splashWindowHidden = true;

        if (splashWindow != null)
            splashWindow.setVisible(false);

        WMSecurityManager.firstRunCheck();
    }

    public static void openChats() {
        // Exactly one unread chat opens that chat directly. Zero, or two or more, open the chats
        // list over the dashboard.
        List<WMChat> unread = getController().getUnreadChats();
        if (unread.size() == 1) {
            openChat(unread.get(0));
        } else {
            getChatsWindow().showWindow(getDashboard(), false);
        }
    }

    public static void openNewChatDialog() {
        // The list window is shown first so the new-chat dialog opens on a visible list.
        getChatsWindow().showWindow(getDashboard(), false);
        getChatsWindow().showNewChatDialog();
    }

    /**
     * Hides the dashboard and shows the cached initial update window, which resetCache has just
     * cleared so a fresh one is built.
     */
    public static void resyncData() {
        getDashboard().setVisible(false);
        getInitialUpdateWindow().setVisible(true);
    }

    public static void openPurses() {
        // When the unread count for a null purse argument is exactly 1, that one transaction opens
        // directly. If the fetched list is empty despite the count, nothing opens.
        if (getController().getUnreadOpsCount(null) == 1) {
            List<WMTransactionRecord> trxs = getController().getUnreadOperations(null);
            if (trxs.size() > 0) {
                openTransaction(getDashboard(), trxs.get(0));
            }
        } else {
            getPursesWindow().showWindow(getDashboard(), false);
        }
    }

    public static void openExchangeTool(WMPurse toBuy, WMFrame parent) {
        JOptionPane.showMessageDialog(
                getDashboard(),
                "Данная функция пока не активна но скоро будет,\nоставайтесь на связи !"
        );
    }

    public static void openPurseDetails(WMPurse purse, WMFrame parent) {
        WMPurseWindow p = getPurseWindow();
        p.setPurse(purse);

        p.showWindow(getPursesWindow(), true);
    }

    /**
     * Reuses the shared card window, replacing its card before showing it over the given parent.
     */
    public static void openAtmCardDetails(ATMCard atm, WMFrame parent) {
        WMATMCardWindow p = getAtmWindow();
        p.setAtmCard(atm);

        p.showWindow(parent, true);
    }

    public static void openTelepay() {
        getTelepayWindow().showWindow(getDashboard(), false);
    }

    public static void openTelepayTemplates() {
        getTelepayTemplatesWindow().showWindow(getTelepayWindow(), true);
    }

    public static void openTelepayCategories() {
        getTelepayCategoriesWindow().showWindow(getTelepayWindow(), true);
    }

    public static void openTelepayCategory(WMTelepayCategory cat) {
        getTelepayCategoryWindow(cat).showWindow(getTelepayCategoriesWindow(), true);
    }

    public static void openTelepayPaymentWindow(WMFrame parent, WMTelepayContractor contractor, WMTelepayProfile template) {
        // A new payment window is built on each call from the parent, contractor and template, so
        // no payment state is shared between calls.
        WMTelepayPaymentWindow p = new WMTelepayPaymentWindow(parent, contractor, template);

        p.showWindow(parent, true);
    }

    public static void openTransferWindow(WMPurse from, WMContact to, WMFrame parent) {
        // A new transfer window is built on each call rather than the cached transferWindow. The
        // menu action passes null for the purse, the contact and the parent.
        WMTransferWindow p = new WMTransferWindow();
        p.setPurse(from);
        p.setTo(to);

        p.showWindow(parent, true);
    }

    public static void openContactsWindow() {
        getContactsWindow().showWindow(getDashboard(), false);
    }

    /**
     * This overload takes a contact object and shows it over the contacts list; the overload below
     * takes an identifier string and shows over the given parent. Both reuse the one contact
     * window.
     */
    public static void openContactWindow(WMContact contact, WMFrame parent) {
        WMContactWindow p = getContactWindow();
        p.setContact(contact);

        p.showWindow(getContactsWindow(), true);
    }

    public static void openContactWindow(String wmid, WMFrame parent) {
        WMContactWindow p = getContactWindow();
        p.setContact(wmid);

        p.showWindow(parent, true);
    }

    public static void openInvoicesWindow() {
        // The count here is over all invoices from the database, not only unread ones. With
        // exactly one, it opens directly with a null parent; otherwise the invoices list opens
        // over the dashboard.
        List<WMInvoice> invoices = getController().getInvoices();
        if (invoices.size() == 1) {
            openInvoice(null, invoices.get(0));
        } else {
            getInvoicesWindow().showWindow(getDashboard(), false);
        }
    }

    public static void openOpsWindow(WMFrame parent, WMPurse purse, String wmid) {
        // Uses the same single-unread shortcut as openPurses. Otherwise the shared operations
        // window is loaded by purse when one is given, by person identifier when not, and then
        // shown over parent.
        if (getController().getUnreadOpsCount(null) == 1) {
            List<WMTransactionRecord> trxs = getController().getUnreadOperations(null);
            if (trxs.size() > 0) {
                openTransaction(parent, trxs.get(0));
            }
        } else {
            WMOpsWindow p = getOpsWindow();
            if (purse != null) {
                p.loadTransactionsOfPurse(purse);
            } else {
                p.loadTransactionsOfPerson(wmid);
            }
            p.showWindow(parent, true);
        }
    }

    public static void openInvoice(WMFrame parent, WMInvoice invoice) {
        // A new invoice window is built per call; showInvoice both fills and shows it.
        WMInvoiceWindow w = new WMInvoiceWindow();
        w.showInvoice(invoice);
    }

    public static void openDigiseller() {
        WMDigisellerWindow ds = getDigisellerWindow();

        ds.showWindow(getDashboard(), false);
    }

    public static void openTransaction(WMFrame parent, WMTransactionRecord trx) {
        // A new operation window is built per call, so several transactions can be open at once.
        WMOpWindow w = new WMOpWindow();
        w.setOperation(trx);

        w.showWindow(parent, true);
    }

    /**
     * A null purse or contact skips that setter and leaves the window's own defaults. The menu
     * action passes null for all three.
     */
    public static void createInvoice(WMFrame parent, WMContact contact, WMPurse purse) {
        WMNewInvoiceWindow w = new WMNewInvoiceWindow();

        if (purse != null)
            w.setPurse(purse);

        if (contact != null)
            w.setReceiver(contact);

        w.showWindow(parent, true);
    }

    public static void topUp(WMFrame parent) {
        // A new top-up window is built per call and shown over parent, which the menu action
        // passes as null.
        WMTopUpWindow w = new WMTopUpWindow();

        w.showWindow(parent, true);
    }

    public static void topUpAtmCard(ATMCard card, WMFrame parent) {
        // A new card top-up window is built per call with its card set before showing.
        WMATMTopUpWindow w = new WMATMTopUpWindow();
        w.setCard(card);

        w.showWindow(parent, true);
    }

    public static void quit() {
        // The dashboard position is saved before System.exit(0), which then runs the shutdown
        // hook.
        getDashboard().storeWindowPosition();
        System.exit(0);
    }

    public static WMUpdater getUpdater() {
        // Created on first call and kept until resetCache drops it after shutdown.
        if (updater == null) {
            updater = new WMUpdater();
        }
        return updater;
    }

    public static void log(String log) {
        // Writes to stderr as three asterisks, the current Date string, a tab, then the message.
        System.err.println(
                String.format("*** %s\t%s",
                        (new Date()).toString(),
                        log
                )
        );
    }

    public static void showNewMessageNotification(WMChat chat, WMMessage newMsg) {
        // All four must hold: the dashboard is not active, the chat is not null, its recipient is
        // not blocked in settings, and the system is a Mac. The recipient name becomes the title
        // and the message body the text.
        if (isNotificationsAllowed() && chat != null && !WMSettings.isRecipientBlockedForNotifications(chat.getRecipientWmID())) {
            if (isMac()) {
                growl.notify(
                        GROWL_MESSAGE_NOTIFICATION,
                        chat.getRecipientName(),
                        newMsg.getBody()
                );
            }
        }
    }

    private static boolean isNotificationsAllowed() {
        // Notifications show only while the dashboard is not the active window. Calling this
        // creates a dashboard if none exists.
        return !getDashboard().isActive();
    }

    public static void showNewInvoiceNotification(WMInvoice invoice) {
        if (isNotificationsAllowed() && isMac()) {
            growl.notify(
                    GROWL_INVOICE_NOTIFICATION,
                    "Получен новый счет",
                    String.format(
                            "Вам выставлен новый счет на %s",
                            CurrencyUtils.formatAmount(invoice.getAmount(), getController().findCurrencyOfPurse(invoice.getStorePurse()))
                    )
            );
        }
    }

    public static void showNewTransactionNotification(WMTransactionRecord trx) {
        if (isNotificationsAllowed() && isMac()) {
            growl.notify(
                    GROWL_MONEY_NOTIFICATION,
                    "Получены средства",
                    String.format(
                            "На ваш счет поступил платеж на сумму %s",
                            CurrencyUtils.formatAmount(
                                    trx.getAmount(),
                                    getController().findCurrencyOfPurse(trx.getDestinationPurse())
                            )
                    )
            );
        }
    }

    public static synchronized void openChat(WMChat chat) {
        // Window.getWindows also returns hidden windows that were not disposed, so a chat window
        // hidden earlier is found and reshown instead of duplicated.
        Window[] screens = Window.getWindows();

        for (Window window : screens) {
            if (window instanceof WMSingleChatWindow) {
                WMSingleChatWindow chatWindow = (WMSingleChatWindow) window;
                // A match needs a chat window whose chat equals the requested one. The first match
                // is shown and focused, and the method returns without creating another.
                if (chatWindow != null && chatWindow.getChat() != null && chatWindow.getChat().equals(chat)) {
                    chatWindow.setVisible(true);
                    chatWindow.requestFocus();
                    chatWindow.requestFocusInWindow();
                    return;
                }
            }
        }

        WMSingleChatWindow chatWindow = new WMSingleChatWindow(chat);
        chatWindow.setVisible(true);
    }

    /**
     * Order: hide windows, drop the client and the initial-update window, stop and drop the updater, clear
     * cached data, then reconnect. The account info is then refetched, and the initial update is
     * shown by a fresh window. The second getClient call returns the client created by the first.
     */
    public static void resetCache() {
        closeAllWindows();

        client = null;
        initialUpdateWindow = null;

        // getUpdater creates an updater if none exists, so shutdown always has a target. The field
        // is then cleared, and openDashboard or refreshApp needs getUpdater to make a new one.
        getUpdater().shutdown();
        updater = null;
        getController().resetCache();
        // The splash message from this reconnect goes to the hidden splash, because openDashboard
        // has already set splashWindowHidden.
        getClient();

        getController().setUserInformation(getClient().getAccountInfo());
        resyncData();
    }

    public static void removeAccount() {
        // Order: hide windows, stop the updater if present, wipe the database, reset the security
        // settings, drop cached windows and the client, then exit with status 0. The shutdown hook
        // then shuts the DAO and avatar loader down.
        closeAllWindows();

        if (updater != null)
            updater.shutdown();
        getController().resetDatabase();

        WMSecurityManager.reset();

        dashboardWindow = null;
        pursesWindow = null;
        purseWindow = null;
        transferWindow = null;
        activationWindow = null;
        initialUpdateWindow = null;
        contactsWindow = null;
        contactWindow = null;
        invoicesWindow = null;
        opsWindow = null;
        chatsWindow = null;
        telepayWindow = null;
        telepayCategoriesWindow = null;
        telepayCategoryWindow = null;
        telepayTemplatesWindow = null;
        digisellerWindow = null;

        client = null;

        System.exit(0);
    }

    /**
     * Windows are only hidden, not disposed. The settings window is left visible, and so is any
     * window that is not a WMFrame.
     */
    private static void closeAllWindows() {
        Window[] screens = Window.getWindows();

        for (Window window : screens) {
            if (window instanceof WMFrame && !(window instanceof WMSettingsWindow)) {
                window.setVisible(false);
            }
        }
    }

    public static void closePreferences() {
        // Hides and discards the settings window, so openPreferences builds a new one next time.
        if (settingsWindow != null) {
            settingsWindow.setVisible(false);
            settingsWindow = null;
        }
    }

    public static class MenuFileNewMessageAction extends AbstractAction {
        /**
         * Has no accelerator, so it is reached only through the menu.
         */
        public MenuFileNewMessageAction() {
            super("Новое сообщение...");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            openNewChatDialog();
        }
    }

    public static class MenuFileInvoiceAction extends AbstractAction {
        public MenuFileInvoiceAction() {
            super("Выписать счет...");
            // Meta plus Alt plus I, which is Command plus Option on macOS.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // All three arguments are null, so the new invoice window opens with no purse,
            // receiver or parent.
            createInvoice(null, null, null);
        }
    }

    public static class MenuFileTopUpAction extends AbstractAction {
        public MenuFileTopUpAction() {
            super("Пополнить кошелёк...");
            // Shift, Meta and Alt plus T; the View menu's payment action uses Meta and Alt plus T
            // without Shift.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.SHIFT_MASK | InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            topUp(null);
        }
    }

    public static class MenuFileSendAction extends AbstractAction {
        public MenuFileSendAction() {
            super("Передать ZalvoLia...");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // With no purse, contact or parent, the transfer window starts empty.
            openTransferWindow(null, null, null);
        }
    }

    public static class MenuFileChangeAction extends AbstractAction {
        public MenuFileChangeAction() {
            super("Обменять ZalvoLia...");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Opens the exchange tool with no purse and no parent.
            openExchangeTool(null, null);
        }
    }

    public static class MenuFilePayAction extends AbstractAction {
        public MenuFilePayAction() {
            super("Оплатить услугу...");
            // Meta plus Alt plus S opens the payment screen over the dashboard.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            openTelepay();
        }
    }

    public static class MenuFileBuyAction extends AbstractAction {
        public MenuFileBuyAction() {
            super("Купить цифровой товар...");
            // Meta plus Alt plus B, the same keystroke MenuViewDigisellerAction sets.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            openDigiseller();
        }
    }

    /**
     * The permanent focus owner, when it is a text component, or null: the Правка actions act on it.
     */
    private static JTextComponent getFocusedText() {
        // The permanent focus owner does not change during temporary focus transfers, such as
        // while a menu is open, so the text field that had focus before the menu opened is found.
        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        return owner instanceof JTextComponent ? (JTextComponent) owner : null;
    }

    public static class MenuEditCutAction extends AbstractAction {
        public MenuEditCutAction() {
            super("Вырезать");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            JTextComponent text = getFocusedText();
            // When focus is not on a text component, the action does nothing.
            if (text != null)
                text.cut();
        }
    }

    public static class MenuEditCopyAction extends AbstractAction {
        public MenuEditCopyAction() {
            super("Копировать");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            JTextComponent text = getFocusedText();
            // Copies the selection of the focused text component to the system clipboard; nothing
            // happens without one.
            if (text != null)
                text.copy();
        }
    }

    public static class MenuEditPasteAction extends AbstractAction {
        public MenuEditPasteAction() {
            super("Вставить");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            JTextComponent text = getFocusedText();
            // Pastes into the focused text component at its caret or over its selection.
            if (text != null)
                text.paste();
        }
    }

    public static class MenuEditDelAction extends AbstractAction {
        public MenuEditDelAction() {
            super("Удалить");
            // The plain Delete key, with no modifier.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            JTextComponent text = getFocusedText();
            // Replacing the selection with an empty string deletes the selected text; with no
            // selection the text stays the same.
            if (text != null)
                text.replaceSelection("");
        }
    }

    public static class MenuViewPursesAction extends AbstractAction {
        public MenuViewPursesAction() {
            super("Кошельки");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Opens the purses list, or a single unread transaction directly, as openPurses
            // decides.
            openPurses();
        }
    }

    public static class MenuViewMessagesAction extends AbstractAction {
        public MenuViewMessagesAction() {
            super("Сообщения");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Opens the single unread chat or the chats list, as openChats decides.
            openChats();
        }
    }

    public static class MenuViewContactsAction extends AbstractAction {
        public MenuViewContactsAction() {
            super("Контакты");
            // Meta plus Alt plus C; the Edit copy action uses Meta plus C alone.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            openContactsWindow();
        }
    }

    public static class MenuViewPaymentsAction extends AbstractAction {
        public MenuViewPaymentsAction() {
            super("Оплата");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Opens the payment screen over the dashboard, the same target as MenuFilePayAction.
            openTelepay();
        }
    }

    public static class MenuViewDigisellerAction extends AbstractAction {
        public MenuViewDigisellerAction() {
            super("Маркет");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Opens the market screen over the dashboard.
            openDigiseller();
        }
    }

    public static class MenuViewVCardAction extends AbstractAction {
        public MenuViewVCardAction() {
            super("Визитка");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_MASK | InputEvent.ALT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            try {
                // The page address is built from the user identifier stored in the database. Any
                // Throwable, including missing user information, is only printed.
                NetworkUtils.openWeb(
                        String.format(
                                "https://passport.zalvolia.ru/asp/CertView.asp?wmid=%s",
                                MyWMDesktopApp.getController().getUserInformation().getWmId()
                        )
                );
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    public static class MenuViewDashboardAction extends AbstractAction {
        public MenuViewDashboardAction() {
            super("Главное окно");
            // Shift plus Meta plus D. openDashboard closes the splash again and reruns the
            // first-run check on every call.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_MASK | InputEvent.META_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            openDashboard();
        }
    }
}
