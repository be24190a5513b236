/*
 * Orders RssiLocator.PathProjection items by ascending distance; the difference is scaled by 10000
 * and truncated to int, so gaps under 0.0001 compare equal.
 */
package com.renronor.util.algorithm;

import java.util.Comparator;

/**
 * 按距离升序排列
 * 
 */
final class CandidateDistanceComparator implements Comparator {

    @Override
    public final int compare(Object arg0, Object arg1) {
        final RssiLocator.PathProjection pa = (RssiLocator.PathProjection) arg0;
        final RssiLocator.PathProjection pb = (RssiLocator.PathProjection) arg1;
        return (int) ((pa.distance - pb.distance) * 10000);
    }

}
