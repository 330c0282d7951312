// Stand-in for the TV player SDK (no real player here): size of the video being played.
package com.tencent.liteav.tvplayer.model.entity;

public class VideoSize {
    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
