/*
 * Base page that adds a per-page view model store and focus handling to YTSFragment.
 */
package com.lordalia.stvgamesdk.plugin.core;

import android.view.View;

import com.lordalia.stvgamesdk.plugin.framework.fragment.YTSFragment;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends YTSFragment {
    /**
     * One view model per class, kept for the page's lifetime.
     */
    private final Map<Class<?>, BaseViewModel> viewModels = new HashMap<>();
    private OnNextFocusViewListener onNextFocusViewListener;

    public OnNextFocusViewListener getOnNextFocusViewListener() {
        return onNextFocusViewListener;
    }

    public void setOnNextFocusViewListener(OnNextFocusViewListener listener) {
        this.onNextFocusViewListener = listener;
    }

    public Map<Class<?>, BaseViewModel> getViewModelStore() {
        return viewModels;
    }

    /** 页面默认焦点，子类覆盖 */
    public View getFirstFocusView() {
        return getView();
    }

    @Override
    public boolean requestTargetFocus() {
        View view = getFirstFocusView();
        // Returns false when there is no view yet or when the view refuses focus.
        return view != null && view.requestFocus();
    }
}
