/*
 * Chains one launch through static state and the main looper. start resolves an intent to its
 * activity class and builds it through the full lifecycle. Each later step waits in
 * TestSupport.waitFor for the next asynchronous answer before it acts. The permission request is
 * answered by hand, the splash is read as the first entry of AdSdk.showing, and the next activity
 * is the one the gate itself started. Results are read from VivoUnionSDK.roleInfo, AdsManager and
 * NativeAds.events.
 */
package com.garlavel.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.garlavel.TestSupport;
import com.garlavel.ads.AdsManager;
import com.garlavel.ads.util.AdsType;
import com.garlavel.toutiao.ads.IFTTAdsManager;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import adsdk.AdSdk;

/**
 * The game started as a person would start it, with Robolectric as the Android host: launcher, start
 * gate, Toutiao splash, the game's activity, a banner and a rewarded ad. Fails unless it gets there
 * (the looper and start helpers are the tests' own, com.garlavel.TestSupport).
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // Resolves through the manifest, so the intent must match a declared activity; a null
        // result would throw on the next line.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        System.out.println("start " + info.activityInfo.name + " for " + intent.getAction());
        // The cast to Class<T> is unchecked, hence the annotation; T is whatever type the caller
        // assigns the result to.
        Class<T> activity = (Class<T>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity gate = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));

        ShadowActivity.PermissionsRequest asked = shadowOf(gate).getLastRequestedPermission();
        System.out.println("permissions asked and granted: " + Arrays.toString(asked.requestedPermissions));
        // The shadow grant comes first so later permission checks agree with the results array,
        // whose zeros are PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        gate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        TestSupport.waitFor(() -> !AdSdk.showing.isEmpty());
        System.out.println("splash shown: " + AdSdk.showing.get(0).kind + "; closing it");
        AdSdk.showing.get(0).close.performClick();

        // nextStarted skips the permission requests, leaving the intent the gate sent once the
        // splash closed.
        Activity game = start(TestSupport.nextStarted(gate));
        assertTrue(VivoUnionSDK.roleInfo != null);
        System.out.println("logged in; role reported: " + VivoUnionSDK.roleInfo.roleName);
        AdsManager ads = AdsManager.getInstance();
        TestSupport.waitFor(() -> ads.isRewardAdsAvailable() && IFTTAdsManager.getInstance().isAdsLoaded(AdsType.BANNER.getValue()));
        System.out.println("showing a banner (" + ads.getShowAdsChanel(AdsType.BANNER.getValue()) + ") and a rewarded ad ("
                + ads.getShowAdsChanel(AdsType.REWARDED.getValue()) + ")");
        ads.showBannerAds();
        assertTrue(ads.showRewardedAds());
        // The rewarded ad is the newest entry in AdSdk.showing, and the reward event is checked
        // only after it is closed.
        AdSdk.showing.get(AdSdk.showing.size() - 1).close.performClick();

        // nativeInit is recorded by NativePay, which writes into the same NativeAds.events list.
        assertTrue(NativeAds.events.contains("nativeInit"));
        assertTrue(NativeAds.events.contains("onAdsRewarded coin 1 true"));
        System.out.println("the game ran: " + game.getClass().getSimpleName() + " got " + NativeAds.events.size() + " native events");
    }
}
