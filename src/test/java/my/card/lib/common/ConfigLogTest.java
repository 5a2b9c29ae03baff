/*
 * Each test registers the paths and bodies it needs with serve, points a ConfigManager or
 * MyLogManager at the returned base URL, and polls with waitFor, since loads and log calls answer
 * asynchronously. The server records every request path in requests, so tests can check which
 * calls were made and which were not, and stopServer shuts it after each test.
 */
package my.card.lib.common;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import my.card.lib.common.ConfigManager.ConfigKey;
import school.app.star.AppTestBase;

/** The remote config and the usage log, against a config server on a free loopback port. */
public class ConfigLogTest extends AppTestBase {
    HttpServer server;
    /**
     * Synchronized because the server's handler thread appends while the test thread reads.
     */
    final List<String> requests = Collections.synchronizedList(new java.util.ArrayList<>());
    /**
     * A remote file the managers accept; the tests expect ad_full_count to read 7 from it.
     */
    static final String GOOD = "/*ini*/\r\n-- remote\r\nlatest_ver=1.0\r\nad_full_count=3^7";

    /**
     * Arguments alternate path and body, for example ("/c.txt", GOOD); port 0 gets a free port,
     * and the returned URL ends in a slash so a file name can be appended.
     */
    String serve(String... pathsAndBodies) throws Exception {
        Map<String, String> bodies = new HashMap<>();
        for (int i = 0; i < pathsAndBodies.length; i += 2)
            bodies.put(pathsAndBodies[i], pathsAndBodies[i + 1]);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            byte[] body = bodies.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            // An unregistered path answers 404 with an empty body, and a length of -1 tells the
            // server that no body follows.
            ex.sendResponseHeaders(bodies.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /**
     * Polls at most 100 times at 50 ms, about five seconds, idling the main looper between checks;
     * on timeout it returns quietly and the caller's assertion reports the failure.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void remoteConfigArrivesIsStoredAndReadFirstAtTheNextStart() throws Exception {
        assertEquals(10, gv.mConfigManager.get(ConfigKey.ad_full_count, 0));
        String base = serve("/c.txt", GOOD);
        ConfigManager cm = new ConfigManager(gv, base, "c.txt", base + "none/");
        cm.LoadRemoteConfigData();
        waitFor(() -> cm.LoadRemoteSuccessed);
        assertEquals(7, cm.get(ConfigKey.ad_full_count, 0));
        assertEquals(GOOD, gv.myDB.getString("RemoteConfigData", ""));
        // A new manager whose server on port 1 cannot answer still reads 7, so the stored copy is
        // read at construction.
        assertEquals(7, new ConfigManager(gv, "http://127.0.0.1:1/", "c.txt", "").get(ConfigKey.ad_full_count, 0));
    }

    @Test
    public void theBackupServesWhenTheFirstFailsAndAFileWithoutTheIniLineOrEntriesIsRefused() throws Exception {
        String base = serve("/backup/c.txt", GOOD, "/bad/c.txt", "latest_ver=1.0\r\nad_full_count=9\r\n",
                "/one/c.txt", "/*ini*/ad_full_count=9");
        ConfigManager cm = new ConfigManager(gv, base + "missing/", "c.txt", base + "backup/");
        cm.LoadRemoteConfigData();
        waitFor(() -> cm.LoadRemoteSuccessed);
        assertEquals(7, cm.get(ConfigKey.ad_full_count, 0));
        for (String dir : new String[]{"bad/", "one/"}) {
            ConfigManager bad = new ConfigManager(gv, base + dir, "c.txt", "");
            bad.LoadRemoteConfigData();
            // Waits until the request reaches the server, then sleeps and idles so the reply is
            // handled before asserting it was refused and the earlier stored file kept.
            waitFor(() -> requests.contains("/" + dir + "c.txt"));
            Thread.sleep(200);
            idle();
            assertFalse(bad.LoadRemoteSuccessed);
            assertEquals(7, bad.get(ConfigKey.ad_full_count, 0));
            assertEquals(GOOD, gv.myDB.getString("RemoteConfigData", ""));
        }
    }

    @Test
    public void phoneRegistrationStoresTheGuidAndTheLastVisualMemoryCardSendsAllPass() throws Exception {
        String base = serve("/reg", "0123456789abcdef0123456789abcdef", "/vm", "OK");
        config("log_enabled=Y", "log_regphone_url=" + base + "reg", "log_vmallpass_url=" + base + "vm");
        MyLogManager log = MyLogManager.getInstance(gv);
        log.Log_RegPhone();
        waitFor(() -> !log.GetPhoneGuid().isEmpty());
        assertEquals("0123456789abcdef0123456789abcdef", log.GetPhoneGuid());
        for (String card : new String[]{"sun", "moon", "star", "comet", "rocket"})
            gv.vm_card.SetCardKeyValue(card, VM_Card2.FinishPuzzle, true);
        Thread.sleep(300);
        assertFalse(requests.contains("/vm"));
        // Five finished cards send nothing; the test expects the upload only after the sixth,
        // planet.
        gv.vm_card.SetCardKeyValue("planet", VM_Card2.FinishPuzzle, true);
        waitFor(() -> requests.contains("/vm"));
        assertTrue(requests.contains("/vm"));
    }

    @Test
    public void loggingIsOffUnlessYAndShortRepliesAreNotStored() throws Exception {
        String base = serve("/reg", "short-guid");
        config("log_enabled=N", "log_regphone_url=" + base + "reg");
        MyLogManager.getInstance(gv).Log_RegPhone();
        config("log_enabled=Y", "log_regphone_url=" + base + "reg");
        MyLogManager.getInstance(gv).Log_RegPhone();
        // Expected to time out: it gives a second request the full wait to appear, and the count
        // must stay at one because the N setting sent nothing.
        waitFor(() -> requests.size() > 1);
        Thread.sleep(200);
        idle();
        assertEquals(1, requests.size());
        assertEquals("", MyLogManager.getInstance(gv).GetPhoneGuid());
    }

    @Test
    public void valuesByVersionTypeAndForm() {
        // ad_req_secs=abc and the empty ad_unlock_card fall back to the caller's defaults, the --
        // line is skipped, so fga_enabled keeps its other value, and x is dropped from the int
        // list.
        config("latest_ver=9.9", "ad_req_secs=abc", "ad_unlock_card=", "lock_cards_idx=1;x;3", "-- fga_enabled=N");
        ConfigManager cm = gv.mConfigManager;
        assertFalse(cm.isLatestVer);
        assertEquals(12, cm.get(ConfigKey.ad_full_count, 0));
        assertEquals(5, cm.get(ConfigKey.ad_req_secs, 5));
        assertEquals(4, cm.get(ConfigKey.ad_unlock_card, 4));
        assertEquals(1.5f, cm.get(ConfigKey.setting_show_flag, 1.5f), 0.001);
        assertTrue(cm.get(ConfigKey.fga_enabled, false));
        assertEquals("N", cm.get("log_enabled", "?"));
        assertEquals("?", cm.get("no_such_key", "?"));
        assertEquals(Arrays.asList("Y", "60", "0"), cm.getList(ConfigKey.rate_card_flag, ""));
        assertEquals(Arrays.asList(1, 3), cm.getIntList(ConfigKey.lock_cards_idx, ""));
        assertTrue(cm.getList(ConfigKey.ad_unlock_card, "").isEmpty());

        // Lines starting with /, - or * are skipped, keys and values are trimmed, a line without =
        // is dropped, and only the first = splits, so c maps to x=y and two entries remain.
        Hashtable<String, String> ht = MyTools.ConvertToHashTable(
                "/*ini*/\r\n* a=1\r\n b = 2 \r\nno separator\r\nc=x=y".split("\r\n"), "=", "/-*", null);
        assertEquals(2, ht.size());
        assertEquals("2", ht.get("b"));
        assertEquals("x=y", ht.get("c"));
    }
}
