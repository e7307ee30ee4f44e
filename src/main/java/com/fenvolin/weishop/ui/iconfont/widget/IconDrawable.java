/*
 * Drawable that paints one string in the registered icon font as a vector shape. Each draw sets
 * the text size to the bounds height and turns the glyphs into a Path with getTextPath. It then
 * moves that path so its box is centred in the bounds, strokes it with the contour paint when a
 * contour is on, and fills it with the icon paint. The setters return the drawable for chaining,
 * and the size reported to layouts comes only from setSize.
 */
package com.fenvolin.weishop.ui.iconfont.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.fenvolin.weishop.ui.iconfont.IconFontRegistry;

public class IconDrawable extends Drawable {

    private Context mContext;

    private Paint mIconPaint;
    private Paint mContourPaint;
    private Path mPath;
    private RectF mPathBounds;
    private Rect mPaddingBounds;

    private String icon;
    private int mAlpha;
    private int mIconPadding;
    private int mIconColor;
    private int mContourWidth;
    /**
     * -1 means the drawable reports no intrinsic width or height until setSize is called.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    private boolean mDrawContour;

    public IconDrawable(Context context, String text) {
        // Only the application context is kept, and it is used for dp conversion, so the drawable
        // does not hold on to an Activity.
        mContext = context.getApplicationContext();
        prepare();
        // An unregistered font name yields a null typeface, which leaves the paint on the default
        // font.
        icon(text, IconFontRegistry.getInstance().getTypeface(context, "qualator_iconfont"));
    }

    public IconDrawable(Context context, int stringResourceId) {
        this(context, context.getString(stringResourceId));
    }

    public IconDrawable(Context context, Character icon) {
        this(context, String.valueOf(icon));
    }

    public String getIcon() {
        return icon;
    }

    private void prepare() {
        mAlpha = 0xFF;

        mIconPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mIconPaint.setStyle(Paint.Style.FILL);
        mIconPaint.setTextAlign(Paint.Align.CENTER);
        mIconPaint.setUnderlineText(false);
        mIconPaint.setAntiAlias(true);

        mContourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContourPaint.setStyle(Paint.Style.STROKE);

        mPath = new Path();
        mPathBounds = new RectF();
        mPaddingBounds = new Rect();
    }

    protected IconDrawable icon(String icon, Typeface typeface) {
        this.icon = icon;
        mIconPaint.setTypeface(typeface);
        invalidateSelf();
        return this;
    }

    public IconDrawable color(int color) {
        mIconPaint.setColor(color);
        mIconColor = color;
        // The colour's alpha becomes the drawable alpha; for 0x80FF0000 it is 0x80, which is
        // applied again on every draw.
        setAlpha(Color.alpha(color));
        invalidateSelf();
        return this;
    }

    public int getColor() {
        return mIconColor;
    }

    public void setSize(int pixel) {
        setSize(pixel, pixel);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        invalidateSelf();
    }

    public IconDrawable contourColor(int color) {
        mContourPaint.setColor(color);
        mContourPaint.setAlpha(Color.alpha(color));
        invalidateSelf();
        return this;
    }

    public IconDrawable contourWidthDp(int dp) {
        return this.contourWidthPx(convertDpToPx(dp));
    }

    /**
     * Setting a width also turns the contour on, which adds the width to the padding.
     */
    public IconDrawable contourWidthPx(int px) {
        mContourWidth  = px;
        mContourPaint.setStrokeWidth(mContourWidth);
        this.drawContour(true);
        invalidateSelf();
        return this;
    }

    public IconDrawable drawContour(boolean drawContour) {
        // Padding changes only on a real toggle, so repeated calls cannot add the width twice.
        // With width 4 px, turning the contour on gives padding 4 and turning it off returns it to
        // 0. A width changed while the contour is already on leaves the padding at the old width.
        if (mDrawContour != drawContour) {
            mDrawContour = drawContour;
            if (mDrawContour)
                mIconPadding += mContourWidth;
            else
                mIconPadding -= mContourWidth;
            invalidateSelf();
        }
        return this;
    }

    public IconDrawable alpha(int alpha) {
        setAlpha(alpha);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if(!TextUtils.isEmpty(icon)){
            Rect bounds = getBounds();

            updatePaddingBounds(bounds);
            updateTextSize(bounds);
            offsetIcon(bounds);

            mPath.close();
            if (mDrawContour) {
                canvas.drawPath(mPath, mContourPaint);
            }
            mIconPaint.setAlpha(mAlpha);
            canvas.drawPath(mPath, mIconPaint);
        }

    }

    private void updatePaddingBounds(Rect bounds) {
        // Negative padding, or padding over half the width or height, leaves the previous
        // rectangle in place. Bounds of 40 by 40 with padding 4 give a 32 by 32 inner rectangle.
        if (mIconPadding < 0 || mIconPadding * 2 > bounds.width() || mIconPadding * 2 > bounds.height())
            return;
        mPaddingBounds.set(bounds.left + mIconPadding, bounds.top + mIconPadding, bounds.right - mIconPadding, bounds.bottom - mIconPadding);
    }

    private void updateTextSize(Rect bounds) {
        float textSize = bounds.height();
        mIconPaint.setTextSize(textSize);
        String str = String.valueOf(icon);
        mIconPaint.getTextPath(str, 0, str.length(), 0, bounds.height(), mPath);
        mPath.computeBounds(mPathBounds, true);
    }

    private void offsetIcon(Rect bounds) {
        // Bounds from 0 to 48 and a path box from -10 to 10 give dx = 24 - 10 + 10 = 24, so the
        // path spans 14 to 34 around the centre at 24.
        float dx = bounds.centerX() - mPathBounds.width() / 2 - mPathBounds.left;
        float dy = bounds.centerY() - mPathBounds.height() / 2 - mPathBounds.top;
        mPath.offset(dx, dy);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Shifts the current path using the box measured at the last draw; draw measures and
        // recentres the path again.
        offsetIcon(bounds);
        mPath.close();
        super.onBoundsChange(bounds);
    }

    @Override
    public boolean setState(int[] stateSet) {
        setAlpha(mAlpha);
        return true;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public int getOpacity() {
        return mAlpha;
    }

    @Override
    public void setAlpha(int alpha) {
        mIconPaint.setAlpha(alpha);
        mAlpha = alpha;
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter applies to the icon paint only, so the contour stroke keeps its own colour.
        mIconPaint.setColorFilter(cf);
    }

    @Override
    public void clearColorFilter() {
        mIconPaint.setColorFilter(null);
    }

    public int convertDpToPx(float dp) {
        // At density 2.0, 2 dp gives 4 px. The int cast truncates, so 1.5 px becomes 1.
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics()));
    }

}
