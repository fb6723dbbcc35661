/* Stand-in for the Vivo union SDK's order (a billing service that can't be had here): it holds the
 * trade server's access key, the order number and the payer's openID; the other fields pass unused. */
package com.vivo.unionsdk.open;

public class VivoPayInfo {

    public final String accessKey, orderNumber, openID;

    public VivoPayInfo(String productName, String productDesc, String productPrice, String accessKey,
                       String appId, String orderNumber, String openID, String balance, String vipLevel,
                       String level, String party, String roleId, String roleName, String serverName,
                       String extInfo) {
        this.accessKey = accessKey;
        this.orderNumber = orderNumber;
        this.openID = openID;
    }
}
