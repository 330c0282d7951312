/*
 * Base class for dialogs that fill the whole window. The constructor removes the title and records
 * the real screen size. onCreate sets the background colour, sets getLayout() as content,
 * stretches the window and passes the layout's root view to initView. Subclasses supply the layout
 * and initView and may override the colour. getViewModelStore exposes a map of BaseViewModel
 * objects keyed by class, one map per dialog.
 */
package com.lordalia.stvgamesdk.plugin.windows;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lordalia.stvgamesdk.plugin.core.BaseViewModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 全屏弹窗基类：布局来自 getLayout()，initView 在首次显示时（onCreate，早于 OnShowListener）调用。
 */
public abstract class BaseDialog extends Dialog {
    protected Context mContext;
    /** 屏幕真实尺寸 {宽, 高} */
    protected int[] baseRealScreenSize;
    private final Map<Class<?>, BaseViewModel> viewModels = new HashMap<>();

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // Window features must be requested before content is set, which is why this happens in
        // the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        baseRealScreenSize = new int[]{size.x, size.y};
    }

    public abstract int getLayout();

    public abstract void initView(View view);

    /** 窗口背景色，默认半透明黑 */
    public int getBackGroundColor() {
        return Color.parseColor("#99000000");
    }

    /**
     * Controls both back-key cancel and cancel on touches outside the dialog.
     */
    public void isCancellable(boolean cancellable) {
        setCancelable(cancellable);
        setCanceledOnTouchOutside(cancellable);
    }

    public Map<Class<?>, BaseViewModel> getViewModelStore() {
        return viewModels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getBackGroundColor()));
        setContentView(getLayout());
        // Called after setContentView, so the dialog fills the screen instead of wrapping its
        // content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The first child of android.R.id.content is the root of the layout from getLayout().
        initView(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
    }
}
