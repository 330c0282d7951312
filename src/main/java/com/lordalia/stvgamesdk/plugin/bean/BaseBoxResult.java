package com.lordalia.stvgamesdk.plugin.bean;

/**
 * 服务器统一返回：code 0 为成功
 */
public class BaseBoxResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
