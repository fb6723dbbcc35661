/*
 * Reads one value from the application's manifest meta-data as a string, whatever type was stored.
 */
package com.garlavel.ads.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class IFUtil {

    //读取Application的meta-data, 任何类型都以String返回, 不存在时返回null
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app with no meta-data has a null Bundle, which is treated like a missing key; a
            // value stored as a number comes back through toString.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
