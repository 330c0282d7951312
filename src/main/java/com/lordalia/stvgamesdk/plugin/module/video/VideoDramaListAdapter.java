/*
 * Binds a list of VideoInfo rows into a RecyclerView, each showing a name, a description and a
 * vertical cover, and can add one footer row after the data. The selected row is kept as a
 * position. setSelectedPosition marks the rows now on screen, and convert applies the same state
 * to each row as it is bound. Focus changes on any row go to one OnDramaItemFocusListener, along
 * with the item and its current position. setNoMoreFooterVisible rebinds the whole list only when
 * the footer flag actually changes.
 */
package com.lordalia.stvgamesdk.plugin.module.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerAdapter;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerHolder;
import com.lordalia.stvgamesdk.plugin.utils.GlideUtils;

/**
 * 视频页剧列表：每行一部剧（首集 + 剧简介 + 竖封面），末尾可带"没有更多"行
 */
public class VideoDramaListAdapter extends BaseRecyclerAdapter<VideoInfo> {

    private static final int VIEW_TYPE_FOOTER = 1;

    /**
     * -1 means no row is selected, since no bound position ever equals it.
     */
    private int selectedPosition = -1;
    private boolean noMoreFooterVisible;
    private OnDramaItemFocusListener onDramaItemFocusListener;
    /**
     * Captured in onAttachedToRecyclerView. Until then setSelectedPosition only stores the
     * position, and convert applies it later.
     */
    private RecyclerView recyclerView;

    public VideoDramaListAdapter(Context context) {
        super(context, R.layout.item_video_drama);
        // a focused row keeps its view when a page arrives (notifyDataSetChanged)
        setHasStableIds(true);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // marks the shown rows directly: this runs from focus changes, which may come during a layout
        if (recyclerView == null) {
            return;
        }
        // Only the shown child whose adapter position equals position ends up selected. Rows that
        // are off screen pick up the state in convert when they are bound.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            child.setSelected(recyclerView.getChildAdapterPosition(child) == position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnDramaItemFocusListener(OnDramaItemFocusListener listener) {
        this.onDramaItemFocusListener = listener;
    }

    public void setNoMoreFooterVisible(boolean visible) {
        if (noMoreFooterVisible == visible) {
            return;
        }
        noMoreFooterVisible = visible;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer adds one row. With 10 items and the footer shown, the count is 11 and
        // position 10 is the footer.
        return super.getItemCount() + (noMoreFooterVisible ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        VideoInfo info = getData(position);
        return info == null ? 0 : info.getAlbumId(); // 0 for the footer
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the data count are the footer. With 10 items, position 10 gives
        // VIEW_TYPE_FOOTER and positions 0 to 9 give 0.
        return position >= super.getItemCount() ? VIEW_TYPE_FOOTER : 0;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            // The footer is inflated here from its own layout instead of the base class's item
            // layout.
            return new BaseRecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_drama_no_more, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, int position) {
        final VideoInfo info = getData(position);
        // Nothing is bound when getData yields no item for the position, as for the footer row.
        if (info == null) {
            return;
        }
        TextView tvName = holder.getView(R.id.tv_album_name);
        TextView tvDesc = holder.getView(R.id.tv_album_desc);
        ImageView ivCover = holder.getView(R.id.iv_cover);
        tvName.setText(info.getAlbumName());
        tvDesc.setText(info.getAlbumDesc());
        GlideUtils.loadImage(context, info.getCoverVerticalImg(), ivCover);
        // Set on every bind because views are recycled. Without it, a reused view could keep the
        // highlight of the row it showed before.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The position is read when the event fires rather than captured at bind time,
                // because the row can move without being rebound.
                int pos = holder.getAdapterPosition();
                VideoInfo item = getData(pos);
                if (item != null && onDramaItemFocusListener != null) {
                    onDramaItemFocusListener.onDramaItemFocusChange(item, pos, hasFocus);
                }
            }
        });
    }

    public interface OnDramaItemFocusListener {
        void onDramaItemFocusChange(VideoInfo item, int position, boolean hasFocus);
    }
}
