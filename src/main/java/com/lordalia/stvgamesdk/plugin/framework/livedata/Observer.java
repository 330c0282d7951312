/*
 * Callback that receives each value a MutableLiveData posts, on the main thread.
 */
package com.lordalia.stvgamesdk.plugin.framework.livedata;

public interface Observer<T> {
    void onChanged(T t);
}
