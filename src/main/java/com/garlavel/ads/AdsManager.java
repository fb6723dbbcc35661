/*
 * Routes ad requests between two ad channel managers, the Toutiao one and the Vivo one, through
 * one lazily created singleton. The init methods start both channel SDKs once and register this
 * object as each channel's listener. Show calls go to a single channel picked by getShowAdsChanel,
 * while hide, remove, visibility, layout, active and debug calls go to both. Ad events go to
 * native methods, and splash events go to a CommonSplashListener; a failed Toutiao splash can fall
 * back to Vivo. That fallback reuses the activity stored by initIFSplashAds, so that method must
 * run first.
 */
package com.garlavel.ads;

import android.app.Activity;
import android.content.Context;

import com.garlavel.ads.listener.IFAdsListener;
import com.garlavel.ads.listener.IFSplashAdsListener;
import com.garlavel.ads.util.AdsChannel;
import com.garlavel.ads.util.AdsErrorCode;
import com.garlavel.ads.util.AdsType;
import com.garlavel.ads.util.VideoAdsOrientation;
import com.garlavel.config.IFAdsConfigManager;
import com.garlavel.config.model.WeightInfo;
import com.garlavel.toutiao.ads.IFTTAdsManager;
import com.garlavel.vivosdk.ads.IFVivoAdsManager;

import java.util.List;

public class AdsManager implements IFAdsListener, IFSplashAdsListener {
    /**
     * Protected, like the constructor: if a subclass assigns it before the first getInstance call,
     * that object is returned instead of a new AdsManager.
     */
    protected static AdsManager instance;


    private CommonSplashListener commonSplashListener = null;

    /**
     * Holds the result of navtiveInit from initIFAds, and stays false until that method runs.
     */
    public boolean nativeEnvironmentPrepared = false;


    private AdsChannel preferenceChanel = AdsChannel.TOUTIAO;

    /**
     * Set before the channel SDKs start, so a second call to initIFSplashAds or initIFAds skips
     * initAdsSDK.
     */
    public boolean isSDKInitialized = false;
    /**
     * Activity stored by initIFSplashAds and reused in onSplashFailed to start the Vivo splash; it
     * is null until then.
     */
    private Activity splashContext = null;
    /**
     * Number of splash channels; PermissionCheckActivity launches the game once it has counted
     * this many splash failures.
     */
    private static int splashAdsChannelCount = 2;
    private boolean isDebugMode = false;

