/*
 * ImageView that shows an icon font string through an IconDrawable. For background style 1 or 2 it
 * also draws a circle or rounded background behind the icon. The icon setters work only through
 * mDrawable, which setIcon(String) sets and every setImage call drops, so after another image is
 * set they do nothing. Background colour, border, radius and view size all live in one shared
 * Params object that the background reads when it draws.
 */
package com.fenvolin.weishop.ui.iconfont.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.fenvolin.weishop.ui.components.R;
import com.fenvolin.weishop.ui.iconfont.widget.background.CircleBackground;
import com.fenvolin.weishop.ui.iconfont.widget.background.IconViewBackground;
import com.fenvolin.weishop.ui.iconfont.widget.background.RoundBackground;

/**
 * @description 基于本地字体自定义的ImageView
 * Notice:
 * 需要注意到这个View是一个ImageView，而drawable是使用本地字体的IconDrawable，所以原本ImageView本身的方法可能不会按常规工作。
 */
public class IconImageView extends ImageView implements IIconView {
    // style
    private int mBgStyle;
    // wrap drawable
    private IconDrawable mDrawable;
    // view background
    private IconViewBackground mIconBg;
    /**
     * Created once per view and passed to each new background by reference, so the background
     * setters only update it and invalidate.
     */
    private IconViewBackground.Params params;

    public IconImageView(Context context) {
        this(context, null);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the IconTextView attribute set, so both icon views accept the same XML attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconTextView, defStyleAttr, 0);
        // TextView Style
        String text = ta.getString(R.styleable.IconTextView_icon_text);
        int color = ta.getColor(R.styleable.IconTextView_icon_color, Color.BLACK);
        // -1 marks a size that was not given in XML.
        int size = ta.getDimensionPixelSize(R.styleable.IconTextView_icon_size, -1);

        // Icon Bg Style
        int bgStyle = ta.getInt(R.styleable.IconTextView_icon_bg_style, 0);
        int bgColor = ta.getColor(R.styleable.IconTextView_icon_bg_color, Color.TRANSPARENT);
        // Border and radius are read as whole pixels, defaulting to 4 dp and 6 dp converted to
        // pixels.
        float bgBorder = ta.getDimensionPixelSize(R.styleable.IconTextView_icon_bg_border, convertDpToPx(4));
        int bgBorderColor = ta.getColor(R.styleable.IconTextView_icon_bg_border_color, Color.TRANSPARENT);
        float bgRound = ta.getDimensionPixelSize(R.styleable.IconTextView_icon_bg_round, convertDpToPx(6));

        ta.recycle();

        // Background
        params = new IconViewBackground.Params();

        // View Style
        setScaleType(ScaleType.CENTER);

        // Icon Style
        setIcon(text);
        // Must follow setIcon, because the colour goes to the drawable that setIcon creates.
        setIconColor(color);
        // The value read above is already pixels, so it goes to the drawable unconverted.
        if (size < 0)
            setIconSize(size);
        else if (mDrawable != null)
            mDrawable.setSize(size);
        // mBgStyle starts at 0, so style 0 returns early and no background is made.
        setIconBgStyle(bgStyle);
        setIconBgColor(bgColor);
        setIconBgBorder(bgBorder);
        setIconBgBorderColor(bgBorderColor);
        setIconBgRound(bgRound);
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
        // Text that is equal ignoring case keeps the current drawable. Any other text builds a new
        // drawable without the earlier colour or size, so set those after changing the icon.
        if (mDrawable != null && mDrawable.getIcon() != null && mDrawable.getIcon().equalsIgnoreCase(text))
            return;
        IconDrawable drawable = new IconDrawable(getContext(), text);
        // setImageDrawable clears mDrawable, so keep the reference afterwards
        setImageDrawable(drawable);
        mDrawable = drawable;
    }

    @Override
    public void setIcon(String text, int dpSize) {
        setIcon(text);
        setIconSize(dpSize);
    }

    @Override
    public void setIconColor(int color) {
        if (mDrawable != null)
            mDrawable.color(color);
    }

    @Override
    public void setIconSize(int dpSize) {
        // The dp value becomes pixels used for both width and height; for example, 24 dp at
        // density 3.0 gives 72 by 72.
        if (mDrawable != null)
            mDrawable.setSize(convertDpToPx(dpSize));
    }

    @Override
    public void setIconBgStyle(int style) {
        if (mBgStyle == style)
            return;
        mBgStyle = style;
        if (mIconBg != null) {
            // The old background gets null params before it is replaced.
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
        // The background is drawn only while the shown drawable is an IconDrawable. It is drawn
        // before super.onDraw so it sits under the image, and it is skipped while width or height
        // is zero.
        if (getDrawable() instanceof IconDrawable) {
            int width = getWidth();
            int height = getHeight();
            if (width != 0 && height != 0) {
                // The size is copied in on each draw so the background follows the current view
                // size.
                params.width = width;
                params.height = height;
                if (mIconBg != null)
                    mIconBg.onDraw(canvas);
            }
        }
        super.onDraw(canvas);
    }

    public int convertDpToPx(float dp) {
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    //Notice:通过以下方法设置图片后，Icon相关的设置不再生效。

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Dropping the reference makes later icon colour and size calls leave this image alone.
        mDrawable = null;
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        mDrawable = null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mDrawable = null;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        mDrawable = null;
    }
}
