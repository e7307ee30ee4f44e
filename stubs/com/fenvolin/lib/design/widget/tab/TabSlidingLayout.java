package com.fenvolin.lib.design.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the design library's TabSlidingLayout (outside code, not in the repository): a scrollable row of
 * tab titles from its {@link TabAdapter}. A tap or {@link #setSelected(int)} selects a tab and reports as a tab
 * layout does: onTabUnselected and onTabSelected when the selection changes, onTabReselected when it does not.
 */
public class TabSlidingLayout extends HorizontalScrollView {
    private static final int NORMAL_COLOR = Color.parseColor("#404040");
    private static final int SELECTED_COLOR = Color.parseColor("#C60A1E");

    private final LinearLayout mTabs;
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private TabAdapter mAdapter;
    private int mSelected = -1;

    public TabSlidingLayout(Context context) {
        this(context, null);
    }

    public TabSlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabAdapter(TabAdapter adapter) {
        mAdapter = adapter;
        adapter.mLayout = this;
        updateTabs();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    public void setSelected(int position) {
        if (position < 0 || position >= mTabs.getChildCount()) {
            return;
        }
        int old = mSelected;
        if (old == position) {
            for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                listener.onTabReselected(mTabs.getChildAt(position), position);
            }
            return;
        }
        mSelected = position;
        updateColors();
        if (old >= 0 && old < mTabs.getChildCount()) {
            for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                listener.onTabUnselected(mTabs.getChildAt(old), old);
            }
        }
        for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
            listener.onTabSelected(mTabs.getChildAt(position), position);
        }
    }

    void updateTabs() {
        mTabs.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mAdapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        if (mSelected >= count) {
            mSelected = count - 1;
        }
        updateColors();
    }

    private void updateColors() {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == mSelected ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    /** The tabs' count and titles; {@link #notifyDataSetChanged()} rebuilds the row. */
    public abstract static class TabAdapter {
        TabSlidingLayout mLayout;

        public abstract int getCount();

        public abstract CharSequence getPageTitle(int position);

        public void notifyDataSetChanged() {
            if (mLayout != null) {
                mLayout.updateTabs();
            }
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(View tab, int position);

        void onTabUnselected(View tab, int position);

        void onTabReselected(View tab, int position);
    }
}
