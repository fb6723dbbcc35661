/* Stand-in for the Vivo union SDK's payment callback (a billing service that can't be had here). */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {

    void onVivoPayResult(String orderNumber, boolean paySuccess, String resultMsg);
}
