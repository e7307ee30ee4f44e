/*
 * Builds a grid of share tiles from nested LinearLayouts: a vertical stack of horizontal rows in
 * which every tile gets an equal weight. The last row is padded with invisible tiles so that its
 * columns line up with the full rows above. Size, colour and spacing must be set before
 * addShareTypes, because they are applied only while tiles are created. Each click is passed to
 * the listener with the tile's ShareType, with repeat taps on the same tile within one second
 * ignored.
 */
package com.fenvolin.weishop.share.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.share.ShareType;
import com.qualator.framework.annotation.Export;

/**
 * 分享选项面板
 */
@Export
@Deprecated
public class SharePanel extends LinearLayout {
    /**
     * Defaults of 4 columns and 20 px between rows apply when the panel is built without XML
     * attributes.
     */
    private int mColumns = 4;
    private int mRowSpace = 20;
    private int mShareIconSize;
    private int mShareTextSize;
    private int mShareTextColor;
    private int mShareTextToIconSpace;
    private OnShareListener mListener;

    public SharePanel(Context context) {
        super(context);
    }

    public SharePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable gives the column count and index 1 gives the row spacing in
        // pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SharePanel);
        mColumns = a.getInt(0, 4);
        mRowSpace = a.getDimensionPixelSize(1, 20);
        a.recycle();
    }

    /**
     * Values of zero or less are ignored, which keeps the column count usable as a divisor in
     * addShareTypes.
     */
    public void setColumns(int columns) {
        if (columns > 0 && this.mColumns != columns) {
            this.mColumns = columns;
        }
    }

    public void setRowSpace(int rowSpace) {
        this.mRowSpace = rowSpace;
    }

    /**
     * A value of 0, the default, means "not set": addShareTypes applies the size, text size and
     * spacing only when greater than 0, and the colour only when not 0.
     */
    public void setShareIconSize(int iconSizePX) {
        this.mShareIconSize = iconSizePX;
    }

    public void setShareTextSize(int textSizePX) {
        this.mShareTextSize = textSizePX;
    }

    public void setShareTextColor(int color) {
        this.mShareTextColor = color;
    }

    public void setShareTextToIconSpace(int spacePX) {
        this.mShareTextToIconSpace = spacePX;
    }

    /**
     * The listener is read at click time, so it can be set before or after the tiles are built.
     */
    public void setOnShareListener(OnShareListener listener) {
        this.mListener = listener;
    }

    public void addShareTypes(ShareType... types) {
        // A null or empty call returns before clearing, so the existing tiles stay.
        if (types == null || types.length == 0) return;

        // Every call rebuilds the panel from scratch.
        removeAllViews();
        setOrientation(VERTICAL);

        int length = types.length;
        int rows;
        // Rows are the ceiling of length divided by columns: 6 types in 4 columns give 2 rows, and
        // 8 types give 2.
        if (length % mColumns == 0) {
            rows = length / mColumns;
        } else {
            rows = (length / mColumns) + 1;
        }
        for (int row = 0; row < rows; row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            // rowEnd is the exclusive end index for this row: row 1 of 6 types in 4 columns covers
            // indices 4 and 5.
            int rowEnd = Math.min(length, mColumns * (row + 1));
            for (int i = mColumns * row; i < rowEnd; i++) {
                final ShareItemView item = createShareItemView(types[i]);
                if (mShareIconSize > 0) item.setIconSize(mShareIconSize);
                if (mShareTextSize > 0) item.setTextSize(mShareTextSize);
                // Because 0 means "not set", a colour whose value is 0 cannot be applied this way.
                if (mShareTextColor != 0) item.setTextColor(mShareTextColor);
                if (mShareTextToIconSpace > 0) item.setTextToIconSpace(mShareTextToIconSpace);
                item.setOnClickListener(new OnClickListener() {
                    // Each tile has its own lastClickTime, so quick taps on two different tiles
                    // both get through.
                    long lastClickTime = 0;

                    @Override
                    public void onClick(View v) {
                        long curTime = System.currentTimeMillis();
                        // Taps within 1000 ms of the last handled tap on the same tile are
                        // dropped; the time is recorded only when a listener exists.
                        if (curTime - lastClickTime > 1000) {
                            if (mListener != null) {
                                lastClickTime = curTime;
                                mListener.shareTo(item.getShareType());
                            }
                        }
                    }
                });
                // A width of 0 with weight 1 gives every tile, padding ones included, an equal
                // share of the row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                rowLayout.addView(item, lp);

                // 最后一行添加虚的item，用作填充
                if (i == rowEnd - 1 && row == rows - 1 && length < (mColumns * rows)) {
                    // For 6 types in 4 columns, 8 minus 6 gives 2 invisible tiles added after the
                    // tile at index 5.
                    int margin = mColumns * rows - length;
                    for (int m = 0; m < margin; m++) {
                        ShareItemView itemEmpty = new ShareItemView(getContext());
                        itemEmpty.setVisibility(View.INVISIBLE);
                        // Padding tiles are disabled and have no click listener, so they never
                        // call the listener.
                        itemEmpty.setEnabled(false);
                        rowLayout.addView(itemEmpty, lp);
                    }
                }
            }
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The top margin is set only on rows after the first, so the spacing falls between
            // rows and not above the grid.
            if (row != 0) lp.topMargin = mRowSpace;
            addView(rowLayout, lp);
        }
    }

    /**
     * Every ShareType constant has a case below; the default branch would leave the tile unbound,
     * with no icon or text and a null getShareType.
     */
    private ShareItemView createShareItemView(ShareType type) {
        ShareItemView item = new ShareItemView(getContext());
        switch (type) {
            case TYPE_IM:
                // 聊天
                item.bind(type, R.drawable.ic_kdwd_image_im, R.string.share_item_im);
                break;
            case TYPE_FEED:
                // 买家秀
                item.bind(type, R.drawable.ic_kdwd_image_feed, R.string.share_item_buyer_feed);
                break;
            case TYPE_WEIBO:
                // 微博
                item.bind(type, R.drawable.ic_kdwd_weibo_selector, R.string.share_item_weibo);
                break;
            case TYPE_QZONE:
                // QQ空间
                item.bind(type, R.drawable.ic_kdwd_qzone_selector, R.string.share_item_qzone);
                break;
            case TYPE_QQ:
                // QQ好友
                item.bind(type, R.drawable.ic_kdwd_qq_selector, R.string.share_item_qq);
                break;
            case TYPE_WX:
                // 微信好友
                item.bind(type, R.drawable.ic_kdwd_weixin_selector, R.string.share_item_wx);
                break;
            case TYPE_WX_L:
                // 微信好友（长图）
                item.bind(type, R.drawable.ic_kdwd_weixin_long_selector, R.string.share_item_wx_l);
                break;
            case TYPE_WXGROUP:
                // 微信朋友圈
                item.bind(type, R.drawable.ic_kdwd_weixinp_selector, R.string.share_item_wx_group);
                break;
            case TYPE_WXGROUP_L:
                // 微信朋友圈（长图）
                item.bind(type, R.drawable.ic_kdwd_weixinp_long_selector, R.string.share_item_wx_group_l);
                break;
            case TYPE_SMS:
                // 短信
                item.bind(type, R.drawable.ic_kdwd_sms_selector, R.string.share_item_sms);
                break;
            case TYPE_COPY:
                // 复制链接
                item.bind(type, R.drawable.ic_kdwd_copy_link_selector, R.string.share_item_copy_link);
                break;
            case TYPE_OTHERS:
                // 更多
                item.bind(type, R.drawable.ic_kdwd_other_selector, R.string.share_item_others);
                break;
            case TYPE_DELETE:
                // 删除
                item.bind(type, R.drawable.ic_kdwd_image_del, R.string.share_item_delete);
                break;
            case TYPE_DOWNLOAD:
                // 保存
                item.bind(type, R.drawable.ic_kdwd_image_download, R.string.share_item_download);
                break;
            case TYPE_PREVIEW:
                // 预览
                item.bind(type, R.drawable.ic_kdwd_image_preview, R.string.share_item_preview);
                break;
            case TYPE_COPY_TO_CLIPBOARD:
                //复制到剪贴板
                item.bind(type, R.drawable.ic_kdwd_copy_content, R.string.share_item_copy);
                break;
            default:
                break;
        }
        return item;
    }

    /**
     * Called with the clicked tile's type after the one-second check in addShareTypes.
     */
    @Export
    public interface OnShareListener {
        void shareTo(ShareType type);
    }
}
