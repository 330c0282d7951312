/*
 * Shows a paged, multi-select questionnaire that is driven by the remote keys, then submits the
 * answers. Builder.show fetches type 1 questions and creates the dialog only when the list is
 * non-empty. Each time the dialog is shown it restarts at the first question. Left and right keys
 * page through the questions, and clicking an option toggles it in its SurveyQuestion and
 * refreshes the checkboxes. The submit button is enabled only once every question has a selection,
 * and a successful submit closes this dialog and opens SurveySuccessDialog.
 */
package com.lordalia.stvgamesdk.plugin.module.box;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.YTSRuntime;
import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.bean.SurveyOption;
import com.lordalia.stvgamesdk.plugin.bean.SurveyQuestion;
import com.lordalia.stvgamesdk.plugin.bean.SurveySubmitAnswer;
import com.lordalia.stvgamesdk.plugin.bean.SurveySubmitRequest;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.ToastUtil;
import com.lordalia.stvgamesdk.plugin.widgets.PercentLinearLayout;
import com.lordalia.stvgamesdk.plugin.windows.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷弹窗
 */
public class SurveyDialog extends BaseDialog {

    private static final String TAG = "SurveyDialog";

    /** 弹窗最大高度(88%屏幕高度) */
    private static final int DIALOG_MAX_HEIGHT_PERCENT = 88;
  
    private PercentLinearLayout llOptionsContainer;
    private ScrollView scOptions;
    private TextView tvQuestionTitle;
 
    private TextView tvSubmit;
    private View rlSurveyLayout;

    /** 问卷题目列表 */
    private List<SurveyQuestion> questionList = new ArrayList<>();
    /** 当前题目索引（从0开始） */
    private int currentIndex = 0;
    /** 订单号（用于提交问卷，从外部传入） */
    public static String orderNo;

    /**
     * Private, so dialogs come only from Builder.show. addAll copies the element references into
     * the dialog's own list, so later changes to the caller's list do not affect it. Selection
     * state lives in the SurveyQuestion objects themselves, so answers survive paging back and
     * forth.
     */
    private SurveyDialog(Context context, List<SurveyQuestion> questions) {
        super(context);
        questionList.addAll(questions);
    }

    // ==================== BaseDialog 方法实现 ====================

    @Override
    public int getLayout() {
        return R.layout.dialog_survey;
    }

