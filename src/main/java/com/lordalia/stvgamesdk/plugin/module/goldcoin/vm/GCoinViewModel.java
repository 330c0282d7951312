/*
 * Backs the gold-coin screen. It sends requests through Api and publishes each result on its own
 * MutableLiveData. It also creates and toggles a loading dialog, formats the gold and convertible
 * Y-coin balances into a styled TextView string, and keeps a coin value in preferences. Each
 * LiveData getter creates its field lazily, and the matching request method posts straight into
 * that field, so the getter must run before the request is made. Results are delivered with
 * postValue, so a callback may run on any thread.
 */
package com.lordalia.stvgamesdk.plugin.module.goldcoin.vm;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.bean.AdRewardsBean;
import com.lordalia.stvgamesdk.plugin.bean.BaseBoxResult;
import com.lordalia.stvgamesdk.plugin.bean.GoldCenter;
import com.lordalia.stvgamesdk.plugin.bean.TvDurationReward;
import com.lordalia.stvgamesdk.plugin.bean.VideoAdBean;
import com.lordalia.stvgamesdk.plugin.core.BaseViewModel;
import com.lordalia.stvgamesdk.plugin.framework.livedata.MutableLiveData;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.utils.LOG;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;
import com.lordalia.stvgamesdk.plugin.windows.LoadingView;

public class GCoinViewModel extends BaseViewModel {
    private static final String TAG = "GCoinViewModel";

    /**
     * Created lazily by its getter. Every call of getGoldCenterInfo posts a GoldCenter here, and a
     * failed request posts an empty one.
     */
    private MutableLiveData<GoldCenter> resultMutableLiveData; // 结果

    /**
     * Receives null when a TV-duration request fails and an empty TvDurationReward when the reply
     * has no data, so observers can tell the two cases apart.
     */
    private MutableLiveData<TvDurationReward> tvDurationRewardLiveData;

    private MutableLiveData<VideoAdBean> videoAdListLiveData;

    private MutableLiveData<AdRewardsBean> videoAdRewardsLiveData;


    private LoadingView loadingView;

    /**
     * Starts at 0. It is changed by its setter or by setTvDurationRewards, and this class only
     * reads it back through its getter.
     */
    private int queryTypeTvDuration = 0;

    public MutableLiveData<GoldCenter> getResultMutableLiveData() {
        if (resultMutableLiveData == null) {
            resultMutableLiveData = new MutableLiveData<>();
        }
        return resultMutableLiveData;
    }

    public MutableLiveData<TvDurationReward> getTvDurationRewardLiveData() {
        if (tvDurationRewardLiveData == null) {
            tvDurationRewardLiveData = new MutableLiveData<>();
        }
        return tvDurationRewardLiveData;
    }

