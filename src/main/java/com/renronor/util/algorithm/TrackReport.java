/*
 * Adds up time over a sequence of located Track points. tracksDuring filters points by a time
 * window, trackValueOnPath splits the time between consecutive points over arc ids, and
 * trackValueOnPOI gives it to the POI nearest each segment. Both statistics methods walk the
 * tracks in the given order and take the millisecond gap between each point and its predecessor.
 * They add that gap into a caller-supplied HashMap through accumulate, so repeated calls sum onto
 * existing totals. A point earlier than its predecessor yields a negative gap, which is added as
 * is.
 */
package com.renronor.util.algorithm;

import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.POI;
import com.renronor.model.POP;
import com.renronor.model.Path;
import com.renronor.model.Track;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class TrackReport {
    
    /**
     * 定时间范围内的轨迹集合
     *
     * @param tracks 轨迹集合
     * @param start 开始时间
     * @param end 结束时间
     * @return 定时间范围内的轨迹集合
     */
    public static final Vector<Track> tracksDuring(Vector<Track> tracks, Date start, Date end) {
        // A null input returns null rather than an empty vector, and tracks whose time is null are
        // dropped.
        if (tracks != null) {
            final Vector<Track> out = new Vector<Track>();
            Date d;
            for (Track t : tracks) {
                if ((d = t.getTrackTime()) != null) {
                    // Both bounds are inclusive, since only before and after exclude a point; a
                    // null bound leaves that side open.
                    boolean inRange = true;
                    if (start != null) {
                        if (d.before(start)) {
                            inRange = false;
                        }
                    }
                    if (end != null) {
                        if (d.after(end)) {
                            inRange = false;
                        }
                    }
                    if (inRange) {
                        out.add(t);
                    }
                }
            }
            return out;
        }
        return null;
    }
    
    /**
     * 增量方式在统计集合上加指定的时间.
     *
     * @param result 待填数值
     * @param idx id
     * @param v 追加值
     */
    private static final void accumulate(HashMap<Integer, Long> result, int idx, long v) {
        // Adds v to the stored total for idx or starts a new one; for example, a stored 300 plus v
        // 200 becomes 500. A null result is ignored.
        if (result != null) {
            if (result.containsKey(idx)) {
                v += result.get(idx);
            }
            result.put(idx, v);
        }
    }
    
    /**
     * 统计相邻轨迹点间的时间在弧线ID上的分配.<br>
     * 两点在不同弧上时，按两点到公共POP的距离比例分配时间.<br>
     * 正的pathId表示弧线ID，负的pathId表示POP的ID.
     *
     * @param result 统计集合
     * @param tracks 轨迹集合
     * @param mall 商场
     */
    public static final void trackValueOnPath(HashMap<Integer, Long> result, Vector<Track> tracks, Mall mall) {
        if ((result != null) && (tracks != null) && (mall != null)) {
            Track lastTrack = null; // 前一定位点
            for (Track t : tracks) {
                if (lastTrack != null) {
                    // Both track times must be non-null here, because getTime is called on each.
                    final long ms = t.getTrackTime().getTime() - lastTrack.getTrackTime().getTime();
                    // A positive pathId is an arc id and a negative one is a negated POP id; a
                    // previous point with pathId 0 contributes nothing.
                    if (lastTrack.getPathId() > 0) {
                        // lastTrack在弧线上
                        final int lastPathId = lastTrack.getPathId();
                        final Path lastPath = mall.getPs().get(lastPathId);
                        if (t.getPathId() > 0) {
                            // lastTrack和t都在弧线上
                            final int thisPathId = t.getPathId();
                            // Two points on the same arc give that arc the whole gap.
                            if (lastPathId == thisPathId) {
                                // 同弧上的两点
                                accumulate(result, lastPathId, ms);
                            } else {
                                // 不同的弧上点，按公共P点分割时间
                                final Path thisPath = mall.getPs().get(thisPathId);
                                // 取公共的P点
                                int poid = 0;
                                // The shared endpoint is searched on lastPath's P1 first, then on
                                // its P2.
                                if ((lastPath.getP1() == thisPath.getP1()) || (lastPath.getP1() == thisPath.getP2())) {
                                    poid = lastPath.getP1();
                                } else if ((lastPath.getP2() == thisPath.getP1()) || (lastPath.getP2() == thisPath.getP2())) {
                                    poid = lastPath.getP2();
                                } else {// 两弧无公共端点
                                    // With no shared endpoint, poid stays 0, and the gap is
                                    // credited only if some floor holds a POP with id 0.
                                    poid = 0;
                                }
                                POP pop = null;
                                
                                for (Floor f : mall.getL().values()) {
                                    if (f.getPops().containsKey(poid)) {
                                        pop = f.getPops().get(poid);
                                        break;
                                    }
                                }
                                if (pop != null) {
                                    // The gap is split by each point's distance to the shared POP.
                                    // For example, ms 1000 with llen 3 and rlen 1 gives 750 to the
                                    // previous arc and 250 to this arc. Truncation can lose up to
                                    // 1 ms per share, and a zero total length gives NaN, which
                                    // casts to 0.
                                    final double llen = GeometryLib.distance(lastTrack.getX(), lastTrack.getY(), pop.getX(), pop.getY());
                                    final double rlen = GeometryLib.distance(pop.getX(), pop.getY(), t.getX(), t.getY());
                                    accumulate(result, lastPathId, (long) ((ms * llen) / (llen + rlen)));
                                    accumulate(result, thisPathId, (long) ((ms * rlen) / (rlen + llen)));
                                }
                            }
                        } else if (t.getPathId() < 0) {
                            // lastTrack在弧线上，t在POP上
                            final int pid = -t.getPathId();
                            // The gap counts only if t's POP is an endpoint of lastPath; otherwise
                            // it is dropped.
                            if ((lastPath.getP1() == pid) || (lastPath.getP2() == pid)) {
                                // t在lastPath的端点上
                                accumulate(result, lastPathId, ms);
                            }
                        }
                    } else if (lastTrack.getPathId() < 0) {
                        // lastTrack在POP上
                        final int pid = -lastTrack.getPathId();
                        if (t.getPathId() > 0) {
                            // POP点到弧线上的点
                            final int thisPathId = t.getPathId();
                            final Path thisPath = mall.getPs().get(thisPathId);
                            // The gap counts only if the previous POP is an endpoint of t's arc.
                            if ((thisPath.getP1() == pid) || (thisPath.getP2() == pid)) {
                                // lastTrack在thisPath的端点上
                                accumulate(result, thisPathId, ms);
                            }
                        } else if (t.getPathId() < 0) {
                            // 两个POP点，找连接它们的弧
                            final int pid2 = -t.getPathId();
                            Path foundPath = null;
                            // The first arc joining the two POPs in either direction wins, in the
                            // map's iteration order; with no such arc the gap is dropped.
                            for (Path current : mall.getPs().values()) {
                                if ((((current.getP1() == pid) && (current.getP2() == pid2))) || //
                                        (((current.getP2() == pid) && (current.getP1() == pid2)))) {
                                    
                                    foundPath = current;
                                    break;
                                }
                            }
                            if (foundPath != null) {
                                accumulate(result, foundPath.getId(), ms);
                            }
                        }
                    }
                }
                lastTrack = t;
            }
        }
    }
    
    /**
     * 轨迹段停留时间在POI上的统计分配：同层相邻两点间的时间分配给到该轨迹段垂直距离最短的POI.
     *
     * @param result 统计集合
     * @param tracks 轨迹集合
     * @param mall 商场
     */
    public static final void trackValueOnPOI(HashMap<Integer, Long> result, Vector<Track> tracks, Mall mall) {
        if ((result != null) && (tracks != null) && (mall != null)) {
            Track lastTrack = null; // 前一定位点
            for (Track t : tracks) {
                if (lastTrack != null) {
                    final long ms = t.getTrackTime().getTime() - lastTrack.getTrackTime().getTime();
                    int lastFloorId = lastTrack.getFloorId();
                    int floorId = t.getFloorId();
                    
                    // Pairs on different floors contribute nothing, as does a floor id missing
                    // from the mall.
                    if (lastFloorId == floorId) {// 不同层不能比较
                        Floor cfloor = mall.getL().get(floorId);
                        if (cfloor != null) {
                            // Each POI is measured against the segment between the two points
                            // using pointToLine, so a POI past an end is measured to that end. A
                            // strict < keeps the first of equally close POIs.
                            double closestDist = Double.MAX_VALUE;
                            int closestPOIId = 0;
                            for (POI p : cfloor.getPois().values()) {
                                final double[] pd2 = GeometryLib.pointToLine(lastTrack.getX(), lastTrack.getY(), t.getX(), t.getY(), p.getX(), p.getY());
                                if (pd2[2] < closestDist) {
                                    closestDist = pd2[2];
                                    closestPOIId = p.getId();
                                }
                            }
                            // If the floor has no POIs, closestPOIId is still 0 and the gap is
                            // credited to id 0.
                            accumulate(result, closestPOIId, ms);
                        }
                    }
                }
                // The predecessor advances on every point, including ones that contributed
                // nothing.
                lastTrack = t;
            }
        }
    }
}
