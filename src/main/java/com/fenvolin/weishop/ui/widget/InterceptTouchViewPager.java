/*
 * Lets a ViewPager nested inside scrollable containers keep or give up each touch gesture based on
 * its direction. At first layout it records every scrolling ancestor of a few known kinds. On each
 * touch it blocks them all at ACTION_DOWN. It releases them when the drag turns out vertical, or
 * when the drag is horizontal but pushes past the first or last page. Subclasses can hook the
 * start and end of a gesture.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 解决viewpager和listview、scrollview、horizontalscrollview等具有touch事件的控件嵌套重叠的问题
 */
public class InterceptTouchViewPager extends ViewPager
{
    private float mViewTouchSlop; 			// 最小有效移动距离
    /**
     * Set only on ACTION_DOWN, so every move is measured from where the touch started, not from
     * the previous move.
     */
    private float mLastX; 					// 上一次移动的X位置
    private float mLastY; 					// 上一次移动的Y位置
    /**
     * Once true, later moves in the same gesture skip the direction checks; the next ACTION_DOWN
     * resets it.
     */
    private boolean mHandled; 				// 本次触摸是否已处理过移动，处理过则为true
    private List<ViewGroup> mScrollParentViews; 	// 父容器中所有可滚动的viewgroup

    public InterceptTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewTouchSlop = ViewConfiguration.getTouchSlop();
    }

    public InterceptTouchViewPager(Context context) {
        super(context);
        mViewTouchSlop = ViewConfiguration.getTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The ancestor list is built once, at first layout, and reused; the walk goes up to the
        // root and collects every matching container, including nested ones.
        if (mScrollParentViews == null) {
            mScrollParentViews = new ArrayList<ViewGroup>();
            ViewParent parent = getParent();
            while (parent != null) {
                if (ViewPager.class.isInstance(parent) || ScrollView.class.isInstance(parent) || HorizontalScrollView.class.isInstance(parent) || ListView.class.isInstance(parent)) {
                    mScrollParentViews.add((ViewGroup) parent);
                }
                parent = parent.getParent();
            }
        }
    }

    private void setParentDisallowInterceptTouchEvent(boolean hasIntercept) {
        if (mScrollParentViews != null) {
            for (ViewGroup viewGroup : mScrollParentViews) {
                // Passing true stops every collected ancestor from taking the gesture; false lets
                // them intercept again.
                viewGroup.requestDisallowInterceptTouchEvent(hasIntercept);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super runs first and its result is returned unchanged on every path; the code below only
        // adjusts the ancestors.
        boolean result = super.dispatchTouchEvent(event);
        if (mScrollParentViews == null || mScrollParentViews.isEmpty()){  // 没有可滚动的父容器，不做处理
            return result;
        }
        PagerAdapter adapter = getAdapter(); 	// 获取适配器
        // With at most one page there is nothing to swipe, so the ancestors are released.
        if (adapter == null || adapter.getCount() <= 1) {  // 列表数据为空或者只有0到1个,不做处理
            setParentDisallowInterceptTouchEvent(false);
            return result;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || !mHandled) { // 开始触摸或本次触摸没被处理过
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    actionDownHook();
                    // Blocking the ancestors on down stops them from taking the gesture before its
                    // direction is known.
                    setParentDisallowInterceptTouchEvent(true);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mHandled = false;
                    return result;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = event.getX() - mLastX;
                    float deltaY = event.getY() - mLastY;
                    // Example: with a slop of 8, a move of dx 3 and dy 10 counts as vertical, so
                    // the ancestors are released and an outer vertical scroller can take over. If
                    // neither axis reaches the slop, mHandled stays false and the next move is
                    // checked again.
                    if (Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) >= mViewTouchSlop) { 	// 判断为竖向移动
                        mHandled = true;
                        setParentDisallowInterceptTouchEvent(false);
                        break;
                    } else if (Math.abs(deltaX) >= mViewTouchSlop) { 									// 判断为横向移动
                        mHandled = true;
                        // On the first page a rightward drag (deltaX > 0), and on the last page a
                        // leftward drag, is handed to the ancestors. Every other horizontal drag
                        // leaves them blocked, so this pager keeps it.
                        if (getCurrentItem() == 0) { 								// 第一个页面
                            if (deltaX > 0) {
                                setParentDisallowInterceptTouchEvent(false);
                            }
                        } else if (getCurrentItem() == adapter.getCount() - 1) { 	// 最后一个页面
                            if (deltaX < 0) {
                                setParentDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    actionUpHook();
                    setParentDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }else{
            // Once a direction is decided, up or cancel only runs the up hook; the ancestors keep
            // the setting chosen during the move.
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    actionUpHook();
                    break;
            }
        }
        return result;
    }

    /**
     * Empty hooks for subclasses: the down hook runs before the ancestors are blocked, and the up
     * hook runs on up or cancel. Neither runs when there is no scrolling ancestor or at most one
     * page.
     */
    protected void actionUpHook(){ }

    protected void actionDownHook(){ }

}
