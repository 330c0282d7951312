/*
 * Hands out one view model per class for each owner. The instances are kept in the owner's own
 * store map, so repeated get calls from the same fragment or dialog return the same object.
 */
package com.lordalia.stvgamesdk.plugin.framework.viewmodel;

import android.content.Context;

import com.lordalia.stvgamesdk.plugin.core.BaseFragment;
import com.lordalia.stvgamesdk.plugin.core.BaseViewModel;
import com.lordalia.stvgamesdk.plugin.windows.BaseDialog;

import java.util.Map;

/**
 * 每个 owner（页面或弹窗）每个类只有一个 ViewModel 实例，保存在 owner 自身。
 */
public class ViewModelProvider {
    private final Map<Class<?>, BaseViewModel> store;
    private final Context context;

    public ViewModelProvider(BaseFragment owner) {
        this.store = owner.getViewModelStore();
        this.context = owner.getContext();
    }

    public ViewModelProvider(BaseDialog owner) {
        this.store = owner.getViewModelStore();
        this.context = owner.getContext();
    }

    /**
     * A missing model is created with its no-argument constructor, given the context captured from
     * the owner, and cached. A construction failure is rethrown unchecked with the class in the
     * message.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseViewModel> T get(Class<T> clazz) {
        BaseViewModel model = store.get(clazz);
        if (model == null) {
            try {
                model = clazz.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("cannot create " + clazz, e);
            }
            model.setContext(context);
            store.put(clazz, model);
        }
        // The cast holds because get stores each model only under its own class key.
        return (T) model;
    }
}
