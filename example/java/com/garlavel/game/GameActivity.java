package com.garlavel.game;

import android.app.Activity;
import android.os.Bundle;

import com.garlavel.ads.AdsManager;
import com.garlavel.pay.IFPayManager;

/** The game's main activity, started by the library's start gate through <packageName>.game_activity. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsManager.getInstance().initIFAds(this);
        AdsManager.getInstance().preloadAllAds();
        IFPayManager.initSdk(this);
    }
}
