/*
 * Orders config entries by getNumber, ascending. Integer.compare avoids the overflow that
 * subtracting extreme values could cause.
 */
package com.lordalia.stvgamesdk.plugin.manager.online_params;

import com.lordalia.stvgamesdk.plugin.bean.MainConfig;

import java.util.Comparator;

/**
 * 侧边栏条目按 number（排序号）升序
 */
public class MainConfigComparator implements Comparator<MainConfig> {
    @Override
    public int compare(MainConfig o1, MainConfig o2) {
        return Integer.compare(o1.getNumber(), o2.getNumber());
    }
}
