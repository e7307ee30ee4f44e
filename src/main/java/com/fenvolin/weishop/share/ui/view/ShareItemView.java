/*
 * Vertical, centred tile with an icon above a label, inflated from share_item_view, that remembers
 * the ShareType it was bound to. SharePanel creates these tiles, sizes and colours them, and reads
 * the type back when one is clicked.
 */
package com.fenvolin.weishop.share.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.share.ShareType;

@Deprecated
public class ShareItemView extends LinearLayout {
    private ImageView iconView;
    private TextView textView;
    private ShareType shareType;

    public ShareItemView(Context context) {
        super(context);
        setup(context);
    }

    public ShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        // Clears any children first so the layout is inflated only once into this view.
        removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.share_item_view, this);
        iconView = (ImageView) findViewById(R.id.icon);
        textView = (TextView) findViewById(R.id.text);
    }

    /**
     * The cast requires the icon to sit directly in a LinearLayout, and the width and height are
     * both set to the same pixel value.
     */
    public void setIconSize(int widthAndHeightPX) {
        LinearLayout.LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        params.width = widthAndHeightPX;
        params.height = widthAndHeightPX;
        iconView.setLayoutParams(params);
    }

    public void setTextSize(int pxSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * The spacing is applied as the label's top margin, and only when the label has layout params.
     */
    public void setTextToIconSpace(int spacePX) {
        LinearLayout.LayoutParams params = (LayoutParams) textView.getLayoutParams();
        if (params != null) {
            params.topMargin = spacePX;
            textView.setLayoutParams(params);
        }
    }

    /**
     * The enabled state of the tile and both children is taken from the type at bind time; a later
     * setEnable on the type does not update a tile that is already bound.
     */
    public void bind(ShareType type, int iconResId, int nameResId) {
        iconView.setEnabled(type.isEnable());
        textView.setEnabled(type.isEnable());
        this.setEnabled(type.isEnable());
        this.shareType = type;
        iconView.setImageResource(iconResId);
        textView.setText(nameResId);
    }

    /**
     * Returns null until bind has been called.
     */
    public ShareType getShareType() {
        return shareType;
    }
}
