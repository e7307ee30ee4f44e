/*
 * Stacks a page vertically by inflating a layout that holds a title bar and a root group. It then
 * adds the caller's content view and, when requested, a LoadStatusView to that root group, both
 * filling it. The getters expose these parts. The title bar is returned both as a TitlebarView and
 * as a Toolbar, so TitlebarView must be a Toolbar subtype.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.fenvolin.weishop.library.base.R;

@Deprecated
public class DecorView extends LinearLayout{

    private boolean mIsNeedLoadStatusView = true;

    private TitlebarView mTitleBarView = null;
    private ViewGroup mRootVG = null;
    private LoadStatusView mLoadStatusView = null;
    private View mContentView = null;

    public DecorView(Context context,View contentView,boolean isNeedLoadStatusView) {
        super(context);
        this.mIsNeedLoadStatusView = isNeedLoadStatusView;
        this.setOrientation(VERTICAL);

        // Inflating with this view as root attaches the layout's views directly; the layout must
        // provide the rootView and titleBar ids.
        LayoutInflater.from(context).inflate(R.layout.layout_decorview, this);
        mRootVG = (ViewGroup)this.findViewById(R.id.rootView);
        mTitleBarView = (TitlebarView)this.findViewById(R.id.titleBar);

        this.mContentView = contentView;
        if(this.mContentView != null) {
            mRootVG.addView(this.mContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if(isNeedLoadStatusView){
            mLoadStatusView = new LoadStatusView(context);
            // The status view is added after the content, so it follows the content in the root
            // group's child order.
            mRootVG.addView(mLoadStatusView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        //设置背景
        Drawable contentViewBg = (this.mContentView!=null)?this.mContentView.getBackground():null;
        // A null content view also takes this branch and gets the default main_color background.
        if(contentViewBg == null){
            this.setBackgroundColor(getResources().getColor(R.color.main_color));//如果contentView没有背景，给个默认背景
        }
    }

    public LoadStatusView getLoadStatusView() {
        return mLoadStatusView;
    }

    @Override
    public ViewGroup getRootView() {
        return mRootVG;
    }

    @Deprecated
    public TitlebarView getTitleBarView() {
        return mTitleBarView;
    }

    public Toolbar getToolbar(){
        return mTitleBarView;
    }

    public View getContentView() {
        return mContentView;
    }

    public boolean isNeedLoadStatusView() {
        return mIsNeedLoadStatusView;
    }
}
