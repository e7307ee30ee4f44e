/*
 * Abstract base for list adapters that keeps the Context it was built with and a logger shared by
 * all subclasses. It requires subclasses to append a batch of items and to clear all items,
 * leaving the BaseAdapter view methods to them.
 */
package com.fenvolin.weishop.base.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.List;

/**
 * base adapter
 * @param <T> 数据源中实体类型
 */
public abstract class FenvoLinAdapter<T> extends BaseAdapter {

	protected static final Logger logger = LoggerFactory.getDefaultLogger();
	protected Context mContext;

	public FenvoLinAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * 添加数据
	 *
	 * @param source
	 */
	public abstract void appendData(List<T> source);

	/**
	 * 移除所有的数据
	 */
	public abstract void removeAllData();

}
