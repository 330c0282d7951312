/*
 * Sorts a map's entries by value with the caller's comparator, then copies them into a
 * LinkedHashMap so that iteration follows the sorted order.
 */
package com.lordalia.stvgamesdk.plugin.framework.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SortUtil {

    /** 按值排序，返回保持该顺序的 LinkedHashMap */
    public static <K, V> Map<K, V> sortMapByValue(Map<K, V> map, final Comparator<? super V> comparator) {
        // Entries are copied into a list because a map cannot be sorted in place. Collections.sort
        // is stable, so equal values keep the input map's iteration order.
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> a, Map.Entry<K, V> b) {
                return comparator.compare(a.getValue(), b.getValue());
            }
        });
        // For example, {a=3, b=1, c=2} with natural ordering iterates as b, c, a.
        Map<K, V> sorted = new LinkedHashMap<>();
        for (Map.Entry<K, V> e : entries) {
            sorted.put(e.getKey(), e.getValue());
        }
        return sorted;
    }
}
