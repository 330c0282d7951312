/*
 * Contract CustomRelativeLayout uses to supply the next view to focus for a direction.
 */
package com.lordalia.stvgamesdk.plugin.widgets.base;

import android.view.View;

public interface OnFocusSearchListener {
    /** 返回 null 时按系统默认规则查找 */
    View focusSearch(View focused, int direction);
}
