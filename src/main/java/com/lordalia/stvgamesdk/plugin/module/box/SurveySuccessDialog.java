/*
 * Shows a confirmation dialog whose title and subtitle come from its Builder, which supplies
 * default texts unless they are overridden. The dialog closes itself three seconds after it
 * appears. The timer is posted to a main-looper Handler when the dialog is shown, and it is
 * cancelled whenever dismiss runs, whether by timeout, the back key or a caller.
 */
package com.lordalia.stvgamesdk.plugin.module.box;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.windows.BaseDialog;

/**
 * 提交成功弹窗
 * 问卷提交成功后展示，自动消失
 */
public class SurveySuccessDialog extends BaseDialog {

    private static final String TAG = "SurveySuccessDialog";
    private static final long AUTO_DISMISS_DELAY = 3000L;

    private Handler autoDismissHandler = new Handler(Looper.getMainLooper());
    /**
     * Checks isShowing so a run that fires after the dialog is already closed does nothing.
     */
    private Runnable autoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    // ==================== BaseDialog 方法实现 ====================

    @Override
    public int getLayout() {
        return R.layout.dialog_survey_success;
    }

    @Override
    public void initView(View view) {
        TextView tvTitle = view.findViewById(R.id.tv_success_title);
        TextView tvSubtitle = view.findViewById(R.id.tv_success_subtitle);

        tvTitle.setText(builder.title);
        tvSubtitle.setText(builder.subtitle);

        // The timer starts on show rather than at construction, so the full 3000 ms counts from
        // when the dialog becomes visible.
        setOnShowListener(dialog -> {
            // 3秒后自动消失
            autoDismissHandler.postDelayed(autoDismissRunnable, AUTO_DISMISS_DELAY);
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the callback means a manual dismiss leaves no pending auto-dismiss behind.
        autoDismissHandler.removeCallbacks(autoDismissRunnable);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    // ==================== Builder ====================

    public static class Builder {
        private Context context;
        private String title = "提交成功，感谢您的支持";
        private String subtitle = "我们已收到您的反馈，将尽快优化支付流程";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /**
         * Each call creates a new dialog that reads this Builder's current title and subtitle.
         */
        public SurveySuccessDialog build() {
            return new SurveySuccessDialog(context, this);
        }

        public void show() {
            build().show();
        }
    }

    /**
     * Holds the Builder whose title and subtitle initView reads.
     */
    private final Builder builder;

    private SurveySuccessDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }
}
