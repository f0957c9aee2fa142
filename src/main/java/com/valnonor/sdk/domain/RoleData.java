package com.valnonor.sdk.domain;

/** The game's current role, handed in through ValnonorSDKManager.setRoleDates. */
public class RoleData {
    public String gid;
    public String serverid;
    public String servername;
    public String roleid;
    public String roleName;
    public String roleLevel;
    public String username;
    public String trname;
}
