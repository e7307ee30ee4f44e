package com.fenvolin.weishop.ui.iconfont.widget;

/**
 * @description 定义IconView的基本方法接口
 */
public interface IIconView {

    /**
     * 设置Icon文案
     *
     * @param textResId 字体图标文案的资源ID
     */
    void setIcon(int textResId);

    /**
     * 设置Icon文案和大小
     *
     * @param textResId 字体图标文案的资源ID
     * @param dpSize     字体大小
     */
    void setIcon(int textResId, int dpSize);

    /**
     * 设置Icon文案
     *
     * @param text 字体图标文案
     */
    void setIcon(String text);

    /**
     * 设置Icon文案和大小
     *
     * @param text   字体图标文案
     * @param dpSize 字体大小
     */
    void setIcon(String text, int dpSize);

    /**
     * 设置Icon颜色
     *
     * @param color 字体颜色
     */
    void setIconColor(int color);

    /**
     * 设置Icon字体大小
     *
     * @param dpSize 字体大小
     */
    void setIconSize(int dpSize);

    /**
     * 设置背景样式，默认无背景
     *
     * @param style 背景样式
     */
    void setIconBgStyle(int style);

    /**
     * 设置背景颜色
     *
     * @param bgColor 背景颜色
     */
    void setIconBgColor(int bgColor);

    /**
     * 设置背景圆角风格时的圆角大小
     *
     * @param dpRound 圆角大小
     */
    void setIconBgRound(float dpRound);

    /**
     * 设置背景边框
     *
     * @param dpBorder 边框宽度
     */
    void setIconBgBorder(float dpBorder);

    /**
     * 设置背景边框颜色
     *
     * @param bgBorderColor 边框颜色
     */
    void setIconBgBorderColor(int bgBorderColor);

}
