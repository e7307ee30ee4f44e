package com.fenvolin.weishop.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qualator.framework.bundle.PluginPresenter;

/**
 * The superclass of BaseCompatActivity: an AppCompatActivity that carries the plug-in framework's hooks, as
 * BaseActivity makes them through PluginPresenter (context, theme, activity start, create/pause/destroy).
 */
public class BaseCompatHookActivity extends AppCompatActivity {

    /**
     * Created at field initialization, before attachBaseContext runs, so it is ready when the
     * context is wrapped.
     */
    PluginPresenter mPluginPresenter = new PluginPresenter(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(mPluginPresenter.createContext(newBase));
    }

    @Override
    public void setTheme(int resId) {
        // 0 means the plug-in framework has no mapping for this theme.
        int id = mPluginPresenter.getTheme(resId);
        super.setTheme(id == 0 ? resId : id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter's onCreate runs before super.onCreate, ahead of the superclass's state
        // restore.
        mPluginPresenter.onCreate();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // On pause and destroy the activity runs first and the presenter after.
        super.onPause();
        mPluginPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPluginPresenter.onDestroy();
    }

    /**
     * Activity.startActivity also comes through here with requestCode -1, so the presenter sees
     * plain starts as well.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mPluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The presenter sees the intent before it is started.
        mPluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }
}
