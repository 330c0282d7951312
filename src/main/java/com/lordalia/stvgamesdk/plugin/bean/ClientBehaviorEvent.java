/*
 * Serializable record of one client behavior event, with a getter and setter for each field.
 * reportGameSound in GameDataCallBackManager fills one, wraps it in a one-element list and
 * attaches that list to a ClientBehaviorReport for upload.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import java.io.Serializable;

public class ClientBehaviorEvent implements Serializable {
    /**
     * Stored in epoch seconds, not milliseconds: reportGameSound divides
     * System.currentTimeMillis() by 1000, so 1234567 ms becomes 1234 and the remainder is dropped.
     */
    private long clientEventTime;//秒
    private String statCategory;// 上报分类，例如 COUNT
    private String businessDomain;// 业务域，例如 game
    private String eventName;// 事件名
    private String xyAccount;// Xy帐号ID
    private String gameAccount;// 游戏账号ID
    /**
     * reportGameSound stores the app id here as text and puts the channel in subStatId.
     */
    private String statId;// 唯一标识
    /**
     * For the sound toggle this holds a fixed on or off label, chosen from the state string.
     */
    private String statName;// 自定义信息
    /**
     * reportGameSound never sets this, so it stays 0 in that report, as does durationSec.
     */
    private long extLong1;// 扩展字段：扩展数值类型字段
    /**
     * Each sound-toggle report sets this to 1, so one call counts as one event.
     */
    private int count;// 次数
    private int durationSec;// 持续时间
    private String subStatId;// 二级唯一标识
    /**
     * reportGameSound puts the host app's version code here and the SDK version name in extStr2.
     */
    private String extStr1;// 扩展字段
    private String extStr2;// 扩展字段：扩展文本类型字段2

    public long getClientEventTime() {
        return clientEventTime;
    }

    public void setClientEventTime(long clientEventTime) {
        this.clientEventTime = clientEventTime;
    }

    public String getStatCategory() {
        return statCategory;
    }

    public void setStatCategory(String statCategory) {
        this.statCategory = statCategory;
    }

    public String getBusinessDomain() {
        return businessDomain;
    }

    public void setBusinessDomain(String businessDomain) {
        this.businessDomain = businessDomain;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getXyAccount() {
        return xyAccount;
    }

    public void setXyAccount(String xyAccount) {
        this.xyAccount = xyAccount;
    }

    public String getGameAccount() {
        return gameAccount;
    }

    public void setGameAccount(String gameAccount) {
        this.gameAccount = gameAccount;
    }

    public String getStatId() {
        return statId;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    public String getStatName() {
        return statName;
    }

    public void setStatName(String statName) {
        this.statName = statName;
    }

    public long getExtLong1() {
        return extLong1;
    }

    public void setExtLong1(long extLong1) {
        this.extLong1 = extLong1;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(int durationSec) {
        this.durationSec = durationSec;
    }

    public String getSubStatId() {
        return subStatId;
    }

    public void setSubStatId(String subStatId) {
        this.subStatId = subStatId;
    }

    public String getExtStr1() {
        return extStr1;
    }

    public void setExtStr1(String extStr1) {
        this.extStr1 = extStr1;
    }

    public String getExtStr2() {
        return extStr2;
    }

    public void setExtStr2(String extStr2) {
        this.extStr2 = extStr2;
    }
}
