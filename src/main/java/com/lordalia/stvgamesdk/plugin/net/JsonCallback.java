/*
 * Receives an Api result on the main thread: onError for any failure, otherwise onResponse.
 */
package com.lordalia.stvgamesdk.plugin.net;

/**
 * Api 请求回调，两个方法都在主线程调用。
 */
public abstract class JsonCallback<T> {

    public abstract void onError(Exception e);

    public abstract void onResponse(T t);
}
