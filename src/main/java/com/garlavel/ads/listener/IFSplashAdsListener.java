/*
 * Receives splash outcomes from IFBaseAdsManager, each tagged with its channel; a failure also
 * carries an AdsErrorCode giving the reason.
 */
package com.garlavel.ads.listener;

import com.garlavel.ads.util.AdsChannel;
import com.garlavel.ads.util.AdsErrorCode;

public interface IFSplashAdsListener {

    void onSplashFailed(AdsChannel adsChannel, AdsErrorCode adsError);

    void onSplashLoaded(AdsChannel adsChannel);

    void onSplashClicked(AdsChannel adsChannel);

    void onSplashCollapsed(AdsChannel adsChannel);

    void onSplashExpanded(AdsChannel adsChannel);
}
