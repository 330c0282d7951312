package com.lordalia.stvgamesdk.plugin.bean;

/**
 * 服务器统一返回 {code, msg, data} 中调用方读取的 data
 */
public class BaseBoxResult<T> {
    private T data;

    public T getData() {
        return data;
    }
}
