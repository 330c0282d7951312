/*
 * Loads an image URL into an ImageView through Glide, falling back to one default drawable.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordalia.stvgamesdk.plugin.R;

public class GlideUtils {

    /** 加载网络图片，没有地址或加载失败时显示默认图 */
    public static void loadImage(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            // Cancels any pending Glide request on the view, so a late load cannot replace the
            // default image on a recycled view.
            Glide.clear(imageView);
            imageView.setImageResource(R.drawable.ic_default_icon);
            return;
        }
        // The default icon shows while the image loads and again if loading fails.
        Glide.with(context).load(url).placeholder(R.drawable.ic_default_icon)
                .error(R.drawable.ic_default_icon).into(imageView);
    }
}
