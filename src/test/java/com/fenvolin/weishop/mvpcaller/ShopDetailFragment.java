/*
 * A fragment viewer whose content is one TextView reading "shop detail", built in code with no
 * layout resource, with ShopPresenter as its presenter type.
 */
package com.fenvolin.weishop.mvpcaller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.weishop.base.mvp.ViewerFragment;

/** The caller's fragment viewer "Shop$Detail". */
public class ShopDetailFragment extends ViewerFragment<ShopPresenter> {
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        text.setText("shop detail");
        return text;
    }
}
