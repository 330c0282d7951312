/*
 * Implements a two-button payment-failure dialog that can only be created through its Builder,
 * which supplies the title, content and listener. BaseDialog inflates the layout given by
 * getLayout and passes it to initView. There the buttons are bound and the texts are applied when
 * the dialog is shown. Each button calls its listener method and then dismisses. Back dismisses
 * without calling either method.
 */
package com.lordalia.stvgamesdk.plugin.module.box;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.windows.BaseDialog;

public class PaymentFeedbackDialog extends BaseDialog {
    private static final String TAG = "PaymentFeedbackDialog";
    private TextView tvTitle, tvContent, tvSubmit, tvCancel;
    private String title, content;
    private OnFeedbackListener feedbackListener;

    /**
     * Private, so every instance comes from Builder.build, which copies the builder's texts and
     * listener.
     */
    private PaymentFeedbackDialog(Context context, Builder builder) {
        super(context);
        title = builder.title;
        content = builder.content;
        feedbackListener = builder.listener;
    }

    @Override
    public int getLayout() {
        return R.layout.dialog_payment_feedback;
    }

    @Override
    public void initView(View root) {
        tvTitle = root.findViewById(R.id.tv_feedback_title);
        tvContent = root.findViewById(R.id.tv_feedback_content);
        tvSubmit = root.findViewById(R.id.tv_feedback_submit);
        tvCancel = root.findViewById(R.id.tv_feedback_cancel);
        tvSubmit.setText("反馈");
        tvCancel.setText("取消");

        // The texts are applied on show rather than in initView. A null title or content keeps
        // whatever text the layout defines.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (title != null) tvTitle.setText(title);
                if (content != null) tvContent.setText(content);
            }
        });


        // The listener runs before dismiss. With no listener set, the button only closes the
        // dialog.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackListener != null) feedbackListener.onFeedback();
                dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackListener != null) feedbackListener.onCancel();
                dismiss();
            }
        });


    }

    /**
     * Closes without calling onCancel, so the listener hears nothing when Back is used.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }


    public static class Builder {
        private Context context;
        /**
         * These defaults are used when setTitle or setContent is not called.
         */
        private String title = "支付未成功，是遇到什么问题了";
        private String content = "您的体验对我们非常重要。花3秒点击反馈告诉我们，期待下一次能让您满意。";
        private OnFeedbackListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setOnFeedbackListener(OnFeedbackListener listener) {
            this.listener = listener;
            return this;
        }

        public PaymentFeedbackDialog build() {
            return new PaymentFeedbackDialog(context, this);
        }

        /**
         * Each call builds and shows a new dialog instance.
         */
        public void show() {
            PaymentFeedbackDialog dialog = build();
            if (dialog != null) dialog.show();
        }
    }

    /**
     * Each button calls exactly one of these methods before the dialog closes.
     */
    public interface OnFeedbackListener {
        void onFeedback();

        void onCancel();
    }
}
