// Stand-in for the host SDK's full-screen ad window (rewarded video and interstitial): no ad network,
// a plain placeholder that "plays" PLAY_MS and answers through the caller's Handler (sent as a Messenger).
package com.lordalia.ysdk.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;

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
        // 激励视频 1..6，插屏 7..12
        shownCode = reward ? 3 : 9;
        clickedCode = reward ? 4 : 11;
        closedCode = reward ? 6 : 12;
        playEndCode = reward ? 5 : 10;
        rewardInfo = reward ? getIntent().getStringExtra("info") : null;
        TextView ad = new TextView(this);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setTextColor(Color.WHITE);
        ad.setText("AD " + getIntent().getStringExtra("placementId"));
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
        Message msg = Message.obtain();
        msg.what = what;
        if (data != null) {
            Bundle b = new Bundle();
            b.putString("data", data);
            msg.setData(b);
        }
        try {
            messenger.send(msg);
        } catch (Exception ignored) {
            // the caller is gone
        }
    }
}
