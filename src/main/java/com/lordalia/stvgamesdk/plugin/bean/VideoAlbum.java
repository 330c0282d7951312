/*
 * One short-drama album with its name, description and vertical cover image URL, plus
 * firstDiversity holding a VideoInfo. It is read-only, and any field may be null.
 */
package com.lordalia.stvgamesdk.plugin.bean;

/**
 * 短剧专辑
 */
public class VideoAlbum {
    private String albumName;
    private String albumDesc;
    private String coverVerticalImg;
    private VideoInfo firstDiversity;

    public VideoInfo getFirstDiversity() {
        return firstDiversity;
    }

    public String getAlbumDesc() {
        return albumDesc;
    }

    public String getCoverVerticalImg() {
        return coverVerticalImg;
    }

    public String getAlbumName() {
        return albumName;
    }
}
