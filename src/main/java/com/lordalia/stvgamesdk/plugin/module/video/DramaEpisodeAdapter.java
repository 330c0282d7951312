/*
 * Binds each VideoInfo to one grid cell showing its episode number. The number is seqNum when that
 * is positive, otherwise the cell's 1-based position. The cell whose number equals
 * playingEpisodeIndex is marked selected and drawn with the playing colour.
 */
package com.lordalia.stvgamesdk.plugin.module.video;

import android.content.Context;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerAdapter;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerHolder;

/**
 * 选集网格：每格一集，正在播放的一集高亮
 */
public class DramaEpisodeAdapter extends BaseRecyclerAdapter<VideoInfo> {

    private static final String PAYLOAD_PLAYING = "playing";
    /** 1-based episode number (seqNum where present) */
    private int playingEpisodeIndex = 1;

    public DramaEpisodeAdapter(Context context) {
        super(context, R.layout.item_drama_episode);
    }

    public void setPlayingEpisodeIndex(int episodeIndex) {
        // Every item is marked changed because no positions are tracked, and both the old and the
        // new playing cell need rebinding.
        playingEpisodeIndex = episodeIndex;
        // payload keeps the bound holders, so focus inside the grid stays put
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_PLAYING);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, int position) {
        VideoInfo info = getData(position);
        // A null item leaves the recycled holder showing whatever it was last bound to.
        if (info == null) {
            return;
        }
        // For example, a list without seqNum values shows 1, 2, 3 and so on. An item at position 4
        // with seqNum 12 shows 12 and is highlighted only when the playing index is 12.
        int episode = info.getSeqNum() > 0 ? info.getSeqNum() : position + 1;
        TextView tvEpisode = holder.getView(R.id.tv_episode);
        tvEpisode.setText(String.valueOf(episode));
        boolean playing = episode == playingEpisodeIndex;
        tvEpisode.setSelected(playing);
        tvEpisode.setTextColor(context.getResources().getColorStateList(playing ? R.color.drama_episode_playing : R.color.text_focus));
    }
}
