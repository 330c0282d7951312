// Stand-in for the host SDK's full-screen ad window (rewarded video and interstitial): no ad network,
// a plain placeholder that "plays" PLAY_MS and answers through the caller's Handler (sent as a Messenger).
package com.lordalia.ysdk.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.widget.TextView;

import com.lordalia.ysdk.ad.manager.AdForPluginManager;

public class AdActivity extends Activity {
    public static final long PLAY_MS = 5000;
    private Messenger messenger;
    private int shownCode, playEndCode, clickedCode, closedCode;
    private String rewardInfo;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = getIntent().getParcelableExtra("messenger");
        boolean reward = getIntent().getBooleanExtra("reward", false);
        shownCode = reward ? AdForPluginManager.SHOWN : AdForPluginManager.I_SHOWN;
        clickedCode = reward ? AdForPluginManager.CLICKED : AdForPluginManager.I_CLICKED;
        closedCode = reward ? AdForPluginManager.CLOSED : AdForPluginManager.I_CLOSED;
        playEndCode = reward ? AdForPluginManager.PLAY_END : AdForPluginManager.I_PLAY_END;
        rewardInfo = getIntent().getStringExtra("info");
        TextView ad = AdForPluginManager.placeholder(this, getIntent().getStringExtra("placementId"));
        ad.setOnClickListener(v -> send(clickedCode, null));
        setContentView(ad);
        AdWrapWindowCallback.mActivity = this;
        send(shownCode, null);
        new Handler().postDelayed(() -> {
            if (!closed) {
                send(playEndCode, rewardInfo);
            }
        }, PLAY_MS);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (!closed) {
            closed = true;
            if (AdWrapWindowCallback.mActivity == this) {
                AdWrapWindowCallback.mActivity = null;
            }
            send(closedCode, null);
        }
    }

    private void send(int what, String data) {
        try {
            messenger.send(AdForPluginManager.message(what, data));
        } catch (Exception ignored) {
            // the caller is gone
        }
    }
}
