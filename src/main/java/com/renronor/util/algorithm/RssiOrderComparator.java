/*
 * Orders RSSIRecord objects by descending RSSI: the stronger reading sorts first, and equal
 * readings return 0 with no tie-break.
 */
package com.renronor.util.algorithm;

import com.renronor.model.RSSIRecord;

import java.util.Comparator;

/**
 * 按RSSI降序排列
 * 
 */
final class RssiOrderComparator implements Comparator {

    @Override
    public final int compare(Object arg0, Object arg1) {
        final RSSIRecord ra = (RSSIRecord) arg0;
        final RSSIRecord rb = (RSSIRecord) arg1;
        if (rb.getRssi() > ra.getRssi()) {
            return 1;
        } else if (rb.getRssi() < ra.getRssi()) {
            return -1;
        }
        return 0;
    }
}
