/*
 * Binds ShareActivity's layout_share field to the ShareLayout with id layout_share and clears it
 * again on unbind. findRequiredViewAsType throws when the view is missing or has another type, so
 * binding must happen after the layout is inflated.
 */
package com.fenvolin.weishop.share.screenshot.core;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.share.widget.ShareLayout;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  public ShareActivity_ViewBinding(ShareActivity target) {
    // Searching from the decor view covers the whole window, which is why the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    target.layout_share = Utils.findRequiredViewAsType(source, R.id.layout_share, "field 'layout_share'", ShareLayout.class);
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // Nulling target below means a second unbind call fails here instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_share = null;
  }
}
