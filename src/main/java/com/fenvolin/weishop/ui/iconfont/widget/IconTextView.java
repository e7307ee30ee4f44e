/*
 * TextView that shows an icon font string as ordinary text, mapping icon text, colour and size
 * onto setText, setTextColor and setTextSize. The icon typeface is applied when the view is
 * attached to a window and cleared when it is detached. Like the image variant, it can draw a
 * circle or rounded background under the text from one shared Params object that receives the view
 * size on every draw.
 */
package com.fenvolin.weishop.ui.iconfont.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvolin.weishop.ui.components.R;
import com.fenvolin.weishop.ui.iconfont.IconFontRegistry;
import com.fenvolin.weishop.ui.iconfont.widget.background.CircleBackground;
import com.fenvolin.weishop.ui.iconfont.widget.background.IconViewBackground;
import com.fenvolin.weishop.ui.iconfont.widget.background.RoundBackground;

/**
 * @description 基于本地字体自定义的TextView
 */
public class IconTextView extends TextView implements IIconView {
    // style
    private int mBgStyle;
    // view background
    private IconViewBackground mIconBg;
    private IconViewBackground.Params params;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconTextView, defStyleAttr, 0);
        // TextView Style
        String text = ta.getString(R.styleable.IconTextView_icon_text);
        int color = ta.getColor(R.styleable.IconTextView_icon_color, Color.BLACK);
        // The size is in pixels, defaulting to 24 dp converted to pixels, and is later applied as
        // pixels.
        int size = ta.getDimensionPixelSize(R.styleable.IconTextView_icon_size, convertDpToPx(24));

        // Icon Bg style
        int bgStyle = ta.getInt(R.styleable.IconTextView_icon_bg_style, 0);
        int bgColor = ta.getColor(R.styleable.IconTextView_icon_bg_color, Color.TRANSPARENT);
        float bgBorder = ta.getDimensionPixelSize(R.styleable.IconTextView_icon_bg_border, convertDpToPx(4));
        int bgBorderColor = ta.getColor(R.styleable.IconTextView_icon_bg_border_color, Color.TRANSPARENT);
        float bgRound = ta.getDimensionPixelSize(R.styleable.IconTextView_icon_bg_round, convertDpToPx(6));

        ta.recycle();

        // Background
        params = new IconViewBackground.Params();

        // View Style
        setGravity(Gravity.CENTER);

        // Icon Style
        setIcon(text);
        setIconColor(color);
        setIconSize(size);
        setIconBgStyle(bgStyle);
        setIconBgColor(bgColor);
        setIconBgBorder(bgBorder);
        setIconBgBorderColor(bgBorderColor);
        setIconBgRound(bgRound);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Until the view is attached it uses whatever typeface the TextView already had, and an
        // unregistered name gives null, which means the default font. Turning off font padding
        // removes the extra space above and below the glyph from the centred layout.
        setTypeface(IconFontRegistry.getInstance().getTypeface(getContext(), "qualator_iconfont"));
        setIncludeFontPadding(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before super, so a detached view drops its reference to the shared typeface;
        // attaching again sets it back.
        setTypeface(null);
        super.onDetachedFromWindow();
    }

    private void init() {
    }

    @Override
    public void setIcon(int textResId) {
        setIcon(getResources().getString(textResId));
    }

    @Override
    public void setIcon(int textResId, int dpSize) {
        setIcon(textResId);
        setIconSize(dpSize);
    }

    @Override
    public void setIcon(String text) {
        // TextView keeps its colour and size across text changes, so a new icon keeps the earlier
        // styling.
        setText(text);
    }

    @Override
    public void setIcon(String text, int dpSize) {
        setIcon(text);
        setIconSize(dpSize);
    }

    @Override
    public void setIconColor(int color) {
        setTextColor(color);
    }

    @Override
    public void setIconSize(int dpSize) {
        // The value is applied as raw pixels on any density, so 48 gives 48 px text.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, dpSize);
    }

    @Override
    public void setIconBgStyle(int style) {
        // A repeated style returns early, so the default 0 never builds a background.
        if (mBgStyle == style)
            return;
        mBgStyle = style;
        if (mIconBg != null) {
            // The old background is given null params before it is replaced, and styles other than
            // 1 and 2 leave no background.
            mIconBg.setParams(null);
        }

        // init background by Style: 1 circle, 2 round
        if (mBgStyle == 1)
            mIconBg = new CircleBackground();
        else if (mBgStyle == 2)
            mIconBg = new RoundBackground();
        else
            mIconBg = null;

        if (mIconBg != null)
            mIconBg.setParams(params);
        invalidate();
    }

    @Override
    public void setIconBgColor(int bgColor) {
        params.color = bgColor;
        // The background setters only change the shared Params; the next draw picks up the new
        // values.
        invalidate();
    }

    @Override
    public void setIconBgRound(float dpRound) {
        params.round = dpRound;
        invalidate();
    }

    @Override
    public void setIconBgBorder(float dpBorder) {
        params.border = dpBorder;
        invalidate();
    }

    @Override
    public void setIconBgBorderColor(int bgBorderColor) {
        params.borderColor = bgBorderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before super.onDraw so it lies under the text, and it is skipped
        // while width or height is zero, as before layout.
        int width = getWidth();
        int height = getHeight();
        if (width != 0 && height != 0) {
            params.width = width;
            params.height = height;
            if (mIconBg != null)
                mIconBg.onDraw(canvas);
        }
        super.onDraw(canvas);
    }

    public int convertDpToPx(float dp) {
        // The same dp conversion as in the icon drawable; the int cast truncates fractions.
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

}
