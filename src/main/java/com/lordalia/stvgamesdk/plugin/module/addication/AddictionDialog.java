/*
 * Shows HTML tip text with a single confirm button. When the public exitGame flag is set,
 * confirming dismisses the dialog and then asks the launcher to exit the game. Tips can be set
 * before the view exists; they are stored and applied in initView.
 */
package com.lordalia.stvgamesdk.plugin.module.addication;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.windows.BaseDialog;

/**
 * 防沉迷提示（HTML），exitGame 时点确定退出游戏
 */
public class AddictionDialog extends BaseDialog {
    public boolean exitGame;
    private String tips;
    private TextView tvTips;

    public AddictionDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.dialog_addiction;
    }

    @Override
    public void initView(View view) {
        tvTips = view.findViewById(R.id.tv_addiction_tips);
        // Applies tips stored by an earlier setTips call, which could not reach the TextView
        // before the layout was bound.
        setTips(tips);
        View ok = view.findViewById(R.id.btn_addiction_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (exitGame) {
                    Launcher.getInstance().exitGame();
                }
            }
        });
        // The button takes focus, so key input acts on it immediately.
        ok.requestFocus();
    }

    public void setTips(String html) {
        tips = html;
        // Before initView, or when html is null, the value is only stored.
        if (tvTips != null && html != null) {
            tvTips.setText(Html.fromHtml(html));
        }
    }
}
