/*
 * Checks that NetworkUtils.isInternetReachable reports true while a local KeeperServer answers at
 * the wm.api.url address, and false once that server is stopped.
 */
package com.zalvolia.my.desktop.util;

import org.junit.Test;
import stubs.keeper.KeeperServer;

import java.io.File;

import static org.junit.Assert.*;

public class NetworkUtilsTest {
    @Test
    public void reachableOnlyWhileTheServerIsUp() throws Exception {
        // Port 0 lets the server bind any free port, which getPort then reports for the URL.
        KeeperServer server = new KeeperServer(0, new File(getClass().getResource("/keeper-test-data.json").toURI()));
        server.start();
        System.setProperty("wm.api.url", "http://localhost:" + server.getPort() + "/");
        assertTrue(NetworkUtils.isInternetReachable());
        server.stop();
        assertFalse(NetworkUtils.isInternetReachable());
    }
}
