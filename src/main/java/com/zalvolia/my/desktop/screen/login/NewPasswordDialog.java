/*
 * Sets the first application password when none is asked for yet, using two fields (new and
 * repeat) plus OK and Cancel. OK, or Enter once both fields hold text, runs checkPassword, which
 * requires the trimmed entries to match and be non-blank. It then stores the password via
 * WMSecurityManager.setPassword with no old password and notifies the listener. Cancel just hides
 * the dialog without calling the listener. initUI has to run before initActions, because the
 * listeners are attached to fields that initUI creates.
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

public class NewPasswordDialog extends JDialog {
    /* ------------ Fields -------------- */

    private JPanel root = new JPanel();
    private WMPasswordItem passNew1 = null;
    private WMPasswordItem passNew2 = null;
    private JButton btnGo = new JButton("OK");
    private JButton btnCancel = new JButton("Отмена");

    /**
     * Optional; when null, storing the password only hides the dialog.
     */
    private OnPasswordSetListener listener;

    /* ------------ Constructor -------------------*/
    public NewPasswordDialog(JFrame parent) {
        super(parent, "My ZalvoLia");
        initUI();
        initActions();
        // Set before setLocationRelativeTo(null), so the screen centring uses this size.
        setSize(427, 265);
        setBackground(WMView.BACKGROUND);
        setIconImage(WMArt.getIconAsImage("mywm-win-icon.png"));
        setLocationByPlatform(true);
        setLocationRelativeTo(null);
    }

    /* ------------- Getters / Setters -----------*/
    public void setListener(OnPasswordSetListener listener) {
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
                setVisible(false);
            }
        });

        passNew1.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Enter in the first field focuses whichever field is still blank, itself first.
                // For example, Enter in a filled first field with an empty repeat field moves
                // focus to the repeat field.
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
                // Mirror of the chain above: the repeat field checks itself first, then the first
                // field, and submits only when both are filled.
                if (passNew2.getTextField().getText().trim().isEmpty())
                    passNew2.requestFocus();
                else
                if (passNew1.getTextField().getText().trim().isEmpty())
                    passNew1.requestFocus();
                else
                    checkPassword();
            }
        });
    }

    private void checkPassword() {
        String newPassword1 = passNew1.getTextField().getText().trim();
        String newPassword2 = passNew2.getTextField().getText().trim();

        // The comparison is trimmed: "secret" and " secret" count as equal, and "secret" is
        // stored. On a mismatch both fields are emptied and typing restarts in the first.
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
        else if (newPassword1.isEmpty()) {
            // Blank passwords (equal once trimmed) are not stored; focus goes to the first one, as
            // Enter does.
            passNew1.requestFocus();
        }
        else {
            // null goes in the old-password slot because this dialog asks for no current password.
            WMSecurityManager.setPassword(null, newPassword1);
            setVisible(false);
            // The listener runs only after the dialog is hidden and the password has been handed
            // over.
            if (listener != null)
                listener.passwordSet();
        }
    }

    private void initUI() {
        // Rows are the first field, no gap (so the TOP and BOTTOM styled fields read as one
        // block), a 10px gap, then the right-aligned buttons.
        root.setLayout(new MigLayout(
                "insets 4 4 4 4",
                "[max][pref][pref]",
                "[pref]0[pref]10[pref]"
        ));

        passNew1 = new WMPasswordItem(
                "Придумайте пароль",
                "Придумайте пароль для ограничения доступа к приложению",
                ""
        );
        passNew1.setStyle(WMItemDisplayStyle.TOP);

        passNew2 = new WMPasswordItem(
                "Повторите пароль",
                "Повторите введенный выше пароль еще раз",
                ""
        );
        passNew2.setStyle(WMItemDisplayStyle.BOTTOM);

        root.add(passNew1, "span,grow,wrap");
        root.add(passNew2, "span,grow,wrap");
        root.add(btnCancel, "align right");
        root.add(btnGo, "align right");
        setContentPane(root);
    }

    /**
     * Callback for a newly set password; mismatched or blank entries and Cancel never trigger it.
     */
    public static interface OnPasswordSetListener {
        void passwordSet();
    }
}
