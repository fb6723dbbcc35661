/*
 * Wraps one channel's AdSdk. initAdsSDK builds the SDK from the app's meta-data, and initIFAds
 * supplies the activity and listener. Only after both does preload fetch ads, keeping at most one
 * loaded ad per type in loadedAds. Showing takes the ad out of that map, so each loaded ad is
 * shown once, and closing an interstitial or rewarded ad loads its replacement. Slot ids come from
 * IFAdsConfigManager by type and channel, and loads are skipped while the channel's switch there
 * is closed. Splash ads bypass the map: loadSplashAds loads and shows in one step and reports
 * through the splash listener.
 */
package com.garlavel.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garlavel.ads.listener.IFAdsListener;
import com.garlavel.ads.listener.IFSplashAdsListener;
import com.garlavel.ads.util.AdsChannel;
import com.garlavel.ads.util.AdsErrorCode;
import com.garlavel.ads.util.AdsType;
import com.garlavel.ads.util.IFUtil;
import com.garlavel.ads.util.VideoAdsOrientation;
import com.garlavel.config.IFAdsConfigManager;
import com.garlavel.config.IFConfigKey;

import java.util.HashMap;

import adsdk.AdSdk;

/**
 * What the Toutiao and Vivo channel managers share: one channel's ad SDK, its loaded ads and the
 * views it shows. Each ad event goes to the IFAdsListener, each splash event to the IFSplashAdsListener.
 */
public abstract class IFBaseAdsManager {
    private static final String TAG = "IFBaseAdsManager";

    /**
     * Used for the config lookups of switch and slot ids, and passed in every splash callback.
     */
    protected final AdsChannel channel;
    private final String appIdKey; // meta-data key of the channel's app id

    /**
     * Null until initAdsSDK gets an SDK; preload, loadSplashAds and setDebugMode test it before
     * use.
     */
    protected AdSdk adSdk = null;
    /**
     * Host for every shown ad except the splash, which gets its own activity.
     */
    protected Activity activity = null;
    protected IFAdsListener adsListener = null;
    protected IFSplashAdsListener splashAdsListener = null;
    /**
     * Passed with every load; IFTTAdsManager.setVideoOrientation changes it.
     */
    protected VideoAdsOrientation videoOrientation = VideoAdsOrientation.VERTICAL;

    /**
     * One ready ad per type, keyed by the type's int value; a second load of the same type
     * overwrites the first.
     */
    private final HashMap<Integer, AdSdk.Ad> loadedAds = new HashMap<>();
    /**
     * The banner and native ad now on screen, kept so the next show, remove or hide can destroy
     * them.
     */
    private AdSdk.Ad bannerAd = null;
    private AdSdk.Ad nativeAd = null;
    /**
     * While false, showAd returns null without touching loadedAds, so loaded ads wait for
     * reactivation.
     */
    private boolean isActive = true;
    /**
     * Kept so that initAdsSDK applies a mode set before the SDK existed.
     */
    private boolean isDebugMode = false;
    private boolean isInterstitialShowing = false;
    /**
     * Gravity for the banner only; the default puts it at the bottom, centred.
     */
    private int layout = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected IFBaseAdsManager(AdsChannel channel, String appIdKey) {
        this.channel = channel;
        this.appIdKey = appIdKey;
    }

    public void initAdsSDK(Context context) {
        adSdk = AdSdk.init(context, IFUtil.getMetaData(context, appIdKey));
        // Debug mode set earlier through setDebugMode is applied once the SDK exists; a null SDK
        // is left alone.
        if (adSdk != null) {
            adSdk.setDebug(isDebugMode);
        }
    }

    public void setSplashAdsListener(IFSplashAdsListener listener) {
        splashAdsListener = listener;
    }

    /**
     * Must come before preload, which returns at once while adsListener is null, and before any
     * show, which needs activity.
     */
    public void initIFAds(Activity context, IFAdsListener listener) {
        activity = context;
        adsListener = listener;
    }

