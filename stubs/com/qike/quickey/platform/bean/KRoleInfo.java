// Stand-in for the aggregator that loads this plug-in.
package com.qike.quickey.platform.bean;

public class KRoleInfo {
    private final String server_ID, role_ID, role_name;
    private final int role_rank;

    public KRoleInfo(String server_ID, String role_ID, String role_name, int role_rank) {
        this.server_ID = server_ID;
        this.role_ID = role_ID;
        this.role_name = role_name;
        this.role_rank = role_rank;
    }

    public String getServer_ID() {
        return server_ID;
    }

    public String getRole_ID() {
        return role_ID;
    }

    public String getRole_name() {
        return role_name;
    }

    public int getRole_rank() {
        return role_rank;
    }
}
