/*
 * Arranges its visible children in a grid of equal-width columns and paints optional dividers in
 * the gaps. onMeasure gives every visible child the same column width and forces all of them to
 * the first visible child's height, then sums rows, gaps and padding. onLayout places children
 * left to right and wraps after the last column. dispatchDraw paints the dividers from the
 * laid-out child bounds before the children are drawn, so onLayout must have run first. Gone
 * children take no cell in any pass.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.weishop.ui.components.R;

/**
 * 网格布局
 */
public class GridLayout extends ViewGroup {

    /**
     * Column count is a divisor in every pass, so it must be at least 1; the XML default is 1.
     */
    private int mColumns = 1; // 网格列数
    /**
     * Both gaps are read as plain integers and used as pixels: the vertical gap sits between rows,
     * the horizontal gap between columns, and each is also the thickness of its divider band.
     */
    private int mVerticalSpace = 0; // 垂直间隔大小
    private int mHorizontalSpace = 0; // 水平间隔大小

    /**
     * The vertical drawable fills the gaps between rows and the horizontal drawable fills the gaps
     * right of columns; each stays null, and so draws nothing, unless set in XML.
     */
    private Drawable mVerticalDrawable; //垂直分割线资源
    private Drawable mHorizontalDrawable; // 水平分割线资源

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet set) {
        super(context, set);
        TypedArray a = context.obtainStyledAttributes(set, R.styleable.GridLayout);
        mColumns = a.getInteger(R.styleable.GridLayout_column_count, 1);
        mVerticalSpace = a.getInteger(R.styleable.GridLayout_vertical_space, 0);
        mHorizontalSpace = a.getInteger(R.styleable.GridLayout_horizontal_space, 0);
        // space_drawable sets both dividers first, so the direction-specific attributes read after
        // it override it for one direction only.
        if (a.hasValue(R.styleable.GridLayout_space_drawable)) {
            mVerticalDrawable = mHorizontalDrawable = a.getDrawable(R.styleable.GridLayout_space_drawable);
        }
        if (a.hasValue(R.styleable.GridLayout_vertical_space_drawable)) {
            mVerticalDrawable = a.getDrawable(R.styleable.GridLayout_vertical_space_drawable);
        }
        if (a.hasValue(R.styleable.GridLayout_horizontal_space_drawable)) {
            mHorizontalDrawable = a.getDrawable(R.styleable.GridLayout_horizontal_space_drawable);
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 宽度为0时高度直接使用传入的heightMeasureSpec
        int heightSize = heightMeasureSpec;
        if ( widthSize > 0 )
        {
            int contentWidth = widthSize - (getPaddingLeft() + getPaddingRight());

            int colNum = mColumns;
            int horizontalSpace = mHorizontalSpace;
            int verticalSpace = mVerticalSpace;

            // Example: 1000 px wide, no padding, 3 columns and a 20 px gap give (1000 - 40) / 3 =
            // 320 px per column.
            float childWidth = (float)(contentWidth - (colNum-1)*horizontalSpace)/(float)colNum;
            int childHeight = 0;
            int visibleChildCount = getChildCount();
            int visibleIndex = 0;
            for(int i=0; i<visibleChildCount; i++)
            {
                View child = getChildAt(i);
                if ( child.getVisibility()==View.GONE )
                {
                    continue;
                }

                visibleIndex++;
                // Spec 0 means unspecified with size 0, so the first visible child chooses its own
                // height; every later child is forced to that height, so all cells share one row
                // height.
                int hSpec = 0;
                if ( childHeight > 0 )
                {
                    hSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
                }
                child.measure(MeasureSpec.makeMeasureSpec((int)childWidth, MeasureSpec.EXACTLY), hSpec);
                if ( childHeight==0 )
                {
                    childHeight = child.getMeasuredHeight();
                }
            }

            // Integer division rounds the visible count up to whole rows: 7 children in 3 columns
            // give 6 / 3 + 1 = 3 rows; with no visible child it gives 1 row of height 0, leaving
            // only padding.
            int rowNum = (visibleIndex-1)/colNum + 1; // 布局的行数
            heightSize = getPaddingBottom() + getPaddingTop();
            if ( rowNum > 0 )
            {
                heightSize += childHeight*rowNum;
                heightSize += verticalSpace*(rowNum-1);
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewCount = getChildCount();
        if (viewCount == 0) {
            return;
        }

        // Column width uses the same formula as onMeasure, so cells line up with the widths the
        // children were measured at.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int columnCount = mColumns; // 布局列数
        int verticalSpace = mVerticalSpace; // 垂直间隔
        int horizontalSpace = mHorizontalSpace; // 水平间隔
        float itemWidth = (float) (maxWidth - horizontalSpace * (columnCount - 1)) / (float) columnCount; // 布局列宽
        // The left edge is kept as a float and truncated per child, so fractional column widths
        // don't add up into drift; with 320 px columns and 20 px gaps the lefts are 0, 340 and
        // 680.
        float childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int columnIndex = 0; // 当前网格布局列数索引,从0开始
        int childMaxHeight = 0; // 当前行子View中的最大高度

        for (int i = 0; i < viewCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childHeight = child.getMeasuredHeight();
                child.layout((int) childLeft, childTop,
                        (int) (childLeft + itemWidth), childTop + childHeight);

                if (childMaxHeight < childHeight) {
                    childMaxHeight = childHeight;
                }

                // After the last column the position wraps, and the next row starts below the
                // tallest child of this row plus the vertical gap; a partly filled last row never
                // moves childTop.
                if (columnIndex >= columnCount - 1) { // 判断是否需要换行
                    // 换行
                    childLeft = getPaddingLeft();
                    childTop += childMaxHeight + verticalSpace;
                    childMaxHeight = 0;
                    columnIndex = 0;
                } else {
                    childLeft += (itemWidth + horizontalSpace);
                    columnIndex++;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int childCount = getChildCount();
        int columnCount = mColumns; // 布局列数

        // 绘制垂直分割线
        int visibleCount = 0;
        // Gone children take no cell, so only visible ones count toward rows, matching onMeasure
        // and onLayout.
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                visibleCount++;
            }
        }
        int rowCount = (visibleCount - 1) / columnCount + 1; // 布局行数
        if (mVerticalDrawable != null) {
            // One band is drawn below each row except the last; with no visible child rowCount is
            // 1 and the loop does not run. The band's top is the bottom of the row's first child,
            // which is the row's bottom when all children share the measured height.
            for (int i = 0; i < rowCount - 1; i++) {
                View child = getVisibleChildAt(i * columnCount);
                mVerticalDrawable.setBounds(0, child.getBottom(), getWidth(), child.getBottom() + mVerticalSpace);
                mVerticalDrawable.draw(canvas);
            }
        }

        // 绘制水平分割线
        if (mHorizontalDrawable != null) {
            // One band is drawn to the right of each first-row child, spanning the full height so
            // it also crosses every row below; with fewer visible children than columns, only
            // those children get bands.
            for (int i = 0, c = Math.min(visibleCount, columnCount); i < c; i++) {
                View child = getVisibleChildAt(i);
                mHorizontalDrawable.setBounds(child.getRight(), 0, child.getRight() + mHorizontalSpace, getHeight());
                mHorizontalDrawable.draw(canvas);
            }
        }

        // Children are drawn after the dividers, so they paint over any overlap.
        super.dispatchDraw(canvas);
    }

    private View getVisibleChildAt(int index) {
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            // The index counts down only on visible children, so index 2 returns the third visible
            // child; null is returned when there are fewer visible children.
            if (child.getVisibility() != View.GONE && index-- == 0) {
                return child;
            }
        }
        return null;
    }
}
