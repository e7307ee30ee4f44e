/*
 * setShareItems rebuilds the row from an array of channel types, mapping each type to its icon and
 * name through itemOf and giving each inflated item a throttled click listener. The listener from
 * setOnShareItemClickListener is read at tap time, so it may be set before or after the items. The
 * share service is looked up only when a tap passes the throttle and a listener is set.
 */
package com.fenvolin.weishop.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.share.api.IShareService;
import com.fenvolin.weishop.share.model.ShareItem;
import com.fenvolin.weishop.share.model.ShareType;
import com.fenvolin.weishop.share.screenshot.core.utils.ThrottledClickListener;
import com.qualator.framework.Framework;

/**
 * The row of share channels: one item (icon and name) per channel, of equal width. A tap hands the item and the
 * host's share service to the listener.
 */
public class ShareLayout extends LinearLayout {
    private OnShareItemClickListener listener;

    public ShareLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Clears earlier items first, so a second call replaces the row rather than adding to it. An
     * empty array leaves the row empty, and each type's index in the array is the position
     * reported on tap.
     */
    public void setShareItems(ShareType[] types) {
        removeAllViews();
        for (int i = 0; i < types.length; i++) {
            final int position = i;
            final ShareItem item = itemOf(types[i]);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.screenshot_share_item_view, this, false);
            ((ImageView) view.findViewById(R.id.share_item_icon)).setImageResource(item.icon);
            ((TextView) view.findViewById(R.id.share_item_name)).setText(item.name);
            view.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(ShareLayout.this, position, item,
                                (IShareService) Framework.service("share_service"));
                    }
                }
            });
            // Width 0 with weight 1 splits the row's width equally: four types give each item a
            // quarter.
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnShareItemClickListener(OnShareItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * WEIBO, and any type not named in a case, takes the default branch; a null entry in the array
     * throws NullPointerException at the switch.
     */
    private static ShareItem itemOf(ShareType type) {
        switch (type) {
            case MOMENT:
                return new ShareItem(type, R.drawable.screenshot_share_moments, R.string.share_item_wx_group);
            case WECHAT:
                return new ShareItem(type, R.drawable.screenshot_share_wechat, R.string.share_item_wx);
            case QQ:
                return new ShareItem(type, R.drawable.screenshot_share_qq, R.string.share_item_qq);
            default:
                return new ShareItem(type, R.drawable.screenshot_share_weibo, R.string.share_item_weibo);
        }
    }

    public interface OnShareItemClickListener {
        void onItemClick(ShareLayout layout, int position, ShareItem item, IShareService shareService);
    }
}
