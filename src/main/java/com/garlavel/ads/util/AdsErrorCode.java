package com.garlavel.ads.util;

//开屏广告失败原因
public enum AdsErrorCode {

    NOT_ACTIVATED, //渠道SDK未初始化或渠道未启用

    SWITCH_CLOSED, //渠道广告开关关闭

    LOAD_FAILED //广告加载失败(含无广告id)
}
