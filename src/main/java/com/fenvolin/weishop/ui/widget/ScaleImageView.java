/*
 * Image view that forces a fixed relation between its two sides. After the normal measure, one
 * measured side is kept and the other is set to it times the scale. The scale and the driving side
 * come from the scale_value and scale_side XML attributes, defaulting to 1 and width, and can be
 * changed in code.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvolin.weishop.ui.components.R;

public class ScaleImageView extends ImageView {


    /**
     * 像素比例值,默认为1
     */
    private float mScale = 1;
    /**
     * Any value other than SCALE_BY_HEIGHT makes width drive height.
     */
    private int mScaleSide = SCALE_BY_WIDTH;

    public static final int SCALE_BY_WIDTH = 0;
    public static final int SCALE_BY_HEIGHT = 1;

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With null attrs, as from the one-argument constructor, the defaults below apply.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView);
        mScale = a.getFloat(R.styleable.ScaleImageView_scale_value, 1f);
        mScaleSide = a.getInt(R.styleable.ScaleImageView_scale_side,SCALE_BY_WIDTH);
        a.recycle();
    }

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setScale(float scale) {
        mScale = scale;
        // Requests a new layout so the new ratio is applied in the next measure.
        requestLayout();
    }

    /**
     * 返回当前宽高比
     */
    public float getScale() {
        return this.mScale;
    }

    public int getScaleSide() {
        return mScaleSide;
    }

    /**
     * Takes effect at the next measure pass.
     */
    public void setScaleSide(int scaleSide) {
        this.mScaleSide = scaleSide;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the normal measure first so the driving side's measured size is available.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(mScaleSide == SCALE_BY_HEIGHT) {
            int height = getMeasuredHeight();
            // Width becomes height times scale, rounded: height 200 and scale 1.5 give 300.5,
            // which the cast truncates to 300.
            setMeasuredDimension((int)(height * mScale + 0.5f), height);
        }else{
            int width = getMeasuredWidth();
            // Adding 0.5 before the int cast rounds to nearest: width 301 and scale 0.5 give 150.5
            // + 0.5 = 151.
            setMeasuredDimension(width, (int)(width * mScale + 0.5f));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

}
