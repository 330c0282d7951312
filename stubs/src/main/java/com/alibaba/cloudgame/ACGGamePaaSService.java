// Stand-in for a cloud-game SDK's service: no cloud session here; the game session is that of the running
// session: null unless set.
package com.alibaba.cloudgame;

public class ACGGamePaaSService {
    private static final InteractManager INTERACT = new InteractManager();
    private static final UtilManager UTIL = new UtilManager();

    public static InteractManager getInteractManager() {
        return INTERACT;
    }

    public static UtilManager getUtilManager() {
        return UTIL;
    }

    public static class InteractManager {
        public String gameSession;

        public String getGameSession() {
            return gameSession;
        }
    }

    public static class UtilManager {
        public String getVersion() {
            return "1.0.0";
        }
    }
}
