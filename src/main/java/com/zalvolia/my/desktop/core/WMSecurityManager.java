/*
 * Guards the app with an optional password kept in settings under the wmd.security group. New
 * passwords are stored as "pbkdf2$iterations$salt$hash", using PBKDF2 with HMAC-SHA1, a 256-bit
 * key and Base64 encoding. checkPassword verifies input against the stored value; a stored value
 * without that prefix is compared as plain text and, once it matches, is replaced with a hash.
 * setPassword requires the old password first, two flags decide whether the password is asked at
 * login and before payments, and confirmPayment and firstRunCheck show Swing dialogs built on
 * these. The methods that read or write the password itself, except resetPassword, are
 * synchronized on the class.
 */
package com.zalvolia.my.desktop.core;

import com.alee.managers.settings.SettingsManager;
import com.zalvolia.my.desktop.screen.login.NewPasswordDialog;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import java.awt.Component;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Manages security-related things, like password checks etc.
 */
public class WMSecurityManager {

    /**
     * Settings group and key names; changing them orphans values already saved under the old
     * names.
     */
    public static class Groups {
        public static class Security {
            public final static String name = "wmd.security";
            public final static String password = "wmd.passcode";
            public final static String askOnLogin = "onlogin";
            public final static String askOnPayment = "onpayment";
            public final static String firstrun = "firstrun";
        }
    }


    private static final String HASH_PREFIX = "pbkdf2$";
    /**
     * Applies only to hashes written from now on, because each stored hash carries its own count
     * and is checked with it.
     */
    private static final int HASH_ITERATIONS = 10000;

    /**
     * With 10000 iterations the result looks like "pbkdf2$10000$<salt>$<hash>", where the 16-byte
     * salt encodes to 24 Base64 characters and the 32-byte hash to 44. clearPassword wipes the
     * spec's copy of the password characters.
     */
    private static String hashPassword(String password, byte[] salt, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            spec.clearPassword();
            return HASH_PREFIX + iterations + "$" + Base64.getEncoder().encodeToString(salt) + "$"
                    + Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            // A missing algorithm is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fresh random salt each call means the same password hashes differently every time, so
     * checks must go through matches and never compare against a new hash.
     */
    private static String hashPassword(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, salt, HASH_ITERATIONS);
    }

    /**
     * A prefixed value splits on "$" into exactly four parts: the prefix, the count, the salt and
     * the hash. The input is re-hashed with that salt and count, and the whole string is compared.
     * Bad Base64 and a non-numeric count both throw IllegalArgumentException subclasses, which
     * give false. A value without the prefix is compared directly.
     */
    private static boolean matches(String password, String stored) {
        String actual = password;
        if (stored.startsWith(HASH_PREFIX)) {
            String[] parts = stored.split("\\$");
            if (parts.length != 4)
                return false;
            try {
                actual = hashPassword(password, Base64.getDecoder().decode(parts[2]), Integer.parseInt(parts[1]));
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return MessageDigest.isEqual(actual.getBytes(StandardCharsets.UTF_8), stored.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized static boolean isPasswordSet() {
        // The null default separates "never set" from an empty string, which counts as set.
        return SettingsManager.get(Groups.Security.name, Groups.Security.password, (String) null) != null;
    }

    /**
     * With no password set this returns silently, accepting any input. A mismatch throws
     * SecurityException before the upgrade step, so only a correct password triggers rehashing.
     */
    public synchronized static void checkPassword(String password) {
        if (isPasswordSet()) {
            String stored = SettingsManager.get(Groups.Security.name, Groups.Security.password, "");
            if (!matches(password, stored))
                throw new SecurityException("Invalid MyZalvolia Password !");
            if (!stored.startsWith(HASH_PREFIX))
                SettingsManager.set(Groups.Security.name, Groups.Security.password, hashPassword(password));
        }

    }

    public static void resetPassword() {
        // Clears the password without checking the old one.
        SettingsManager.set(Groups.Security.name, Groups.Security.password, (String) null);
    }

    public synchronized static void setPassword(String oldPassword, String newPassword) {
        // If the old password fails, the exception leaves the setting unchanged. A null
        // newPassword removes the password.
        checkPassword(oldPassword);
        SettingsManager.set(Groups.Security.name, Groups.Security.password,
                newPassword == null ? null : hashPassword(newPassword));
    }

    public static boolean askPasswordOnLogin() {
        // Defaults to true until setPasswordPromptRules stores a value.
        return SettingsManager.get(Groups.Security.name, Groups.Security.askOnLogin, true);
    }

    public static boolean askPasswordOnPayment() {
        return SettingsManager.get(Groups.Security.name, Groups.Security.askOnPayment, true);
    }

    /**
     * Asks for the app password before money leaves, when one is set and the rules ask for it.
     * Cancelling or a wrong password (told as the login dialog tells it) stops the payment.
     */
    public static boolean confirmPayment(Component parent) {
        // Returns true without a prompt when no password is set or payment prompts are off.
        if (!isPasswordSet() || !askPasswordOnPayment())
            return true;
        JPasswordField field = new JPasswordField();
        // Cancel or closing the dialog returns false.
        if (JOptionPane.showConfirmDialog(parent, new Object[]{"Введите пароль", field}, "My ZalvoLia",
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return false;
        try {
            // The typed text is trimmed before the check. Any exception, not just
            // SecurityException, is reported as a wrong password.
            checkPassword(new String(field.getPassword()).trim());
            return true;
        } catch (Throwable err) {
            JOptionPane.showMessageDialog(parent, "Введен неверный пароль.", "My ZalvoLia", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    public static void setPasswordPromptRules(boolean askOnLogin, boolean askOnPayment) {
        SettingsManager.set(Groups.Security.name, Groups.Security.askOnLogin, askOnLogin);
        SettingsManager.set(Groups.Security.name, Groups.Security.askOnPayment, askOnPayment);
    }

    /**
     * Clearing firstrun makes the next firstRunCheck offer the password setup again.
     */
    public static void reset() {
        SettingsManager.set(Groups.Security.name, Groups.Security.password, (String) null);
        SettingsManager.set(Groups.Security.name, Groups.Security.firstrun, false);
    }

    /**
     * The offer appears once: firstrun is set to true afterwards, whether the user declined or
     * actually set a password.
     */
    public static void firstRunCheck(){
        if (!SettingsManager.get(Groups.Security.name, Groups.Security.firstrun, false)){
            int res = JOptionPane.showConfirmDialog(null, "Можно установить пароль, который будет запрашиваться \n" +
                    "при запуске и (или) переводе средств.\nХотите сделать это сейчас?",
                     "My ZalvoLia",
                    JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.YES_OPTION)
            {
                NewPasswordDialog np = new NewPasswordDialog(null);
                np.setVisible(true);
                np.setListener(new NewPasswordDialog.OnPasswordSetListener() {
                    @Override
                    public void passwordSet() {
                        JOptionPane.showMessageDialog(null,
            "Пароль успешно установлен.\n" +
            "Для последующей смены или сброса пароля нужно выбрать в меню пункт \"Настройки\", а затем перейти в раздел \"Безопасность\".",
                                "My ZalvoLia",
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            }
            SettingsManager.set(Groups.Security.name, Groups.Security.firstrun, true);
        }
    }

}
