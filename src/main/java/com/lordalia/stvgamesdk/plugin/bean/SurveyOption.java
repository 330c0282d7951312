/*
 * One answer choice of a survey question, identified by a long optionId and shown by its text.
 */
package com.lordalia.stvgamesdk.plugin.bean;

/**
 * 问卷选项
 */
public class SurveyOption {
    private long optionId;
    private String optionContent;

    public long getOptionId() {
        return optionId;
    }

    public String getOptionContent() {
        return optionContent;
    }
}
