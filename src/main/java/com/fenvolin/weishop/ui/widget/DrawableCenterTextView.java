/*
 * Centres the text and its drawables as one block when it has both a left and a right compound
 * drawable. It pads the right side and shifts the canvas by half the free space. With only one
 * side drawable, or none, it draws like a plain TextView.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView
{
    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context)
    {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Drawable[] drawables = this.getCompoundDrawables();
        Drawable dLeft = drawables[0];
        Drawable dRight = drawables[2];
        if (dLeft != null && dRight != null)
        {
            float textWidth = this.getPaint().measureText(this.getText().toString());
            int drawablePadding = this.getCompoundDrawablePadding();
            float dLeftWith = dLeft.getIntrinsicWidth();
            float dRightWith = dRight.getIntrinsicWidth();
            // Only one drawable padding is counted. For example, a 300 px view with 100 px of
            // text, two 24 px drawables and padding 8 gives a body of 156 and a rightoffset of
            // 144. The content area then narrows to 156 and shifts right by 72.
            float bodyWidth = textWidth + dLeftWith + drawablePadding + dRightWith;
            float rightoffset = this.getWidth() - bodyWidth;
            // Setting padding here replaces the left, top and bottom padding with 0 on every draw.
            this.setPadding(0, 0, (int)rightoffset,0);
            canvas.translate(rightoffset/2, 0);
        }
        super.onDraw(canvas);
    }
}
