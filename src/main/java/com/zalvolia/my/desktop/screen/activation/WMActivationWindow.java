package com.zalvolia.my.desktop.screen.activation;

import com.zalvolia.my.api.ActivationSession;
import com.zalvolia.my.api.KeeperApiError;
import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.desktop.MyWMDesktopApp;
import com.zalvolia.my.desktop.screen.activation.view.ActivationViewOne;
import com.zalvolia.my.desktop.screen.activation.view.ActivationViewTwo;
import com.zalvolia.my.desktop.widgets.WMMultiViewFrame;
import com.zalvolia.my.desktop.widgets.WMView;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Activation on this computer: step one takes the login and the captcha answer and has the server
 * send an SMS code, step two takes that code and stores the returned secret. Network calls run on
 * worker threads with the view's progress shown. Closing the window ends the app.
 */
public class WMActivationWindow extends WMMultiViewFrame implements ActivationViewOne.ActivationViewOneListener, ActivationViewTwo.ActivationViewTwoListener {
    static final String STEP_ONE = "one";
    static final String STEP_TWO = "two";

    final ActivationViewOne viewOne = new ActivationViewOne();
    final ActivationViewTwo viewTwo = new ActivationViewTwo();
    WMClient client = new WMClient();
    volatile ActivationSession session;
    private boolean started;

    public WMActivationWindow() {
        setTitle("Активация My ZalvoLia");
        addView(STEP_ONE, viewOne);
        addView(STEP_TWO, viewTwo);
        viewOne.setActivationViewOneListener(this);
        viewTwo.setActivationViewTwoListener(this);
        pack();
        setLocationRelativeTo(null);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }

    /**
     * The first show fetches the first captcha.
     */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b && !started) {
            started = true;
            captchaRefreshRequested();
        }
    }

    /**
     * Fetches a new captcha; the typed login stays.
     */
    @Override
    public void captchaRefreshRequested() {
        viewOne.showProgress("Получение картинки...");
        new Thread(() -> {
            try {
                fetchCaptcha();
            } finally {
                viewOne.showContent();
            }
        }).start();
    }

    /**
     * Asks the server to send the SMS code for the login and captcha answer. A wrong answer shows
     * the error and a new captcha.
     */
    @Override
    public void captchaConfirmed() {
        final String login = value(viewOne.getLogin());
        final String answer = value(viewOne.getCaptchaText());
        if (login.isEmpty()) {
            viewOne.loginField.requestFocus();
            return;
        }
        if (answer.isEmpty() || session == null) {
            viewOne.captchaField.requestFocus();
            return;
        }
        final ActivationSession s = new ActivationSession(login, session);
        viewOne.showProgress("Запрос кода активации...");
        new Thread(() -> {
            try {
                client.requestActivationCode(s, answer);
                session = s;
                SwingUtilities.invokeLater(() -> {
                    viewTwo.setActivationLogin(login);
                    switchView(STEP_TWO);
                    viewTwo.codeField.requestFocus();
                });
            } catch (KeeperApiError err) {
                showError(viewOne, err.getMessage());
                fetchCaptcha();
            } finally {
                viewOne.showContent();
            }
        }).start();
    }

    /**
     * Sends the SMS code; on success stores the credentials, connects, stores the account info and
     * hands over to the initial update.
     */
    @Override
    public void finishActivation() {
        final ActivationSession s = session;
        s.setActivationCode(viewTwo.getActivationCode().trim());
        viewTwo.showProgress("Завершение активации...");
        new Thread(() -> {
            try {
                String secret = client.completeActivation(s);
                MyWMDesktopApp.storeActivationData(s.getLogin(), secret);
                MyWMDesktopApp.setSplashWindowActive(false);
                WMClient connected = MyWMDesktopApp.getClient();
                if (connected == null) {
                    showError(viewTwo, "Не удалось подключиться к серверу. Попробуйте еще раз.");
                    return;
                }
                MyWMDesktopApp.getController().setUserInformation(connected.getAccountInfo());
                SwingUtilities.invokeLater(() -> {
                    hideWindow();
                    MyWMDesktopApp.getInitialUpdateWindow().setVisible(true);
                });
            } catch (KeeperApiError err) {
                showError(viewTwo, err.getMessage());
            } finally {
                viewTwo.showContent();
            }
        }).start();
    }

    /**
     * Back from step two: step one with a new captcha.
     */
    @Override
    public void goAround() {
        switchView(STEP_ONE);
        captchaRefreshRequested();
    }

    /**
     * Runs on the calling (worker) thread.
     */
    private void fetchCaptcha() {
        try {
            session = client.startActivation();
            final Icon captcha = session.getCaptchaIcon();
            SwingUtilities.invokeLater(() -> {
                viewOne.captchaImage.setImage(captcha);
                viewOne.captchaField.setValue("");
            });
        } catch (KeeperApiError err) {
            showError(viewOne, err.getMessage());
        }
    }

    private static String value(String s) {
        return "null".equals(s) ? "" : s.trim();
    }

    private static void showError(final WMView view, final String message) {
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(view, message, "Ошибка активации", JOptionPane.ERROR_MESSAGE));
    }
}
