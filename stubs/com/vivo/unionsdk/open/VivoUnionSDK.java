/*
 * Stand-in for the Vivo union SDK, a sign-in and billing service that can't be had here.
 * Login answers the registered callback with a local account made at init; pay answers unpaid unless
 * a test has called setPaid(true); exit shows a plain dialog with a confirm and a cancel button;
 * reportRoleInfo and pay keep what they were given.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.UUID;

public class VivoUnionSDK {

    private static String localOpenID = null;
    private static VivoAccountCallback accountCallback = null;
    private static boolean paid = false;
    public static VivoRoleInfo roleInfo = null;
    public static VivoPayInfo payInfo = null;

    public static void initSdk(Context context, String id, boolean isLandscape) {
        localOpenID = UUID.randomUUID().toString().replace("-", "");
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (accountCallback != null) {
            accountCallback.onVivoAccountLogin(localOpenID, "local-token-" + localOpenID, "local player");
        }
    }

    public static void reportRoleInfo(VivoRoleInfo info) {
        roleInfo = info;
    }

    /** For tests only: whether the next payments are answered as paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void pay(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        payInfo = info;
        callback.onVivoPayResult(info.orderNumber, paid, paid ? "paid" : "unpaid");
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                }).show();
    }
}
