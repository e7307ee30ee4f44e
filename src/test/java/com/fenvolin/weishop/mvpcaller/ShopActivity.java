package com.fenvolin.weishop.mvpcaller;

import android.os.Bundle;

import com.fenvolin.weishop.base.mvp.ViewerActivity;

/** The caller's page: a ViewerActivity showing the "Shop$Detail" viewer. */
public class ShopActivity extends ViewerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first creation, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            setContentView("Shop$Detail");
        }
    }
}
