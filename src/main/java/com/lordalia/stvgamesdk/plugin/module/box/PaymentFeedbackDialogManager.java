/*
 * Limits the payment feedback dialog to at most one showing per 30 days. It stores the last show
 * time in preferences. showIfAllowed checks canShow, records the current time and then shows the
 * dialog. Choosing the feedback button opens a SurveyDialog.
 */
package com.lordalia.stvgamesdk.plugin.module.box;

import android.content.Context;

import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

public class PaymentFeedbackDialogManager {
    private static final String TAG = "PaymentFeedbackDialogMgr";
    private static final String KEY_LAST_SHOW_TIME = "payment_feedback_last_show_time";
    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. The L suffix keeps the product in long, because
     * that value exceeds the int maximum of 2,147,483,647.
     */
    private static final long MONTH_MILLIS = 30L * 24 * 60 * 60 * 1000; // 30天
    private static volatile PaymentFeedbackDialogManager instance;
    private Context context;

    /**
     * Only the first call's context is used to build the instance. Later contexts are ignored
     * here.
     */
    public static PaymentFeedbackDialogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PaymentFeedbackDialogManager.class) {
                if (instance == null) {
                    instance = new PaymentFeedbackDialogManager(context);
                }
            }
        }
        return instance;
    }

    private PaymentFeedbackDialogManager(Context context) {
        // Keeps the application context for preference access. The context passed to showIfAllowed
        // is the one used for the dialogs.
        this.context = context.getApplicationContext();
    }

    public void showIfAllowed(Context context) {
        if (canShow()) {
            // The time is recorded before showing, so the 30-day window starts even if showing the
            // dialog fails.
            recordShowTime();
            show(context);
        } else {
            LOG.i(TAG, "本月已展示过支付反馈弹窗，跳过");
        }
    }

    public boolean canShow() {
        try {
            long lastShow = PreferenceUitl.getInstance(context).getLong(KEY_LAST_SHOW_TIME, 0L);
            // 0 is the preference default, meaning the dialog was never shown. If it was shown at
            // time t, canShow is false at t + 29 days and true from t + 30 days on.
            if (lastShow == 0) return true;
            long now = System.currentTimeMillis();
            return now - lastShow >= MONTH_MILLIS;
        } catch (Exception e) {
            LOG.e(TAG, "判断是否可显示 失败" + e);
            // A preference read failure counts as allowed, so an error never blocks the dialog.
            return true;
        }
    }

    /**
     * With the key removed, getLong returns its default of 0, so the next canShow returns true.
     */
    public void resetShowRecord() {
        PreferenceUitl.getInstance(context).remove(KEY_LAST_SHOW_TIME);
    }

    private void recordShowTime() {
        PreferenceUitl.getInstance(context).saveLong(KEY_LAST_SHOW_TIME, System.currentTimeMillis());
    }

    private void show(final Context ctx) {
        new PaymentFeedbackDialog.Builder(ctx)
                .setTitle("支付未成功，是遇到什么问题了")
                .setContent("您的体验对我们非常重要。花3秒点击反馈告诉我们，期待下一次能让您满意。")
                .setOnFeedbackListener(new PaymentFeedbackDialog.OnFeedbackListener() {
                    @Override
                    public void onFeedback() {
                        // The survey dialog is built with the same caller context as the feedback
                        // dialog.
                        new SurveyDialog.Builder(ctx).show();
                    }

                    @Override
                    public void onCancel() {
                        // 取消时无需额外操作
                    }
                })
                .show();
    }
}
