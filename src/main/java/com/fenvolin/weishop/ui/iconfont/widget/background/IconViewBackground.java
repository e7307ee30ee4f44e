package com.fenvolin.weishop.ui.iconfont.widget.background;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The background that an icon view draws behind its glyph, from the view's shared {@link Params}.
 */
public abstract class IconViewBackground {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared with the view and read on every draw. It must be set before onDraw, fill or stroke is
     * called.
     */
    protected Params params;

    protected IconViewBackground() {
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public abstract void onDraw(Canvas canvas);

    /** The paint that fills with the background colour. */
    protected Paint fill() {
        // The paints are reused, so the colour is set again on each call to follow changes to
        // params.
        fillPaint.setColor(params.color);
        return fillPaint;
    }

    /** The paint that strokes the border in the border colour. */
    protected Paint stroke() {
        // Width and colour are likewise set again on each call.
        borderPaint.setStrokeWidth(params.border);
        borderPaint.setColor(params.borderColor);
        return borderPaint;
    }

    /** Colour, corner radius, border width and border colour in px and ARGB; width and height of the view. */
    public static class Params {
        public int color;
        public float round;
        public float border;
        public int borderColor;
        public int width;
        public int height;
    }
}
