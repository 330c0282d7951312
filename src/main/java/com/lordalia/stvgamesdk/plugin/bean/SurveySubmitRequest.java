/*
 * Survey submission body filled only through setters. It carries the survey type, the user's xy
 * account, the app id and channel, an order number and one SurveySubmitAnswer per question.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import java.util.List;

/**
 * 问卷提交
 */
public class SurveySubmitRequest {
    private int questionnaireType;
    private String xyAccount;
    private String appId;
    private String channel;
    private String orderNo;
    private List<SurveySubmitAnswer> answers;

    public void setQuestionnaireType(int questionnaireType) {
        this.questionnaireType = questionnaireType;
    }

    public void setXyAccount(String xyAccount) {
        this.xyAccount = xyAccount;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Stored by reference, so later changes to the list show in the request.
     */
    public void setAnswers(List<SurveySubmitAnswer> answers) {
        this.answers = answers;
    }
}
