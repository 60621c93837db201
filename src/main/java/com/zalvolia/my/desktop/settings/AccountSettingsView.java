/*
 * Shows the current account's name, e-mail and WMID, with buttons to clear the cache and to remove
 * the account. A second section holds an auto-update checkbox and a check-now button. The account
 * info is read from the application controller while the layout is built. Each button forwards to
 * the listener passed to the constructor and does nothing when that listener is null. The
 * auto-update checkbox writes straight to WMSettings.
 */
package com.zalvolia.my.desktop.settings;

import com.alee.laf.label.WebLabel;
import com.alee.laf.separator.WebSeparator;
import com.zalvolia.my.api.model.WMUserAccountInfo;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.core.WMSettings;
import com.zalvolia.my.desktop.util.TextLabelUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import net.miginfocom.swing.MigLayout;

public class AccountSettingsView extends BaseSettingPagePanel {
    /**
     * Its text is replaced in initUI with the current account's details.
     */
    private WebLabel currentAccountInfo = new WebLabel("wet wert wert wertwertwert wert wertwretw");
    private JButton btnResetAccount = new JButton("Удалить аккаунт");
    private JButton btnResetAccountCache = new JButton("Очистить кеш");
    private JButton btnCheckNow = new JButton("Проверить сейчас");
    private JCheckBox chkAutoUpdateChecks = new JCheckBox("Проверять автоматически на наличие новых версий при запуске.");
    private AccountSettingsListener listener;

    public interface AccountSettingsListener {
        void resetCache();

        void removeAccount();

        void checkForUpdateNow();
    }

    public AccountSettingsView(AccountSettingsListener listener) {
        this.listener = listener;
        initUI();
        initActions();
        // setSelected fires no action events, so restoring the saved state here does not write it
        // back, even though the listeners are already attached.
        updateStates();
    }

    private void initUI() {
        // Three columns: the account label fills the first and the two account buttons sit in the
        // others; titles, separators and update controls span all three.
        setLayout(new MigLayout("", "[max][pref][pref]", "[pref]"));
        add(TextLabelUtils.createSectionTitle("Текущий Аккаунт"), "span,wrap");
        add(WebSeparator.createHorizontal(), "span,wrap");
        add(currentAccountInfo, "align left");
        add(btnResetAccountCache, "align right");
        add(btnResetAccount, "align right, wrap");

        add(TextLabelUtils.createSectionTitle("Обновления"), "span,wrap, gaptop 20");
        add(WebSeparator.createHorizontal(), "span,wrap");

        add(chkAutoUpdateChecks, "span, align left, wrap");
        add(btnCheckNow, "span, align left, wrap");

        WMUserAccountInfo info = MyWMDesktopApp.getController().getUserInformation();
        // The HTML puts the name and e-mail on the first line and the WMID on a second.
        currentAccountInfo.setText(String.format("<html>%s, %s<br/>WMID: %s</html>",
                info.getName(), info.getEmail(), info.getWmId()));
        // Asks look and feels that honour this client property to draw these buttons at regular
        // size.
        btnResetAccountCache.putClientProperty("JComponent.sizeVariant", "regular");
        btnResetAccount.putClientProperty("JComponent.sizeVariant", "regular");
    }

    private void initActions() {
        btnResetAccount.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                doResetAccount();
            }
        });
        btnResetAccountCache.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                doResetCache();
            }
        });
        // Uses an action listener rather than a change listener, so only user clicks store the
        // setting.
        chkAutoUpdateChecks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                WMSettings.setAutoupdateEnabled(chkAutoUpdateChecks.isSelected());
            }
        });
        btnCheckNow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                if (listener != null) listener.checkForUpdateNow();
            }
        });
    }

    private void doResetCache() {
        if (listener != null) listener.resetCache();
    }

    private void doResetAccount() {
        if (listener != null) listener.removeAccount();
    }

    private void updateStates() {
        chkAutoUpdateChecks.setSelected(WMSettings.isAutoupdateEnabled());
    }

}
