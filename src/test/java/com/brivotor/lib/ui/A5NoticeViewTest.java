/*
 * Tests A5NoticeView's banner cycle. showNotice makes the view visible with its `in` animation,
 * scrolls the cells left by xSpeed, then hides the view and clears its list. The view is attached
 * to a real content root so that layout gives it a width. The private scroll offset x is read by
 * reflection. frames() advances the main looper and real time together, because the scrolling runs
 * on another thread.
 */
package com.brivotor.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notice banner grows in, scrolls its cells left, then shrinks out, clears and hides. */
@RunWith(RobolectricTestRunner.class)
public class A5NoticeViewTest {
    private A5NoticeView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        view = new A5NoticeView(activity);
        root.addView(view);
        // Two frames let layout finish so that getWidth() is non-zero before any test uses it.
        frames(2);
    }

    /**
     * Lets the main looper run n frames of 20 ms while the scroll thread works; the view is drawn
     * each frame as the system would (Robolectric does not draw by itself).
     */
    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (view.getVisibility() == View.VISIBLE) {
                // The bitmap width is at least 1 because a bitmap cannot be 0 wide, for example
                // before layout has run.
                view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), 40, Bitmap.Config.ARGB_8888)));
            }
            try {
                // The real sleep lets the scroll thread move x. Idling the looper alone advances
                // only the main thread's clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    private static List<A5NoticeCell> cells(String... texts) {
        List<A5NoticeCell> list = new ArrayList<A5NoticeCell>();
        for (String t : texts) {
            // Each cell gets the same opaque colour; only the text differs between cells.
            list.add(new A5NoticeCell(t, 0xFFFFFFFF));
        }
        return list;
    }

    @Test
    public void showsScrollsThenHidesAndClears() {
        // A high speed lets the whole cycle finish within the 200-frame limit.
        view.xSpeed = 4000;
        view.showNotice(new ArrayList<A5NoticeCell>(cells("hello", "world")));
        assertEquals(View.VISIBLE, view.getVisibility());
        // The view must be running its own `in` animation straight after showNotice.
        assertSame(view.in, view.getAnimation());
        frames(1);
        float[] baseline = {-1};
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                baseline[0] = y;
            }
        });
        Paint paint = new Paint();
        paint.setTextSize(32);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Checks that the text is centred vertically in the 40 px bitmap at text size 32: baseline
        // = (40 − ascent − descent) / 2. For example, ascent −30 and descent 8 give a baseline of
        // 31.
        assertEquals(40, 2 * baseline[0] + fm.ascent + fm.descent, 0.5f);
        // The bound keeps the test from looping forever if the view never hides.
        for (int i = 0; i < 200 && view.getVisibility() == View.VISIBLE; i++) {
            frames(1);
        }
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(view.list.isEmpty());
    }

    private float x() throws Exception {
        // x is private, so it is read through reflection.
        Field f = A5NoticeView.class.getDeclaredField("x");
        f.setAccessible(true);
        return f.getFloat(view);
    }

    @Test
    public void hidesOnlyOnceTheLastCellHasPassedAndLaterCellsJoinTheRun() throws Exception {
        view.xSpeed = 600;
        view.showNotice(new ArrayList<A5NoticeCell>(cells("a")));
        float width = view.getWidth();
        assertTrue(width > 0);
        // Waits until the first cell has moved at least 30 px in from the right edge, so the run
        // is under way before a second notice arrives.
        for (int i = 0; i < 200 && x() > width - 30; i++) {
            frames(1);
        }
        float before = x();
        String longer = "a much longer notice that follows";
        view.showNotice(new ArrayList<A5NoticeCell>(cells(longer)));
        // The second notice joins the running list instead of replacing it, and x does not jump
        // back.
        assertEquals(2, view.list.size());
        assertTrue(x() <= before);

        // Each cell is taken to span (length + 1) × 32 px. "a" gives 64, and the 33-character
        // notice gives 34 × 32 = 1088, so the total is 1152.
        float total = (1 + 1) * 32 + (longer.length() + 1) * 32;
        boolean firstPassedWhileShowing = false;
        for (int i = 0; i < 400 && view.getVisibility() == View.VISIBLE; i++) {
            frames(1);
            // Once x + 64 < 0 the first cell is fully off screen while two cells remain, which
            // proves the view did not hide after the first cell.
            if (view.list.size() == 2 && x() + 64 < 0) {
                firstPassedWhileShowing = true;
            }
            if (view.list.isEmpty()) {
                // The list is cleared only after every cell has passed the left edge.
                assertTrue(x() + total <= 0);
            }
        }
        assertTrue(firstPassedWhileShowing);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(view.list.isEmpty());
    }
}
