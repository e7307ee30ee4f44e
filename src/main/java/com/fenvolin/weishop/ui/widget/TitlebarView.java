/*
 * Title bar built on Topbar that shows a single right-side action as the first menu item,
 * displayed through a custom action view. Each add method clears the menu before adding, so a new
 * right view replaces the old one. The enable and visibility methods act on item 0 of that menu.
 * The left side is the navigation button, whose click listener is wrapped so a null listener is
 * ignored.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.library.base.R;

@Deprecated
public class TitlebarView extends Topbar {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(TitlebarView.class.getSimpleName());
	
	public TitlebarView(Context context) {
		super(context);
    }
	
	public TitlebarView(Context context, AttributeSet attrs) {
		super(context, attrs);
    }
	
	public TitlebarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	/**
	 * Inflates an image action view, attaches it to a fresh menu item and returns the same view
	 * through getActionView.
	 */
	@Deprecated
	public ImageView addRightImageView(int drawableId, View.OnClickListener onClickListener) {
		getMenu().clear();
		MenuItem actionMenuItem = getMenu().add(null);
		ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.layout_action_menu_item_image, null, false);
		actionMenuItem.setActionView(imageView);
		imageView.setImageResource(drawableId);
		// SHOW_AS_ACTION_ALWAYS keeps the item in the bar instead of an overflow menu.
		actionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The listener goes on the view itself, so taps reach it directly rather than through
		// menu-item clicks.
		imageView.setOnClickListener(onClickListener);
		return (ImageView) actionMenuItem.getActionView();
	}
	
	@Deprecated
	public TextView addRightTextView(String text, View.OnClickListener onClickListener) {
		getMenu().clear();
		MenuItem actionMenuItem = getMenu().add(null);
		TextView titlebarButton = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_action_menu_item, null, false);
		actionMenuItem.setActionView(titlebarButton);
		// The text color comes from a shared resource, so every text button uses the same color.
		titlebarButton.setTextColor(getResources().getColor(R.color.ui_comp_textview_color));
		titlebarButton.setText(text);
		actionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		titlebarButton.setOnClickListener(onClickListener);
		return (TextView) actionMenuItem.getActionView();
	}
	
	@Deprecated
	public void setRightViewEnabled(boolean enabled){
		// Does nothing when there is no right item. Otherwise both the item and its action view
		// are toggled, so the view stops taking clicks as well.
		if(getMenu().size()>0){
			MenuItem actionMenuItem = getMenu().getItem(0);
			if (actionMenuItem != null) {
				View view = actionMenuItem.getActionView();
				if (view != null) {
					view.setEnabled(enabled);
				}
				actionMenuItem.setEnabled(enabled);
			}
		}
	}
	
	@Deprecated
	public void setRightViewVisibility(int visibility){
		if(getMenu().size()>0){
			Menu menu = getMenu();
			MenuItem actionMenuItem = menu.getItem(0);
			if (actionMenuItem != null) {
				// Only View.VISIBLE shows the item; INVISIBLE and GONE both hide it, because a
				// menu item is either visible or not.
				actionMenuItem.setVisible(visibility == View.VISIBLE);
			}
		}
	}
	
	@Deprecated
	public void addRightView(View view, final View.OnClickListener onClickListener) {
		if(view == null){
			return;
		}
		ViewParent viewParent = view.getParent();
		// A view can have only one parent, so it is detached first; otherwise addView below would
		// throw IllegalStateException.
		if(viewParent != null){
			((ViewGroup) viewParent).removeView(view);
		}
		getMenu().clear();
		MenuItem actionMenuItem = getMenu().add("");
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(view.getContext()).inflate(R.layout.layout_action_menu_item_group, null, false);
		// The view takes its content width and the full height of the inflated wrapper group.
		viewGroup.addView(view,new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
		actionMenuItem.setActionView(viewGroup);
		actionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Menu clicks pass the action view, which is the wrapper group and not the view itself, to
		// the listener. Returning false leaves the click unconsumed for further menu handling.
		actionMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(onClickListener != null){
					onClickListener.onClick(item.getActionView());
				}
				return false;
			}
			
		});
		// Direct taps on the view call the same listener with the view itself as the argument.
		view.setOnClickListener(onClickListener);
	}
	
	@Deprecated
	public void removeRightView(){
		// Clears every menu item, which removes any right view added by the methods above.
		getMenu().clear();
	}
	
	@Deprecated
	public void setLeftButtonOnClickListener(final View.OnClickListener clickListener){
		// The wrapper tolerates a null listener, so navigation clicks are then ignored.
		setNavigationOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(clickListener!=null){
					clickListener.onClick(v);
				}
			}
		});
	}

	@Deprecated
	public int getTitlebarViewHeight(){
		// Returns 0 until the view has been laid out.
		return getHeight();
	}

}
