/*
 * Singleton that resolves which cloud SDK type a caller should use.
 */
package com.lordalia.stvgamesdk.plugin.cloud.presenter;

import android.text.TextUtils;

import com.lordalia.stvgamesdk.plugin.cloud.comment.CloudUtil;

public class MainPresenter {
    private static final MainPresenter INSTANCE = new MainPresenter();

    public static MainPresenter getInstance() {
        return INSTANCE;
    }

    /**
     * 云 SDK 类型：传入的类型，为空时取当前类型（无则 ""）
     */
    public String getCloudSdkType(String type) {
        // TextUtils.isEmpty treats null and "" alike: with a current type of hmy,
        // getCloudSdkType(null) returns hmy and getCloudSdkType("aly") returns aly.
        return TextUtils.isEmpty(type) ? CloudUtil.getCurrentSdkType() : type;
    }
}
