/*
 * Ad formats, each with a numeric code and a name that IFAdsConfigManager uses as the key of that
 * format's object in the weight config; getTypeByValue maps a code back to its constant.
 */
package com.garlavel.ads.util;

//广告类型
public enum AdsType {

    BANNER(3568, "banner"),

    INTERSTITIAL(3569, "interstitial"), //插屏广告

    SPLASH(3570, "splash"),

    REWARDED(3571, "reward"),

    NATIVE(3572, "native");

    private int value;

    private String name;

    private AdsType(int value, String name) {
        this.value = value;
        this.name = name;
    }


    public final int getValue() {
        return value;
    }

    public final String getName() {
        return name;
    }

    /**
     * Codes 3568 to 3572 map one-to-one onto the five constants; anything else falls through the
     * switch to the null return.
     */
    public static final AdsType getTypeByValue(int value) {
        switch (value) {
            case 3568: {
                return BANNER;
            }
            case 3569: {
                return INTERSTITIAL;
            }
            case 3570: {
                return SPLASH;
            }
            case 3571: {
                return REWARDED;
            }

            case 3572: {
                return NATIVE;
            }
        }
        return null;

    }
}
