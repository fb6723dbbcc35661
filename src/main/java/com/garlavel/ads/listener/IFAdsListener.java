/*
 * Receives each ad event from IFBaseAdsManager, keyed by the int ad type, except rewards, which
 * carry name, amount and status.
 */
package com.garlavel.ads.listener;

public interface IFAdsListener {

    void onAdsLoaded(int adsType);

    void onAdsFailed(int adsType, String errorCode);

    void onAdsClicked(int adsType);

    void onAdsRewarded(String type, int amount, boolean status);

    void onAdsCollapsed(int adsType);

    void onAdsExpanded(int adsType);
}
