/*
 * Lazily created singleton that answers ad questions from two JSON objects handed in by init: ad
 * ids per key and channel, and channel weights per ad format. getAdsId and isAdSwitchOpen look up
 * a key, wrap its string in IFAdsInfo and read one channel's entry, while getAdsWeightList builds
 * a sorted WeightInfo list. Before init each lookup falls back to an empty id, an open switch or
 * an empty list.
 */
package com.garlavel.config;

import com.alibaba.fastjson.JSONObject;
import com.garlavel.ads.util.AdsChannel;
import com.garlavel.ads.util.AdsType;
import com.garlavel.config.model.IFAdsInfo;
import com.garlavel.config.model.WeightInfo;

import java.util.ArrayList;
import java.util.Collections;

public class IFAdsConfigManager {

    protected static IFAdsConfigManager instance;

    public static IFAdsConfigManager getInstance() {
        if (instance == null) {
            instance = new IFAdsConfigManager();
        }
        return instance;
    }

    protected JSONObject adsIdConfig = null;//远程广告id配置

    protected JSONObject adsWeightConfig = null; //远程广告权重配置

    public void init(JSONObject adsIdJsonObj, JSONObject adsWeightObj) {
        adsIdConfig = adsIdJsonObj;
        adsWeightConfig = adsWeightObj;
    }

    //获取广告信息 , 解析adsConfig
    private IFAdsInfo getAdsInfo(String adsKey) {
        if (adsIdConfig == null) {
            return null;
        }

        // A key missing from the config gives null here, so callers fall back instead of building
        // IFAdsInfo from nothing.
        if (adsIdConfig.getString(adsKey) == null) {
            return null;
        }

        return new IFAdsInfo(adsIdConfig.getString(adsKey));
    }

    public String getAdsId(String adsKey, AdsChannel channel) {
        IFAdsInfo ifAdsInfo = getAdsInfo(adsKey);
        if (ifAdsInfo == null) {
            return "";
        }
        return ifAdsInfo.getChannelValue(channel, String.class);
    }

    //获取某个渠道广告展示开关
    public boolean isAdSwitchOpen(AdsChannel channel) {
        IFAdsInfo switchInfo = this.getAdsInfo(IFConfigKey.ADS_SWITCH);

        if (switchInfo == null) {
            return true; //配置文件为空时则广告默认开启
        }
        return switchInfo.getChannelValue(channel, Boolean.class);

    }

    //获取广告平台权重信息
    public ArrayList<WeightInfo> getAdsWeightList(AdsType type) {
        ArrayList<WeightInfo> adsWeightList = new ArrayList<>();
        if (adsWeightConfig == null) return adsWeightList;
        JSONObject weightObj = adsWeightConfig.getJSONObject(type.getName());
        if (weightObj != null) {
            // Only keys equal to the VIVO or TOUTIAO channel keys become entries; any other key,
            // including UNkNOW's, is skipped by the continue, so the list holds at most one entry
            // per recognised channel.
            for (String channel : weightObj.keySet()) {
                WeightInfo weightInfo = new WeightInfo();
                if (channel.equals(AdsChannel.VIVO.channelKey())) {
                    weightInfo.setChannel(AdsChannel.VIVO);
                    weightInfo.setChannelWeight(weightObj.getInteger(channel));
                } else if (channel.equals(AdsChannel.TOUTIAO.channelKey())) {
                    weightInfo.setChannel(AdsChannel.TOUTIAO);
                    weightInfo.setChannelWeight(weightObj.getInteger(channel));

                } else {
                    continue; //未知渠道不加入权重列表
                }
                adsWeightList.add(weightInfo);
            }
        }

        // Order comes from WeightInfo's natural ordering, so the key order in the JSON has no
        // effect on the result.
        Collections.sort(adsWeightList);

        return adsWeightList;


    }

}
