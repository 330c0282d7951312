/*
 * Observable value holder: postValue may be called from any thread, and each value is delivered on
 * the main thread to every registered observer, in registration order.
 */
package com.lordalia.stvgamesdk.plugin.framework.livedata;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * postValue 可在任意线程调用，值在主线程分发给所有观察者。
 */
public class MutableLiveData<T> {
    /**
     * One Handler on the main Looper, shared by all instances.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<Observer<T>> observers = new ArrayList<>();

    /**
     * @param owner BaseFragment 或 BaseDialog，观察者跟随其 ViewModel 存活
     */
    public void observe(Object owner, Observer<T> observer) {
        // The same observer registered twice still receives each value once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void postValue(final T value) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, so an observer can register another during dispatch
                // without breaking the loop.
                for (Observer<T> observer : new ArrayList<>(observers)) {
                    observer.onChanged(value);
                }
            }
        });
    }
}
