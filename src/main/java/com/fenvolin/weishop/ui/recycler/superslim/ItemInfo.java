/*
 * Captures, from a view's LayoutManager.LayoutParams, the sizes and section data a LayoutHelper
 * needs to place the items of one section. The constructor does all the work. For a header view it
 * reads the decorated measured size and derives the horizontal margins. For any other view it
 * keeps the margins from the params and sets the sizes to zero. The start and end offsets then add
 * the manager's padding to those margins.
 */
package com.fenvolin.weishop.ui.recycler.superslim;

import android.text.TextUtils;
import android.view.View;

@Deprecated
public class ItemInfo {
    final int marginStart;
    final int marginEnd;
    public final boolean isHeader;
    public final int sizeForLayout;
    public final int measuredWidth;
    public final int measuredHeight;
    public final int startOffset;
    public final int endOffset;
    public final int sectionIndex;
    public final String sectionName;
    public final int viewType;

    LayoutManager.LayoutParams layoutParams;

    public ItemInfo(LayoutManager layoutManager, View view) {
        int paddingStart = layoutManager.getPaddingStart();
        int paddingEnd = layoutManager.getPaddingEnd();
        // The cast expects the view to carry this LayoutManager's own params type; any other type
        // throws ClassCastException.
        layoutParams = (LayoutManager.LayoutParams) view.getLayoutParams();
        if (layoutParams.isHeader) {
            measuredWidth = layoutManager.getDecoratedMeasuredWidth(view);
            measuredHeight = layoutManager.getDecoratedMeasuredHeight(view);
            // An inline header that is not an overlay takes no vertical room of its own, so
            // sizeForLayout is 0; otherwise it equals the decorated height.
            sizeForLayout = layoutParams.isHeaderInline() && !layoutParams.isHeaderOverlay() ? 0 : measuredHeight;
            // With an auto start margin, a start-aligned non-overlay header reserves its own
            // width. For example, a 48 px header gives marginStart 48, and with padding 8 gives
            // startOffset 56. An overlay header reserves nothing.
            marginStart = layoutParams.headerStartMarginIsAuto ? (layoutParams.isHeaderStartAligned() && !layoutParams.isHeaderOverlay() ? measuredWidth : 0) : layoutParams.headerMarginStart;
            marginEnd = layoutParams.headerEndMarginIsAuto ? (layoutParams.isHeaderEndAligned() && !layoutParams.isHeaderOverlay() ? measuredWidth : 0) : layoutParams.headerMarginEnd;
        } else {
            measuredHeight = 0;
            measuredWidth = 0;
            sizeForLayout = 0;
            marginStart = layoutParams.headerMarginStart;
            marginEnd = layoutParams.headerMarginEnd;
        }
        startOffset = paddingStart + marginStart;
        endOffset = paddingEnd + marginEnd;
        isHeader = layoutParams.isHeader;
        sectionIndex = layoutParams.getSectionFirstPosition();
        sectionName = layoutParams.sectionName;
        viewType = layoutParams.sectionKind;
    }

    public int getMarginSum() {
        return marginStart + marginEnd;
    }

    public boolean isSameSection(LayoutManager.LayoutParams lp) {
        // A match on either the kind or the name is enough, so sections sharing a kind count as
        // the same even when their names differ; TextUtils.equals treats two null names as equal.
        return lp.sectionKind == viewType || TextUtils.equals(lp.sectionName, sectionName);
    }
}
