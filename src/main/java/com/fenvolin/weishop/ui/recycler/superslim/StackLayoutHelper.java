/*
 * Places one section's items in a single column, each at the section's start offset and as wide as
 * its decorated measured width. layoutEnd and layoutStart fill downward or upward from an edge
 * until a pixel limit, the section boundary, or an end of the adapter. layoutAfter and
 * layoutBefore derive the edge and starting position from an attached anchor. Each view is
 * obtained through the ViewCache, measured with the section margins, positioned and then attached.
 * Views that are only inspected are put back into the cache.
 */
package com.fenvolin.weishop.ui.recycler.superslim;

import android.view.View;

/**
 * Lays out the items of a section in a single vertical stack.
 */
@Deprecated
public class StackLayoutHelper extends LayoutHelper {

    public static int DEFAULT_SPAN_SIZE = 1;

    public StackLayoutHelper(LayoutManager manager) {
        super(manager);
    }

    @Override
    public int measureForward(int endPosition, ItemInfo si, ViewCache viewCache) {
        int size = 0;
        int i = si.sectionIndex + 1;
        while (size < si.measuredHeight && i < endPosition) {
            ViewCache.CachedView vh = viewCache.obtainView(i);
            measureItem(vh, si);
            size += layoutManager.getDecoratedMeasuredHeight(vh.view);
            viewCache.putView(i, vh.view);
            i++;
        }
        if (size == si.measuredHeight) {
            return 0;
        } else if (size > si.measuredHeight) {
            return 1;
        } else {
            return -size;
        }
    }

    @Override
    public int layoutEnd(int limit, int currentEdge, int start, ItemInfo si, ViewCache viewCache) {
        int itemCount = viewCache.getState().getItemCount();
        int position;
        // When the loop meets a view from another section, that view is returned to the cache so
        // the next section can use it without asking the recycler again.
        for (position = start; position < itemCount && currentEdge < limit; position++) {
            ViewCache.CachedView vh = viewCache.obtainView(position);
            LayoutManager.LayoutParams lp = vh.getLayoutParams();
            if (lp.getSectionFirstPosition() != si.sectionIndex) {
                viewCache.putView(position, vh.view);
                return currentEdge;
            }
            measureItem(vh, si);
            // layoutItem returns the new decorated bottom, which becomes the top of the next item.
            currentEdge = layoutItem(vh, currentEdge, LayoutManager.Direction.END, si, viewCache);
            addChildView(vh, position, LayoutManager.Direction.END, viewCache);
        }
        return currentEdge;
    }

