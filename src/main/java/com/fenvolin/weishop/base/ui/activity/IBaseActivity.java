package com.fenvolin.weishop.base.ui.activity;

import android.content.Intent;

import com.fenvolin.weishop.base.util.WDMulDialogManager;

/**
 * Contract a hosting activity offers to its fragments; BaseCompatFragment casts its activity to
 * this type, so a host that does not implement it throws ClassCastException.
 */
public interface IBaseActivity {

    /**
     * 获取当前页面的别名
     * @return 页面的别名
     */
    String getCurPageAlias();

    /**
     * 设置当前页面的别名
     * @param alias  页面的别名
     */
    void setCurPageAlias(String alias);

    /**
     * 设置当前页面的回调
     * @param resultCode  RESULT_OK…
     */
    void setSupportCallbackResult(int resultCode);

    /**
     * 设置当前页面的回调
     * @param resultCode  RESULT_OK
     * @param data  携带的数据
     */
    void setSupportCallbackResult(int resultCode,Intent data);

    /**
     * 获取MultipleDialogManager
     * @return MultipleDialogManager
    */
    WDMulDialogManager getMulDialogManager();

    /**
     * 当前是否需要返回主页
     * @return boolean
     */
    boolean isShouldReturnMainActivity();


    /**
     * 数据加载结束；
     *
     */
    void onLoadFinish();
}
