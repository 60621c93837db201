/*
 * Unchecked exception carrying a numeric API error code, which getMessage puts before the text.
 * For example, code 42 with no info reads "[42] Unknown error 42". Code 9 counts as app-declined.
 */
package com.zalvolia.my.api;

public class KeeperApiError extends RuntimeException {
    private int apiErrorCode = 0;

    public KeeperApiError(int errorCode) {
        super("Unknown error " + errorCode);
        apiErrorCode = errorCode;
    }

    public KeeperApiError(int code, String info) {
        super(info);
        apiErrorCode = code;
    }


    public int getApiErrorCode() {
        return apiErrorCode;
    }

    public String getMessage() {
        return String.format("[%d] %s", apiErrorCode, super.getMessage());
    }

    // extra api error codes
    public boolean isAppDeclinedError() {
        return apiErrorCode == 9;
    }
}
