/*
 * Carries the state of one account activation: the session id and base64 captcha from the server
 * side, the login being activated, and the flags and code that later steps set. A session starts
 * from raw values or reuses an earlier session's id and captcha for another login. In both cases
 * the two flags start false and the code starts null until the setters change them.
 */
package com.zalvolia.my.api;

import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.codec.binary.Base64;

public class ActivationSession implements Serializable {
    private String sessionId;
    private String login;
    private String captcha;
    private String activationCode;

    private boolean activationCodeRequested;
    private boolean activationInProgress;

    public ActivationSession(String login, String sessionId, String base64Captcha) {
        this.sessionId = sessionId;
        this.captcha = base64Captcha;
        this.login = login;
    }

    /**
     * Copies only the session id and captcha from initialSession. Its flags and code are not
     * carried over.
     */
    public ActivationSession(String login, ActivationSession initialSession) {
        this.sessionId = initialSession.getSessionId();
        this.captcha = initialSession.getCaptcha();
        this.login = login;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getCaptcha() {
        return captcha;
    }

    /**
     * Decodes the base64 captcha text into image bytes and wraps them as a Swing icon. The captcha
     * must be non-null, because getBytes is called on it.
     */
    public Icon getCaptchaIcon() {
        final byte[] img = Base64.decodeBase64(getCaptcha().getBytes());
        if (img != null)
            return new ImageIcon(img);
        return null;
    }

    public String getLogin() {
        return login;
    }

    public boolean isActivationCodeRequested() {
        return activationCodeRequested;
    }

    public void setActivationCodeRequested(boolean activationCodeRequested) {
        this.activationCodeRequested = activationCodeRequested;
    }

    public boolean isActivationInProgress() {
        return activationInProgress;
    }

    public void setActivationInProgress(boolean activationInProgress) {
        this.activationInProgress = activationInProgress;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }
}
