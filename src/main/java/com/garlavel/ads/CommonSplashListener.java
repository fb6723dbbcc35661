/*
 * The two ends of a start splash that AdsManager reports: failed or closed.
 */
package com.garlavel.ads;

public interface CommonSplashListener {

    void onSplashFailed();

    void onSplashClosed();
}
