/*
 * Checks the guide screen in Robolectric: a gallery of three pages with one radio dot per page,
 * the timed advance between pages, and the swipe that ends the guide. It also checks the
 * application's clearing of its open screens. Timed checks go through AppStart.waitFor, whose
 * looper clock follows real time, so the 2 s page delay really elapses.
 */
package com.fenrimex.cpichealth.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static start.AppStart.waitFor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioGroup;

import com.fenrimex.cpichealth.MyApplication;
import com.fenrimex.cpichealth.ui.GuideActivity;
import com.fenrimex.cpichealth.ui.WelcomGallery;
import com.fenrimex.cpicjkglapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** H2: the three-page guide, its dots, its 2 s pages and its end. */
@RunWith(RobolectricTestRunner.class)
public class StartGuideTest {

	/**
	 * The selected gallery item and the checked dot must agree: the checked dot is the group's
	 * child at the page's index.
	 */
	private static void assertPage(GuideActivity a, int page) {
		WelcomGallery gallery = a.findViewById(R.id.gallery);
		RadioGroup dots = a.findViewById(R.id.group_radio);
		assertEquals(page, gallery.getSelectedItemPosition());
		assertEquals(dots.getChildAt(page).getId(), dots.getCheckedRadioButtonId());
	}

	@Test
	public void eachPageStays2sThenTheNext_theLastEndsTheGuide() throws Exception {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		long start = System.currentTimeMillis();
		// A zero wait still idles the looper and makes one 20 ms round, so start-up work posted by
		// setup is done before pages are counted.
		waitFor(() -> false, 0);
		assertEquals(3, ((WelcomGallery) a.findViewById(R.id.gallery)).getCount());
		assertPage(a, 0);
		WelcomGallery gallery = a.findViewById(R.id.gallery);
		assertTrue(waitFor(() -> gallery.getSelectedItemPosition() == 1, 6000));
		// Real time since launch, with 100 ms of timer slack under the 2 s, shows page 0 was not
		// left early.
		assertTrue("a page stays 2 s", System.currentTimeMillis() - start >= 1900);
		assertPage(a, 1);
		assertTrue(waitFor(() -> gallery.getSelectedItemPosition() == 2, 6000));
		assertPage(a, 2);
		assertFalse(a.isFinishing());
		// After the last page, the next timer finishes the activity instead of moving on.
		assertTrue(waitFor(a::isFinishing, 6000));
	}

	/**
	 * A horizontal fling at y 50 over 300 ms. When from is greater than to it is a left swipe, as
	 * with 300 to 100.
	 */
	private static void swipe(WelcomGallery g, float from, float to) {
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, to, 50, 0));
	}

	@Test
	public void onlyALeftSwipeOnTheLastPageEndsTheGuide() throws Exception {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		WelcomGallery gallery = a.findViewById(R.id.gallery);
		waitFor(() -> false, 0);
		swipe(gallery, 300, 100);
		assertFalse("a left swipe before the last page", a.isFinishing());
		// Jumps straight to the last page, so the swipes below act on it.
		gallery.setSelection(2);
		waitFor(() -> false, 0);
		assertPage(a, 2);
		// A right swipe here, and the earlier left swipe on page 0, both leave the guide open.
		// Only the left swipe on the last page ends it.
		swipe(gallery, 100, 300);
		assertFalse("a right swipe on the last page", a.isFinishing());
		swipe(gallery, 300, 100);
		assertTrue(a.isFinishing());
	}

	@Test
	public void clearingTheScreensFinishesAndForgetsThem() {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		MyApplication app = (MyApplication) a.getApplication();
		// MyApplication tracks the last started activity. clearCpicActivity finishes it and drops
		// the reference.
		assertSame(a, app.getLastActivity());
		app.clearCpicActivity();
		assertTrue(a.isFinishing());
		assertNull(app.getLastActivity());
	}
}
