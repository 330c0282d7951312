/*
 * Single-layout list adapter. Subclasses fill each row in convert, reading items through getData.
 * An optional click listener reports the row's current adapter position.
 */
package com.lordalia.stvgamesdk.plugin.framework.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单布局列表适配器。setData 保留传入的列表引用，调用方改动列表后 notify 即可。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {
    protected Context context;
    protected int layoutRes;
    protected List<T> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setData(List<T> data) {
        // A null list becomes a new empty list, so getItemCount never fails.
        items = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public T getData(int position) {
        // An out-of-range position returns null instead of throwing; for example, position 3 in a
        // 3-item list gives null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new BaseRecyclerHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        // 点击监听先设，convert 中可覆盖
        if (onItemClickListener != null) {
            // The listener is set again on every bind, so a recycled holder always uses the
            // current listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, not the bound position, so a row that
                    // moved after binding reports where it is now. NO_POSITION, during removal, is
                    // ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
        convert(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract void convert(BaseRecyclerHolder holder, int position);

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
