/*
 * Answer to one survey question: its id and the chosen option ids, such as those from
 * SurveyQuestion.getSelectedOptionIds.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import java.util.List;

/**
 * 一道题的作答
 */
public class SurveySubmitAnswer {
    private long questionId;
    private List<Long> optionIds;

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public void setOptionIds(List<Long> optionIds) {
        this.optionIds = optionIds;
    }
}
