/*
 * Binds each string in the list as an image address. GlideUtils loads it into the item's
 * ImageView, one detail image per row of the item layout.
 */
package com.lordalia.stvgamesdk.plugin.module.shopping;

import android.content.Context;
import android.widget.ImageView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerAdapter;
import com.lordalia.stvgamesdk.plugin.framework.ui.BaseRecyclerHolder;
import com.lordalia.stvgamesdk.plugin.utils.GlideUtils;

/**
 * 商品详情图列表（图片地址）
 */
public class ShoppingDetailImageAdapter extends BaseRecyclerAdapter<String> {

    public ShoppingDetailImageAdapter(Context context) {
        super(context, R.layout.item_shopping_detail_image);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, int position) {
        ImageView imageView = holder.getView(R.id.iv_detail_image);
        GlideUtils.loadImage(context, getData(position), imageView);
    }
}
