/*
 * Checks WMUpdateInfo's update decision against a local KeeperServer that answers getLatestVersion
 * from the test data file, or from a temporary copy with another version and build. Each check
 * starts a server, points wm.api.url at it and constructs WMUpdateInfo. The server is stopped
 * before the result is used, so the tests expect WMUpdateInfo to read the answer while it is being
 * constructed.
 */
package com.zalvolia.my.desktop.version;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Test;
import stubs.keeper.KeeperServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class WMUpdateInfoTest {
    /** Runs the update check against a Keeper stand-in whose latest version is the given one (null = the test data's 99.0). */
    private static WMUpdateInfo check(String version, String build) throws Exception {
        File data = new File(WMUpdateInfoTest.class.getResource("/keeper-test-data.json").toURI());
        if (version != null) {
            // The version and build are rewritten in a temporary copy, so the shared data file
            // stays unchanged for other tests and the copy is deleted when the JVM exits.
            JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            json.getAsJsonObject("latestVersion").addProperty("version", version);
            json.getAsJsonObject("latestVersion").addProperty("build", build);
            data = File.createTempFile("keeper", ".json");
            data.deleteOnExit();
            Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        }
        KeeperServer server = new KeeperServer(0, data);
        server.start();
        try {
            System.setProperty("wm.api.url", "http://localhost:" + server.getPort() + "/");
            return new WMUpdateInfo();
        } finally {
            server.stop();
        }
    }

    @Test
    public void newerVersionOrBuildNeedsUpdate() throws Exception {
        WMUpdateInfo info = check(null, null);
        assertTrue(info.needToApplyThisUpdate());
        assertEquals("99.0", info.getVersionNumber());
        // Same version with "0" appended to the build string, for example build 57 becoming 570,
        // is expected to count as a newer build.
        assertTrue(check(WMUpdateInfo.VERSION, WMUpdateInfo.BUILD + "0").needToApplyThisUpdate());
    }

    @Test
    public void sameOrOlderVersionNeedsNone() throws Exception {
        assertFalse(check(WMUpdateInfo.VERSION, WMUpdateInfo.BUILD).needToApplyThisUpdate());
        // An older version with a large build (0.9, build 999) is expected to need no update, so
        // the build only decides when versions are equal.
        assertFalse(check("0.9", "999").needToApplyThisUpdate());
    }
}
