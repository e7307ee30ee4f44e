/*
 * Base type for per-class helper objects that ButterFork finds by class name and builds through a
 * public no-argument constructor; every hook does nothing unless a subclass overrides it.
 */
package com.fenvolin.lib.butterfork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.fenvolin.lib.butterfork.annotation.ContentView;

/**
 *  View|Activity + Secretary 管理类
 */
public abstract class BaseSecretary<T> {

    /**
     *  增加视图布局文件, 使ButterFork.getContentView(T target) 支持Activity
     */
    public ContentView getContentView(){
        // Returning null here makes ButterFork.getContentView return null for targets whose
        // secretary does not override this method.
        return null;
    };

    public void handleMessage(T target, Message msg){

    };

    public void onActivityResult(T target, int requestCode, int resultCode, Intent data){

    };

    public void onSaveInstanceState(T target, Bundle outState){

    };

    public void onRestoreInstanceState(T target, Bundle inState){

    };

}
