/*
 * Checks where IFConfigManager gets its config and how it hands it on: from the game's local file
 * at init, from the config server, from the copy kept in SharedPreferences, or as an error after
 * retries. Each test points the manager at a StubServer serving files from a fresh temp folder,
 * then counts listener callbacks through the responses and errors fields. The manager is a
 * singleton, and the listener is added anew in each setUp.
 */
package com.garlavel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garlavel.TestSupport;
import com.garlavel.ads.util.AdsChannel;
import com.garlavel.ads.util.AdsType;
import com.garlavel.config.model.WeightInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import servers.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IFConfigManagerTest {

    static final String REMOTE = "{\"ads_switch\":false,\"ads_config\":{\"ads_switch\":{\"vivo\":false,\"toutiao\":true}}}";

    Context app = RuntimeEnvironment.getApplication();
    File folder;
    StubServer server;
    IFConfigManager manager;
    int responses = 0;
    int errors = 0;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        folder = Files.createTempDirectory("config").toFile();
        server = new StubServer(folder, "");
        // The manager's fetch goes to this key's URL, so the stub serves the folder's files to it.
        TestSupport.setMetaData("ifconfig_server", server.url());
        manager = IFConfigManager.getInstance();
        manager.addListener(new IFRemoteConfigListener() {
            public void onResponse() {
                responses++;
            }

            public void onError(String message) {
                errors++;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The game has no localAdsConfig.json here: the fetch that init would make.
    private void fetchWithoutLocalFile() throws InterruptedException {
        // Sets the context directly rather than calling init, so no local file is read and the
        // fetch goes to the server.
        manager.context = app;
        manager.fetchAppConfig();
        // The fetch is asynchronous; this blocks until either listener callback has fired.
        TestSupport.waitFor(() -> responses + errors > 0);
    }

    @Test
    public void localFileFeedsListenersAndAdsConfig() {
        // Before init, the Vivo ad switch reads as open.
        assertTrue(IFAdsConfigManager.getInstance().isAdSwitchOpen(AdsChannel.VIVO));
        manager.init(app);

        assertEquals(1, responses);
        assertTrue(manager.isConfigPrepared());
        assertTrue(manager.getSwitchState(IFConfigKey.ADS_SWITCH));
        assertFalse(manager.getSwitchState(IFConfigKey.SHOW_RATING));
        IFAdsConfigManager ads = IFAdsConfigManager.getInstance();
        assertEquals("tt-banner-01", ads.getAdsId(IFConfigKey.BANNER_ID, AdsChannel.TOUTIAO));
        assertEquals("vivo-banner-01", ads.getAdsId(IFConfigKey.BANNER_ID, AdsChannel.VIVO));
        // An id the local file does not hold comes back as an empty string, not null.
        assertEquals("", ads.getAdsId(IFConfigKey.INTERSTITIAL_REWARD_ID, AdsChannel.VIVO));
        List<WeightInfo> weights = ads.getAdsWeightList(AdsType.NATIVE);
        assertEquals(AdsChannel.VIVO, weights.get(0).getChannel());
        assertEquals(AdsChannel.TOUTIAO, weights.get(1).getChannel());
        // Zero requests shows that a local-file init never contacts the server.
        assertEquals(0, server.requests.get());
    }

    @Test
    public void remoteConfigIsKeptAndReachesListeners() throws Exception {
        File file = new File(folder, "app/appid/" + app.getPackageName() + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"app_config\":" + REMOTE + "}").getBytes("UTF-8"));
        fetchWithoutLocalFile();

        assertEquals(1, responses);
        assertTrue(manager.isConfigPrepared());
        assertFalse(manager.getSwitchState(IFConfigKey.ADS_SWITCH));
        assertFalse(IFAdsConfigManager.getInstance().isAdSwitchOpen(AdsChannel.VIVO));
        assertTrue(IFAdsConfigManager.getInstance().isAdSwitchOpen(AdsChannel.TOUTIAO));
        assertEquals(REMOTE, manager.getAppConfigSP().getString("app_config", ""));
    }

    @Test
    public void failedFetchFallsBackToKeptCopy() throws Exception {
        // commit writes synchronously, so the kept copy exists before the fetch. The folder is
        // empty, so the stub answers 404.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("app_config", REMOTE).commit();
        fetchWithoutLocalFile();

        assertEquals(1, responses);
        assertEquals(0, errors);
        assertTrue(manager.isConfigPrepared());
        assertFalse(IFAdsConfigManager.getInstance().isAdSwitchOpen(AdsChannel.VIVO));
    }

    @Test
    public void withoutCopyErrorsOnceAndRetriesThreeTimes() throws Exception {
        fetchWithoutLocalFile();
        // After four requests, it waits 500 ms more so that a late fifth retry would still be
        // counted.
        TestSupport.waitFor(() -> server.requests.get() >= 4);
        long settled = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settled);

        // Four requests are the first fetch plus three retries, and they end in a single onError.
        assertEquals(4, server.requests.get());
        assertEquals(1, errors);
        assertEquals(0, responses);
        assertFalse(manager.isConfigPrepared());
    }
}
