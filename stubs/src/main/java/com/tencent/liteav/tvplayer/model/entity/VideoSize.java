// Stand-in for the TV player SDK (no real player here): size of the video being played.
package com.tencent.liteav.tvplayer.model.entity;

public class VideoSize {
}
