/*
 * Launcher activity that starts the game only after two asynchronous steps finish: runtime
 * permissions and a remote config fetch. onCreate registers for config results and starts the
 * permission flow. Each step sets its flag and calls toNextActivity, which acts only when both are
 * done. It then either starts splash ads through AdsManager, with this activity as the splash
 * listener, or opens the activity matching packageName + ".game_activity". Closing the splash, or
 * as many splash failures as there are splash channels, also opens the game. Choosing cancel in
 * the permission popup finishes the activity and kills the process.
 */
package com.garlavel.ads;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.garlavel.config.IFConfigKey;
import com.garlavel.config.IFConfigManager;
import com.garlavel.config.IFRemoteConfigListener;

import java.util.ArrayList;

public class PermissionCheckActivity extends Activity implements CommonSplashListener, IFRemoteConfigListener {
    /**
     * Used for both requestPermissions calls; onRequestPermissionsResult does not check it.
     */
    protected final static int MY_PERMISSIONS_REQUEST = 2001020;
    private static final String TAG = "PermissionCheckActivity";

    private boolean mIsPermissionPrepared = false;
    /**
     * Set when the config fetch ends, on success or on error.
     */
    private boolean mIsRemoteConfigFetchComplete = false;
    /**
     * Set only on success; together with the ads switch it decides whether a splash is shown.
     */
    private boolean mIsRemoteConfigPrepared = false;

    /**
     * Built once and reused. A non-null value means the popup has been shown, which is what
     * onRestart checks before asking again.
     */
    AlertDialog mPermissionDialog = null;
    /**
     * At 0 the first request goes straight to the system dialog; after that, requestPermission
     * checks the rationale first.
     */
    protected int permissionRequestFlag = 0;
    /**
     * Counts onSplashFailed calls; compared with AdsManager.getSplashAdsChannelCount, which is 2.
     */
    private int splashFailedCount=0;

    String[] permissions = {Manifest.permission.READ_PHONE_STATE,
                             Manifest.permission.WRITE_EXTERNAL_STORAGE,
                             Manifest.permission.ACCESS_FINE_LOCATION
                            };

    /**
     * Cleared and rebuilt on each requestPermission call, so it holds only the permissions still
     * missing.
     */
    ArrayList<String> requestList = new ArrayList<String>();

