/*
 * Robolectric tests for the custom views, each built with the application context and sized
 * through the layout helper. They cover a ratio-sized image view, a column grid with spacing, a
 * text view that centers its text and compound drawables, action-menu items as wide as the action
 * bar is high, and a view pager that tells its scrolling parent not to intercept until a vertical
 * move. The expected sizes are worked from the attribute values given in each test.
 */
package com.fenvolin.weishop.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvolin.weishop.ui.components.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The custom views that other bundles' layouts use, built from their attributes at the committed ids. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    /**
     * One application context shared by every view built in these tests.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * The height spec is UNSPECIFIED, so the view picks its own height, which several tests then
     * check; the layout uses the measured size as is.
     */
    private static void layout(View view, int width, int widthMode) {
        view.measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void scaleImageViewTakesItsHeightFromTheRatio() {
        // With no scale_side the ratio applies to the width: 300 wide gives 300 × 0.75 = 225 high.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.scale_value, "0.75").build();
        ScaleImageView byWidth = new ScaleImageView(context, attrs);
        layout(byWidth, 300, MeasureSpec.EXACTLY);
        assertEquals(300, byWidth.getMeasuredWidth());
        assertEquals(225, byWidth.getMeasuredHeight());

        // scale_side 1 makes the height the given side: 200 high gives 200 × 1.5 = 300 wide.
        attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.scale_value, "1.5")
                .addAttribute(R.attr.scale_side, "1").build();
        ScaleImageView byHeight = new ScaleImageView(context, attrs);
        byHeight.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        assertEquals(300, byHeight.getMeasuredWidth());
    }

    @Test
    public void gridLayoutPlacesChildrenInColumnsWithSpacing() {
        // Three columns with 15 between columns and 10 between rows.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.column_count, "3")
                .addAttribute(R.attr.horizontal_space, "15").addAttribute(R.attr.vertical_space, "10").build();
        GridLayout grid = new GridLayout(context, attrs);
        // Five children in three columns fill two rows, three in the first and two in the second.
        for (int i = 0; i < 5; i++) {
            View child = new View(context);
            child.setMinimumHeight(40);
            grid.addView(child);
        }
        layout(grid, 300, MeasureSpec.EXACTLY);
        // Two rows of 40 plus one row gap of 10 gives 90.
        assertEquals(40 * 2 + 10, grid.getMeasuredHeight());
        View second = grid.getChildAt(1);
        // Each column is (300 − 2 × 15) / 3 = 90 wide, so the second child starts at 90 + 15 =
        // 105.
        assertEquals(105, second.getLeft());
        assertEquals(90, second.getWidth());
        View fourth = grid.getChildAt(3);
        // The fourth child opens the second row: left 0, top 40 + 10 = 50.
        assertEquals(0, fourth.getLeft());
        assertEquals(50, fourth.getTop());
    }

    @Test
    public void drawableCenterTextViewCentersTextAndDrawables() {
        DrawableCenterTextView view = new DrawableCenterTextView(context);
        view.setText("share");
        view.setCompoundDrawablePadding(4);
        // A 20 px drawable on the left and a 30 px one on the right, with 4 px between drawable
        // and text.
        view.setCompoundDrawablesWithIntrinsicBounds(square(20), null, square(30), null);
        layout(view, 300, MeasureSpec.EXACTLY);
        // The padding is checked after a draw, so the test expects the centering to be applied
        // while drawing; Math.max(1, …) keeps the bitmap at least one pixel high.
        view.draw(new Canvas(Bitmap.createBitmap(300, Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        // Expected right padding is the width left over after the content, truncated: a text 40 px
        // wide gives body 94 and padding 206.
        float body = view.getPaint().measureText("share") + 20 + 4 + 30;
        assertEquals((int) (300 - body), view.getPaddingRight());
    }

    @Test
    public void actionMenuItemViewsAreAsWideAsTheActionBarIsHigh() {
        TypedValue value = new TypedValue();
        // The theme must define actionBarSize, or the expected width below would be meaningless.
        assertTrue(context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true));
        int actionBarSize = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());

        ActionMenuItemTextView text = new ActionMenuItemTextView(context);
        // Width 0 with UNSPECIFIED leaves the width wholly to the view, which should choose the
        // action bar height.
        layout(text, 0, MeasureSpec.UNSPECIFIED);
        assertEquals(actionBarSize, text.getMeasuredWidth());

        ActionMenuItemImageView image = new ActionMenuItemImageView(context);
        layout(image, 0, MeasureSpec.UNSPECIFIED);
        assertEquals(actionBarSize, image.getMeasuredWidth());
    }

    @Test
    public void interceptTouchViewPagerHoldsItsScrollingParentsUntilAVerticalMove() {
        // A one-element array lets the anonymous ScrollView record the last flag it received.
        boolean[] disallowed = new boolean[1];
        // The override records each disallow request that reaches the parent, then passes it on so
        // the ScrollView still behaves as usual.
        ScrollView scroll = new ScrollView(context) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
                super.requestDisallowInterceptTouchEvent(disallow);
            }
        };
        InterceptTouchViewPager pager = new InterceptTouchViewPager(context);
        // Three plain pages, enough for the pager to have something to page between.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(context);
                container.addView(page);
                return page;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        scroll.addView(pager, new ViewGroup.LayoutParams(300, 300));
        layout(scroll, 300, MeasureSpec.EXACTLY);

        // A DOWN at (150, 100) should make the pager ask its parent not to intercept.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 100, 0));
        assertTrue(disallowed[0]);
        // A MOVE to (152, 200) is 2 px across and 100 px down, a clearly vertical move, so the
        // pager should give the touch back to the parent.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 152, 200, 0));
        assertEquals(false, disallowed[0]);
    }

    /**
     * Setting the size gives the drawable an intrinsic size, which
     * setCompoundDrawablesWithIntrinsicBounds uses for its bounds.
     */
    private static GradientDrawable square(int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(size, size);
        return drawable;
    }
}
