/*
 * Singleton for the TOUTIAO channel on top of IFBaseAdsManager, with its app id under the
 * meta-data key toutiao_app_id. It adds one more ad type, DRAW_FEED_VIDEO, which is preloaded with
 * the others, shown full screen and looked up under FULLSCREEN_VIDEO_ID. Its splash is loaded and
 * shown directly by initIFSplashAds.
 */
package com.garlavel.toutiao.ads;

import android.app.Activity;

import com.garlavel.ads.IFBaseAdsManager;
import com.garlavel.ads.util.AdsChannel;
import com.garlavel.ads.util.VideoAdsOrientation;
import com.garlavel.config.IFConfigKey;

/**
 * Toutiao channel: splash first at start, and the draw-feed video ad that only this channel has.
 */
public class IFTTAdsManager extends IFBaseAdsManager {

    //Draw信息流视频广告, 不在AdsType中
    public static final int DRAW_FEED_VIDEO = 3573;

    /**
     * Created lazily without locking; TestSupport.reset clears it by reflection, so the field must
     * keep the name instance.
     */
    protected static IFTTAdsManager instance;

    public static IFTTAdsManager getInstance() {
        if (instance == null) {
            instance = new IFTTAdsManager();
        }
        return instance;
    }

    protected IFTTAdsManager() {
        super(AdsChannel.TOUTIAO, "toutiao_app_id");
    }

    public void setVideoOrientation(VideoAdsOrientation videoAdsOrientation) {
        videoOrientation = videoAdsOrientation;
    }

    public void initIFSplashAds(Activity context) {
        loadSplashAds(context);
    }

    @Override
    public void preloadAllAds() {
        super.preloadAllAds();
        preload(DRAW_FEED_VIDEO);
    }

    public void showDrawFeedVideoAds() {
        // The result is dropped, and closing this ad preloads nothing, since onClose reloads only
        // interstitial and rewarded ads.
        showAd(DRAW_FEED_VIDEO, fullScreen());
    }

    @Override
    protected String adsIdKey(int adsType) {
        return adsType == DRAW_FEED_VIDEO ? IFConfigKey.FULLSCREEN_VIDEO_ID : super.adsIdKey(adsType);
    }
}
