// Stand-in for the TV player SDK (no real player here): what to play.
package com.tencent.liteav.tvplayer;

public class SuperPlayerModel {
    public String url;
}