    @Override
    public void initView(View view) {
        rlSurveyLayout = view.findViewById(R.id.rl_survey_layout);
        tvQuestionTitle = view.findViewById(R.id.tv_question_title);
        llOptionsContainer = view.findViewById(R.id.ll_options_container);
        scOptions = view.findViewById(R.id.sc_options);
        tvSubmit = view.findViewById(R.id.tv_submit);

        // 提交按钮
        tvSubmit.setOnClickListener(v -> submitSurvey());
 
        // Resets to the first question on every show, so reopening the same dialog starts over
        // while keeping the selections already stored in the questions.
        setOnShowListener(dialog -> {
            currentIndex = 0;
            showCurrentQuestion();
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events for the horizontal D-pad are consumed for paging. Their key-up
        // events and all other keys go to the default handling, so up and down still move focus
        // between options.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                goToNextQuestion();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                goToPrevQuestion();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 显示当前题目
     */
    private void showCurrentQuestion() {
        // An out-of-range index, such as any index on an empty list, leaves the view unchanged.
        if (currentIndex < 0 || currentIndex >= questionList.size()) return;
        SurveyQuestion question = questionList.get(currentIndex);

        // 题目标题
        String prefix = (currentIndex + 1) + "、";
        // Numbers questions from 1, so index 0 shows as "1、" followed by the title.
        tvQuestionTitle.setText(prefix + question.getQuestionTitle());

        // 构建选项列表
        buildOptions(question);

        // 更新底部按钮
        updateBottomBarState();

        // 布局完成后调整弹窗高度，并让第一个选项获得焦点
        rlSurveyLayout.post(() -> {
            // Posted so it runs after the freshly added option views have been laid out, letting
            // focus land on the first option of the new list.
            adjustDialogHeight();
            scrollToFirstOption();
        });
    }

    /**
     * 构建选项列表（动态创建 Checkbox 样式的选项View）
     */
    private void buildOptions(SurveyQuestion question) {
        // Clears the previous question's views. Children are then added in the same order as
        // question.getOptions(), which refreshOptions relies on to match checkboxes to options by
        // index.
        llOptionsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);

        for (int i = 0; i < question.getOptions().size(); i++) {
            SurveyOption option = question.getOptions().get(i);
            View optionView = inflater.inflate(R.layout.item_survey_option, llOptionsContainer, false);
            CheckBox cbOption = optionView.findViewById(R.id.cb_option);
            TextView tvOptionText = optionView.findViewById(R.id.tv_option_text);

            tvOptionText.setText(option.getOptionContent());
            // Restores any earlier selection, for example after going back to a previous question.
            cbOption.setChecked(question.isOptionSelected(option.getOptionId()));
 
            optionView.setNextFocusDownId(R.id.ll_options_container);

            // Toggling is delegated to the question model, and then only the checkbox states are
            // refreshed instead of rebuilding the list, so the clicked view stays in place with
            // its focus.
            optionView.setOnClickListener(v -> {
                question.toggleOption(option.getOptionId());
                refreshOptions(question);
            });

            llOptionsContainer.addView(optionView);
        }

        // 确保选项列表从头部开始显示
        scOptions.fullScroll(View.FOCUS_UP);
    }

    /**
     * 计算弹窗可用最大高度（屏幕高度的 DIALOG_MAX_HEIGHT_PERCENT%）并读取布局当前高度，
     * 布局尚未完成时退回到测量高度。
     */
    private void adjustDialogHeight() {
        int screenHeight = baseRealScreenSize[1];
        int maxHeight = screenHeight * DIALOG_MAX_HEIGHT_PERCENT / 100;
        
        int currentHeight = rlSurveyLayout.getHeight();
        if (currentHeight <= 0) {
            currentHeight = rlSurveyLayout.getMeasuredHeight();
        } 
        
    } 

    /**
     * 仅刷新选项的选中状态（不重建整个列表）
     */
    private void refreshOptions(SurveyQuestion question) {
        int childCount = llOptionsContainer.getChildCount();
        List<SurveyOption> options = question.getOptions();
        // The loop stops at the shorter of the view count and the option count. The submit state
        // is re-evaluated because a toggle can add or clear the last missing answer.
        for (int i = 0; i < childCount && i < options.size(); i++) {
            View child = llOptionsContainer.getChildAt(i);
            CheckBox cb = child.findViewById(R.id.cb_option);
            cb.setChecked(question.isOptionSelected(options.get(i).getOptionId()));
        }
        updateBottomBarState();
    }

    /**
     * 更新底部按钮状态
     * - 全部题目作答后按钮才可点击，否则置灰
     */
    private void updateBottomBarState() {
        final boolean allAnswered = isAllQuestionsAnswered();
        // Submit is enabled only when every question has a selection; otherwise it is dimmed to
        // 40% opacity.
        tvSubmit.setEnabled(allAnswered);
        tvSubmit.setAlpha(allAnswered ? 1.0f : 0.4f);
    }

    /**
     * 检查所有题目是否已作答
     */
    private boolean isAllQuestionsAnswered() {
        // An empty questionnaire counts as unanswered, so submit stays disabled.
        if (questionList.isEmpty()) return false;
        for (SurveyQuestion q : questionList) {
            if (!q.hasSelection()) return false;
        }
        return true;
    }

    private SurveyQuestion getCurrentQuestion() {
        if (currentIndex >= 0 && currentIndex < questionList.size()) {
            return questionList.get(currentIndex);
        }
        return null;
    }

    /**
     * 让第一个选项获得焦点
     */
    private void scrollToFirstOption() {
        if (llOptionsContainer.getChildCount() > 0) {
            llOptionsContainer.getChildAt(0).requestFocus();
        }
    }
 
    /**
     * 跳转到下一题
     */
    private void goToNextQuestion() {
        if (questionList.isEmpty()) return;
 
        // Stops at the last question: with 3 questions, index 2 does not advance. Moving forward
        // also requires the current question to be answered, while goToPrevQuestion has no such
        // check.
        if (currentIndex >= questionList.size() - 1) return;

        SurveyQuestion current = getCurrentQuestion();
        if (current != null && !current.hasSelection()) {
            ToastUtil.show(mContext, "请先选择当前题目的选项");
            return;
        }

        currentIndex++;
        showCurrentQuestion();
    }

    /**
     * 跳转到上一题
     */
    private void goToPrevQuestion() {
        if (questionList.isEmpty()) return;

        // Does nothing at the first question. Moving back loses no answers because they live in
        // the question objects.
        if (currentIndex > 0) {
            currentIndex--;
            showCurrentQuestion();
        }
    }

    /**
     * 提交问卷
     * 提交前校验所有题目是否已作答，未作答完成的题目不允许提交
     */
    private void submitSurvey() {
        // The answers are checked again before sending. The toast reports how many remain, so with
        // 2 of 5 unanswered it says 2 questions are left.
        if (!isAllQuestionsAnswered()) {
            int unanswered = 0;
            for (SurveyQuestion q : questionList) {
                if (!q.hasSelection()) unanswered++;
            }
            ToastUtil.show(mContext, "还有" + unanswered + "道题目未完成，请全部作答后提交");
            return;
        }

        // 构建提交数据
        List<SurveySubmitAnswer> answerList = new ArrayList<>();
        // One answer per question in list order, carrying every selected option id of that
        // question.
        for (SurveyQuestion question : questionList) {
            SurveySubmitAnswer answer = new SurveySubmitAnswer();
            answer.setQuestionId(question.getQuestionId());
            answer.setOptionIds(question.getSelectedOptionIds());
            answerList.add(answer);
        }

        SurveySubmitRequest request = new SurveySubmitRequest();
        // Type 1 matches the questionnaire type requested in Builder.show. orderNo is the static
        // value set by the caller before showing and is shared by all instances; it is null if
        // never set.
        request.setQuestionnaireType(1);
        request.setXyAccount(getXyAccount());
        request.setAppId(String.valueOf(Launcher.mAppId));
        request.setChannel(Launcher.mChannel);
        request.setOrderNo(orderNo);
        request.setAnswers(answerList);

        // 发送提交请求
        tvSubmit.setEnabled(false);
        // The button stays disabled while the request is in flight, which blocks repeated submits.
        // Only the error path restores it, since success closes the dialog.
        tvSubmit.setAlpha(0.4f);
        Api.submitSurvey(request, new JsonCallback<Object>() {
            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "提交问卷失败: " + e.getMessage());
                ToastUtil.show(mContext, "提交失败，请稍后重试");
                tvSubmit.setEnabled(true);
                tvSubmit.setAlpha(1.0f);
            }

            @Override
            public void onResponse(Object data) {
                LOG.i(TAG, "提交问卷成功: " + data);
                // This dialog is dismissed first, then the success dialog is built from the same
                // context.
                SurveyDialog.this.dismiss();
                // 展示成功弹窗
                new SurveySuccessDialog.Builder(mContext).show();
            }
        });
    }

