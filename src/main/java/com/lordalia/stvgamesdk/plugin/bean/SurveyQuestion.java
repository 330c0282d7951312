/*
 * Survey question with its options and a local multi-select state. The options and the selected
 * ids are created empty on first access, so no getter returns null.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷题目；选中状态只在本地保存（多选，点击切换）
 */
public class SurveyQuestion {
    private long questionId;
    private String questionTitle;
    private List<SurveyOption> options;
    // Gson 不经过构造方法，选中列表按需创建
    private transient List<Long> selectedOptionIds;

    public long getQuestionId() {
        return questionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public List<SurveyOption> getOptions() {
        if (options == null) {
            options = new ArrayList<>();
        }
        return options;
    }

    public boolean isOptionSelected(long optionId) {
        return getSelectedOptionIds().contains(optionId);
    }

    public void toggleOption(long optionId) {
        // Long.valueOf makes this call remove(Object), not remove(int index). If the id was absent
        // it is added, so toggling id 7 twice leaves it unselected. selectedOptionIds is non-null
        // here because the getter just ran.
        if (!getSelectedOptionIds().remove(Long.valueOf(optionId))) {
            selectedOptionIds.add(optionId);
        }
    }

    public boolean hasSelection() {
        return !getSelectedOptionIds().isEmpty();
    }

    public List<Long> getSelectedOptionIds() {
        if (selectedOptionIds == null) {
            selectedOptionIds = new ArrayList<>();
        }
        return selectedOptionIds;
    }
}
