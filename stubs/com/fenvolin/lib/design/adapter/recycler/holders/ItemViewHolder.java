package com.fenvolin.lib.design.adapter.recycler.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the design library's ItemViewHolder (outside code, not in the repository): a RecyclerView holder
 * inflated from a layout; subclasses find their views in onViewCreated and fill them in onBindViewHolder.
 */
public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    protected ItemViewHolder(Context context, ViewGroup parent, int resource) {
        super(LayoutInflater.from(context).inflate(resource, parent, false));
        onViewCreated(itemView);
    }

    protected abstract void onViewCreated(View itemView);

    protected abstract void onBindViewHolder(int position, T data);

    /** Binds the item at the position (the adapter's entry). */
    public final void bind(int position, T data) {
        onBindViewHolder(position, data);
    }
}