    /**
     * 获取当前登录账号的 xyAccount
     * 在未登录或获取出错时返回空字符串
     */
    private String getXyAccount() {
        try {
            LoginResult loginResult = YTSRuntime.getInstance().getCurrentLoginAccount();
            if (loginResult != null) {
                return loginResult.getXyAccount();
            }
        } catch (Exception e) {
            LOG.e("获取xyAccount失败", e);
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog without submitting. The next Builder.show builds a new dialog
        // from freshly fetched questions.
        dismiss();
    }

    // ==================== Builder ====================

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public void show() {
            // Fetches questionnaire type 1 first. The dialog is created and shown only on a
            // non-empty response; errors or empty data just show a toast.
            Api.getSurveyQuestions(1, new JsonCallback<List<SurveyQuestion>>() {
                @Override
                public void onError(Exception e) {
                    LOG.e(TAG, "获取问卷题目失败: " + e.getMessage());
                    ToastUtil.show(context, "获取问卷失败，请稍后重试");
                }

                @Override
                public void onResponse(List<SurveyQuestion> questions) {
                    if (questions == null || questions.isEmpty()) {
                        ToastUtil.show(context, "暂无问卷数据");
                        return;
                    }
                    SurveyDialog dialog = new SurveyDialog(context, questions);
                    dialog.show();
                }
            });
        }
    }
}
