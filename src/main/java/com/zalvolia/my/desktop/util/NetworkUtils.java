package com.zalvolia.my.desktop.util;

import com.zalvolia.my.api.WMClient;
import com.zalvolia.my.desktop.MyWMDesktopApp;

import java.awt.Desktop;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class NetworkUtils {
    /**
     * True when the service answers a GET of its address within a few seconds; never throws.
     */
    public static boolean isInternetReachable() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(WMClient.getApiUrl()).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try {
                return conn.getResponseCode() > 0;
            } finally {
                conn.disconnect();
            }
        } catch (Throwable err) {
            return false;
        }
    }

    /**
     * Opens the URL in the default browser: Desktop.browse where supported, else the platform's command.
     */
    public static void openWeb(String url) throws Exception {
        if (url == null || url.trim().isEmpty())
            throw new IllegalArgumentException("Не указан адрес");
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(url.trim()));
        } else if (MyWMDesktopApp.isMac()) {
            new ProcessBuilder("open", url.trim()).start();
        } else if (MyWMDesktopApp.isWindows()) {
            new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url.trim()).start();
        } else {
            new ProcessBuilder("xdg-open", url.trim()).start();
        }
    }
}
