/*
 * The plugin's main dialog has a left menu built from the current channel's open online-param
 * entries and a page area on the right. Each menu row switches the page when it gains focus. On
 * click it also hands focus into that page. Pages are created lazily per key, kept in pages, and
 * hidden or shown through a fragment transaction, so the previous page is hidden whenever another
 * one comes up. Dismiss hides the current page, finishes every created page and forgets them all,
 * so the next switch builds pages anew.
 */
package com.lordalia.stvgamesdk.plugin.windows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.MainConfig;
import com.lordalia.stvgamesdk.plugin.core.BaseFragment;
import com.lordalia.stvgamesdk.plugin.core.OnNextFocusViewListener;
import com.lordalia.stvgamesdk.plugin.framework.fragment.YTSFragmentLayoutManager;
import com.lordalia.stvgamesdk.plugin.framework.fragment.YTSFragmentTransaction;
import com.lordalia.stvgamesdk.plugin.manager.online_params.MainConfigManager;
import com.lordalia.stvgamesdk.plugin.module.shopping.ClassExistsHelper;
import com.lordalia.stvgamesdk.plugin.module.shopping.ShoppingFragment;
import com.lordalia.stvgamesdk.plugin.module.video.VideoFragment;
import com.lordalia.stvgamesdk.plugin.module.video.VideoReportManager;
import com.lordalia.stvgamesdk.plugin.utils.DisplayHelper;
import com.lordalia.stvgamesdk.plugin.utils.SelectorUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主窗口：左侧菜单（在线参数中开启的条目，按排序号），右侧页面容器
 */
public class MainWindow extends BaseDialog {
    public static final String KEY_VIDEO = "video";
    public static final String KEY_SHOPPING = "shopping";

    private LinearLayout llMenu;
    private YTSFragmentLayoutManager layoutManager;
    /**
     * Pages created so far, by menu key; only keys that produced a page are ever put here.
     */
    private final Map<String, BaseFragment> pages = new LinkedHashMap<>();
    /**
     * Menu rows by key, used to send focus from a page back to its own row.
     */
    private final Map<String, View> menuRows = new LinkedHashMap<>();
    /**
     * Key of the page on screen; it is null before the first switch and after dismiss.
     */
    private String currentKey;

    public MainWindow(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.window_main;
    }

    @Override
    public void initView(View view) {
        llMenu = view.findViewById(R.id.ll_menu);
        layoutManager = new YTSFragmentLayoutManager((ViewGroup) view.findViewById(R.id.fl_page_root));
        Map<String, MainConfig> configs = MainConfigManager.getIns().getCurrentChannelOpenConfig(mContext);
        // Without configs the menu stays empty and no page is ever shown.
        if (configs == null) {
            return;
        }
        int padding = DisplayHelper.getInstance(mContext).getSizeByMinWidth(20);
        for (Map.Entry<String, MainConfig> entry : configs.entrySet()) {
            final String key = entry.getKey();
            TextView row = new TextView(mContext);
            row.setText(entry.getValue().getTitle());
            row.setTextColor(Color.WHITE);
            row.setPadding(padding, padding, padding, padding);
            row.setFocusable(true);
            row.setFocusableInTouchMode(true);
            // Only the focused state gets a drawable, a translucent white one (alpha 0x33); other
            // states draw nothing, so focus is the only highlight a row shows.
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_focused}, SelectorUtil.getDrawable(8, 0x33FFFFFF, 0, 0));
            row.setBackground(bg);
            // Moving focus onto a row, as the remote's up and down keys do, switches the page
            // without a click.
            row.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        switchPage(key);
                    }
                }
            });
            // A click switches as well and then asks the page to take focus, so OK or a touch
            // moves into the page.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchPage(key);
                    BaseFragment page = pages.get(key);
                    if (page != null) {
                        page.requestTargetFocus();
                    }
                }
            });
            llMenu.addView(row);
            menuRows.put(key, row);
        }
        // Focusing the first row fires its focus listener, which opens the first page straight
        // away.
        if (llMenu.getChildCount() > 0) {
            llMenu.getChildAt(0).requestFocus();
        }
    }

    /**
     * 切换页面，没有页面的条目不切换
     */
    private void switchPage(String key) {
        // Refocusing the current row would otherwise hide and show the same page.
        if (key.equals(currentKey)) {
            return;
        }
        BaseFragment page = pages.get(key);
        boolean isNew = page == null;
        if (isNew) {
            page = createPage(key);
            // Keys with no page type keep the previous page visible and currentKey unchanged.
            if (page == null) {
                return;
            }
            // The listener reads currentKey when it is called, so a page that asks where focus
            // goes next gets the row of whichever page is current at that moment.
            page.setOnNextFocusViewListener(new OnNextFocusViewListener() {
                @Override
                public View nextFocusView() {
                    return menuRows.get(currentKey);
                }
            });
            pages.put(key, page);
        }
        YTSFragmentTransaction transaction = layoutManager.beginTransaction();
        // currentKey still holds the previous key here, so this hides the old page before the new
        // one appears.
        if (currentKey != null) {
            transaction.hide(pages.get(currentKey));
        }
        // A new page is added to the root container, while a cached page is only shown again.
        if (isNew) {
            transaction.add(layoutManager.getRoot(), page, false);
        } else {
            transaction.show(page, false);
        }
        transaction.commit();
        currentKey = key;
        // The report manager follows the page now on screen; dismiss sets it back to null.
        VideoReportManager.getInstance().setCurrentYTSFragment(page);
    }

    /**
     * Only the video key and the shopping key map to pages, and shopping also needs checkShopping
     * to pass. Any other key gets a row but no page.
     */
    private BaseFragment createPage(String key) {
        if (KEY_VIDEO.equals(key)) {
            return new VideoFragment();
        }
        if (KEY_SHOPPING.equals(key) && ClassExistsHelper.checkShopping()) {
            return new ShoppingFragment();
        }
        return null;
    }

    @Override
    public void dismiss() {
        // 关闭窗口也是离开当前页：先隐藏，页面的 onHide 才会运行；焦点先回到它的菜单行，隐藏时才不会落到别的菜单行而切页
        if (currentKey != null) {
            menuRows.get(currentKey).requestFocus();
            layoutManager.beginTransaction().hide(pages.get(currentKey)).commit();
        }
        super.dismiss();
        // Every created page gets onFinish, not just the current one. Clearing pages means later
        // switches create fresh pages.
        for (BaseFragment page : pages.values()) {
            page.onFinish();
        }
        pages.clear();
        // Without this reset, a later switchPage to the same key would return early and show
        // nothing.
        currentKey = null;
        VideoReportManager.getInstance().setCurrentYTSFragment(null);
    }
}