    protected AdsManager() {
    }

    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }


    /**
     * Both channels get the same context, Vivo first; callers pass the application context, not
     * the activity.
     */
    private void initAdsSDK(Context context) {
        this.isSDKInitialized = true;

        IFVivoAdsManager.getInstance().initAdsSDK(context);

        IFTTAdsManager.getInstance().initAdsSDK(context);

    }

    /**
     * Each channel gets this object as its splash listener before its splash init, so that a
     * failure during init reaches onSplashFailed.
     */
    public void initIFSplashAds(Activity context) {
        if (!this.isSDKInitialized)
            initAdsSDK(context.getApplicationContext());
        this.splashContext = context;

        IFTTAdsManager.getInstance().setSplashAdsListener(this);
        IFTTAdsManager.getInstance().initIFSplashAds(context);

        IFVivoAdsManager.getInstance().setSplashAdsListener(this);
        IFVivoAdsManager.getInstance().initIFSplashAds(context);

    }

    public void initIFAds(Activity context) {
        if (!this.isSDKInitialized)
            initAdsSDK(context.getApplicationContext());

        // Runs before either channel gets this listener, so the native result is recorded before
        // the channel callbacks are wired.
        nativeEnvironmentPrepared = navtiveInit();

        IFVivoAdsManager.getInstance().initIFAds(context, this);


        IFTTAdsManager.getInstance().initIFAds(context, this);


    }


    public static int getSplashAdsChannelCount() {
        return splashAdsChannelCount;
    }

    public void setCommonSplashListener(CommonSplashListener listener) {
        commonSplashListener = listener;
    }

    public void setVideoOrientation(VideoAdsOrientation videoAdsOrientation) {
        IFTTAdsManager.getInstance().setVideoOrientation(videoAdsOrientation);
    }

    public void preloadAllAds() {
        IFVivoAdsManager.getInstance().preloadAllAds();

        IFTTAdsManager.getInstance().preloadAllAds();
    }

    /**
     * The same integer ad type goes to both channels, so each can have the ad ready when
     * getShowAdsChanel checks isAdsLoaded.
     */
    public void preload(int adsType) {
        IFVivoAdsManager.getInstance().preload(adsType);


        IFTTAdsManager.getInstance().preload(adsType);
    }

    public void setPreferenceChanel(AdsChannel preferenceChanel) {

        this.preferenceChanel = preferenceChanel;
    }

    public void show(int adsType) {
        // Any channel other than TOUTIAO, including UNkNOW, is handled by Vivo.
        if(getShowAdsChanel(adsType)==AdsChannel.TOUTIAO) {
            IFTTAdsManager.getInstance().show(adsType);
        } else {
            IFVivoAdsManager.getInstance().show(adsType);
        }
    }

    public void showBannerAds() {
        if(getShowAdsChanel(AdsType.BANNER.getValue())==AdsChannel.TOUTIAO) {
            IFTTAdsManager.getInstance().showBannerAds();
        }else {
            IFVivoAdsManager.getInstance().showBannerAds();
        }
    }

    public void showNative(int x, int y, int width, int height) {
        if (getShowAdsChanel(AdsType.NATIVE.getValue()) == AdsChannel.TOUTIAO) {
            IFTTAdsManager.getInstance().showNative(x,y,width,height);
        } else {
            IFVivoAdsManager.getInstance().showNative(x,y,width,height);
        }
    }

    public void hideNative() {
        IFTTAdsManager.getInstance().hideNative();

        IFVivoAdsManager.getInstance().hideNative();
    }

    public void showInterstitialAds() {
        if(getShowAdsChanel(AdsType.INTERSTITIAL.getValue())==AdsChannel.TOUTIAO) {
            IFTTAdsManager.getInstance().showInterstitialAds();
        } else {
            IFVivoAdsManager.getInstance().showInterstitialAds();
        }
    }

    public void showDrawFeedVideoAds() {
        // Only the Toutiao channel handles this ad type; the channel choice is not consulted.
        IFTTAdsManager.getInstance().showDrawFeedVideoAds();
    }


    // Prefers the first channel in weight order that has the ad loaded,
    // otherwise falls back to the channel switches.
    public AdsChannel getShowAdsChanel(int adsType) {
        // Example: weights [VIVO, TOUTIAO] with only Toutiao loaded gives TOUTIAO from the first
        // loop. With neither loaded and only the Toutiao switch open, the second loop gives
        // TOUTIAO. With no switch open, the result is list.get(0), i.e. VIVO.
        AdsChannel channel=AdsChannel.UNkNOW;
        AdsChannel returnChannel=AdsChannel.UNkNOW;
        AdsType type = AdsType.getTypeByValue(adsType);
        List<WeightInfo> list = IFAdsConfigManager.getInstance().getAdsWeightList(type);
        // Channels other than VIVO and TOUTIAO leave returnChannel at UNkNOW, so the loop moves on
        // to the next weight entry.
        for(int i=0; i!=list.size(); i++) {
            channel=list.get(i).getChannel();
            switch (channel) {
                case VIVO:
                    if(IFVivoAdsManager.getInstance().isAdsLoaded(adsType)) {
                        returnChannel=channel;
                    }
                    break;
                case TOUTIAO:
                    if(IFTTAdsManager.getInstance().isAdsLoaded(adsType)) {
                        returnChannel=channel;
                    }
                    break;
                default:
                    break;
            }
            if(returnChannel!=AdsChannel.UNkNOW)
                return returnChannel;
        }
        // Default when no switch is open; an empty weight list makes this get(0) throw
        // IndexOutOfBoundsException.
        returnChannel=list.get(0).getChannel();
        // The first channel in weight order with an open switch wins.
        for(int i=0; i!=list.size(); i++) {
            channel=list.get(i).getChannel();
            if(IFAdsConfigManager.getInstance().isAdSwitchOpen(channel)) {
                returnChannel=channel;
                break;
            }
        }
        return  returnChannel;

    }


    public boolean showRewardedAds() {
        if(getShowAdsChanel(AdsType.REWARDED.getValue())==AdsChannel.TOUTIAO) {
            // Returns the chosen channel's own result, so false from Toutiao is not retried on
            // Vivo.
            return IFTTAdsManager.getInstance().showRewardedAds();
        } else {
            return IFVivoAdsManager.getInstance().showRewardedAds();
        }
    }

    public void removeBannerAds() {
        IFTTAdsManager.getInstance().removeBannerAds();

        IFVivoAdsManager.getInstance().removeBannerAds();
    }

    public void setBannerAdsVisibility(boolean isVisible) {
        IFTTAdsManager.getInstance().setBannerAdsVisibility(isVisible);

        IFVivoAdsManager.getInstance().setBannerAdsVisibility(isVisible);
    }

    public void setLayout(int layout) {
        IFTTAdsManager.getInstance().setLayout(layout);

        IFVivoAdsManager.getInstance().setLayout(layout);
    }

    public void setAdsActive(boolean isActive) {
        IFTTAdsManager.getInstance().setAdsActive(isActive);

        IFVivoAdsManager.getInstance().setAdsActive(isActive);
    }

    public void setDebugMode(boolean isDebugMode) {
        IFTTAdsManager.getInstance().setDebugMode(isDebugMode);

        IFVivoAdsManager.getInstance().setDebugMode(isDebugMode);
    }

    public boolean isRewardAdsAvailable() {
        // True if either channel has a reward ad ready, even when getShowAdsChanel would pick the
        // other one.
        return IFTTAdsManager.getInstance().isRewardAdsAvailable()
                || IFVivoAdsManager.getInstance().isRewardAdsAvailable();
    }
    public boolean isInterstitialShowing() {
        return IFTTAdsManager.getInstance().isInterstitialShowing()
                || IFVivoAdsManager.getInstance().isInterstitialShowing();
    }

    @Override
    public void onSplashFailed(AdsChannel adsChannel, AdsErrorCode adsError) {
        // if splash of toutiao failed, and vivo switch open, use vivo splash.
        if(adsChannel ==AdsChannel.TOUTIAO) {
            // The Vivo splash runs only when Vivo is activated and its channel ads are enabled,
            // and it uses the stored splashContext.
            if (IFVivoAdsManager.getInstance().isActivated()
                    && IFVivoAdsManager.getInstance().isChannelAdsEnable)
            {
                IFVivoAdsManager.getInstance().initIFSplashAds(splashContext);
                IFVivoAdsManager.getInstance().showSplashAds();
            }
        }
        // Every splash failure is reported here, including Vivo's own. That lets
        // PermissionCheckActivity count up to getSplashAdsChannelCount.
        if(commonSplashListener!=null) {
            commonSplashListener.onSplashFailed();
        }
    }

    @Override
    public void onSplashLoaded(AdsChannel adsChannel) {

    }

    @Override
    public void onSplashClicked(AdsChannel adsChannel) {

    }

    @Override
    public void onSplashCollapsed(AdsChannel adsChannel) {
        // A collapse from either channel is reported as the splash closing.
        if(commonSplashListener!=null) {
            commonSplashListener.onSplashClosed();
        }
    }

    @Override
    public void onSplashExpanded(AdsChannel adsChannel) {

    }

    public void showSplashAds() {

    }

    // -------------------------------native methods---------------------------------
    @Override
    public native void onAdsLoaded(int adsType);

    @Override
    public native void onAdsFailed(int adsType, String errorCode);

    /**
     * Called from initIFAds; its result is kept in nativeEnvironmentPrepared.
     */
    public native boolean navtiveInit();

    @Override
    public native void onAdsClicked(int adsType);

    /**
     * Receives the reward type, amount and status from whichever channel granted the reward.
     */
    @Override
    public native void onAdsRewarded(String type, int amount, boolean status);

    @Override
    public native void onAdsCollapsed(int adsType);

    @Override
    public native void onAdsExpanded(int adsType);
    // -------------------------------end native methods---------------------------------

}
