/*
 * Gives Robolectric tests a clean start and a way to wait. Static singletons and records are
 * cleared by reflection and direct writes before each test. Asynchronous answers are awaited by
 * running the main looper in a polled loop. Started intents and manifest meta-data are read and
 * edited through Robolectric shadows.
 */
package com.garlavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garlavel.ads.AdsManager;
import com.garlavel.config.IFAdsConfigManager;
import com.garlavel.config.IFConfigManager;
import com.garlavel.game.NativeAds;
import com.garlavel.pay.IFPayManager;
import com.garlavel.toutiao.ads.IFTTAdsManager;
import com.garlavel.vivosdk.ads.IFVivoAdsManager;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import adsdk.AdSdk;

/** The singletons live on across tests in one sandbox: each test starts them anew. */
public class TestSupport {

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{AdsManager.class, IFTTAdsManager.class, IFVivoAdsManager.class,
                IFConfigManager.class, IFAdsConfigManager.class, IFPayManager.class}) {
            // Each listed class must keep a static field named exactly instance; a rename makes
            // getDeclaredField throw and breaks every test's setup.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            // The target is null because the field is static; the next getInstance builds a fresh
            // object.
            instance.set(null, null);
        }
        // Static records are emptied as well, so assertions on counts and first entries see only
        // the current test's events.
        NativeAds.events.clear();
        AdSdk.showing.clear();
        VivoUnionSDK.setPaid(false);
        VivoUnionSDK.payInfo = null;
        VivoUnionSDK.roleInfo = null;
    }

    /** Runs the main looper (Volley and the ad SDK answer there) until done, for 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline only ends the loop: waitFor returns normally on timeout, and callers must
        // assert afterwards.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each pass runs every task now due on the main looper, then sleeps 10 ms so work
            // posted from other threads can arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next activity started, past the system's permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records permission requests as started activities whose actions end in
        // REQUEST_PERMISSIONS; these are drained, and null means nothing else was started.
        while (intent != null && intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    public static void setMetaData(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package info Robolectric keeps, so later IFUtil.getMetaData reads see the new
        // value; metaData must already exist.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }
}
