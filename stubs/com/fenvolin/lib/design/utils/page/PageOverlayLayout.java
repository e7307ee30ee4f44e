package com.fenvolin.lib.design.utils.page;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the design library's PageOverlayLayout (outside code, not in the repository): the loading, error
 * and blank overlays of a page. Each shows a title (loading with a spinner), hides, and tells its listeners when
 * it shows, hides or is clicked; the layout is visible while one of them shows.
 */
public class PageOverlayLayout extends FrameLayout {
    private final Overlay mLoading;
    private final Overlay mError;
    private final Overlay mBlank;

    public PageOverlayLayout(Context context) {
        this(context, null);
    }

    public PageOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        mError = new Overlay(false);
        mBlank = new Overlay(false);
        mLoading = new Overlay(true);
        setVisibility(GONE);
    }

    public Overlay getLoadingOverlay() {
        return mLoading;
    }

    public Overlay getErrorOverlay() {
        return mError;
    }

    public Overlay getBlankOverlay() {
        return mBlank;
    }

    void updateVisibility() {
        boolean any = mLoading.mView.getVisibility() == VISIBLE || mError.mView.getVisibility() == VISIBLE
                || mBlank.mView.getVisibility() == VISIBLE;
        setVisibility(any ? VISIBLE : GONE);
    }

    public interface OnOverlayVisibilityListener {
        void onOverlayShow(Overlay overlay, View view);

        void onOverlayHide(Overlay overlay, View view);
    }

    /** One state of the page: a centred title over the content, hidden until shown. */
    public class Overlay {
        final LinearLayout mView;
        private final TextView mTitle;
        private final List<OnOverlayVisibilityListener> mVisibilityListeners = new ArrayList<>();
        private final List<View.OnClickListener> mClickListeners = new ArrayList<>();

        Overlay(boolean progress) {
            Context context = getContext();
            mView = new LinearLayout(context);
            mView.setOrientation(LinearLayout.VERTICAL);
            mView.setGravity(Gravity.CENTER);
            mView.setBackgroundColor(Color.WHITE);
            if (progress) {
                mView.addView(new ProgressBar(context));
            }
            mTitle = new TextView(context);
            mTitle.setTextColor(Color.DKGRAY);
            mTitle.setGravity(Gravity.CENTER);
            mView.addView(mTitle);
            mView.setVisibility(GONE);
            mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (OnClickListener listener : new ArrayList<>(mClickListeners)) {
                        listener.onClick(v);
                    }
                }
            });
            addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public void setTitle(CharSequence title) {
            mTitle.setText(title);
        }

        /** Shows this overlay in front of the others; listeners hear of it only when it was hidden. */
        public void show() {
            mView.bringToFront();
            if (mView.getVisibility() == VISIBLE) {
                return;
            }
            mView.setVisibility(VISIBLE);
            updateVisibility();
            for (OnOverlayVisibilityListener listener : new ArrayList<>(mVisibilityListeners)) {
                listener.onOverlayShow(this, mView);
            }
        }

        /** Hides this overlay; listeners hear of it only when it was showing. */
        public void hide() {
            if (mView.getVisibility() != VISIBLE) {
                return;
            }
            mView.setVisibility(GONE);
            updateVisibility();
            for (OnOverlayVisibilityListener listener : new ArrayList<>(mVisibilityListeners)) {
                listener.onOverlayHide(this, mView);
            }
        }

        public void addOnViewVisibilityListener(OnOverlayVisibilityListener listener) {
            mVisibilityListeners.add(listener);
        }

        public void addOnClickListener(View.OnClickListener listener) {
            mClickListeners.add(listener);
        }
    }
}
