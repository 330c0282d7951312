/*
 * Lets a listener steer focus navigation for this layout's subtree, which suits key or remote
 * navigation where the default nearest-view rule picks the wrong target.
 */
package com.lordalia.stvgamesdk.plugin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordalia.stvgamesdk.plugin.widgets.base.OnFocusSearchListener;

/**
 * 焦点查找先问 OnFocusSearchListener，其返回 null 时走默认查找。
 */
public class CustomRelativeLayout extends RelativeLayout {
    private OnFocusSearchListener onFocusSearchListener;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFocusSearchListener(OnFocusSearchListener listener) {
        this.onFocusSearchListener = listener;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        if (onFocusSearchListener != null) {
            View next = onFocusSearchListener.focusSearch(focused, direction);
            if (next != null) {
                // The listener's view is returned as is, without checking that it is focusable or
                // inside this layout.
                return next;
            }
        }
        // Reached when there is no listener or it returns null. The default search continues the
        // way RelativeLayout normally does.
        return super.focusSearch(focused, direction);
    }
}
