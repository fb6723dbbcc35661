/*
 * String keys shared by the config classes: top-level JSON section names, per-format ad id keys,
 * and switch fields such as ads_switch, show_rating and iap_switch that are read as booleans.
 */
package com.garlavel.config;

public interface IFConfigKey {

    //广告id配置
    String ADS_CONFIG = "ads_config";//广告id配置

    String BANNER_ID = "banner_id";
    String REWARD_ID = "reward_id";
    String NATIVE_ID = "native_id";
    String INTERSTITIAL_ID = "interstitial_id";
    String SPLASH_ID = "splash_id";
    String FULLSCREEN_VIDEO_ID = "fullscreen_video_id";
    String INTERSTITIAL_REWARD_ID = "interstitial_reward_id";

    //广告权重配置

    String ADS_WEIGHT_CONFIG = "ads_weight";

    //广告开关状态
    String ADS_SWITCH = "ads_switch";

    //app配置
    String APP_CONFIG = "app_config";//app配置
    String SHOW_RATING = "show_rating";

    //iap配置
    String IAP_CONFIG = "iap_config";

    String IAP_SWITCH = "iap_switch";

}
