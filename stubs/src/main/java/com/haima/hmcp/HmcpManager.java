// Stand-in for a cloud-play SDK's manager: no cloud session here; the cloud id is that of the running
// session (null when none), set by whoever starts one (a test).
package com.haima.hmcp;

public class HmcpManager {
    private static final HmcpManager INSTANCE = new HmcpManager();
    public String cloudId;

    public static HmcpManager getInstance() {
        return INSTANCE;
    }

    public String getCloudId() {
        return cloudId;
    }
}
