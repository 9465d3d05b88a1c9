/*
 * Checks PageScrollView, a paged text view with previous and next buttons, a seek bar and a
 * scrolling content view. All are built in its constructor from a layout size, a ConfigManager
 * design size and the label text. Each way of turning a page (button, vertical drag on the
 * content, seek bar) moves content.getPage(), keeps the bar's progress in step, and calls
 * pageChange, which Pager counts. Button turns animate the scroll, which ends within 500 ms of
 * looper time. It also checks the snapshot sizes and that a short layout keeps the button column
 * inside its height.
 */
package com.fenvavia.xinshoushu.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.fenvavia.xinshoushu.config.ConfigManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageScrollViewTest {

    /**
     * Counts pageChange calls, so the test sees one call per page actually turned.
     */
    static class Pager extends PageScrollView {
        int turns;
        Pager(Context c, ViewGroup.LayoutParams p, ConfigManager cfg, String label) { super(c, p, cfg, label); }
        @Override public void pageChange() { turns++; }
    }

    /**
     * Depth-first search that collects every view of the given type, the root included.
     */
    private static void find(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
    }

    /**
     * Sends down then up at x 10. A downY greater than upY is an upward drag, and equal values
     * make a tap.
     */
    private static void touch(View v, float downY, float upY) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, downY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, upY, 0));
    }

    @Test
    public void buttonsSwipeAndSeekBarTurnPages() {
        Context c = RuntimeEnvironment.getApplication();
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < 40; i++) label.append("第").append(i).append("行\n");
        // design scale 1: 1225x640 content, 16 lines of 36 px a page, so 41 lines give 3 pages
        Pager pager = new Pager(c, new ViewGroup.LayoutParams(1280, 700),
                ConfigManager.getInstance(c, new ViewGroup.LayoutParams(1280, 800)), label.toString());
        List<View> buttons = new ArrayList<View>();
        find(pager, ImageButton.class, buttons);
        // The previous-page button has id 1003, so the other of the two image buttons is the
        // next-page button.
        View up = pager.findViewById(1003), down = buttons.get(0) == up ? buttons.get(1) : buttons.get(0);
        List<View> bars = new ArrayList<View>();
        find(pager, SeekBar.class, bars);
        SeekBar bar = (SeekBar) bars.get(0);
        assertEquals(1225, pager.content.getContentWidth());
        // Three pages give a bar maximum of 2, one step per page.
        assertEquals(2, bar.getMax());

        touch(down, 0, 0);
        assertEquals(1, pager.content.getPage());
        assertEquals(1, pager.turns);
        assertTrue(pager.isAnimating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(pager.isAnimating());
        // After the animation, the content has scrolled one page: 16 lines × 36 px = 576.
        assertEquals(16 * 36, pager.content.getScrollY());

        // Dragging up by 400 px turns forward to the last page, and the bar follows.
        touch(pager.content, 500, 100);
        assertEquals(2, pager.content.getPage());
        assertEquals(2, bar.getProgress());
        // Next on the last page turns nothing, so the count stays at 2.
        touch(down, 0, 0);
        assertEquals(2, pager.turns);
        touch(up, 0, 0);
        assertEquals(1, pager.content.getPage());
        // Moving the bar turns pages too. The count reaches 3 with the up button and 4 with the
        // bar's move to page 0.
        bar.setProgress(0);
        assertEquals(0, pager.content.getPage());
        assertEquals(4, pager.turns);

        // The snapshot matches the content area, 1225×640. The blurred copy is 367 px wide, about
        // 0.3 of 1225.
        Bitmap snapshot = pager.getSnapshot();
        assertEquals(1225, snapshot.getWidth());
        assertEquals(640, snapshot.getHeight());
        assertEquals(367, pager.getBlurredBitmap().getWidth());
    }

    @Test
    public void shortLayoutKeepsTheIndicatorColumnInside() {
        Context c = RuntimeEnvironment.getApplication();
        // 500 px high is less than the 640 of the design: the column with the next-page button fits it
        Pager pager = new Pager(c, new ViewGroup.LayoutParams(1280, 500),
                ConfigManager.getInstance(c, new ViewGroup.LayoutParams(1280, 800)), "a");
        List<View> buttons = new ArrayList<View>();
        find(pager, ImageButton.class, buttons);
        // The image button's grandparent is the indicator column. Its height is the 500 px layout
        // height, not the 640 px design height.
        assertEquals(500, ((View) buttons.get(0).getParent().getParent()).getLayoutParams().height);
    }
}
