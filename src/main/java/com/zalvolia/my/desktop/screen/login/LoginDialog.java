/*
 * Gates use of the application on the stored password, with one password field plus OK, Cancel and
 * a lost-password button. OK or Enter passes the trimmed entry to WMSecurityManager.checkPassword.
 * If that returns normally, the dialog hides and the listener's loginOK runs; otherwise the field
 * is cleared for a retry. Cancel ends the whole process, and the lost-password path wipes the
 * account and ends it too, so the listener only hears about success.
 */
package com.zalvolia.my.desktop.screen.login;

import com.zalvolia.my.art.WMArt;
import com.zalvolia.my.desktop.core.WMDAO;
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

public class LoginDialog extends JDialog {
    /* ------------ Fields -------------- */
    private JPanel root = new JPanel();
    private WMPasswordItem password = null;
    private JButton btnGo = new JButton("OK");
    private JButton btnCancel = new JButton("Отмена");
    private JButton btnLost = new JButton("Забыли пароль ?");

    /**
     * Optional; when null, a correct password just hides the dialog.
     */
    private OnLoginListener listener;

    /* ------------ Constructor -------------------*/
    public LoginDialog(JFrame parent) {
        super(parent, "My ZalvoLia");
        // initUI must come first: initActions attaches a listener to the password field, which is
        // null before initUI runs.
        initUI();
        initActions();
        setSize(420, 170);
        setBackground(WMView.BACKGROUND);
        setIconImage(WMArt.getIconAsImage("mywm-win-icon.png"));
        setLocationByPlatform(true);
        setLocationRelativeTo(null);
    }

    /* ------------- Getters / Setters -----------*/
    public void setListener(OnLoginListener listener) {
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
                // Cancelling login terminates the JVM with status 0 rather than just closing the
                // dialog.
                System.exit(0);
            }
        });

        btnLost.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                lostPasswordAction();
            }
        });

        password.getTextField().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Enter behaves exactly like OK, with no focus chain since there is only one
                // field.
                checkPassword();
            }
        });
    }

    private void lostPasswordAction() {
        int result = JOptionPane.showConfirmDialog(
                this,
                "Забытый пароль восстановить невозможно.\n" +
                "Программа может удалить учетную запись\n" +
                "с этого компьютера, чтобы вы могли повторно ее активировать.\n\n" +
                "Удалить учетную запись прямо сейчас ?",
                "My ZalvoLia",
                JOptionPane.YES_NO_OPTION
        );

        // Any answer but Yes, including closing the prompt, leaves the dialog open and changes
        // nothing.
        if (result == JOptionPane.YES_OPTION) {
             setVisible(false);

            // switch to a new database file name
             WMDAO.regenerateDatabaseFileName();
             // drop security info
             WMSecurityManager.reset();
             // exit program
             JOptionPane.showMessageDialog(
                     this,
                     "Ваш аккаунт был сброшен. " +
                     "При следующем запуске приложения пройдите повторную активацию."
             );
             // showMessageDialog is modal, so the process exits only after the user dismisses the
             // reset notice.
             System.exit(0);
        }
    }

    private void checkPassword() {
        // A blank or whitespace-only entry is never sent to the security manager; it only
        // refocuses the field.
        if (password.getTextField().getText().trim().isEmpty()) {
            password.requestFocus();
            return;
        }
        try {
            // Validity is signalled by exceptions: any Throwable here, whatever its cause, is
            // shown as a wrong password.
            WMSecurityManager.checkPassword(password.getTextField().getText().trim());
            setVisible(false);
            if (listener != null)
                listener.loginOK();
        }
        catch (Throwable err) {
            JOptionPane.showMessageDialog(
                    this,
                    "Введен неверный пароль.",
                    "My ZalvoLia",
                    JOptionPane.ERROR_MESSAGE
            );
            // The field is emptied so the next attempt starts from nothing.
            password.getTextField().setText("");
            password.requestFocus();
        }
    }

    private void initUI() {
        // Four columns: the password field spans the first row, the lost-password button sits at
        // the left of the second, and Cancel and OK are right-aligned after it.
        root.setLayout(new MigLayout(
                "insets 4 4 4 4",
                "[pref][max][pref][pref]",
                "[pref][pref]"
        ));

        password = new WMPasswordItem(
                "Введите пароль",
                "Для доступа к приложению необходимо ввести пароль",
                ""
        );
        password.setStyle(WMItemDisplayStyle.SINGLE);

        root.add(password, "span,grow,wrap");

        root.add(btnLost, "align left");
        root.add(btnCancel, "align right");
        root.add(btnGo, "align right");
        setContentPane(root);

    }

    /**
     * Callback for a successful login; wrong passwords, Cancel and an account reset never reach
     * it.
     */
    public static interface OnLoginListener {
        void loginOK();
    }
}
