package com.renronor.util.algorithm;

import java.util.Comparator;

/**
 * 按距离升序排列
 * 
 */
final class CandidateDistanceComparator2 implements Comparator {

    CandidateDistanceComparator2(RssiLocator locator) {
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        final RssiLocator.PathProjection pa = (RssiLocator.PathProjection) arg0;
        final RssiLocator.PathProjection pb = (RssiLocator.PathProjection) arg1;
        // Truncation after scaling by 10000 makes gaps below 0.0001 ties, e.g. a gap of 0.00009
        // gives 0.
        return (int) ((pa.distance - pb.distance) * 10000);
    }

}
