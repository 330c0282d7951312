// Stand-in for the TV player SDK's view (no real player here): it draws no picture and decodes nothing, but on the
// main looper it moves through a player's states and calls OnSuperPlayerViewCallback as a player would:
// playWithModel -> begin, playing, a progress tick every second up to CLIP_DURATION_MS, then end (or round again when looping).
package com.tencent.liteav.tvplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.tencent.liteav.tvplayer.model.entity.VideoSize;
import com.tencent.liteav.tvplayer.ui.player.OnShowHideListener;

public class SuperPlayerView extends FrameLayout {

    /** Every clip lasts this long: there is no media to read a length from. */
    private static final long CLIP_DURATION_MS = 30_000L;
    private static final long TICK_MS = 1000L;
    private static final long SEEK_STEP_MS = 5000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SuperPlayerDef.PlayerState state = SuperPlayerDef.PlayerState.INIT;
    private OnSuperPlayerViewCallback callback;
    private OnShowHideListener onShowHideListener;
    private boolean loop;
    private long progressMs;

    private final Runnable beginRunnable = new Runnable() {
        @Override
        public void run() {
            progressMs = 0;
            state = SuperPlayerDef.PlayerState.PLAYING;
            if (callback != null) {
                callback.onPlayBegin(new VideoSize());
            }
            // the begin callback may have paused the player
            if (state == SuperPlayerDef.PlayerState.PLAYING) {
                if (callback != null) {
                    callback.onPlaying();
                }
                handler.postDelayed(tickRunnable, TICK_MS);
            }
        }
    };

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (state != SuperPlayerDef.PlayerState.PLAYING) {
                return;
            }
            setProgress(progressMs + TICK_MS);
            if (state == SuperPlayerDef.PlayerState.PLAYING) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public SuperPlayerView(Context context) {
        super(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playWithModel(SuperPlayerModel model) {
        stop();
        // The URL is only checked for being empty and is never read after that: this stub plays
        // nothing from it, unlike the SDK's player, which loads and plays the media at that
        // address.
        if (model == null || TextUtils.isEmpty(model.url)) {
            if (callback != null) {
                callback.onError(-1);
            }
            return;
        }
        handler.post(beginRunnable);
    }

    /** Reports the new position; at the end the clip stops, or starts again when looping. */
    private void setProgress(long ms) {
        progressMs = Math.max(0, Math.min(ms, CLIP_DURATION_MS));
        if (callback != null) {
            callback.onPlayProgress(progressMs, CLIP_DURATION_MS);
        }
        if (progressMs < CLIP_DURATION_MS || state != SuperPlayerDef.PlayerState.PLAYING) {
            return;
        }
        handler.removeCallbacks(tickRunnable);
        if (loop) {
            handler.post(beginRunnable);
        } else {
            state = SuperPlayerDef.PlayerState.END;
            if (callback != null) {
                callback.onPlayEnd();
            }
        }
    }

    public SuperPlayerDef.PlayerState getPlayerState() {
        return state;
    }

    public void onResume() {
        if (state != SuperPlayerDef.PlayerState.PAUSE) {
            return;
        }
        state = SuperPlayerDef.PlayerState.PLAYING;
        if (callback != null) {
            callback.onPlaying();
        }
        handler.postDelayed(tickRunnable, TICK_MS);
    }

    public void onPause() {
        if (state != SuperPlayerDef.PlayerState.PLAYING) {
            return;
        }
        state = SuperPlayerDef.PlayerState.PAUSE;
        handler.removeCallbacks(tickRunnable);
    }

    private void stop() {
        handler.removeCallbacks(beginRunnable);
        handler.removeCallbacks(tickRunnable);
        state = SuperPlayerDef.PlayerState.INIT;
        progressMs = 0;
    }

    public void stopPlay() {
        stop();
    }

    public void release() {
        stop();
    }

    public void releaseFully() {
        stop();
    }

    public void resetPlayerInit() {
        stop();
    }

    // no touch controls or sound in the stand-in
    public void disableGesture(boolean disable) {
    }

    public void disableBottomProgress(boolean disable) {
    }

    public void disablePlayOrPause(boolean disable) {
    }

    public void disableMute(boolean disable) {
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        this.callback = callback;
    }

    public void setOnShowHideListener(OnShowHideListener listener) {
        this.onShowHideListener = listener;
    }

    /** Shows or hides the (undrawn) control overlay. */
    public void showHideView(boolean isShow) {
        if (onShowHideListener != null) {
            onShowHideListener.onChange(isShow);
        }
    }

    /** Left/right seek back/forward while a clip is loaded. */
    public boolean handleKeyboardSeekEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code != KeyEvent.KEYCODE_DPAD_LEFT && code != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        if (state != SuperPlayerDef.PlayerState.PLAYING && state != SuperPlayerDef.PlayerState.PAUSE) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            setProgress(progressMs + (code == KeyEvent.KEYCODE_DPAD_RIGHT ? SEEK_STEP_MS : -SEEK_STEP_MS));
        }
        return true;
    }

    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        void onStartFloatWindowPlay();

        void onPlayBegin(VideoSize videoSize);

        void onPlayEnd();

        void onPlayProgress(long current, long duration);

        void onError(int code);

        void onPlaying();
    }
}
