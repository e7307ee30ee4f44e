package com.fenvolin.lib.design.adapter.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the design library's AbsAdapter (outside code, not in the repository): a RecyclerView adapter over
 * a data list whose rows are holders of the given class, made through its (Context, parent) constructor; a tap
 * on a row goes to the item click listener.
 */
public class AbsAdapter<T> extends RecyclerView.Adapter<ItemViewHolder<T>> {
    private final Context mContext;
    private final Class<? extends ItemViewHolder<T>> mHolderClass;
    private final List<T> mDataSet = new ArrayList<>();
    private OnItemClickListener<T> mOnItemClickListener;

    public AbsAdapter(Context context, Class<? extends ItemViewHolder<T>> holderClass) {
        mContext = context;
        mHolderClass = holderClass;
    }

    public List<T> getDataSet() {
        return mDataSet;
    }

    public T getData(int position) {
        return mDataSet.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public ItemViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Constructor<?> constructor : mHolderClass.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 2 && types[0] == Context.class && types[1].isInstance(parent)) {
                try {
                    constructor.setAccessible(true);
                    return mHolderClass.cast(constructor.newInstance(mContext, parent));
                } catch (Exception e) {
                    throw new IllegalStateException("cannot make " + mHolderClass.getName(), e);
                }
            }
        }
        throw new IllegalStateException(mHolderClass.getName() + " has no (Context, parent) constructor");
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder<T> holder, int position) {
        holder.bind(position, getData(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = holder.getAdapterPosition();
                if (mOnItemClickListener != null && at != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(at, getData(at));
                }
            }
        });
    }

    public interface OnItemClickListener<T> {
        boolean onItemClick(int position, T data);
    }
}
