/*
 * Parses the app config JSON. As a side effect of construction, it hands the ads object and the
 * ads-weight object to the shared IFAdsConfigManager, while other fields are read by key
 * afterwards.
 */
package com.garlavel.config.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlavel.config.IFAdsConfigManager;
import com.garlavel.config.IFConfigKey;

public class IFAppConfig {

    protected JSONObject config;

    //解析app配置, 并把广告id与权重配置交给IFAdsConfigManager
    public IFAppConfig(String json) {
        config = JSON.parseObject(json);
        IFAdsConfigManager.getInstance().init(config.getJSONObject(IFConfigKey.ADS_CONFIG),
                config.getJSONObject(IFConfigKey.ADS_WEIGHT_CONFIG));
    }

    public <T> T getConfigValueByKey(String key, Class<T> klass) {
        return config.getObject(key, klass);
    }
}
