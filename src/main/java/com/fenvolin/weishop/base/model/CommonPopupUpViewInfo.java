/*
 * A popup description bound to its own HTTP response parser. Getters and setters expose each field
 * unchanged, and getKey folds six of the identifying fields into a single int, so several field
 * combinations can be told apart by one number.
 */
package com.fenvolin.weishop.base.model;

import com.fenvolin.weishop.base.parser.CommonPopupUpViewInfoParser;
import com.fenvolin.weishop.network.annotation.HttpResponseParser;

import java.io.Serializable;

/**
 * The annotation names CommonPopupUpViewInfoParser as the parser for responses of this type.
 */
@HttpResponseParser(parser = CommonPopupUpViewInfoParser.class)
public class CommonPopupUpViewInfo implements Serializable {

    private static final long serialVersionUID = -8007715529807375200L;
    //页面id
    private String page_id;
    //弹框id
    private String popup_id;
    //弹框view的id
    private String popup_view_id;
    //图片
    private String img;
    //跳转链接
    private String jump_url;
    //按钮文字
    private String btn_title;
    //弹框类型
    private String popup_type;
    //页面类名
    private String page_class_name;
    //大标题
    private String big_title;
    //小标题
    private String small_title;
    //终端跳转页面名
    private String nativePageName;
    //终端跳转参数
    private Object nativePageParams;
    /**
     * counter and sort are kept as raw strings, and nothing here parses them as numbers.
     */
    private String counter;
    private String sort;


    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getPopup_view_id() {
        return popup_view_id;
    }

    public void setPopup_view_id(String popup_view_id) {
        this.popup_view_id = popup_view_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public String getBtn_title() {
        return btn_title;
    }

    public void setBtn_title(String btn_title) {
        this.btn_title = btn_title;
    }

    public String getPage_class_name() {
        return page_class_name;
    }

    public void setPage_class_name(String page_class_name) {
        this.page_class_name = page_class_name;
    }

    /**
     * Joins page_id, popup_view_id, popup_id, jump_url, popup_type and nativePageName with "&&"
     * and returns the String hash. Two popups with equal values in these six fields get the same
     * key, while images, titles, counter and sort play no part. A null field becomes the text
     * "null" in the join, so nulls don't throw: with all six null, the result is the hash of
     * "null&&null&&null&&null&&null&&null".
     */
    public int getKey(){
        return (page_id+"&&"+popup_view_id+"&&"+popup_id+"&&"+jump_url+"&&"+popup_type+"&&"+nativePageName).hashCode();
    }

    public String getBig_title() {
        return big_title;
    }

    public String getSmall_title() {
        return small_title;
    }

    public String getCounter() {
        return counter;
    }

    public String getNativePageName() {
        return nativePageName;
    }

    /**
     * Typed as Object, so callers must cast to whatever type the parser stored here.
     */
    public Object getNativePageParams() {
        return nativePageParams;
    }

    public void setBig_title(String big_title) {
        this.big_title = big_title;
    }

    public void setSmall_title(String small_title) {
        this.small_title = small_title;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public void setNativePageName(String nativePageName) {
        this.nativePageName = nativePageName;
    }

    public void setNativePageParams(Object nativePageParams) {
        this.nativePageParams = nativePageParams;
    }

    public String getPopup_id() {
        return popup_id;
    }

    public void setPopup_id(String popup_id) {
        this.popup_id = popup_id;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getPopup_type() {
        return popup_type;
    }

    public void setPopup_type(String popup_type) {
        this.popup_type = popup_type;
    }
}
