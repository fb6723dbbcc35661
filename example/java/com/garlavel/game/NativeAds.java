/*
 * Records each call AdsManager makes to its native methods as one string in a static list, in call
 * order, so tests can assert on what the game side received. Each shadowed method formats its name
 * and arguments and hands the string to event, which prints and stores it.
 */
package com.garlavel.game;

import com.garlavel.ads.AdsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's native side of AdsManager, stood in for by a Robolectric shadow: each event is printed
 * and kept in order.
 */
@Implements(AdsManager.class)
public class NativeAds {

    /**
     * Shared with NativePay and emptied by TestSupport.reset; being static, it outlives any one
     * AdsManager.
     */
    public static final List<String> events = new ArrayList<>();

    public static void event(String event) {
        System.out.println("native <- " + event);
        events.add(event);
    }

    @Implementation
    protected boolean navtiveInit() {
        event("navtiveInit");
        return true;
    }

    @Implementation
    protected void onAdsLoaded(int adsType) {
        event("onAdsLoaded " + adsType);
    }

    @Implementation
    protected void onAdsFailed(int adsType, String errorCode) {
        event("onAdsFailed " + adsType + " " + errorCode);
    }

    @Implementation
    protected void onAdsClicked(int adsType) {
        event("onAdsClicked " + adsType);
    }

    /**
     * The boolean prints as true or false, so a reward of 1 coin with status true is recorded as
     * "onAdsRewarded coin 1 true".
     */
    @Implementation
    protected void onAdsRewarded(String type, int amount, boolean status) {
        event("onAdsRewarded " + type + " " + amount + " " + status);
    }

    @Implementation
    protected void onAdsCollapsed(int adsType) {
        event("onAdsCollapsed " + adsType);
    }

    @Implementation
    protected void onAdsExpanded(int adsType) {
        event("onAdsExpanded " + adsType);
    }
}
