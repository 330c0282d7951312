/*
 * One page of albums with paging counters pages and current. seed is a nullable Long that fixes
 * the order and is sent back with the next page request.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import java.util.List;

/**
 * 专辑分页结果；seed 决定顺序，翻页时带回
 */
public class VideoAlbumRecords {
    private List<VideoAlbum> records;
    private Long seed;
    private int pages;
    private int current;

    public List<VideoAlbum> getRecords() {
        return records;
    }

    public Long getSeed() {
        return seed;
    }

    public int getPages() {
        return pages;
    }

    public int getCurrent() {
        return current;
    }

    @Override
    public String toString() {
        // Prints the record count, 0 for a null list, instead of the records themselves.
        return "VideoAlbumRecords{records=" + (records == null ? 0 : records.size()) + ", seed=" + seed
                + ", pages=" + pages + ", current=" + current + '}';
    }
}
