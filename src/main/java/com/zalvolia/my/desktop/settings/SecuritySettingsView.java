/*
 * Manages the application access password and the occasions when it is asked for. updateStates
 * reads WMSecurityManager to enable either the set button or the change and remove buttons plus
 * the two prompt checkboxes, and it ticks the checkboxes from the stored rules. The three buttons
 * open the new-password, change-password or login dialog. Each dialog's success callback shows a
 * confirmation and calls updateStates again, so the page matches the new password state.
 */
package com.zalvolia.my.desktop.settings;

import com.alee.laf.separator.WebSeparator;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.screen.login.ChangePasswordDialog;
import com.zalvolia.my.desktop.screen.login.LoginDialog;
import com.zalvolia.my.desktop.screen.login.NewPasswordDialog;
import com.zalvolia.my.desktop.util.TextLabelUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

public class SecuritySettingsView extends BaseSettingPagePanel {
    private JButton btnSetPassword = new JButton("Установить пароль");
    private JButton btnChPassword = new JButton("Изменить пароль");
    private JButton btnRmPassword = new JButton("Удалить пароль");
    private JCheckBox chkOnLogin = new JCheckBox("При запуске приложения");
    private JCheckBox chkOnOpConfirm = new JCheckBox("При переводе средств");

    public SecuritySettingsView() {
        initUI();
        initActions();
        updateStates();

    }

    /**
     * The set button is enabled only while no password exists; change, remove and both checkboxes
     * only while one does. The checkbox ticks are restored even when the boxes are disabled.
     */
    private void updateStates() {
        boolean passOn = WMSecurityManager.isPasswordSet();
        btnSetPassword.setEnabled(!passOn);
        btnChPassword.setEnabled(passOn);
        btnRmPassword.setEnabled(passOn);
        chkOnLogin.setEnabled(passOn);
        chkOnOpConfirm.setEnabled(passOn);
        chkOnLogin.setSelected(WMSecurityManager.askPasswordOnLogin());
        chkOnOpConfirm.setSelected(WMSecurityManager.askPasswordOnPayment());
    }

    private void initUI() {
        // Three preferred-width columns hold the three password buttons in one row; titles,
        // separators and checkboxes span the row.
        setLayout(new MigLayout("", "[pref][pref][pref]", "[pref]"));

        add(TextLabelUtils.createSectionTitle("Ограничение доступа"), "span,wrap");
        add(WebSeparator.createHorizontal(), "span,wrap");
        add(btnSetPassword);
        add(btnChPassword);
        add(btnRmPassword, "wrap");

        add(TextLabelUtils.createSectionTitle("Запрашивать пароль"), "span,wrap,gaptop 20");
        add(WebSeparator.createHorizontal(), "span,wrap");
        add(chkOnLogin, "span,wrap");
        add(chkOnOpConfirm, "span,wrap");
    }

    private void initActions() {
        btnSetPassword.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                setupNewPassword();
            }
        });
        btnChPassword.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                changePassword();
            }
        });
        btnRmPassword.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                removePassword();
            }
        });
        // One listener shared by both checkboxes writes the pair together, so each click stores
        // the current state of both rules.
        ActionListener saveRules = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                WMSecurityManager.setPasswordPromptRules(chkOnLogin.isSelected(), chkOnOpConfirm.isSelected());
            }
        };
        chkOnLogin.addActionListener(saveRules);
        chkOnOpConfirm.addActionListener(saveRules);
    }

    private void removePassword() {
        // Removal requires passing the login dialog first; only its loginOK callback resets the
        // password.
        LoginDialog p = new LoginDialog(null);
        p.setVisible(true);
        p.setListener(new LoginDialog.OnLoginListener() {
            public void loginOK() {
                // After the reset, updateStates returns the page to the no-password layout: only
                // the set button is enabled.
                WMSecurityManager.resetPassword();
                JOptionPane.showMessageDialog(null, "Пароль для доступа к приложению был успешно сброшен.", "My ZalvoLia", JOptionPane.INFORMATION_MESSAGE);
                updateStates();
            }
        });
    }

    private void changePassword() {
        // The passwordChanged callback only confirms and refreshes the page; this method stores no
        // password itself.
        ChangePasswordDialog p = new ChangePasswordDialog(null);
        p.setVisible(true);
        p.setListener(new ChangePasswordDialog.OnPasswordChangeListener() {
            public void passwordChanged() {
                JOptionPane.showMessageDialog(null, "Пароль на приложение успешно изменен.", "My ZalvoLia", JOptionPane.INFORMATION_MESSAGE);
                updateStates();
            }
        });
    }

    private void setupNewPassword() {
        // After passwordSet, updateStates disables the set button and enables change, remove and
        // the prompt checkboxes.
        NewPasswordDialog p = new NewPasswordDialog(null);
        p.setVisible(true);
        p.setListener(new NewPasswordDialog.OnPasswordSetListener() {
            public void passwordSet() {
                JOptionPane.showMessageDialog(null, "Пароль на приложение успешно установлен.", "My ZalvoLia", JOptionPane.INFORMATION_MESSAGE);
                updateStates();
            }
        });

    }
}