    /**
     * Builds the dialog once from mContext and reuses it; the isShowing check keeps repeated calls
     * from showing it twice.
     */
    public void showLoadingView() {
        if (loadingView == null) {
            loadingView = new LoadingView(mContext);
        }
        if (!loadingView.isShowing()) {
            loadingView.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so it can be called after
     * every response.
     */
    public void hideLoadingView() {
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }

    /**
     * 获取金币中心信息
     */
    public void getGoldCenterInfo() {
        // Writes into resultMutableLiveData directly, so getResultMutableLiveData must have been
        // called first. Both a failure and a null reply post an empty GoldCenter, so observers get
        // a non-null value from this call.
        Api.getGoldCenterInfo(new JsonCallback<GoldCenter>() {
            @Override
            public void onError(Exception e) {
                resultMutableLiveData.postValue(new GoldCenter());
            }

            @Override
            public void onResponse(GoldCenter resp) {
                if (resp == null) {
                    resp = new GoldCenter();
                }
                resultMutableLiveData.postValue(resp);
            }
        });
    }

    /**
     * 格式化金币和Y币余额文本，金币为整数，Y币保留两位小数
     *
     * @param goldCenter 金币中心信息
     * @param tvGold     显示文本的TextView
     */
    public void formatGoldAndYcoin(GoldCenter goldCenter, TextView tvGold) {
        // A null bean still shows a zero balance. This text has no space before 金币, unlike the
        // normal template, and gets no spans.
        if (goldCenter == null) {
            tvGold.setText("0金币 ≈ 0 y币");
            return;
        }

        String gCoinBalance = goldCenter.getGcoinBalance();
        String convertibleYcoin = goldCenter.getConvertibleYcoin();

        // 确保金币余额为整数
        if (gCoinBalance != null && !gCoinBalance.isEmpty()) {
            try {
                double balance = Double.parseDouble(gCoinBalance);
                gCoinBalance = String.format("%.0f", balance); // 保留0位小数，即整数
            } catch (NumberFormatException e) {
                LOG.e(TAG, "金币余额格式转换失败: " + e.getMessage());
            }
        } else {
            gCoinBalance = "0";
        }

        // 可转换Y币保留两位小数
        if (convertibleYcoin != null && !convertibleYcoin.isEmpty()) {
            try {
                double ycoin = Double.parseDouble(convertibleYcoin);
                convertibleYcoin = String.format("%.2f", ycoin);
            } catch (NumberFormatException e) {
                LOG.e(TAG, "可转换Y币格式转换失败: " + e.getMessage());
            }
        } else {
            convertibleYcoin = "0";
        }

        String text = String.format("%s 金币 ≈ %s y币", gCoinBalance, convertibleYcoin);
        SpannableString spannableString = new SpannableString(text);

        // 计算各部分位置
        int goldStart = 0;
        int goldEnd = gCoinBalance.length();
        int unitStart = goldEnd;
        int unitEnd = unitStart + 3;
        int symbolStart = unitEnd;
        int symbolEnd = symbolStart + 3;
        int ycoinStart = symbolEnd;
        int ycoinEnd = ycoinStart + convertibleYcoin.length();
        int ycoinUnitStart = ycoinEnd;
        int ycoinUnitEnd = text.length();

        // 设置金币数字颜色为黄色
        spannableString.setSpan(
                new ForegroundColorSpan(Color.YELLOW),
                goldStart, goldEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // 设置金币数字大小为1.4倍（与显示y币数字保持一致）
        spannableString.setSpan(
                new RelativeSizeSpan(1.4f),
                goldStart, goldEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 设置"金币"颜色为白色和大小为0.9倍
        spannableString.setSpan(
                new ForegroundColorSpan(Color.WHITE),
                unitStart, unitEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(
                new RelativeSizeSpan(0.9f),
                unitStart, unitEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 设置"≈"颜色为白色和大小为0.9倍
        spannableString.setSpan(
                new ForegroundColorSpan(Color.WHITE),
                symbolStart, symbolEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(
                new RelativeSizeSpan(0.9f),
                symbolStart, symbolEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 设置y币数字颜色为黄色
        spannableString.setSpan(
                new ForegroundColorSpan(Color.YELLOW),
                ycoinStart, ycoinEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // 设置y币数字大小为1.4倍
        spannableString.setSpan(
                new RelativeSizeSpan(1.4f),
                ycoinStart, ycoinEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 设置"y币"颜色为白色和大小为0.9倍
        spannableString.setSpan(
                new ForegroundColorSpan(Color.WHITE),
                ycoinUnitStart, ycoinUnitEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(
                new RelativeSizeSpan(0.9f),
                ycoinUnitStart, ycoinUnitEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        tvGold.setText(spannableString);
    }

    /**
     * Coin value stored under the preference key BOX_COIN. Returns an empty string when nothing
     * has been saved.
     */
    public static String getCoin(Context context) {
        return PreferenceUitl.getInstance(context).getString("BOX_COIN", "");
    }

    public static void saveCoin(Context context, String coin) {
        PreferenceUitl.getInstance(context).saveString("BOX_COIN", coin);
    }

    public int getQueryTypeTvDuration() {
        return queryTypeTvDuration;
    }

    public void setQueryTypeTvDuration(int type) {
        this.queryTypeTvDuration = type;
    }

    /**
     * 获取TV时长奖励
     */
    public void getTvDurationRewards() {
        // A failure posts null, while a missing reply or missing data posts an empty bean.
        // tvDurationRewardLiveData must already exist through its getter.
        Api.getTvDurationReward(new JsonCallback<BaseBoxResult<TvDurationReward>>() {
            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "获取TV时长奖励失败: " + e.getMessage());
                tvDurationRewardLiveData.postValue(null);
            }

            @Override
            public void onResponse(BaseBoxResult<TvDurationReward> response) {
                TvDurationReward resp = response == null || response.getData() == null ? new TvDurationReward() : response.getData();
                tvDurationRewardLiveData.postValue(resp);
            }
        });
    }

    /**
     * 设置TV时长奖励
     */
    public void setTvDurationRewards(int tvDuration) {
        // Records the value in queryTypeTvDuration before sending. The request is the same
        // TV-duration query as getTvDurationRewards and posts to the same LiveData, so results
        // from both methods reach the same observers.
        queryTypeTvDuration = tvDuration;
        Api.getTvDurationReward(new JsonCallback<BaseBoxResult<TvDurationReward>>() {
            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "设置TV时长奖励失败: " + e.getMessage());
                tvDurationRewardLiveData.postValue(null);
            }

            @Override
            public void onResponse(BaseBoxResult<TvDurationReward> response) {
                TvDurationReward resp = response == null || response.getData() == null ? new TvDurationReward() : response.getData();
                tvDurationRewardLiveData.postValue(resp);
            }
        });
    }

    public MutableLiveData<VideoAdBean> getVideoAdListLiveData() {
        if (videoAdListLiveData == null) {
            videoAdListLiveData = new MutableLiveData<>();
        }
        return videoAdListLiveData;
    }

    public MutableLiveData<AdRewardsBean> getVideoAdRewardsLiveData() {
        if (videoAdRewardsLiveData == null) {
            videoAdRewardsLiveData = new MutableLiveData<>();
        }
        return videoAdRewardsLiveData;
    }

    /**
     * 获取视频广告列表
     */
    public void getVideoAdList() {
        // getVideoAdListLiveData must have run first. Posts null on failure and an empty
        // VideoAdBean when the reply carries no data.
        Api.queryVideoAdList(new JsonCallback<BaseBoxResult<VideoAdBean>>() {
            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "获取视频Y-AD列表失败: " + e.getMessage());
                videoAdListLiveData.postValue(null);
            }

            @Override
            public void onResponse(BaseBoxResult<VideoAdBean> response) {
                VideoAdBean resp = response == null || response.getData() == null ? new VideoAdBean() : response.getData();
                videoAdListLiveData.postValue(resp);
            }
        });
    }

    /**
     * 获取视频广告奖励
     */
    public void setVideoAdRewards(String adId) {
        // Passes adId through to the rewards query. Results, including null on failure, go to
        // videoAdRewardsLiveData, which its getter must have created.
        Api.queryVideoAdRewards(adId, new JsonCallback<BaseBoxResult<AdRewardsBean>>() {
            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "获取视频Y-AD奖励失败: " + e.getMessage());
                videoAdRewardsLiveData.postValue(null);
            }

            @Override
            public void onResponse(BaseBoxResult<AdRewardsBean> response) {
                AdRewardsBean resp = response == null || response.getData() == null ? new AdRewardsBean() : response.getData();
                videoAdRewardsLiveData.postValue(resp);
            }
        });
    }
}
