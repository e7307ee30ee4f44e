/*
 * Robolectric tests that build the two icon-font views from an attribute set and check what they
 * show and draw. IconTextView is attached to an activity so it gets a real 60 by 40 size, then its
 * text, color, size, typeface and background shapes are checked. IconImageView is measured and
 * laid out by hand at 50 by 50, then its drawable is checked. The draw helper renders a view into
 * a fresh canvas and returns Robolectric's shadow, which records each circle, round rect and path
 * drawn, so each view must be sized before it is drawn.
 */
package com.fenvolin.weishop.ui.iconfont.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.fenvolin.weishop.ui.components.R;
import com.fenvolin.weishop.ui.iconfont.IconFontRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/** The icon-font views, built from their attributes at the committed ids. */
@RunWith(RobolectricTestRunner.class)
public class IconViewsTest {
    /**
     * A one-character icon text; the tests only compare it back, so any single character would
     * serve.
     */
    private static final String GLYPH = "\u2605";

    /**
     * Each call makes a new bitmap canvas, so the draw history it returns covers only this one
     * draw.
     */
    private static ShadowCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void iconTextViewShowsItsGlyphInTheIconFontOverItsBackground() {
        // setup() takes the activity through create, start and resume, so the content view set
        // below is attached and gets laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Expected readings: color red, text size 30 px, background style 1 (circle) in green with
        // a 2 px blue border and a 5 px corner radius for the rounded style.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.icon_text, GLYPH)
                .addAttribute(R.attr.icon_color, "#FF0000").addAttribute(R.attr.icon_size, "30px")
                .addAttribute(R.attr.icon_bg_style, "1").addAttribute(R.attr.icon_bg_color, "#00FF00")
                .addAttribute(R.attr.icon_bg_border, "2px").addAttribute(R.attr.icon_bg_border_color, "#0000FF")
                .addAttribute(R.attr.icon_bg_round, "5px").build();
        IconTextView view = new IconTextView(activity, attrs);
        activity.setContentView(view, new ViewGroup.LayoutParams(60, 40));
        // Idling the main looper runs the queued layout pass, so the view has its 60 by 40 size
        // before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GLYPH, view.getText().toString());
        assertEquals(Color.RED, view.getCurrentTextColor());
        assertEquals(30f, view.getTextSize(), 0f);
        // assertSame needs the registry to hand back the very Typeface instance the view holds,
        // not just an equal one.
        Typeface iconFont = IconFontRegistry.getInstance().getTypeface(activity, "qualator_iconfont");
        assertNotNull(iconFont);
        assertSame(iconFont, view.getTypeface());

        // Style 1 should draw two circles, the fill first: center (30, 20) is half of 60 by 40,
        // and radius 20 is half the smaller side, 40.
        ShadowCanvas circle = draw(view);
        assertEquals(2, circle.getCirclePaintHistoryCount());
        ShadowCanvas.CirclePaintHistoryEvent fill = circle.getDrawnCircle(0);
        assertEquals(30f, fill.centerX, 0f);
        assertEquals(20f, fill.centerY, 0f);
        assertEquals(20f, fill.radius, 0f);
        assertEquals(Color.GREEN, fill.paint.getColor());
        // The second circle is the border, stroked with the 2 px width and blue color from the
        // attributes.
        ShadowCanvas.CirclePaintHistoryEvent border = circle.getDrawnCircle(1);
        assertEquals(Paint.Style.STROKE, border.paint.getStyle());
        assertEquals(2f, border.paint.getStrokeWidth(), 0f);
        assertEquals(Color.BLUE, border.paint.getColor());

        // Style 2 swaps the circles for a rounded rect over the whole view (right 60, bottom 40,
        // radius 5), fill first and border second.
        view.setIconBgStyle(2);
        ShadowCanvas round = draw(view);
        assertEquals(0, round.getCirclePaintHistoryCount());
        ShadowCanvas.RoundRectPaintHistoryEvent rect = round.getDrawnRoundRect(0);
        assertEquals(60f, rect.right, 0f);
        assertEquals(40f, rect.bottom, 0f);
        assertEquals(5f, rect.rx, 0f);
        assertEquals(Color.GREEN, rect.paint.getColor());
        assertEquals(Color.BLUE, round.getDrawnRoundRect(1).paint.getColor());
    }

    @Test
    public void iconImageViewShowsAnIconDrawableOfItsGlyphSizedToTheView() {
        // Only text and color are given here; no size or background attributes.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.icon_text, GLYPH)
                .addAttribute(R.attr.icon_color, "#FF0000").build();
        // No activity is needed, since the view is measured and laid out directly below.
        IconImageView view = new IconImageView(RuntimeEnvironment.getApplication(), attrs);
        view.measure(MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
        view.layout(0, 0, 50, 50);

        IconDrawable drawable = (IconDrawable) view.getDrawable();
        assertEquals(GLYPH, drawable.getIcon());
        assertEquals(Color.RED, drawable.getColor());
        // The drawable's bounds should match the laid-out view exactly, 0 to 50 on both axes.
        assertEquals(new Rect(0, 0, 50, 50), drawable.getBounds());
        // The glyph is expected to be drawn as a path painted with the icon color.
        assertEquals(Color.RED, draw(view).getDrawnPathPaint(0).getColor());
    }
}
