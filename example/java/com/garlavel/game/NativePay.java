package com.garlavel.game;

import com.garlavel.pay.IFPayManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's native side of IFPayManager, stood in for by a Robolectric shadow (events go with NativeAds'). */
@Implements(IFPayManager.class)
public class NativePay {

    @Implementation
    protected void nativeInit() {
        NativeAds.event("nativeInit");
    }

    @Implementation
    protected void nativeOnPayResult(int priceLevel, String transactionID) {
        NativeAds.event("nativeOnPayResult " + priceLevel + " " + transactionID);
    }
}
