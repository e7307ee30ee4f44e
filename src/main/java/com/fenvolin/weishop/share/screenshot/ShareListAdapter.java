/*
 * RecyclerView adapter that shows four fixed share options, each with an icon and a name, and
 * passes the tapped ShareOption to a listener. The framework calls onCreateViewHolder and
 * onBindViewHolder, which only forward to the public createHolder and bindHolder.
 */
package com.fenvolin.weishop.share.screenshot;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.share.ShareType;

import java.util.ArrayList;
import java.util.List;

public class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.ShareListHolder> {
    /**
     * Built once when the adapter is created and never changed, so getItemCount is always 4.
     */
    private List<ShareOption> items = createItems();

    /**
     * May be null; taps are then ignored.
     */
    private OnShareItemClickListener clickListener;

    @Override
    public ShareListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ShareListHolder holder, int position) {
        bindHolder(holder, position);
    }

    public ShareListHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screenshot_share_item_view, parent, false);
        ShareListHolder holder = new ShareListHolder(view);

        return holder;
    }

    /**
     * The click listener keeps the position from bind time. Because the list never changes, that
     * position still points to the same option.
     */
    public void bindHolder(final ShareListHolder holder, final int position) {
        holder.ivIcon.setImageResource(items.get(position).icon);
        holder.tvName.setText(items.get(position).name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onItemClick(items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The order of the adds below sets the display order: WeChat friends, Moments, QQ, Weibo.
     */
    private List<ShareOption> createItems() {
        List<ShareOption> list = new ArrayList<>();
        ShareOption wx = new ShareOption("微信好友", R.drawable.screenshot_share_wechat);
        ShareOption wxMoments = new ShareOption("朋友圈", R.drawable.screenshot_share_moments);
        ShareOption qq = new ShareOption("QQ好友", R.drawable.screenshot_share_qq);
        ShareOption weibo = new ShareOption("新浪微博", R.drawable.screenshot_share_weibo);

        // Setting shareType lets the listener tell the options apart without comparing display
        // names.
        wxMoments.shareType = ShareType.TYPE_WXGROUP;
        wx.shareType = ShareType.TYPE_WX;
        qq.shareType = ShareType.TYPE_QQ;
        weibo.shareType = ShareType.TYPE_WEIBO;

        list.add(wx);
        list.add(wxMoments);
        list.add(qq);
        list.add(weibo);

        return list;
    }

    public void setOnItemClickListener(OnShareItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnShareItemClickListener {
        void onItemClick(ShareOption shareType);
    }

    /**
     * Caches the icon and name views so bindHolder does not look them up on every bind.
     */
    public static class ShareListHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        public ShareListHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.share_item_icon);
            tvName = (TextView) view.findViewById(R.id.share_item_name);
        }
    }
}
