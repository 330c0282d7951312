// Stand-in for the TV player SDK (no real player here): player states.
package com.tencent.liteav.tvplayer;

public class SuperPlayerDef {
    public enum PlayerState {
        INIT, PLAYING, PAUSE, END
    }
}