    //广告类型对应的广告id配置key
    protected String adsIdKey(int adsType) {
        // Every enum constant not named below, SPLASH included, maps to SPLASH_ID.
        switch (AdsType.getTypeByValue(adsType)) {
            case BANNER:
                return IFConfigKey.BANNER_ID;
            case INTERSTITIAL:
                return IFConfigKey.INTERSTITIAL_ID;
            case REWARDED:
                return IFConfigKey.REWARD_ID;
            case NATIVE:
                return IFConfigKey.NATIVE_ID;
            default:
                return IFConfigKey.SPLASH_ID;
        }
    }

    /**
     * Splash is left out, since loadSplashAds loads and shows splash ads in one step.
     */
    public void preloadAllAds() {
        preload(AdsType.BANNER.getValue());
        preload(AdsType.INTERSTITIAL.getValue());
        preload(AdsType.REWARDED.getValue());
        preload(AdsType.NATIVE.getValue());
    }

    public void preload(final int adsType) {
        // Does nothing, and tells no listener, before initAdsSDK, before initIFAds, or while the
        // channel's switch is off.
        if (adSdk == null || adsListener == null || !IFAdsConfigManager.getInstance().isAdSwitchOpen(channel)) {
            return;
        }
        load(adsType, new AdSdk.LoadListener() {
            public void onLoaded(AdSdk.Ad ad) {
                // A later successful load of the same type replaces the ad stored here.
                loadedAds.put(adsType, ad);
                adsListener.onAdsLoaded(adsType);
            }

            public void onFailed(int code, String message) {
                Log.d(TAG, channel.channelKey() + " load failed: " + message);
                // The SDK's numeric code becomes the string error code; AdsManagerTest expects
                // AdSdk.ERROR_NO_SLOT here when a slot id is left out of the config.
                adsListener.onAdsFailed(adsType, String.valueOf(code));
            }
        });
    }

    private void load(int adsType, AdSdk.LoadListener listener) {
        String key = adsIdKey(adsType);
        String adsId = IFAdsConfigManager.getInstance().getAdsId(key, channel);
        // The SDK's ad kind is the config key with every "_id" removed, so a key such as
        // "reward_id" yields "reward".
        adSdk.load(key.replace("_id", ""), adsId, videoOrientation.getValue(), listener);
    }

    /**
     * True from a successful load until that ad is shown.
     */
    public boolean isAdsLoaded(int adsType) {
        return loadedAds.containsKey(adsType);
    }

    /**
     * Other types, NATIVE included, are ignored here, since a native ad needs the position given
     * to showNative.
     */
    public void show(int adsType) {
        if (adsType == AdsType.BANNER.getValue()) {
            showBannerAds();
        } else if (adsType == AdsType.INTERSTITIAL.getValue()) {
            showInterstitialAds();
        } else if (adsType == AdsType.REWARDED.getValue()) {
            showRewardedAds();
        }
    }

    public void showBannerAds() {
        AdSdk.Ad ad = showAd(AdsType.BANNER.getValue(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, layout));
        // The old banner is destroyed only when a new one was actually shown, so a failed show
        // leaves the current banner up.
        if (ad != null) {
            removeBannerAds();
            bannerAd = ad;
        }
    }

    public void showNative(int x, int y, int width, int height) {
        // Placed absolutely from the top left: (20, 40, 300, 200) gives a 300 by 200 view 20 px
        // from the left and 40 px down.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = x;
        params.topMargin = y;
        AdSdk.Ad ad = showAd(AdsType.NATIVE.getValue(), params);
        if (ad != null) {
            hideNative();
            nativeAd = ad;
        }
    }

    public void showInterstitialAds() {
        // Set only when an ad was really shown; the close callback in showAd clears it.
        if (showAd(AdsType.INTERSTITIAL.getValue(), fullScreen()) != null) {
            isInterstitialShowing = true;
        }
    }

    public boolean showRewardedAds() {
        return showAd(AdsType.REWARDED.getValue(), fullScreen()) != null;
    }

