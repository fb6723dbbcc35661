/*
 * Video ad orientation, vertical or horizontal, with the integer code 1 or 2 that getValue
 * returns.
 */
package com.garlavel.ads.util;

public enum VideoAdsOrientation {
    /**
     * 竖屏
     */
    VERTICAL(1),

    /**
     * 横屏
     */
    HORIZONTAL(2);

    private Integer value;

    VideoAdsOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
