/*
 * Lets the user replace the current application password using three password fields (current,
 * new, repeat) plus OK and Cancel. OK, or Enter once all three fields hold text, runs
 * checkPassword, which requires both new entries to match after trimming and be non-blank. It then
 * hands the current and new passwords to WMSecurityManager.setPassword. On success the dialog
 * hides and the registered listener is told; on any failure the current-password field is cleared
 * for another try.
 */
package com.zalvolia.my.desktop.screen.login;

import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.core.WMSecurityManager;
import com.zalvolia.my.desktop.widgets.WMItemDisplayStyle;
import com.zalvolia.my.desktop.widgets.WMView;
import com.zalvolia.my.desktop.widgets.edit.WMPasswordItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ChangePasswordDialog extends JDialog {
    /* ------------ Fields -------------- */

    private JPanel root = new JPanel();
    private WMPasswordItem passOld = null;
    private WMPasswordItem passNew1 = null;
    private WMPasswordItem passNew2 = null;
    private JButton btnGo = new JButton("OK");
    private JButton btnCancel = new JButton("Отмена");

    /**
     * Optional callback; when null, a successful change just hides the dialog.
     */
    private OnPasswordChangeListener listener;

    /* ------------ Constructor -------------------*/
    public ChangePasswordDialog(JFrame parent) {
        super(parent, "My ZalvoLia");
        // Order matters: initActions dereferences passOld, passNew1 and passNew2, which stay null
        // until initUI builds them.
        initUI();
        initActions();
        // The size is set before setLocationRelativeTo(null), so centring on screen is computed
        // from the final dimensions.
        setSize(420, 380);
        setBackground(WMView.BACKGROUND);
        setIconImage(WMArt.getIconAsImage("mywm-win-icon.png"));
        setLocationByPlatform(true);
        setLocationRelativeTo(null);
    }

    /* ------------- Getters / Setters -----------*/
    public void setListener(OnPasswordChangeListener listener) {
        this.listener = listener;
    }

    /* ------------- Private -----------------*/
    private void initActions() {
        btnGo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                checkPassword();
            }
        });

        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Cancel only hides the dialog without calling the listener; the typed text stays
                // in the fields if the same instance is shown again.
                setVisible(false);
            }
        });

        passOld.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Enter moves focus to the first field that is blank after trimming, in the order
                // current, new, repeat, and submits only when all three hold text. For example,
                // Enter with only the repeat field filled lands on the current field. The other
                // two fields use the same chain.
                if (passOld.getTextField().getText().trim().isEmpty())
                    passOld.requestFocus();
                else
                if (passNew1.getTextField().getText().trim().isEmpty())
                    passNew1.requestFocus();
                else
                if (passNew2.getTextField().getText().trim().isEmpty())
                    passNew2.requestFocus();
                else
                    checkPassword();
            }
        });

        passNew1.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                if (passOld.getTextField().getText().trim().isEmpty())
                    passOld.requestFocus();
                else
                if (passNew1.getTextField().getText().trim().isEmpty())
                    passNew1.requestFocus();
                else
                if (passNew2.getTextField().getText().trim().isEmpty())
                    passNew2.requestFocus();
                else
                    checkPassword();
            }        });

        passNew2.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                if (passOld.getTextField().getText().trim().isEmpty())
                    passOld.requestFocus();
                else
                if (passNew1.getTextField().getText().trim().isEmpty())
                    passNew1.requestFocus();
                else
                if (passNew2.getTextField().getText().trim().isEmpty())
                    passNew2.requestFocus();
                else
                    checkPassword();
            }
        });
    }

    private void checkPassword() {
        String oldPassword = passOld.getTextField().getText().trim();
        String newPassword1 = passNew1.getTextField().getText().trim();
        String newPassword2 = passNew2.getTextField().getText().trim();

        // Entries are compared after trimming, so "abc " and "abc" match and "abc" is what gets
        // stored. On a mismatch both new fields are cleared and the current one is kept.
        if (!newPassword1.equals(newPassword2)) {
            JOptionPane.showMessageDialog(this,
                    "Введенные пароли не совпадают.\n" +
                            "Пожалуйста, задайте пароль еще раз.",
                    "Ошибка установки пароля",
                    JOptionPane.ERROR_MESSAGE
            );
            passNew1.setValue("");
            passNew2.setValue("");
            passNew1.requestFocus();
            return;
        }
        // Blank new passwords (equal once trimmed) are not stored; focus goes to the first one, as
        // Enter does.
        else
        if (newPassword1.isEmpty())
            passNew1.requestFocus();
        else
        try {
            // The current password is passed as typed, even if empty; success or failure is judged
            // only by whether this call throws.
            WMSecurityManager.setPassword(oldPassword, newPassword1);
            setVisible(false);
            // The listener fires after the dialog is hidden, and only when setPassword returned
            // normally.
            if (listener != null)
                listener.passwordChanged();
        }
        catch (Throwable err) {
            // Any Throwable from setPassword is reported as a wrong current password; only that
            // field is cleared, and the new entries stay.
            JOptionPane.showMessageDialog(this,
                    "Вы ввели неверный текущий пароль приложения.",
                    "Ошибка смены пароля",
                    JOptionPane.ERROR_MESSAGE);
            passOld.setValue("");
            passOld.requestFocus();
        }

    }

    private void initUI() {
        // Rows are the current field, a 10px gap, the new field, no gap (so the TOP and BOTTOM
        // styled fields sit together), a 10px gap, then the buttons. Each field spans all columns
        // and wraps, and the buttons share the last row, right-aligned.
        root.setLayout(new MigLayout(
                "insets 4 4 4 4",
                "[max][pref][pref]",
                "[pref]10[pref]0[pref]10[pref]"
        ));

        passOld = new WMPasswordItem(
                "Ваш текущий пароль",
                "Укажите текущий пароль для авторизации доступа",
                ""
        );
        passOld.setStyle(WMItemDisplayStyle.SINGLE);

        passNew1 = new WMPasswordItem(
                "Новый пароль",
                "Придумайте новый пароль",
                ""
        );
        passNew1.setStyle(WMItemDisplayStyle.TOP);

        passNew2 = new WMPasswordItem(
                "Повторите новый пароль",
                "Повторите новый пароль еще раз",
                ""
        );
        passNew2.setStyle(WMItemDisplayStyle.BOTTOM);

        root.add(passOld, "span,grow,wrap");
        root.add(passNew1, "span,grow,wrap");
        root.add(passNew2, "span,grow,wrap");
        root.add(btnCancel, "align right");
        root.add(btnGo, "align right");
        setContentPane(root);
    }

    /**
     * Callback for a completed password change; wrong current passwords and Cancel never reach it.
     */
    public static interface OnPasswordChangeListener {
        void passwordChanged();
    }
}
