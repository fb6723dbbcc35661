/*
 * Tests how AdsManager picks between the two channels, the events it forwards to the native side,
 * and the splash fallback. Each test resets the singletons, writes switches, slot ids and weights
 * into IFAdsConfigManager, and then drives loads and shows while waiting on the main looper for
 * the ad SDK. Results are read from the channel managers, from NativeAds.events and from the views
 * in AdSdk.showing.
 */
package com.garlavel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.garlavel.TestSupport;
import com.garlavel.ads.util.AdsChannel;
import com.garlavel.ads.util.AdsType;
import com.garlavel.config.IFAdsConfigManager;
import com.garlavel.game.NativeAds;
import com.garlavel.toutiao.ads.IFTTAdsManager;
import com.garlavel.vivosdk.ads.IFVivoAdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adsdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /**
     * The AdsType int values, used to build the expected event strings such as "onAdsLoaded " +
     * BANNER.
     */
    static final int BANNER = AdsType.BANNER.getValue();
    static final int INTERSTITIAL = AdsType.INTERSTITIAL.getValue();
    static final int REWARDED = AdsType.REWARDED.getValue();
    /**
     * The heavier channel per type: TOUTIAO for banner (60 over 40) and reward (80 over 50), VIVO
     * for interstitial (70 over 30).
     */
    static final String WEIGHTS = "{\"banner\":{\"vivo\":40,\"toutiao\":60},\"interstitial\":{\"vivo\":70,\"toutiao\":30},"
            + "\"reward\":{\"vivo\":50,\"toutiao\":80}}";

    Activity activity;
    AdsManager ads;
    /**
     * Bumped by the CommonSplashListener in the splash test.
     */
    int splashFailures = 0;
    int splashCloses = 0;

    @Before
    public void setUp() throws Exception {
        // Reset first, so that no singleton or event from an earlier test carries over.
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = AdsManager.getInstance();
    }

    // Slot ids for both channels but Toutiao's rewarded one, which fails to load.
    private void configure(boolean vivoOpen, String splashIds) {
        // vivoOpen toggles only the VIVO switch; splashIds is spliced in as raw JSON, and "{}"
        // gives neither channel a splash slot.
        IFAdsConfigManager.getInstance().init(JSON.parseObject("{\"ads_switch\":{\"vivo\":" + vivoOpen + ",\"toutiao\":true},"
                + "\"banner_id\":{\"vivo\":\"vb\",\"toutiao\":\"tb\"},\"interstitial_id\":{\"vivo\":\"vi\",\"toutiao\":\"ti\"},"
                + "\"reward_id\":{\"vivo\":\"vr\"},\"splash_id\":" + splashIds + "}"), JSON.parseObject(WEIGHTS));
    }

    private void loadAll() throws InterruptedException {
        ads.initIFAds(activity);
        ads.preloadAllAds();
        // Waits only for the TOUTIAO rewarded load to fail, since that slot is the one left out of
        // the config.
        TestSupport.waitFor(() -> NativeAds.events.contains("onAdsFailed " + REWARDED + " " + AdSdk.ERROR_NO_SLOT));
    }

    private AdSdk.Ad lastShown() {
        return AdSdk.showing.get(AdSdk.showing.size() - 1);
    }

    @Test
    public void loadedHeavierChannelShowsElseOpenSwitchDecides() throws Exception {
        // Before any load, nothing is ready, so the switches decide: VIVO closed gives TOUTIAO,
        // and both open gives VIVO, the heavier at 70.
        configure(false, "{}");
        assertEquals(AdsChannel.TOUTIAO, ads.getShowAdsChanel(INTERSTITIAL));
        configure(true, "{}");
        assertEquals(AdsChannel.VIVO, ads.getShowAdsChanel(INTERSTITIAL));
        loadAll();

        // Both channels hold a banner, so weight picks TOUTIAO at 60, and showing spends only
        // TOUTIAO's banner.
        assertEquals(AdsChannel.TOUTIAO, ads.getShowAdsChanel(BANNER));
        ads.showBannerAds();
        assertFalse(IFTTAdsManager.getInstance().isAdsLoaded(BANNER));
        assertTrue(IFVivoAdsManager.getInstance().isAdsLoaded(BANNER));

        // TOUTIAO is heavier for reward at 80, but its load failed for want of a slot id, so VIVO,
        // the only one with an ad, is picked.
        assertEquals(AdsChannel.VIVO, ads.getShowAdsChanel(REWARDED));
        assertTrue(ads.isRewardAdsAvailable());
        assertTrue(ads.showRewardedAds());
        assertFalse(ads.isRewardAdsAvailable());
        // Closing the rewarded ad makes VIVO preload a new one, so availability returns within the
        // wait, and the reward event is logged with status true.
        lastShown().close.performClick();
        TestSupport.waitFor(() -> ads.isRewardAdsAvailable());
        assertTrue(NativeAds.events.contains("onAdsRewarded coin 1 true"));
        assertTrue(IFVivoAdsManager.getInstance().isAdsLoaded(REWARDED));
    }

    @Test
    public void eventsReachNativeSideAndStateFollows() throws Exception {
        configure(true, "{}");
        loadAll();
        // The test expects navtiveInit ahead of every ad event.
        assertEquals("navtiveInit", NativeAds.events.get(0));
        assertTrue(NativeAds.events.contains("onAdsLoaded " + BANNER));
        // The draw-feed type has no slot in this config either, so it fails with the same code.
        assertTrue(NativeAds.events.contains("onAdsFailed " + IFTTAdsManager.DRAW_FEED_VIDEO + " " + AdSdk.ERROR_NO_SLOT));

        // While inactive, the show is refused and the interstitial stays loaded, which is why the
        // show after reactivation succeeds.
        ads.setAdsActive(false);
        ads.showInterstitialAds();
        assertFalse(ads.isInterstitialShowing());
        ads.setAdsActive(true);
        ads.showInterstitialAds();
        assertTrue(ads.isInterstitialShowing());
        AdSdk.Ad interstitial = lastShown();
        // A click on the view and then the close button give expanded, clicked and collapsed as
        // the last three events, in that order.
        interstitial.view.performClick();
        interstitial.close.performClick();
        assertFalse(ads.isInterstitialShowing());
        int end = NativeAds.events.size();
        assertEquals("onAdsExpanded " + INTERSTITIAL, NativeAds.events.get(end - 3));
        assertEquals("onAdsClicked " + INTERSTITIAL, NativeAds.events.get(end - 2));
        assertEquals("onAdsCollapsed " + INTERSTITIAL, NativeAds.events.get(end - 1));

        ads.showBannerAds();
        AdSdk.Ad banner = lastShown();
        // Hidden means GONE, so isShown turns false; removing destroys the ad, and its view loses
        // its parent.
        ads.setBannerAdsVisibility(false);
        assertFalse(banner.view.isShown());
        ads.removeBannerAds();
        assertNull(banner.view.getParent());
    }

    @Test
    public void toutiaoSplashFailureFallsBackToVivo() throws Exception {
        ads.setCommonSplashListener(new CommonSplashListener() {
            public void onSplashFailed() {
                splashFailures++;
            }

            public void onSplashClosed() {
                splashCloses++;
            }
        });
        // Only VIVO has a splash slot: the TOUTIAO splash failure is counted once, and the VIVO
        // splash is shown in its place.
        configure(true, "{\"vivo\":\"vs\"}");
        ads.initIFSplashAds(activity);
        TestSupport.waitFor(() -> !AdSdk.showing.isEmpty());
        assertEquals(1, splashFailures);
        lastShown().close.performClick();
        assertEquals(1, splashCloses);

        // With no splash slot at all, both channels fail, so the count rises from 1 to 3 while
        // closes stay at 1.
        configure(true, "{}");
        ads.initIFSplashAds(activity);
        TestSupport.waitFor(() -> splashFailures == 3);
        assertEquals(1, splashCloses);
    }
}
