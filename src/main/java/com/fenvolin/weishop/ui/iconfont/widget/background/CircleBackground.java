package com.fenvolin.weishop.ui.iconfont.widget.background;

import android.graphics.Canvas;

/**
 * A filled circle centred in the view, as large as the shorter side, with its border inside the edge.
 */
public class CircleBackground extends IconViewBackground {

    @Override
    public void onDraw(Canvas canvas) {
        // The circle is centred on the view, and its radius follows the shorter side.
        float cx = params.width / 2f;
        float cy = params.height / 2f;
        float radius = Math.min(params.width, params.height) / 2f;
        canvas.drawCircle(cx, cy, radius, fill());
        if (params.border > 0) {
            // A stroke is centred on its path, so pulling the radius in by half the border keeps
            // the stroke inside the fill. For example, a radius of 15 with border 4 draws the
            // stroke at 13, covering 11 to 15.
            canvas.drawCircle(cx, cy, radius - params.border / 2f, stroke());
        }
    }
}
