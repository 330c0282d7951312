// Stand-in for the TV player SDK (no real player here): the player's control overlay was shown or hidden.
package com.tencent.liteav.tvplayer.ui.player;

public interface OnShowHideListener {
    void onChange(boolean isShow);
}
