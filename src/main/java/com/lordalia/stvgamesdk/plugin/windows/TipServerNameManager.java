/*
 * Shows a long toast over the given Activity that announces a new server, with the game account
 * filled into the string resource.
 */
package com.lordalia.stvgamesdk.plugin.windows;

import android.app.Activity;
import android.widget.Toast;

import com.lordalia.stvgamesdk.plugin.R;

/**
 * 新服提示
 */
public class TipServerNameManager {
    private final Activity activity;

    public TipServerNameManager(Activity activity) {
        this.activity = activity;
    }

    public void show(String gameAccount) {
        Toast.makeText(activity, activity.getString(R.string.yts_new_server_tip, gameAccount), Toast.LENGTH_LONG).show();
    }
}
