/*
 * Serves as the base for section layout strategies: subclasses fill views forward or backward
 * within one section, and this class holds the shared LayoutManager and provides lookups over the
 * attached children. A section's run of children is recognised by getSectionFirstPosition. Each
 * scan stops at the first child belonging to another section. Views taken from a ViewCache are
 * removed from it by addChildView as they are attached, so the cache keeps only views that remain
 * unplaced.
 */
package com.fenvolin.weishop.ui.recycler.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * Abstraction to handle calculations and layout of views.
 */
@Deprecated
public abstract class LayoutHelper {

    protected LayoutManager layoutManager;

    public LayoutHelper(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Builds params of the manager's own type from XML attributes; subclasses may return a
     * different subtype.
     */
    public LayoutManager.LayoutParams createLayoutParams(Context context, AttributeSet attributeSet) {
        return new LayoutManager.LayoutParams(context, attributeSet);
    }

    /**
     * Returns the params unchanged here, and setSectionInfo below stores nothing; both exist for
     * subclasses to override.
     */
    public LayoutManager.LayoutParams processLayoutParams(LayoutManager.LayoutParams lp) {
        return lp;
    }

    public LayoutHelper setSectionInfo(ItemInfo si) {
        return this;
    }

    /**
     * Measures the items following the section header, up to endLimit.
     */
    public abstract int measureForward(int endLimit, ItemInfo si, ViewCache viewCache);

    public abstract int layoutEnd(int limit, int startingOffset, int start, ItemInfo si, ViewCache viewCache);

    public abstract int layoutBefore(int limit, View startView, ItemInfo si, ViewCache viewCache);

    /**
     * Layouts views after the given view until the limit is reached.
     */
    public abstract int layoutAfter(int limit, View startView, ItemInfo si, ViewCache viewCache);

    /**
     * Layouts views before start position until the limit is reached.
     */
    public abstract int layoutStart(int limit, int startingOffset, int start, ItemInfo si, ViewCache viewCache);

    /**
     * Walks forward from child positionIndex while the children stay in the section and returns
     * the top of the first non-header child. Headers are skipped. fallbackOffset is returned when
     * the section's run ends, the children run out, or only headers were found.
     */
    public int findTopEdge(int sectionIndex, int positionIndex, int fallbackOffset) {
        for (int i = positionIndex; i < layoutManager.getChildCount(); i++) {
            View startView = layoutManager.getChildAt(i);
            LayoutManager.LayoutParams startLp = (LayoutManager.LayoutParams) startView.getLayoutParams();
            if (startLp.getSectionFirstPosition() != sectionIndex) {
                break;
            }
            if (!startLp.isHeader) {
                return layoutManager.getDecoratedTop(startView);
            }
        }
        return fallbackOffset;
    }

    public int findBottomEdge(int sectionIndex, int positionIndex, int fallbackOffset) {
        // Mirrors findTopEdge by walking backward and returning the bottom of the nearest
        // non-header child. positionIndex must be a valid child index.
        for (int i = positionIndex; i >= 0; i--) {
            View startView = layoutManager.getChildAt(i);
            LayoutManager.LayoutParams startLp = (LayoutManager.LayoutParams) startView.getLayoutParams();
            if (startLp.getSectionFirstPosition() != sectionIndex) {
                break;
            }
            if (!startLp.isHeader) {
                return layoutManager.getDecoratedBottom(startView);
            }
        }
        return fallbackOffset;
    }

    /**
     * Scans from child 0 only while children belong to the section, so the section must begin at
     * the first child or the result is null. With includeHeaders false, the first child is
     * returned. With includeHeaders true, headers are remembered and the loop stops at the first
     * non-header. For example, [header, item] yields the item, and [header] alone yields the
     * header.
     */
    public View findStartView(int sectionIndex, boolean includeHeaders) {
        View startView = null;
        int cnt = layoutManager.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = layoutManager.getChildAt(i);
            LayoutManager.LayoutParams lp = (LayoutManager.LayoutParams) child.getLayoutParams();
            if (sectionIndex == lp.getSectionFirstPosition()) {
                if (!lp.isHeader || !includeHeaders) {
                    startView = child;
                    break;
                } else {
                    startView = child;
                }
            } else {
                break;
            }
        }
        return startView;
    }

    /**
     * Works the same way from the last child backward: returns the section's last non-header
     * child, the header if only headers were seen, or null if the last child is in another
     * section.
     */
    public View findEndView(int sectionIndex) {
        View endView = null;
        for (int i = layoutManager.getChildCount() - 1; i >= 0; i--) {
            View child = layoutManager.getChildAt(i);
            LayoutManager.LayoutParams lp = (LayoutManager.LayoutParams) child.getLayoutParams();
            if (sectionIndex == lp.getSectionFirstPosition()) {
                if (!lp.isHeader) {
                    endView = child;
                    break;
                } else {
                    endView = child;
                }
            } else {
                break;
            }
        }
        return endView;
    }

    /**
     * Scans forward from start and counts unflagged positions until as many flagged positions
     * have been passed as the array holds.
     */
    public int countForward(int start, SparseArray<Boolean> flags) {
        int flagged = 0;
        int span = 0;
        // The loop ends only after flags.size() positions flagged true have been passed, so every
        // such key must lie at or after start. A key stored as false does not count. For example,
        // start 0 with flags at 1 and 3 counts positions 0 and 2, giving 2.
        for (int i = start; flagged < flags.size(); i++) {
            if (flags.get(i, false)) {
                flagged++;
            } else {
                span++;
            }
        }
        return span;
    }

    /**
     * Scans backward from start and counts unflagged positions until as many flagged positions
     * have been passed as the array holds.
     */
    public int countBackward(int start, SparseArray<Boolean> flags) {
        int flagged = 0;
        int span = 0;
        // Uses the same rule going backward, so every flagged key must lie at or before start. For
        // example, start 5 with flags at 4 and 2 counts positions 5 and 3, giving 2.
        for (int i = start; flagged < flags.size(); i--) {
            if (flags.get(i, false)) {
                flagged++;
            } else {
                span++;
            }
        }
        return span;
    }

    protected int addChildView(ViewCache.CachedView view, int position, LayoutManager.Direction direction, ViewCache viewCache) {
        int insertion;
        // START inserts at child index 0, ahead of the attached children; END appends after the
        // last child.
        if (direction == LayoutManager.Direction.START) {
            insertion = 0;
        } else {
            insertion = layoutManager.getChildCount();
        }
        // drop from the cache, the view is attached now
        viewCache.removeView(position);
        layoutManager.addView(view.view, insertion);
        return insertion;
    }
}