    /**
     *     请设置游戏的主Activity ACTION为 packageName + ".game_activity"
     *     根据AndroidManifest中配置的targetSdkVersion检测状态，
     *     如果在Android 6.0系统以上环境下需要请求申请系统权限，否则直接拉起游戏的主Activity。
     *     (启动的Activity在游戏Manifest配置中必须可匹配)
     *     可根据Application中的targetSdkVersion 设定基础权限申请流程，也可自由发挥流程。
     *     Application中targetSdkVersion为23以上，如果用户拒绝基本权限，使用系统提供的Dialog接口拉起Setting页面，
     *     让用户自行修改权限；若targetSdkVersion设置低于23，用户拒绝基础权限，依旧可进游戏。
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isInvalidIntent()) {
            Log.d(TAG, "onCreate: app intent is invalid. ");
            // An invalid intent finishes before the config listener is added, so onDestroy removes
            // a listener that was never added.
            finish();
        } else {

            // prepare the remote config
            IFConfigManager.getInstance().addListener(this);
            IFConfigManager.getInstance().init(this.getApplicationContext());


            // Apps that target below API 23 are not asked for permissions at runtime.
            if (this.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                requestPermission();
            } else {
                Log.d(TAG, "onCreate: Since this application target sdk version is lower than 23, skip the permission check.");
                permissionPrepared();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the settings page that the popup opened: check the permissions again.
        if (mPermissionDialog != null && !mIsPermissionPrepared) {
            requestPermission();
        }
    }

    @Override
    protected void onDestroy() {
        // The config manager outlives this activity, so it must not call it once destroyed.
        IFConfigManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    protected boolean isInvalidIntent() {
        // Returns true only for a launcher start (MAIN action with LAUNCHER category) on top of an
        // existing task. Example: tapping the app icon again while the app runs.
        if (this.isTaskRoot()) {
            return false;
        } else {
            Intent intent = this.getIntent();
            String action = intent.getAction();
            return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from an interrupted request, does nothing. Any denial sends the flow
        // back to requestPermission, now on its rationale branch.
        if (grantResults.length > 0) {

            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                    return;
                }
            }

            permissionPrepared();
        }
    }

    protected void showRequestPermissionPopup() {
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.permission_tips)
                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page in system settings; when the user
                            // comes back, onRestart checks the permissions again.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                            mPermissionDialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                        // Cancel counts as refusing, which ends the app through
                        // requestPermissionFailed.
                        public void onClick(DialogInterface dialog, int which) {
                            mPermissionDialog.cancel();
                            requestPermissionFailed();
                        }
                    }).create();
        }
        mPermissionDialog.show();
    }

    /**
     * 这里可根据产品需求调整权限请求流程，建议最好增加logic逻辑处理相关情况。
     * 以下为权限需求处理流程样本：
     * 对permissions中列出的权限逐个判断申请，已通过授权的不进行申请；
     * 顺序遍历权限请求，通过弹出系统默认框对用户进行询问；
     * 第一次请求权限时，引导申请，每种权限系统接口只弹出一次；
     * 并利用canite逻辑判断，当用户选择“不再提示”时，将主动拉起系统内置的系统设置页面（Dialog）。
     */
    protected void requestPermission() {
        requestList.clear();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(permission);
            }
        }

        if (requestList.size() > 0) {
            //转换数据类型，动态权限申请
            String[] arr = requestList.toArray(new String[requestList.size()]);

            // Only the first request skips the rationale check, because before any request
            // shouldShowRequestPermissionRationale is false too.
            if (permissionRequestFlag == 0) {
                ActivityCompat.requestPermissions(this, arr, MY_PERMISSIONS_REQUEST);
                ++permissionRequestFlag;
            } else {

                //对权限逐个判断是否还能申请，如果有权限不能申请，则弹出权限提示以至于拉起设置页面
                for (String permission : requestList) {
                    // After a denial, false here means the user chose not to be asked again, so
                    // only the settings page can grant it. One such permission is enough to show
                    // the popup.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        showRequestPermissionPopup();
                        return;
                    }
                }

                //权限已请求过并且为拒绝的情况，可能出现静默拒绝情况（Dialog未弹出拒绝未知原因）。
                ActivityCompat.requestPermissions(this, arr, MY_PERMISSIONS_REQUEST);
            }

        } else {
            permissionPrepared();
        }
    }

    /**
     * 权限准备就绪！
     */
    private void permissionPrepared() {
        mIsPermissionPrepared = true;
        toNextActivity();
    }

    /**
     * 请求权限失败
     * 由需求或由产品自由定义失败流程。
     * Here the activity is finished and the process is killed.
     */
    private void requestPermissionFailed() {
        finish();
        // The process is killed right after finish, so no other lifecycle code is relied on to
        // run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Launch the next activity.
     */
    private void toNextActivity() {
        // Whichever step finishes second moves on. Example: a config error arrives first, then
        // permissions are granted; the game opens with no splash because mIsRemoteConfigPrepared
        // is false.
        if (mIsPermissionPrepared && mIsRemoteConfigFetchComplete) {
            boolean adSwitchOn = IFConfigManager.getInstance().getSwitchState(IFConfigKey.ADS_SWITCH);
            if (mIsRemoteConfigPrepared && adSwitchOn) {
                //launch splash ad
                AdsManager.getInstance().setCommonSplashListener(this);
                AdsManager.getInstance().initIFSplashAds(this);
            } else {
                //launch game activity
                launchGameActivity();
            }

        }
    }

    //CommonSplashListener
    @Override
    public void onSplashFailed() {
        splashFailedCount++;
        // With two channels, a Toutiao failure followed by a failed Vivo fallback opens the game.
        // The equality check means a third failure will not open it again.
        if(splashFailedCount==AdsManager.getSplashAdsChannelCount()) {
            //common splash ad onfail
            launchGameActivity();
        }

    }

    //CommonSplashListener
    @Override
    public void onSplashClosed() {
        //common splash ad closed
        launchGameActivity();
    }

    //IFRemoteConfigListener
    @Override
    public void onResponse() {
        //remote config success
        mIsRemoteConfigFetchComplete = true;
        mIsRemoteConfigPrepared = true;
        toNextActivity();
    }

    //IFRemoteConfigListener
    @Override
    public void onError(String message) {
        //remote config fail
        mIsRemoteConfigFetchComplete = true;
        toNextActivity();
    }

    private void launchGameActivity() {
        // Removed so that a late config callback cannot run toNextActivity again.
        IFConfigManager.getInstance().removeListener(this);

        Intent gameActivity = new Intent(getPackageName() + ".game_activity");
        // Once finish has run, isFinishing is true, so a second call (for example a splash closing
        // after the game opened) starts nothing.
        if (!this.isFinishing()) {
            try {
                 // A missing match is only logged, and the activity still finishes below.
                 if (gameActivity.resolveActivity(getApplication().getPackageManager()) == null) {
                     Log.d(TAG, "launchGameActivity: gameActivity 匹配失败,请设置游戏的主Activity ACTION为 packageName + .game_activity");
                 } else {
                     startActivity(gameActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
    }
}
