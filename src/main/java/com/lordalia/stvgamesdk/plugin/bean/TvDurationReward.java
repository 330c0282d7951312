package com.lordalia.stvgamesdk.plugin.bean;

/**
 * TV时长奖励（调用方只判断有无结果，不读取字段）
 */
public class TvDurationReward {
}
