package com.fenvolin.weishop.ui.iconfont.widget.background;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A filled rectangle over the whole view with corners of the given radius, with its border inside the edge.
 */
public class RoundBackground extends IconViewBackground {
    private final RectF rect = new RectF();

    @Override
    public void onDraw(Canvas canvas) {
        // Reset on every draw, because the inset below changes the rect.
        rect.set(0, 0, params.width, params.height);
        canvas.drawRoundRect(rect, params.round, params.round, fill());
        if (params.border > 0) {
            // A stroke is centred on its path, so half the border is inset to keep it inside the
            // view. For example, border 4 insets 2, and the stroke covers 0 to 4 px from the edge.
            float inset = params.border / 2f;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, params.round, params.round, stroke());
        }
    }
}
