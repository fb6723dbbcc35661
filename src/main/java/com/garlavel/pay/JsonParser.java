/*
 * Reads a string field from an org.json object without throwing, giving "" for a null object.
 */
package com.garlavel.pay;

import org.json.JSONObject;

public class JsonParser {

    //取key对应的字符串, 对象为空或无此key时返回""
    public static String getString(JSONObject json, String key) {
        if (json == null) {
            return "";
        }
        return json.optString(key, "");
    }
}
