/*
 * Shows the game's two target-text lines in a panel laid over the content view of the current game
 * Activity. One lazily created instance holds the panel. Each setter inflates and attaches a new
 * panel when none exists or when Launcher.activity has changed. It then fills one text view and
 * makes it visible.
 */
package com.lordalia.stvgamesdk.plugin.windows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.R;

/**
 * 游戏画面上的浮窗，显示游戏设置的两行目标文本
 */
public class FloatingPanelManager {
    private static FloatingPanelManager instance;
    private View panel;

    public static FloatingPanelManager getInstance() {
        if (instance == null) {
            instance = new FloatingPanelManager();
        }
        return instance;
    }

    public void setTargetText(String text) {
        setText(R.id.tv_target_text, text);
    }

    public void setTargetText2(String text) {
        setText(R.id.tv_target_text2, text);
    }

    private void setText(int id, String text) {
        Activity activity = Launcher.activity;
        // Comparing contexts rebuilds the panel after the game Activity is replaced, so the text
        // is not written into a view that belongs to the old Activity.
        if (panel == null || panel.getContext() != activity) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            panel = LayoutInflater.from(activity).inflate(R.layout.layout_floating_panel, content, false);
            content.addView(panel);
        }
        TextView tv = panel.findViewById(id);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
    }
}
