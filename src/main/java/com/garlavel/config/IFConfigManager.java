/*
 * Singleton that loads the app configuration and tells registered listeners when it is ready. init
 * first reads the bundled asset localAdsConfig.json; if reading or parsing it throws,
 * fetchAppConfig requests JSON over HTTP with Volley and caches its app_config section in
 * SharedPreferences, and on a network or parse error fetchLocalAppConfig falls back to that cache.
 * A successful source sets configModel and mIsConfigPrepared and calls onResponse on each non-null
 * listener, so listeners must be added before init to hear about the bundled config.
 */
package com.garlavel.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.garlavel.ads.util.IFUtil;
import com.garlavel.config.model.IFAppConfig;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IFConfigManager {


    /**
     * Manifest meta-data key; when its value is exactly "true", fetchAppConfig appends a timestamp
     * query to the URL.
     */
    protected static String IFConfigDebug = "is_ifconfig_debug";

    /**
     * Manifest meta-data key whose value, if present, replaces the default scheme and host of the
     * config URL.
     */
    protected static String IFConfigServer = "ifconfig_server"; //配置服务器地址, 默认为代码中的地址

    protected static IFConfigManager instance;

    public static IFConfigManager getInstance() {
        if (instance == null) {
            instance = new IFConfigManager();
        }
        return instance;
    }

    protected Context context = null;

    protected IFAppConfig configModel = null;

    private ArrayList<IFRemoteConfigListener> configListeners = new ArrayList<IFRemoteConfigListener>();

    private SharedPreferences appConfigSP = null; // app config 文件

    private SharedPreferences.Editor configEditor = null; // app config editor

    /**
     * Incremented only in fetchLocalAppConfig when the cache is empty and never reset in this
     * class, so the limit counts across the life of the instance.
     */
    private int fetchRetryCount = 0; // app config 重新获取的次数 , 3次以后 不再尝试.

    private boolean mIsConfigPrepared = false;

    private RequestQueue requestQueue = null; // 每次获取配置共用一个请求队列

    public void init(Context context) {
        this.context = context;

        //加载本地配置
        try {
            InputStreamReader inputReader = new InputStreamReader(this.context.getResources()
                    .getAssets().open("localAdsConfig.json"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String result = "";
            while ((line = bufReader.readLine()) != null) {
                result += line + "\n";
            }

            inputReader.close();
            configModel = new IFAppConfig(result);
            if (this.configModel != null) {
                mIsConfigPrepared = true;
                for (IFRemoteConfigListener listener : this.configListeners) {
                    if (listener != null) {
                        listener.onResponse();
                    }
                }
            } else {
                for (IFRemoteConfigListener listener : this.configListeners) {
                    if (listener != null) {
                        listener.onError("获取本地配置失败");
                    }
                }
            }

        } catch (FileNotFoundException e) {
            // A missing asset is the expected route to the remote config, so it is not logged.
            fetchAppConfig();
        } catch (Exception e) {
            e.printStackTrace();
            fetchAppConfig();
        }

    }


    public IFAppConfig getConfigModel() {
        return configModel;
    }

    public void addListener(IFRemoteConfigListener listener) {
        this.configListeners.add(listener);
    }

    public void removeListener(IFRemoteConfigListener listener) {
        this.configListeners.remove(listener);
    }

    public boolean isConfigPrepared() {
        return mIsConfigPrepared;
    }

    public void fetchAppConfig() {
        // The queue is created once from the application context and reused by every fetch,
        // including retries.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        String url = "https://cdn.config-host.example/app/appid/" + context.getPackageName() + ".json";
        String server = IFUtil.getMetaData(context, IFConfigServer);
        if (server != null) {
            url = url.replace("https://cdn.config-host.example", server);
        }

        String isOnDebug = IFUtil.getMetaData(context, IFConfigDebug);

        if (isOnDebug != null) {
            if (isOnDebug.equals("true")) {
                // The query is "?v=1" followed by the current milliseconds, so each request URL is
                // distinct and a cached response is not reused.
                url = url + "?v=1" + System.currentTimeMillis();
            }
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only the app_config section is kept, and it is saved before parsing so
                    // fetchLocalAppConfig can reuse it later; a missing section throws
                    // JSONException and drops to the cached copy.
                    String appConfigJsonStr = response.getString(IFConfigKey.APP_CONFIG);
                    getConfigEditor().putString(IFConfigKey.APP_CONFIG, appConfigJsonStr);
                    getConfigEditor().commit();

                    configModel = new IFAppConfig(appConfigJsonStr);
                    if (configModel != null) {
                        mIsConfigPrepared = true;
                        for (IFRemoteConfigListener listener : configListeners) {
                            if (listener != null) {
                                listener.onResponse();
                            }
                        }
                    } else {
                        fetchLocalAppConfig();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("IFConfigManager解析数据失败", e.getMessage());
                    fetchLocalAppConfig();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure falls back to whatever an earlier successful fetch
                // cached.
                Log.e("IFConfigManager", error.getMessage(), error);
                fetchLocalAppConfig();
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    public void fetchLocalAppConfig() {
        // An absent cache entry reads as the empty string, which is treated as no cache.
        String appConfig = getAppConfigSP().getString(IFConfigKey.APP_CONFIG, "");
        //本地缓存为空时通知失败并重新请求远程配置
        if (appConfig.isEmpty()) {

            // Listeners get onError only while the counter is still 0; later empty-cache passes
            // retry silently.
            if (fetchRetryCount == 0 && configListeners.size() > 0) {
                for (IFRemoteConfigListener listener : configListeners) {
                    if (listener != null) {
                        listener.onError("获取本地配置失败");
                    }
                }
            }
            // 最多重新请求远程服务器3次
            if (fetchRetryCount < 3) {
                // A fetch is issued at counts 0, 1 and 2, so at most three retries follow the
                // first request; at 3 the method returns with no fetch and no callback.
                fetchAppConfig();
                fetchRetryCount++;
            }
            return;
        }

        configModel = new IFAppConfig(appConfig);
        if (configModel != null) {
            mIsConfigPrepared = true;
            for (IFRemoteConfigListener listener : configListeners) {
                if (listener != null) {
                    listener.onResponse();
                }
            }
        }
    }

    /**
     * Before any config has loaded this returns null for every key; afterwards the lookup and type
     * conversion are left to IFAppConfig.
     */
    public <T> T getConfigValueByKey(String key, Class<T> klass) {
        if (configModel == null) {
            return null;
        }
        return configModel.getConfigValueByKey(key, klass);
    }

    public boolean getSwitchState(String key) {
        // A null result, including the not-yet-loaded case, reads as off, unlike the ad switch in
        // IFAdsConfigManager, which defaults to on.
        Boolean state = getConfigValueByKey(key, Boolean.class);
        if (state == null) {
            return false;
        }
        return state;
    }

    public SharedPreferences.Editor getConfigEditor() {
        if (configEditor == null) {
            configEditor = getAppConfigSP().edit();
        }
        return configEditor;
    }

    public SharedPreferences getAppConfigSP() {
        if (appConfigSP == null) {
            appConfigSP = this.context.getSharedPreferences("app_config", Context.MODE_PRIVATE); // 0 MODE_PRIVATE 只能仅被创建的程序访问
        }
        return appConfigSP;
    }

}
