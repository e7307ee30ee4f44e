package com.fenvolin.weishop.base.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.weishop.base.ui.BaseCompatDelegate;
import com.fenvolin.weishop.base.ui.IBaseCompat;

/**
 * Activity version of the page delegate: the page has an app bar and an overlay by default, its topbar
 * becomes the activity's support action bar, and the navigation button goes back.
 */
public class BaseCompatActivityDelegate extends BaseCompatDelegate {

    private final BaseCompatActivity activity;

    public BaseCompatActivityDelegate(BaseCompatActivity activity, IBaseCompat baseCompat) {
        super(activity, baseCompat);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the view and the topbar first, so getTopbar is read only after
        // this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getTopbar() != null) {
            // setSupportActionBar takes over the navigation listener; it is set again afterwards.
            activity.setSupportActionBar(getTopbar());
            // The listener is set after setSupportActionBar. Set before it, the listener would be
            // replaced.
            getTopbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickNavigation();
                }
            });
        }
        return view;
    }

    @Override
    protected void onClickNavigation() {
        // Goes through the activity, so its own back handling and that of its fragments still
        // applies.
        activity.onBackPressed();
    }

    @Override
    public boolean isNeedAppbar() {
        // Every activity page gets an app bar and an overlay. A subclass changes this only by
        // overriding.
        return true;
    }

    @Override
    public boolean isNeedOverlay() {
        return true;
    }
}