    @Override
    public int layoutStart(int limit, int currentEdge, int start, ItemInfo si, ViewCache viewCache) {
        int insert = 0;
        int backwardAdjust = 0;
        int provisioned = -1;
        int childCount = 0;
        // Each pass inspects child 0 only. insert becomes 1 when the first attached child belongs
        // to another section. It stays 0 when there are no children or the first child is an item
        // of this section. If the first child is this section's header, the loop ends once
        // childCount reaches the item count.
        while (childCount < viewCache.getState().getItemCount()) {
            View v = layoutManager.getChildAt(0);
            if (v == null) {
                break;
            }
            LayoutManager.LayoutParams lp = (LayoutManager.LayoutParams) v.getLayoutParams();
            if (lp.getSectionFirstPosition() != si.sectionIndex) {
                insert = 1;
                break;
            }
            if (lp.isHeader) {
                childCount++;
            } else {
                break;
            }
        }
        // When another section is attached first, the items from start backward are measured,
        // skipping headers, until their heights reach sizeForLayout. provisioned ends at the
        // position where the total reached that size, or at the lowest measured item if the
        // section or the adapter ran out first.
        if (insert == 1) {
            int total = 0;
            int lastMeasured = -1;
            for (provisioned = start; ; provisioned--) {
                if (provisioned < 0) {
                    provisioned = lastMeasured;
                    break;
                }
                ViewCache.CachedView vh = viewCache.obtainView(provisioned);
                viewCache.putView(provisioned, vh.view);
                LayoutManager.LayoutParams lp = vh.getLayoutParams();
                if (lp.getSectionFirstPosition() != si.sectionIndex) {
                    provisioned = lastMeasured;
                    break;
                }
                // headers are skipped while summing the section's item heights
                if (lp.isHeader) {
                    continue;
                }
                measureItem(vh, si);
                total += layoutManager.getDecoratedMeasuredHeight(vh.view);
                if (total >= si.sizeForLayout) {
                    break;
                }
                lastMeasured = provisioned;
            }
            // If the items are shorter than sizeForLayout, the edge moves up by the shortfall. For
            // example, a size of 100 with items totalling 60 gives backwardAdjust -40. The loop
            // condition adds those 40 back, so the limit is tested against the unshifted edge.
            if (total < si.sizeForLayout) {
                backwardAdjust = total - si.sizeForLayout;
                currentEdge += backwardAdjust;
            }
        }

        // Fills upward until the limit, position 0, a header, or another section is reached; a
        // header or foreign view found here goes back to the cache.
        for (int position = start; position >= 0 && currentEdge - backwardAdjust > limit; position--) {
            ViewCache.CachedView vh = viewCache.obtainView(position);
            LayoutManager.LayoutParams lp = vh.getLayoutParams();
            if (lp.isHeader) {
                viewCache.putView(position, vh.view);
                return currentEdge;
            }
            if (lp.getSectionFirstPosition() != si.sectionIndex) {
                viewCache.putView(position, vh.view);
                return currentEdge;
            }
            // Positions at or after provisioned were already measured in the provisioning pass, so
            // they are only dropped from the cache map rather than measured again.
            if (insert == 1 && position >= provisioned) {
                viewCache.removeView(position);
            } else {
                measureItem(vh, si);
            }
            currentEdge = layoutItem(vh, currentEdge, LayoutManager.Direction.START, si, viewCache);
            addChildView(vh, position, LayoutManager.Direction.START, viewCache);

        }
        return currentEdge;
    }

    @Override
    public int layoutAfter(int limit, View anchor, ItemInfo si, ViewCache viewCache) {
        // Continues at the adapter position after the anchor, starting from its decorated bottom.
        int position = layoutManager.getPosition(anchor);
        int offset = layoutManager.getDecoratedBottom(anchor);
        return layoutEnd(limit, offset, position + 1, si, viewCache);
    }

    @Override
    public int layoutBefore(int limit, View anchor, ItemInfo si, ViewCache viewCache) {
        // Continues at the adapter position before the anchor, growing upward from its decorated
        // top.
        int position = layoutManager.getPosition(anchor);
        int offset = layoutManager.getDecoratedTop(anchor);
        return layoutStart(limit, offset, position - 1, si, viewCache);
    }

    private int layoutItem(ViewCache.CachedView vh, int offset, LayoutManager.Direction direction, ItemInfo si, ViewCache viewCache) {
        int size = layoutManager.getDecoratedMeasuredHeight(vh.view);
        int w = layoutManager.getDecoratedMeasuredWidth(vh.view);
        // The left coordinate is startOffset in left-to-right layouts and endOffset otherwise; the
        // right edge is left plus the decorated width.
        int left = viewCache.isLtr ? si.startOffset : si.endOffset;
        int right = left + w;
        int top, bottom;
        // END grows down from offset and START grows up. For example, offset 200 and height 50
        // give 200–250 for END and 150–200 for START.
        if (direction == LayoutManager.Direction.END) {
            top = offset;
            bottom = offset + size;
        } else {
            bottom = offset;
            top = bottom - size;
        }
        layoutManager.layoutDecorated(vh.view, left, top, right, bottom);
        return direction == LayoutManager.Direction.END ? layoutManager.getDecoratedBottom(vh.view) : layoutManager.getDecoratedTop(vh.view);
    }

    private void measureItem(ViewCache.CachedView vh, ItemInfo si) {
        // The section's margin sum is passed as used width, so items are measured narrower by the
        // header margins; used height is 0.
        layoutManager.measureChildWithMargins(vh.view, si.getMarginSum(), 0);
    }
}
