/*
 * Loads album pages, an album's episode list and one album's details over the network, and
 * publishes each result through its own lazily created LiveData, posting null when a request
 * fails. Album pages are numbered from 1 in currentIndex and sent with a seed. getFirstAlbum
 * restarts at page 1 with seed 0, getNextAlbum steps forward, and a failed page steps the index
 * back. Request callbacks post to the fields directly, so each LiveData getter has to run before
 * its query.
 */
package com.lordalia.stvgamesdk.plugin.module.video;

import com.lordalia.stvgamesdk.plugin.bean.VideoAlbum;
import com.lordalia.stvgamesdk.plugin.bean.VideoAlbumRecords;
import com.lordalia.stvgamesdk.plugin.bean.VideoInfo;
import com.lordalia.stvgamesdk.plugin.core.BaseViewModel;
import com.lordalia.stvgamesdk.plugin.framework.livedata.MutableLiveData;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.NetworkUtils;
import com.lordalia.stvgamesdk.plugin.utils.ToastUtil;

import java.util.List;

public class VideoViewModel extends BaseViewModel {
    private static final String TAG = "VideoViewModel";
    private MutableLiveData<VideoAlbumRecords> queryAlbumListLiveData;
    private MutableLiveData<List<VideoInfo>> queryDiversityListLiveData;
    private MutableLiveData<VideoAlbum> queryAlbumDetailLiveData;
    /**
     * Page number of the latest album request; albumPageFailed never takes it below 1.
     */
    private int currentIndex = 1;
    /**
     * Sent with every album page request; getFirstAlbum resets it to 0, and setSeed replaces it
     * for later pages.
     */
    private Long seed = 0l;


    public MutableLiveData<VideoAlbumRecords> queryAlbumLiveData() {
        if (queryAlbumListLiveData == null) {
            queryAlbumListLiveData = new MutableLiveData<>();
        }
        return queryAlbumListLiveData;
    }

    public void setSeed(Long seed) {
        this.seed = seed;
    }

    public boolean isFirstAlbumPage() {
        return currentIndex == 1;
    }

    /**
     * Resets both paging values before the request, so the first page is requested with seed 0
     * whatever was set earlier.
     */
    public void getFirstAlbum() {
        currentIndex = 1;
        seed = 0l;
        queryAlbumList();
    }

    /**
     * The index is advanced before the request and rolled back when there is no network or the
     * request fails, so the next call asks for the same page again.
     */
    public void getNextAlbum() {
        currentIndex++;
        queryAlbumList();
    }

    public void queryAlbumList() {
        // Without network no request is made; the toast is shown and the page counts as failed.
        if (!NetworkUtils.hasNetwork(mContext)) {
            ToastUtil.getInstance(mContext).makeText("网络异常,请检查网络是否连接~");
            albumPageFailed();
            return;
        }
        Api.queryAlbumList(currentIndex, seed, new JsonCallback<VideoAlbumRecords>() {
            @Override
            public void onError(Exception e) {
                // Observers receive null without network, on error and on an empty response.
                albumPageFailed();
            }

            @Override
            public void onResponse(VideoAlbumRecords data) {
                if (data != null) {
                    queryAlbumListLiveData.postValue(data);
                } else {
                    LOG.i(TAG, "获取视频专辑数据异常");
                    albumPageFailed();
                }
            }
        });
    }

    /** The page did not arrive: a later page request asks for it again. */
    private void albumPageFailed() {
        // For example, if getNextAlbum moved from page 2 to 3, a failure here returns to 2, while
        // page 1 stays at 1.
        if (currentIndex > 1) {
            currentIndex--;
        }
        queryAlbumListLiveData.postValue(null);
    }


    public MutableLiveData<List<VideoInfo>> queryDiversityListLiveData() {
        if (queryDiversityListLiveData == null) {
            queryDiversityListLiveData = new MutableLiveData<>();
        }
        return queryDiversityListLiveData;
    }

    /**
     * queryDiversityListLiveData() must be called first. Errors and null data post null, as for the
     * album list.
     */
    public void queryDiversityList(String id) {
        // Unlike the album list, having no network only shows the toast and posts nothing, so
        // observers receive no value.
        if (!NetworkUtils.hasNetwork(mContext)) {
            ToastUtil.getInstance(mContext).makeText("网络异常,请检查网络是否连接~");
            return;
        }
        Api.queryDiversityList(id, new JsonCallback<List<VideoInfo>>() {
            @Override
            public void onError(Exception e) {
                queryDiversityListLiveData.postValue(null);
            }

            @Override
            public void onResponse(List<VideoInfo> data) {
                if (data != null) {
                    queryDiversityListLiveData.postValue(data);
                } else {
                    LOG.i(TAG, "获取剧集列表数据异常");
                    queryDiversityListLiveData.postValue(null);
                }
            }
        });
    }


    public MutableLiveData<VideoAlbum> queryAlbumDetailLiveData() {
        if (queryAlbumDetailLiveData == null) {
            queryAlbumDetailLiveData = new MutableLiveData<>();
        }
        return queryAlbumDetailLiveData;
    }


    /**
     * No network check and no null test: the response is posted as is, so observers may receive
     * null on success as well as on error.
     */
    public void queryAlbumDetail(String id) {
        Api.queryAlbumDetail(id, new JsonCallback<VideoAlbum>() {
            @Override
            public void onError(Exception e) {
                queryAlbumDetailLiveData.postValue(null);
            }

            @Override
            public void onResponse(VideoAlbum data) {
                queryAlbumDetailLiveData.postValue(data);
            }
        });
    }

}