    protected static FrameLayout.LayoutParams fullScreen() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    //展示已加载的广告; 未加载或广告未激活时返回null. 插屏与激励广告关闭后加载下一个
    protected AdSdk.Ad showAd(final int adsType, FrameLayout.LayoutParams params) {
        AdSdk.Ad ad = loadedAds.get(adsType);
        // The map is read before the isActive check, but nothing is removed while inactive, so the
        // ad stays for a later show.
        if (!isActive || ad == null) {
            return null;
        }
        // Removed before showing, so the same ad is never shown twice and isAdsLoaded turns false
        // at once.
        loadedAds.remove(adsType);
        ad.show(activity, params, new AdSdk.AdListener() {
            public void onShow() {
                adsListener.onAdsExpanded(adsType);
            }

            public void onClick() {
                adsListener.onAdsClicked(adsType);
            }

            public void onReward(String name, int amount) {
                // Rewards are passed on with status true, and the name and amount come from the
                // SDK.
                adsListener.onAdsRewarded(name, amount, true);
            }

            public void onClose() {
                adsListener.onAdsCollapsed(adsType);
                if (adsType == AdsType.INTERSTITIAL.getValue()) {
                    isInterstitialShowing = false;
                }
                // Banner and native ads load no replacement on close. Interstitial and rewarded
                // ads preload their next one, which is how a rewarded ad becomes available again
                // after a close.
                if (adsType == AdsType.INTERSTITIAL.getValue() || adsType == AdsType.REWARDED.getValue()) {
                    preload(adsType);
                }
            }
        });
        return ad;
    }

    //加载并展示开屏广告, 不能展示时通知onSplashFailed
    protected void loadSplashAds(final Activity splashActivity) {
        // Checked in order, missing SDK first and then the closed switch, each reported through
        // failSplash with its own AdsErrorCode.
        if (adSdk == null) {
            failSplash(AdsErrorCode.NOT_ACTIVATED);
        } else if (!IFAdsConfigManager.getInstance().isAdSwitchOpen(channel)) {
            failSplash(AdsErrorCode.SWITCH_CLOSED);
        } else {
            // The splash is not stored in loadedAds: it is shown on the given activity as soon as
            // it loads, and any load failure is reported as LOAD_FAILED.
            load(AdsType.SPLASH.getValue(), new AdSdk.LoadListener() {
                public void onLoaded(AdSdk.Ad ad) {
                    splashAdsListener.onSplashLoaded(channel);
                    ad.show(splashActivity, fullScreen(), new AdSdk.AdListener() {
                        public void onShow() {
                            splashAdsListener.onSplashExpanded(channel);
                        }

                        public void onClick() {
                            splashAdsListener.onSplashClicked(channel);
                        }

                        public void onClose() {
                            splashAdsListener.onSplashCollapsed(channel);
                        }
                    });
                }

                public void onFailed(int code, String message) {
                    splashAdsListener.onSplashFailed(channel, AdsErrorCode.LOAD_FAILED);
                }
            });
        }
    }

    //与SDK一样, 失败在主线程稍后通知
    protected void failSplash(final AdsErrorCode code) {
        // Posting, rather than calling the listener directly, keeps the failure callback from
        // running while loadSplashAds is still on the stack.
        handler.post(new Runnable() {
            public void run() {
                splashAdsListener.onSplashFailed(channel, code);
            }
        });
    }

    public void hideNative() {
        if (nativeAd != null) {
            // Destroy and then clear, so a second call does nothing.
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public void removeBannerAds() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    public void setBannerAdsVisibility(boolean isVisible) {
        if (bannerAd != null) {
            // GONE rather than INVISIBLE, so the hidden banner gives up its space; without a
            // banner on screen nothing happens.
            bannerAd.view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Read only when a banner is shown, so a banner already on screen keeps its old gravity.
     */
    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setAdsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setDebugMode(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
        // Stored as well as applied, so an SDK created later by initAdsSDK gets it too.
        if (adSdk != null) {
            adSdk.setDebug(isDebugMode);
        }
    }

    public boolean isRewardAdsAvailable() {
        return isAdsLoaded(AdsType.REWARDED.getValue());
    }

    public boolean isInterstitialShowing() {
        return isInterstitialShowing;
    }
}
