/*
 * Singleton for the VIVO channel, with its app id under the meta-data key vivo_ads_app_id. Its
 * splash comes in two steps. initIFSplashAds stores the activity and reports failure at once when
 * the channel cannot show. showSplashAds loads and shows on that stored activity later.
 */
package com.garlavel.vivosdk.ads;

import android.app.Activity;

import com.garlavel.ads.IFBaseAdsManager;
import com.garlavel.ads.util.AdsChannel;
import com.garlavel.ads.util.AdsErrorCode;
import com.garlavel.config.IFAdsConfigManager;

/**
 * Vivo channel: its splash is the fallback when the Toutiao splash fails (see AdsManager).
 */
public class IFVivoAdsManager extends IFBaseAdsManager {

    /**
     * Cleared by TestSupport.reset through reflection, so the name instance must stay.
     */
    protected static IFVivoAdsManager instance;

    /**
     * Refreshed from config on each initIFSplashAds and false until the first call.
     */
    public boolean isChannelAdsEnable = false;

    private Activity splashActivity = null;

    public static IFVivoAdsManager getInstance() {
        if (instance == null) {
            instance = new IFVivoAdsManager();
        }
        return instance;
    }

    protected IFVivoAdsManager() {
        super(AdsChannel.VIVO, "vivo_ads_app_id");
    }

    public boolean isActivated() {
        return adSdk != null;
    }

    //保存开屏的Activity; 未激活或未启用时通知失败, 让每个渠道各计一次失败
    public void initIFSplashAds(Activity context) {
        splashActivity = context;
        isChannelAdsEnable = IFAdsConfigManager.getInstance().isAdSwitchOpen(AdsChannel.VIVO);
        if (!isActivated() || !isChannelAdsEnable) {
            failSplash(AdsErrorCode.NOT_ACTIVATED);
        }
    }

    public void showSplashAds() {
        // Needs initIFSplashAds first, or splashActivity is still null.
        loadSplashAds(splashActivity);
    }
}
