/*
 * Serializable record describing a video and its album through plain getters and setters. Its only
 * logic is a toString that renders most of the fields on one line.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import java.io.Serializable;

public class VideoInfo implements Serializable {

    /**
     * Two separate string identifiers are kept, id and videoId, and nothing in this class ties one
     * to the other.
     */
    private String id;
    private String diversityName;
    private String videoUrl;
    private int seqNum;
    private String videoId;
    /**
     * albumId is numeric, unlike the string id fields, so toString prints it without quotes.
     */
    private long albumId;
    private String albumName;
    private String coverVerticalImg;
    private String albumDesc;
    /**
     * Kept as a raw int; this class defines no meaning for its values.
     */
    private int videoDirection;
    /**
     * progressDuration and totalDuration are both longs, and nothing here checks that progress
     * stays within the total.
     */
    private long progressDuration;//播放时长
    private long totalDuration;//视频时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDiversityName() {
        return diversityName;
    }

    public void setDiversityName(String diversityName) {
        this.diversityName = diversityName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getCoverVerticalImg() {
        return coverVerticalImg;
    }

    public void setCoverVerticalImg(String coverVerticalImg) {
        this.coverVerticalImg = coverVerticalImg;
    }

    public String getAlbumDesc() {
        return albumDesc;
    }

    public void setAlbumDesc(String albumDesc) {
        this.albumDesc = albumDesc;
    }

    public int getVideoDirection() {
        return videoDirection;
    }

    public void setVideoDirection(int videoDirection) {
        this.videoDirection = videoDirection;
    }

    public long getProgressDuration() {
        return progressDuration;
    }

    public void setProgressDuration(long progressDuration) {
        this.progressDuration = progressDuration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * String fields appear in single quotes and numbers appear bare, so an unset id prints as
     * id='null' and a seqNum of 3 prints as seqNum=3. progressDuration and totalDuration are left
     * out, so two objects that differ only in those print the same.
     */
    @Override
    public String toString() {
        return "VideoInfo{" +
                "id='" + id + '\'' +
                ", diversityName='" + diversityName + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", seqNum=" + seqNum +
                ", videoId='" + videoId + '\'' +
                ", albumId=" + albumId +
                ", albumName='" + albumName + '\'' +
                ", coverVerticalImg='" + coverVerticalImg + '\'' +
                ", albumDesc='" + albumDesc + '\'' +
                ", videoDirection=" + videoDirection +
                '}';
    }
}
