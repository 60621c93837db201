package com.zalvolia.my.desktop.version;

import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.desktop.util.NetworkUtils;

import java.util.Map;

/**
 * The latest version published by the server, compared with this build.
 */
public class WMUpdateInfo {
    /** This build's version and build number (the about window shows them). */
    public static final String VERSION = "1.0";
    public static final String BUILD = "1";

    private final Map<String, String> latest;

    /** Asks the server for its latest version; throws KeeperApiError when it cannot. */
    public WMUpdateInfo() {
        latest = new WMClient().getLatestVersion();
    }

    /** True iff the server's version, or at an equal version its build, is newer than this one. */
    public boolean needToApplyThisUpdate() {
        int c = compare(getVersionNumber(), VERSION);
        return c > 0 || c == 0 && compare(getBuildNumber(), BUILD) > 0;
    }

    public String getVersionNumber() {
        return value("version");
    }

    public String getBuildNumber() {
        return value("build");
    }

    public String getUpdateDate() {
        return value("date");
    }

    public String getWhatsnewText() {
        return value("whatsnew");
    }

    public String getDownloadLink() {
        return value("link");
    }

    public void downloadUpdate() throws Exception {
        NetworkUtils.openWeb(getDownloadLink());
    }

    private String value(String key) {
        String v = latest == null ? null : latest.get(key);
        return v == null ? "" : v;
    }

    /** Compares dotted numbers part by part, e.g. 1.10 > 1.9; a missing or non-numeric part counts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0)
                return c;
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException err) {
            return 0;
        }
    }
}
