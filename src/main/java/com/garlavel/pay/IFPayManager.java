/*
 * Singleton bridge between native code and the vivo union SDK for login, payment and exit. initSdk
 * must be called once with an Activity before getInstance, which otherwise logs and returns null;
 * it builds the instance, initialises the SDK with the manifest app id and starts login. The login
 * callback stores openID for later payments. pay records the product id and posts an order signed
 * by VivoSignUtils to a trade server. On a 200 reply it opens the SDK payment screen, whose
 * success callback reports the product id and order number to nativeOnPayResult. Feature switches
 * come from IFConfigManager.
 */
package com.garlavel.pay;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garlavel.ads.util.IFUtil;
import com.garlavel.config.IFConfigKey;
import com.garlavel.config.IFConfigManager;
import com.garlavel.dialog.IFExitListener;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IFPayManager implements VivoAccountCallback {

    /**
     * Manifest meta-data keys read through IFUtil.getMetaData; TRADE_SERVER, if set, replaces the
     * scheme and host of the trade URL.
     */
    public static final String APP_ID_KEY = "vivo_app_id";
    public static final String CP_ID = "vivo_cp_id";
    public static final String SIGN_KEY = "vivo_sign_key";
    public static final String TRADE_SERVER = "vivo_trade_server";

    public static String TAG = "IFPayManager.class";
    public boolean DEBUG = false;
    public boolean debugSuccess = true;
    protected static IFPayManager instance = null;

    protected Activity context = null;

    /**
     * Stays null until onVivoAccountLogin fires; pay does not wait for it.
     */
    protected String openID = null; //登录账号的openID

    /**
     * Must hold a decimal integer string when a payment succeeds, because the callback parses it
     * with Integer.parseInt; each pay call overwrites it, so only the most recent product is
     * reported.
     */
    protected String payProductID = null; //当前支付的商品id

    public boolean hasCopyRight = true;

    public String debugCheckPayProductID = "1";

    public void setDebugCheckPayProductID(String productID) {
        debugCheckPayProductID = productID;
    }

    public void setDEBUG(boolean state) {
        DEBUG = state;
    }

    public void setDebugSuccess(boolean state) {
        debugSuccess = state;
    }

    public void setHasCopyRight(boolean hasCopyRight) {
        this.hasCopyRight = hasCopyRight;
    }

    /**
     * Private, so instances come only from initSdk; nativeInit runs here, before context is
     * assigned.
     */
    private IFPayManager() {
        nativeInit();
    }

    public void init() {

        String appId = IFUtil.getMetaData(context, APP_ID_KEY);
        boolean isLandscape = false;
        // The SDK is initialised for portrait, since isLandscape is false.
        VivoUnionSDK.initSdk(context, appId, isLandscape);

        loginAccount();

    }

    /**
     * Both this and initSdk lock the class, so getInstance waits for a running initSdk and never
     * returns an instance whose context is still unset.
     */
    public static synchronized IFPayManager getInstance() {

        if (instance == null) {
            Log.e(TAG, "getInstance: failed , you must call this method after initSdk");
            return null;
        }
        return instance;
    }

    /**
     * Only the first call has any effect; later calls with another Activity keep the original
     * context.
     */
    public static synchronized void initSdk(Activity context) {
        if (instance == null) {
            instance = new IFPayManager();
            instance.context = context;
            instance.init();
            Log.i("IFAres Log", "initSdk--->");
        }
    }

    public void loginAccount() {
        // The callback is registered before login so the login result reaches onVivoAccountLogin.
        VivoUnionSDK.registerAccountCallback(context, this);
        VivoUnionSDK.login(context);
    }

    public void pay(String productID, float price) {


        if (this.context == null) {
            Log.i(TAG, "context obj is null");
            return;
        }
        payProductID = productID;
        // openID may still be null if login has not finished; payVivo uses it only as an optional
        // field of the payment info.
        payVivo(openID);

    }


    //管理支付状态
    private VivoPayCallback mVivoPayCallback = new VivoPayCallback() {
        @Override
        public void onVivoPayResult(String orderNumber, boolean
                paySuccess, String resultMsg) {
            // Unsuccessful results are ignored: native code hears only about successes, with the
            // product id as an int and the SDK's order number.
            if (paySuccess) {
                nativeOnPayResult(Integer.parseInt(payProductID), orderNumber);
            }
        }


    };


    private void payVivo(String openID) {

        // Every entry except signature and signMethod is added before signing, so the signature is
        // computed over exactly those keys, and signMethod is added afterwards.
        HashMap<String, String> params = new HashMap<>();
        // 发货地址
        params.put("notifyUrl", "http://203.0.113.10:8051/vcoin/notifyStubAction");
        // 商品价格
        params.put("orderAmount", "1");
        // 商品描述
        params.put("orderDesc", "【正版】MF唱片 HIFI毒药4 毒药涅槃再造 海洛 因新4号HD天碟1CD");
        // 商品名称
        params.put("orderTitle", "MF唱片_2");
        // 订单创建时间(格式为yyyyMMddHHmmss)
        params.put("orderTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        //vivo开发者平台cp服务编码
        params.put("cpId", IFUtil.getMetaData(this.context, CP_ID));
        //在vivo开发者平台申请的appId
        params.put("appId", "1007");
        // 由cp生成的32位唯一订单号
        params.put("cpOrderNumber", UUID.randomUUID().toString().replaceAll("-", ""));
        // 接口版本
        params.put("version", "1.0");
        // cp的扩展信息
        params.put("extInfo", "extInfo_test");
        // 签名
        params.put("signature", VivoSignUtils.getVivoSign(params, IFUtil.getMetaData(context, SIGN_KEY)));
        // 签名方式
        params.put("signMethod", "MD5");

        // A new Volley queue is created for each payment, unlike IFConfigManager, which reuses
        // one.
        RequestQueue requestQueue = Volley.newRequestQueue(this.context);

        String url = "https://pay.vivo.com.cn/vcoin/trade";
        String server = IFUtil.getMetaData(this.context, TRADE_SERVER);
        if (server != null) {
            url = url.replace("https://pay.vivo.com.cn", server);
        }

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only a respCode of 200 continues to payment; any other code, and any
                        // network error, ends the flow without notifying native code.
                        String respCode = JsonParser.getString(respJson, "respCode");
                        if (respCode.equals("200")) {

                            //订单标示
                            String accessKey = JsonParser.getString(respJson, "accessKey");
                            VivoPayInfo payInfo = new VivoPayInfo(
                                    //商品名称
                                    "MF唱片_2",
                                    //商品描述
                                    "【正版】MF唱片 HIFI毒药4 毒药涅槃再造 海洛 因新4号HD天碟1CD",
                                    //商品价格
                                    "1",
                                    //订单标示
                                    accessKey,
                                    //appId
                                    "1007",
                                    //vivo订单号
                                    JsonParser.getString(respJson, "orderNumber"),
                                    //非必填，在登录回调或者支付前呼起接口初始化该字段
                                    openID,
                                    //非必填，用户余额
                                    "余额",
                                    //非必填，用户VIP等级
                                    "VIP等级",
                                    //非必填，用户当前等级
                                    "15",
                                    // 非必填，用户所属工会名称
                                    "工会",
                                    // 非必填，角色ID
                                    "角色Id",
                                    // 非必填，角色名称
                                    "角色名称",
                                    // 非必填，区服名称
                                    "区服名称",
                                    // 非必填，游戏扩展字段，建议游戏定义的自定义信息放在此字段内
                                    "扩展参数"
                            );

                            // mVivoPayCallback receives the outcome and reads payProductID as it
                            // stands at that moment.
                            VivoUnionSDK.pay(context, payInfo, mVivoPayCallback);

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Volley sends these entries form-encoded as the POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        requestQueue.add(postRequest);

        requestQueue.start();

    }

    public void checkPay() {
        if (!isIAPEnable()) {
            return;
        }

    }

    float getProductPrice(String productID) {
        return 0;
    }

    public boolean isIAPEnable() {
        return getSwitchState(IFConfigKey.IAP_SWITCH);
    }

    public boolean showRatingntrance() {
        return getSwitchState(IFConfigKey.SHOW_RATING);
    }

    public boolean showBuyButton() {
        return false;
    }

    public int getUserCostValue() {
        return 0;
    }


    //服务器时间
    public long getServerTime() {
        return 1 * 1000;
    }

    //获取开关状态
    public boolean getSwitchState(String fieldName) {
        // Delegates to IFConfigManager, so isIAPEnable and showRatingntrance return false until a
        // config holding the key has loaded.
        return IFConfigManager.getInstance().getSwitchState(fieldName);
    }

    //兑换码
    public void useRedemptionCode(String code) {

    }


    public void exitGame(final IFExitListener listener) {
        // The SDK shows its exit prompt; the listener gets onCancel or onExit depending on the
        // user's choice, and a null listener is allowed.
        VivoUnionSDK.exit(this.context, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onExitConfirm() {
                //游戏退出
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
    }


    @Override
    public void onVivoAccountLogout(int vivoSignoutcode) {

    }

    @Override
    public void onVivoAccountLogin(String openID, String authtoken, String userName) {
        // Saved for later pay calls, after which role info is reported to the SDK on each login.
        this.openID = openID;
        //上报角色信息
        VivoRoleInfo roleInfo = new VivoRoleInfo(
                //上报角色Id
                "角色ID",
                //上报角色等级
                "角色等级",
                //上报角色名称
                "角色名称",
                //上报区服Id
                "区服ID",
                //上报区服名称
                "区服名称"
        );

        VivoUnionSDK.reportRoleInfo(roleInfo);

    }

    @Override
    public void onVivoAccountLoginCancel() {

    }

    //native接口
    public native void nativeInit();

    public native void nativeOnPayResult(int priceLevel, String transactionID);
}
