/*
 * Ad channels, each paired with a numeric code and the string key that the weight config uses;
 * getChannelByValue turns a code back into its constant.
 */
package com.garlavel.ads.util;

//广告渠道
public enum AdsChannel {

    VIVO(3568,"vivo"),

    TOUTIAO(3569,"toutiao"),

    UNkNOW(3578,"unknow");

    private int value;

    private String channelKey;

    AdsChannel(int value, String channelKey) {
        this.value = value;
        this.channelKey = channelKey;
    }

    public final int getValue() {
        return value;
    }

    public final String channelKey() {
        return channelKey;
    }

    /**
     * Any code other than the three listed, for example 0, yields null, so callers must check the
     * result.
     */
    public static final AdsChannel getChannelByValue(int value) {
        switch (value) {
            case 3578: {
                return UNkNOW;
            }
            case 3568: {
                return VIVO;
            }
            case 3569: {
                return TOUTIAO;
            }
            default:
                return null;
        }
    }
}
