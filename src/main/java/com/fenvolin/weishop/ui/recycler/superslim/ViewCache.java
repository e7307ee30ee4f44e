package com.fenvolin.weishop.ui.recycler.superslim;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Caches views by layout position and falls back to the recycler for views that are not cached.
 */
@Deprecated
public class ViewCache {

    public final SparseArray<View> views;
    public final boolean isLtr;
    private final RecyclerView.State state;
    public final RecyclerView.Recycler recycler;

    public ViewCache(RecyclerView.LayoutManager layoutManager, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The capacity is only a size hint taken from the current child count. The array grows if
        // more positions get cached.
        views = new SparseArray<View>(layoutManager.getChildCount());
        this.state = state;
        this.recycler = recycler;
        isLtr = layoutManager.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }

    public void putView(int pos, View view) {
        views.put(pos, view);
    }

    public void removeView(int pos) {
        views.remove(pos);
    }

    /**
     * Returns the cached view.
     *
     * @param position The layout position of the child
     * @return Cached view or `null` if it was not cached before.
     */
    public View getView(int position) {
        return views.get(position);
    }

    public RecyclerView.State getState() {
        return state;
    }

    public static class CachedView {
        public final View view;
        public final boolean fromCache;

        public CachedView(View view, boolean fromCache) {
            this.view = view;
            this.fromCache = fromCache;
        }

        public LayoutManager.LayoutParams getLayoutParams() {
            return (LayoutManager.LayoutParams) view.getLayoutParams();
        }
    }

    /**
     * Tries to obtain a view from the cache. If it can't find a view at that position, asks for it
     * from the recycler.
     */
    public CachedView obtainView(int position) {
        View view = getView(position);
        // This is recorded before the recycler fallback, so callers can tell a reused cached view
        // from a freshly obtained one.
        boolean fromCache = view != null;
        if (view == null) {
            view = recycler.getViewForPosition(position);
        }
        return new CachedView(view, fromCache);
    }

    /**
     * addChildView removes each view it attaches, so what is left here was obtained but never
     * attached. Each such view goes back to the recycler.
     */
    public void recycleAll() {
        for (int i = 0; i < views.size(); i++) {
            recycler.recycleView(views.valueAt(i));
        }
    }
}
