/*
 * ViewHolder that caches findViewById results per id in a SparseArray, so each id is searched once
 * per row.
 */
package com.lordalia.stvgamesdk.plugin.framework.ui;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A missing id caches null, and the get above then searches again on the next call.
            views.put(id, view);
        }
        return (T) view;
    }
}
