/*
 * Pins down rules of the plugin's own UI framework on a plain Robolectric activity: LiveData
 * posting, the fragment layout manager's transactions, focus search in CustomRelativeLayout, and
 * two BaseDialog behaviours. Page is a minimal BaseFragment whose single focusable button is its
 * first focus view and whose show and hide callbacks are logged. That lets transactions be checked
 * by call order and by focus. Each test builds its views by hand, sets them as the content view,
 * and uses idle to run queued work or layout.
 */
package com.lordalia.stvgamesdk.plugin.framework;

import static com.lordalia.stvgamesdk.plugin.HostTestBase.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.core.BaseFragment;
import com.lordalia.stvgamesdk.plugin.framework.fragment.YTSFragmentLayoutManager;
import com.lordalia.stvgamesdk.plugin.framework.livedata.MutableLiveData;
import com.lordalia.stvgamesdk.plugin.framework.livedata.Observer;
import com.lordalia.stvgamesdk.plugin.module.addication.AddictionDialog;
import com.lordalia.stvgamesdk.plugin.module.box.PaymentFeedbackDialog;
import com.lordalia.stvgamesdk.plugin.widgets.CustomRelativeLayout;
import com.lordalia.stvgamesdk.plugin.widgets.base.OnFocusSearchListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A page with one focusable button; records its show/hide calls. */
    static class Page extends BaseFragment {
        final List<String> calls = new ArrayList<>();
        Button button;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // mContext is the context given on add, which the transaction test expects to be the
            // activity.
            button = new Button(mContext);
            button.setFocusable(true);
            return button;
        }

        @Override
        public View getFirstFocusView() {
            return button;
        }

        @Override
        public void onShow() {
            calls.add("show");
        }

        @Override
        public void onHide() {
            calls.add("hide");
        }
    }

    @Test
    public void liveDataDeliversPostFromWorkerOnMainLooper() throws Exception {
        final MutableLiveData<String> data = new MutableLiveData<>();
        final List<String> got = new ArrayList<>();
        // A one-slot array lets the anonymous observer record the delivering thread.
        final Thread[] threads = new Thread[1];
        // A fresh Page that is never added serves as owner, and the value is still delivered.
        data.observe(new Page(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                got.add(s);
                threads[0] = Thread.currentThread();
            }
        });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                data.postValue("v1");
            }
        });
        worker.start();
        // join makes the post finish before the check, so an empty list proves the observer is not
        // called on the worker thread.
        worker.join();
        assertTrue(got.isEmpty());
        // Running the main looper delivers the value once, on the main thread.
        idle();
        assertEquals("[v1]", got.toString());
        assertSame(Looper.getMainLooper().getThread(), threads[0]);
    }

    @Test
    public void transactionAddsHidesAndShowsWithFocus() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        YTSFragmentLayoutManager manager = new YTSFragmentLayoutManager(root);
        Page first = new Page();
        Page second = new Page();
        // Adding with focus true attaches first to root, gives it the activity context and this
        // manager, and focuses its first focus view.
        manager.beginTransaction().add(root, first, true).commit();
        assertSame(activity, first.getContext());
        assertSame(manager, first.getFragmentLayoutManager());
        assertTrue(first.button.isFocused());

        // as ShoppingFragment opens the pay result: add the new page with focus, hide itself
        first.getFragmentLayoutManager().beginTransaction().add(root, second, true).hide(first).commit();
        // Hide keeps the view in root but sets it GONE.
        assertEquals(View.GONE, first.getView().getVisibility());
        assertTrue(second.button.isFocused());

        manager.beginTransaction().hide(second).show(first, true).commit();
        // first saw show on add, hide in the second transaction, and show again here. second saw
        // show and then hide.
        assertEquals("[show, hide, show]", first.calls.toString());
        assertEquals("[show, hide]", second.calls.toString());
        assertTrue(first.button.isFocused());
        // Hidden pages are not removed, so both views remain children of root.
        assertEquals(2, root.getChildCount());
    }

    @Test
    public void customRelativeLayoutAsksListenerFirst() {
        LinearLayout screen = new LinearLayout(activity);
        final Button menu = new Button(activity);
        CustomRelativeLayout page = new CustomRelativeLayout(activity);
        Button left = new Button(activity);
        left.setId(View.generateViewId());
        Button right = new Button(activity);
        CustomRelativeLayout.LayoutParams lp = new CustomRelativeLayout.LayoutParams(100, 100);
        lp.addRule(CustomRelativeLayout.RIGHT_OF, left.getId());
        page.addView(left, new CustomRelativeLayout.LayoutParams(100, 100));
        page.addView(right, lp);
        screen.addView(menu, new LinearLayout.LayoutParams(100, 100));
        // The LinearLayout defaults to horizontal, so the menu sits left of the page, and inside
        // the page right is placed to the right of left.
        screen.addView(page);
        activity.setContentView(screen);
        // Layout must run so that focus search has view positions to compare.
        idle();

        page.setOnFocusSearchListener(new OnFocusSearchListener() {
            @Override
            public View focusSearch(View focused, int direction) {
                return direction == View.FOCUS_LEFT ? menu : null;
            }
        });
        // LEFT goes where the listener says (the side menu), not to the default neighbour
        assertSame(menu, right.focusSearch(View.FOCUS_LEFT));
        // null from the listener: the default search finds the neighbour
        assertSame(right, left.focusSearch(View.FOCUS_RIGHT));
        page.setOnFocusSearchListener(null);
        // With the listener cleared, LEFT from right falls back to its neighbour left.
        assertSame(left, right.focusSearch(View.FOCUS_LEFT));
    }

    @Test
    public void dialogInitViewRunsBeforeFirstShowListener() {
        // The builder creates and shows the dialog, and idle lets queued work finish before the
        // title is read.
        new PaymentFeedbackDialog.Builder(activity).setTitle("标题X").show();
        idle();
        PaymentFeedbackDialog dialog = (PaymentFeedbackDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the title is set by the show listener that initView registers
        assertEquals("标题X", ((TextView) dialog.findViewById(R.id.tv_feedback_title)).getText().toString());
    }

    /** A BaseDialog fills the screen whatever its content's size (here the short exit confirmation). */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void dialogFillsScreen() {
        // At mdpi one dp is one pixel, so the 960x540 dp screen from the qualifiers is 960x540 px,
        // which the decor view must match.
        AddictionDialog dialog = new AddictionDialog(activity);
        dialog.setTips("确定退出？");
        dialog.show();
        idle();
        // Both window dimensions are MATCH_PARENT even though the tips text is short.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
        View decor = dialog.getWindow().getDecorView();
        assertEquals(960, decor.getWidth());
        assertEquals(540, decor.getHeight());
    }
}
