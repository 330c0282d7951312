// Stand-in for a cloud-play SDK's entry: hands out the player API, which only reports its version here.
package com.light.play.sdk;

public class APIFactory {
    private static final ILightPlay PLAY = new ILightPlay();

    public static ILightPlay createILightPlay() {
        return PLAY;
    }

    public static class ILightPlay {
        public String getVersion() {
            return "1.0.0";
        }
    }
}
