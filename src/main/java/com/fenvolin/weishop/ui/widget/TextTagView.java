/*
 * Compound tag cell that inflates a fixed layout into itself and exposes setters for a name label,
 * a number label, a badge image and a divider line. Both constructors reach initView, so the child
 * views are looked up once before any setter runs. Font sizes are given in dp, and sizes of zero
 * or below are ignored. Showing the badge also widens the number label's right padding to leave
 * space for it.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.weishop.ui.util.DensityUtil;
import com.fenvolin.weishop.ui.components.R;

public class TextTagView extends RelativeLayout {
    /**
     * Kept for the dp-to-pixel conversions in showBadge.
     */
    private Context mContext;

    private TextView mTagNameView;
    private TextView mTagNumView;
    private ImageView mBadgeView;
    private View mLine;

    public TextTagView(Context context) {
        this(context, null);
    }

    public TextTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children to this RelativeLayout, so the
        // returned view is this layout and the lookups below search it.
        View view = LayoutInflater.from(context).inflate(R.layout.ui_comp_texttag_view,this);
        mTagNameView = (TextView) view.findViewById(R.id.tag_name);
        mTagNumView = (TextView) view.findViewById(R.id.tag_num);
        mBadgeView =(ImageView) view.findViewById(R.id.tag_badge);
        mLine = view.findViewById(R.id.line);
    }

    /**
     * 设置tag name
     * @param tagName
     */
    public void setTagName(String tagName) {
        mTagNameView.setText(tagName);
    }

    /**
     * 设置tag name的字体大小
     * @param fontSize 单位 dp
     */
    public void setNameFontSize(int fontSize) {
        // Zero or negative sizes leave the current size in place.
        if(fontSize <= 0) {
            return;
        }
        // COMPLEX_UNIT_DIP treats fontSize as dp, so it scales with screen density but not with
        // the user's font-size setting.
        mTagNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
    }

    /**
     *
     * @param tagName
     * @param fontSize 单位 dp
     */
    public void setTagName(String tagName, int fontSize) {
        // The name is set even when fontSize is ignored.
        setTagName(tagName);
        setNameFontSize(fontSize);
    }

    /**
     * 设置tag num
     * @param tagNum
     */
    public void setTagNum(String tagNum) {
        mTagNumView.setText(tagNum);
    }

    /**
     * 设置tag num的字体大小
     * @param fontSize 单位 dp
     */
    public void setNumFontSize(int fontSize) {
        if(fontSize <= 0) {
            return;
        }
        // Same dp unit and non-positive guard as the name size.
        mTagNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
    }

    /**
     *
     * @param tagNum
     * @param fontSize 单位 dp
     */
    public void setTagNum(String tagNum, int fontSize) {
        setTagNum(tagNum);
        setNumFontSize(fontSize);
    }

    /**
     * 显示badge
     * @param show 是否显示
     */
    public void showBadge(boolean show) {
        if(show) {
            mBadgeView.setVisibility(VISIBLE);
            // With the badge shown, the right padding grows to 12dp to leave room beside the
            // number; the left padding stays 2dp.
            mTagNumView.setPadding(DensityUtil.dip2px(mContext,2),0,DensityUtil.dip2px(mContext,12),0);
        } else {
            // GONE removes the badge from layout, and the right padding returns to 2dp.
            mBadgeView.setVisibility(GONE);
            mTagNumView.setPadding(DensityUtil.dip2px(mContext,2),0,DensityUtil.dip2px(mContext,2),0);
        }
    }

    /**
     * 显示分割线
     * @param show
     */
    public void showDivider(boolean show) {
        if(show) {
            mLine.setVisibility(VISIBLE);
        }else {
            // GONE rather than INVISIBLE, so the divider takes no space when hidden.
            mLine.setVisibility(GONE);
        }
    }
}
