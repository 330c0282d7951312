package com.lordalia.stvgamesdk.plugin.bean;

/**
 * 用户信息变化通知的类型（InfoChange），无成员被调用
 */
public class UCUserInfo {
}
