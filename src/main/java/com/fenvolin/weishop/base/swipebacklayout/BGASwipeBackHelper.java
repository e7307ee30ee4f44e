/*
 * Declares the callbacks a swipe-back host implements: it says whether swipe-back is allowed and
 * receives slide progress, cancellation and completion events.
 */
package com.fenvolin.weishop.base.swipebacklayout;

/**
 * 滑动返回的辅助类
 */
public class BGASwipeBackHelper {

    public interface Delegate {
        /**
         * 是否支持滑动返回
         */
        boolean isSupportSwipeBack();

        /**
         * 正在滑动，可在此做自定义操作
         *
         * @param slideOffset 滑动的偏移量
         */
        void onSwipeBackLayoutSlide(float slideOffset);

        /**
         * 没达到滑动返回的阈值，取消回到滑动返回前的界面，可在此做自定义操作
         */
        void onSwipeBackLayoutCancel();

        /**
         * 滑动返回执行完毕，销毁当前界面
         */
        void onSwipeBackLayoutExecuted();
    }
}
