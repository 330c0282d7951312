/*
 * Checks that leaving the pay-result page while the order is still unpaid opens the feedback
 * dialog, and that its submit leads to a survey whose answers reach the replacement server. The
 * checks then cover the success dialog that follows and the rule that feedback shows at most once
 * in 30 days. The first test reaches the unpaid page through the base class's openShop and
 * buySecondProduct, and reads dialogs and toasts through Robolectric's ShadowDialog and
 * ShadowToast. The second test drives PaymentFeedbackDialogManager directly and moves its stored
 * last-show time back. The base class resets the manager singleton before each test, so neither
 * test sees the other's state.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.module.box.PaymentFeedbackDialog;
import com.lordalia.stvgamesdk.plugin.module.box.PaymentFeedbackDialogManager;
import com.lordalia.stvgamesdk.plugin.module.box.SurveyDialog;
import com.lordalia.stvgamesdk.plugin.module.box.SurveySuccessDialog;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;
import com.lordalia.stvgamesdk.plugin.widgets.CustomRelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Leaving the pay-result page unpaid asks for feedback, then the survey reaches the server. */
public class PaymentFeedbackTest extends ShoppingTestBase {

    @Test
    public void leavingUnpaidOpensFeedbackThenSurveyIsSubmitted() throws Exception {
        // buySecondProduct leaves the pay-result page showing the new order as unpaid, so the
        // static SurveyDialog.orderNo read next is the number the survey payload must carry at the
        // end.
        buySecondProduct(openShop());
        String orderNo = SurveyDialog.orderNo;
        View back = mainWindow.findViewById(R.id.tv_result_back);
        // Two parents up from the back button is the CustomRelativeLayout whose focusSearch
        // decides the D-pad routes of the result page.
        CustomRelativeLayout resultRoot = (CustomRelativeLayout) back.getParent().getParent();
        // UP stays on the page; LEFT leaves it for the menu and the shop shows again
        assertSame(back, resultRoot.focusSearch(back, View.FOCUS_UP));
        assertSame(menuRow("商城"), resultRoot.focusSearch(back, View.FOCUS_LEFT));
        assertTrue(mainWindow.findViewById(R.id.rv_product_list).isShown());

        // No call here opens the dialog: it comes from the LEFT move above, and getLatestDialog
        // returns the one created most recently.
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof PaymentFeedbackDialog);
        // Idling lets the dialog's posted work bind its texts before they are read.
        idle(100);
        assertEquals("支付未成功，是遇到什么问题了", text(feedback, R.id.tv_feedback_title));
        // Submit closes the feedback dialog at once, but the survey opens later, so waitFor polls
        // for it.
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        assertFalse(feedback.isShowing());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SurveyDialog);
        SurveyDialog survey = (SurveyDialog) ShadowDialog.getLatestDialog();
        idle(100);
        assertEquals("1、您这次没有完成支付的原因是？", text(survey, R.id.tv_question_title));

        // right is refused until the question is answered; submit until all are
        press(survey, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("请先选择当前题目的选项", ShadowToast.getTextOfLatestToast());
        // The title still starting with "1、" shows the refused RIGHT did not move to question 2.
        assertTrue(text(survey, R.id.tv_question_title).startsWith("1、"));
        ViewGroup options = survey.findViewById(R.id.ll_options_container);
        // The second option of question 1 becomes option id 12 in the payload checked below.
        options.getChildAt(1).performClick();
        assertTrue(((CheckBox) options.getChildAt(1).findViewById(R.id.cb_option)).isChecked());
        press(survey, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(text(survey, R.id.tv_question_title).startsWith("2、"));
        survey.findViewById(R.id.tv_submit).performClick();
        assertEquals("还有1道题目未完成，请全部作答后提交", ShadowToast.getTextOfLatestToast());
        // The same container now holds question 2's options: child 2 is sent as option 23.
        options.getChildAt(2).performClick();
        survey.findViewById(R.id.tv_submit).performClick();

        // received lists the JSON bodies the server got on the "survey" endpoint, so size 1 means
        // exactly one submission.
        waitFor(() -> server.received("survey").size() == 1);
        JsonObject sent = server.received("survey").get(0);
        assertEquals(orderNo, sent.get("orderNo").getAsString());
        // Answers go as a JSON array in question order, one optionIds array per question.
        assertEquals("[{\"questionId\":1,\"optionIds\":[12]},{\"questionId\":2,\"optionIds\":[23]}]", sent.get("answers").toString());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SurveySuccessDialog);
        Dialog success = ShadowDialog.getLatestDialog();
        assertFalse(survey.isShowing());
        // After 2900 ms of idle time the success dialog is still up and by 3100 ms it is gone, so
        // it closes by itself between the two.
        idle(2900);
        assertTrue(success.isShowing());
        idle(200);
        assertFalse(success.isShowing());

        new SurveySuccessDialog.Builder(controller.get()).setTitle("已提交").setSubtitle("谢谢").show();
        Dialog custom = ShadowDialog.getLatestDialog();
        assertEquals("已提交", text(custom, R.id.tv_success_title));
        assertEquals("谢谢", text(custom, R.id.tv_success_subtitle));
    }

    @Test
    public void feedbackShowsAtMostOncePer30Days() throws Exception {
        // The first call after the singleton reset shows the dialog.
        PaymentFeedbackDialogManager manager = PaymentFeedbackDialogManager.getInstance(controller.get());
        manager.showIfAllowed(controller.get());
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof PaymentFeedbackDialog);
        first.dismiss();
        // Clearing ShadowDialog makes a later null mean that no new dialog was created.
        ShadowDialog.reset();
        manager.showIfAllowed(controller.get());
        assertNull(ShadowDialog.getLatestDialog());
        // shown 29 days ago: still blocked; 30 days ago: shown again
        PreferenceUitl pref = PreferenceUitl.getInstance(controller.get());
        // One day in milliseconds is 86,400,000. The long literal keeps the product in long, since
        // 30 days, 2,592,000,000 ms, would overflow an int.
        long day = 24L * 3600 * 1000;
        pref.saveLong("payment_feedback_last_show_time", System.currentTimeMillis() - 29 * day);
        manager.showIfAllowed(controller.get());
        assertNull(ShadowDialog.getLatestDialog());
        pref.saveLong("payment_feedback_last_show_time", System.currentTimeMillis() - 30 * day);
        manager.showIfAllowed(controller.get());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentFeedbackDialog);
    }

    /**
     * Casts the view found by id to TextView. A missing id gives null from findViewById, so the
     * call fails.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
