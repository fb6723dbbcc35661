/*
 * Parses a JSON object whose fields are keyed by channel and reads one channel's entry converted
 * to the requested type.
 */
package com.garlavel.config.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlavel.ads.util.AdsChannel;

public class IFAdsInfo {

    protected JSONObject info;

    public IFAdsInfo(String json) {
        info = JSON.parseObject(json);
    }

    //按渠道key取值
    public <T> T getChannelValue(AdsChannel channel, Class<T> klass) {
        return info.getObject(channel.channelKey(), klass);
    }
}
