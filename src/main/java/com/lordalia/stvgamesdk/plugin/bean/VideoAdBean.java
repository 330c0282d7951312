package com.lordalia.stvgamesdk.plugin.bean;

/**
 * 视频广告列表（调用方只判断有无结果，不读取字段）
 */
public class VideoAdBean {
}
