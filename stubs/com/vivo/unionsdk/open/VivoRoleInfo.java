/* Stand-in for the Vivo union SDK's role report (the SDK can't be had here): it holds what it is given. */
package com.vivo.unionsdk.open;

public class VivoRoleInfo {

    public final String roleId, roleLevel, roleName, zoneId, zoneName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String zoneId, String zoneName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
    }
}
