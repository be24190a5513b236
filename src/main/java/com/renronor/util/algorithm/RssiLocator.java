/*
 * Turns RSSI readings from fixed POS into a position on a mall floor plan. mergeSamples collapses
 * each serial number's readings into one trimmed average record. locate then picks one of three
 * strategies by mode. Every strategy first calls pickFloor, which fills a record-to-sample map and
 * removes from the caller's list any record not on the chosen floor. AREA mode also reads
 * floorCache, a per-floor table of POS projections onto paths that lives across calls on this
 * instance. The path modes bind path endpoints, pair records whose POS share a path and fit a
 * point on it with GeometryLib.pointOnPathFitPos, using distances from rssiToDistance.
 */
package com.renronor.util.algorithm;

import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.POP;
import com.renronor.model.POS;
import com.renronor.model.Path;
import com.renronor.model.Point2D;
import com.renronor.model.RSSIRecord;
import com.renronor.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RSSI 定位计算
 */
final class RssiLocator {
	
	/**
	 * 合并采样数据<p/>
	 * 每个SN的多条RSSI记录合并为一条平均记录，合并结果再进行排序
	 * @param data 按SN分组的原始RSSI记录
	 * @returns 合并处理后的RSSI记录，{@code data}为{@code null}时返回{@code null}
	 */
	final List<RSSIRecord> mergeSamples(Hashtable<Long, List<RSSIRecord>> data) {
		// Stays null for null input, so callers must tell "no data" (null) from "no usable record"
		// (empty list).
		List<RSSIRecord> dest = null;
		if (data != null) {
			dest = new LinkedList<RSSIRecord>();
			for (long sn : data.keySet()) {
				// averageRecord returns null when no record survives its filters, for example when
				// every factor is 0 or below; that SN is then left out.
				RSSIRecord record = RssiLocator.averageRecord(data.get(sn));
				if (record != null) {
					// The merged record carries only RSSI and factor, so the SN and the current
					// time are set here.
					record.setSn(sn);
					record.setDate(new Date());
					dest.add(record);
				}
			}
			// The order is whatever RssiOrderComparator defines.
			Collections.sort(dest, new RssiOrderComparator());
		}
		return dest;
	}
	
	/**
	 * 算法简要描述：
	 * <ul>
	 * <li/>求出所有值的平均值 < 中心值 >
	 * <li/>记录数多于2条时，排除与<sub>{@literal 中心值}</sub>相差超过15的最远的两个数据
	 * <li/>排除{@literal Factor}不大于0的记录
	 * <li/>使用剩下所有点的平均值作为RSSI值，最大值与最小值之差作为{@literal Factor}
	 * </ul>
	 * @param records 同一次的记录（有相同的record.getSn()）
	 * @return 合并后的记录，无可用记录时为{@code null}
	 */
	private static final RSSIRecord averageRecord(final List<RSSIRecord> records) {
		int far1 = -1;  // * 离平均值最远的一个点
		int far2 = -1;  // * 离平均值第二远的一个点
		int average, dist, maxDist, secondDist;
		int sum = 0;
		// 求所有点的RSSI之和
		for (RSSIRecord record : records) {
			sum += record.getRssi();
		}
		// Outliers are looked for only with three or more records; the centre is an integer
		// average truncated toward zero. Example: -60, -62, -90, -61 sum to -273, so the average
		// is -68; the distances are 8, 6, 22 and 7, and only index 2 passes the 15 threshold, so
		// far1 = 2.
		if (records.size() > 2) {
			average = sum / records.size();
			maxDist = Integer.MIN_VALUE;
			secondDist = Integer.MIN_VALUE;
			for (int i = 0; i < records.size(); i++) {
				dist = Math.abs(average - records.get(i).getRssi());
				if (dist > 15) {
					// A new largest distance pushes the old largest into second place, so far1 and
					// far2 always hold the two largest qualifying distances.
					if (dist > maxDist) {
						secondDist = maxDist;
						maxDist = dist;
						far2 = far1;
						far1 = i;
					} else if (dist > secondDist) {
						secondDist = dist;
						far2 = i;
					}
				}
			}
		}
		// 求剩余点（最多去除两个点）的平均
		int keptSum = 0;
		int count = 0;
		int minValue = Integer.MAX_VALUE;
		int maxValue = Integer.MIN_VALUE;
		for (int i = 0; i < records.size(); i++) {
			RSSIRecord record = records.get(i);
			// Exclusion is by index; far1 and far2 stay -1 when nothing qualified, so they then
			// match no record. Records with a factor of 0 or below are dropped whether or not they
			// are outliers.
			if (i == far1 || i == far2 || !(record.getFactor() > 0)) continue;
			keptSum += record.getRssi();
			count++;
			if (minValue > record.getRssi()) {
				minValue = record.getRssi();
			}
			if (maxValue < record.getRssi()) {
				maxValue = record.getRssi();
			}
		}
		RSSIRecord dest = null;
		if (count > 0) {
			dest = new RSSIRecord();
			// Continuing the example: the kept values -60, -62 and -61 give -183 / 3 = -61, and
			// the factor is -60 - (-62) = 2. A single kept record gives a factor of 0.
			dest.setRssi(keptSum / count);
			dest.setFactor(maxValue - minValue);
		}
		return dest;
	}
	
	/**
	 * Floor id mapped to (POS star SN mapped to that POS's projection candidates); filled by
	 * getFloorCache and shared by every AREA call on this instance.
	 */
	private HashMap<Integer, HashMap<Long, List<PathProjection>>> floorCache = new HashMap<Integer, HashMap<Long,List<PathProjection>>>();
	
	/** POS在路径上的投影候补点 */
	static final class PathProjection {
		/** 投影点坐标及与POS的距离 */
		double projX, projY, distance;
		/** 路径编号 */
		int pathId;
	}
	
	/**
	 * 将单楼层所有POS映射至所属路径的垂直投影点
	 */
	private final HashMap<Long, List<PathProjection>> getFloorCache(
			Mall mall, int floorId) {
		// The cache is valid for a floor only while its entry count equals the floor's POS count;
		// no other change is checked.
		if (mall == null) return null;
		HashMap<Long, List<PathProjection>> floorMap = floorCache.get(floorId);
		Floor floor = mall.getL().get(floorId);
		if (floorMap != null && floorMap.size() == floor.getPoss().size()) {
			return floorMap;
		}
		// 重建缓存
		Floor tempFloor = null;
		// A rebuild walks every floor of the mall, not only floorId, and refreshes each one whose
		// cached count differs.
		for (Map.Entry<Integer, Floor> entry : mall.getL().entrySet()) {
			tempFloor = entry.getValue();
			HashMap<Long, List<PathProjection>> cachedMap = floorCache.get(tempFloor.getId());
			if (cachedMap != null && cachedMap.size() == tempFloor.getPoss().size()) {
				continue;
			}
			HashMap<Long, List<PathProjection>> tempMap = new HashMap<Long, List<PathProjection>>();
			// * 初始化楼层所有路径的【点】地址
			List<Path> filtedPs = new ArrayList<Path>();
			POP ppop1 = null, ppop2 = null;
			// getPs holds paths of all floors; a path counts for this floor only when both
			// endpoint ids are POPs here. setPoint1 and setPoint2 change the shared Path objects,
			// which AREA mode later reads via chosenPath.
			for (Path path : mall.getPs().values()) {
				ppop1 = tempFloor.getPops().get(path.getP1());
				ppop2 = tempFloor.getPops().get(path.getP2());
				if (ppop1 == null || ppop2 == null) {
					continue;
				}
				path.setPoint1(ppop1);
				path.setPoint2(ppop2);
				filtedPs.add(path);
			}
			// * 先生成各POS在路径上的垂直投影点
			for (Map.Entry<Long, POS> entry2 : tempFloor.getPoss().entrySet()) {
				POS pos = entry2.getValue();
				List<PathProjection> list = new ArrayList<RssiLocator.PathProjection>();
				// Keyed by star SN, which is also the key AREA mode uses to look candidates up.
				tempMap.put(pos.getStarSn(), list);
				// One object is reused across all paths; contains compares by identity, so it is
				// added once and then overwritten whenever a nearer path appears, leaving at most
				// one entry from this pass.
				PathProjection candidate = new PathProjection();
				candidate.distance = Double.MAX_VALUE;
				for (Path path : filtedPs) {
					double[] xy = GeometryLib.pointToLine(
							path.getPoint1().getX(), path.getPoint1().getY(), 
							path.getPoint2().getX(), path.getPoint2().getY(), 
							pos.getX(), pos.getY());
					if (xy != null) {
						// Strictly nearer only, so on a tie the earlier path in filtedPs keeps the
						// slot.
						if (candidate.distance > xy[2]) {
							candidate.projX = xy[0];
							candidate.projY = xy[1];
							candidate.distance = xy[2];
							candidate.pathId = path.getId();
							if (!list.contains(candidate)) {
								list.add(candidate);
							}
						}
					}
				}
			}
			// * 再处理非路径上的点(若路径上已有投影点则跳过)
			for (Path path : filtedPs) {
				final int DIRECTION_COUNT = 4;
				// Indexed as [quadrant][end], where end 0 is point1 and end 1 is point2.
				PosCandidate[][] nearPos = new PosCandidate[DIRECTION_COUNT][2];
				POP[] ppops = {path.getPoint1(), path.getPoint2()};
				for (Map.Entry<Long, POS> entry2 : tempFloor.getPoss().entrySet()) {
					POS pos = entry2.getValue();
					List<PathProjection> list = tempMap.get(pos.getStarSn());
					boolean projected = false;
					// The scan does not stop at the first match; projected is true if any
					// candidate of this POS already names this path.
					for (PathProjection candidate : list) {
						if (candidate.pathId == path.getId()) {
							projected = true;
						}
					}
					// 跳过已投影到此路径的点
					if (projected) {
						continue;
					}
					double dist1 = GeometryLib.distance(pos.getX(), pos.getY(), ppops[0].getX(), ppops[0].getY());
					double dist2 = GeometryLib.distance(pos.getX(), pos.getY(), ppops[1].getX(), ppops[1].getY());
					int nearEnd = -1;
					int quadrant = -1;
					double dist = -1;
					// Equal distances assign the POS to point2.
					if (dist1 < dist2) {
						dist = dist1;
						nearEnd = 0;
					} else {
						dist = dist2;
						nearEnd = 1;
					}
					// The radius scales with the mall ratio; for example, a ratio of 10 allows up
					// to 75 units from the endpoint.
					if (dist < 7.5 * mall.getRatio()) { // 必须在点范围内
						// 相对于最近端点所在的象限
						if (pos.getX() < ppops[nearEnd].getX()) {
							if (pos.getY() < ppops[nearEnd].getY()) {
								quadrant = 0;
							} else {
								quadrant = 1;
							}
						} else {
							if (pos.getY() < ppops[nearEnd].getY()) {
								quadrant = 2;
							} else {
								quadrant = 3;
							}
						}
						// 替换
						if (nearPos[quadrant][nearEnd] == null) {
							nearPos[quadrant][nearEnd] = new PosCandidate();
							nearPos[quadrant][nearEnd].distance = dist;
							nearPos[quadrant][nearEnd].starSn = pos.getStarSn();
						} else if (nearPos[quadrant][nearEnd].distance > dist){
							nearPos[quadrant][nearEnd].distance = dist;
							nearPos[quadrant][nearEnd].starSn = pos.getStarSn();
						}
					}
				}
				// Each winning POS gets a candidate pinned to the endpoint itself, with its
				// distance to that endpoint; one POS can collect such candidates from several
				// paths.
				for (int j = 0; j < 2; j ++) {
					for (int i = 0; i < DIRECTION_COUNT; i ++) {
						if (nearPos[i][j] != null) {
							List<PathProjection> list = tempMap.get(nearPos[i][j].starSn);
							PathProjection candidate = new PathProjection();
							candidate.projX = ppops[j].getX();
							candidate.projY = ppops[j].getY();
							candidate.distance = nearPos[i][j].distance;
							candidate.pathId = path.getId();
							list.add(candidate);
						}
					}
				}
			}
			// * 最后对每个POS的候补点排序
			for (List<PathProjection> list : tempMap.values()) {
				// Candidates end up in the order CandidateDistanceComparator defines, which is the
				// order AREA mode visits them.
				Collections.sort(list, new CandidateDistanceComparator());
			}
			floorCache.put(tempFloor.getId(), tempMap);
			// Only the requested floor's freshly built map is returned; the others are just
			// stored.
			if (tempFloor.getId() == floorId) {
				floorMap = tempMap;
			}
		}
		return floorMap;
	}
	
	/** 路径端点附近最近的POS */
	static final class PosCandidate {
		double distance;
		long starSn;
	}
	
	/**
	 * 定位...
	 * @param mall 商场记录
	 * @param records RSSI数据集(会有删除记录)
	 * @param mode 定位模式({@link LocateMode#AREA}为标准半径面积定位, {@link LocateMode#PATH}为按路径定位, {@link LocateMode#PATH_DIST}为按与路径的距离和最小值定位)
	 * @param point 测试位置(未使用)
	 * @return 计算出的定位结果(二维空间坐标)
	 */
	final Track locate(Mall mall, List<RSSIRecord> records, LocatorManager.LocateMode mode, Point2D point) {
		Track track = null;
		switch(mode) {
		case AREA :
			// Only AREA checks mall and records here; the path modes receive them as given.
			if (mall == null) return null;
			if (records == null || records.size() == 0) return null;
			boolean getResult = false;
			// pickFloor fills this map and drops from records every record without a sample on the
			// chosen floor, so each remaining record has a sample.
			HashMap<RSSIRecord, PosSample> samples = new HashMap<RSSIRecord, PosSample>();
			Floor floor = pickFloor(mall, records, samples);
			if (floor != null) {
				HashMap<Long, List<PathProjection>> floorMap = getFloorCache(mall, floor.getId());
				if (samples.size() > 0 && floorMap != null) {
					Path chosenPath = null;
					HashMap<Path, List<PosSample>> pathSamples = new HashMap<Path, List<PosSample>>();
					for (RSSIRecord record : records) {
						// Each record's sample is added to every path among its candidates. The
						// first path to collect three samples ends the search, and chosenPath
						// then holds it.
						if (getResult) break;
						PosSample sample = samples.get(record);
						List<PathProjection> list = floorMap.get(sample.pos.getStarSn());
						// A null list means the POS's star SN is not a key in the cached floor
						// map.
						if (list != null) {
							for (PathProjection candidate : list) {
								chosenPath = mall.getPs().get(candidate.pathId);
								// The first sample for a path only creates its list; the size test
								// runs only when adding to an existing list, where the third
								// sample ends the search.
								if (!pathSamples.containsKey(chosenPath)) {
									List<PosSample> sampleList = new ArrayList<RssiLocator.PosSample>();
									sampleList.add(sample);
									pathSamples.put(chosenPath, sampleList);
								} else {
									List<PosSample> sampleList = pathSamples.get(chosenPath);
									sampleList.add(sample);
									if (sampleList.size() == 3) {
										getResult = true;
										break;
									}
								}
							}
						}
					}
					// 若没找到 - 按最多次数来找
					for (int j = 2; j > 0 && !getResult; j --) {
						for (RSSIRecord record : records) {
							if (getResult) break;
							PosSample sample = samples.get(record);
							List<PathProjection> list = floorMap.get(sample.pos.getStarSn());
							// As in the first pass, a POS missing from the cached floor has no candidates.
							if (list == null) continue;
							for (PathProjection candidate : list) {
								chosenPath = mall.getPs().get(candidate.pathId);
								if (pathSamples.get(chosenPath).size() == j) {
									getResult = true;
									break;
								}
							}
						}
					}
					// When no record had any candidate, getResult stays false and track stays
					// null.
					if (getResult) {
						double x1 = chosenPath.getPoint1().getX();
						double y1 = chosenPath.getPoint1().getY();
						double x2 = chosenPath.getPoint2().getX();
						double y2 = chosenPath.getPoint2().getY();
						List<PosSample> sampleList = pathSamples.get(chosenPath);
						// One sample: use that POS's cached projection onto the chosen path rather
						// than any distance fit.
						if (sampleList.size() == 1) {
							List<PathProjection> list = floorMap.get(sampleList.get(0).pos.getStarSn());
							for (PathProjection candidate : list) {
								if (candidate.pathId == chosenPath.getId()) {
									track = new Track();
									track.setX((float) candidate.projX);
									track.setY((float) candidate.projY);
									track.setFloorId(floor.getId());
									track.setPathId(chosenPath.getId());
									break;
								}
							}
						} else if (sampleList.size() == 2) {
							PosSample sample1 = sampleList.get(0);
							PosSample sample2 = sampleList.get(1);
							double x3 = sample1.pos.getX();
							double y3 = sample1.pos.getY();
							double x4 = sample2.pos.getX();
							double y4 = sample2.pos.getY();
							double r1 = rssiToDistance(sample1.record.getRssi(), mall.getRatio());
							double r2 = rssiToDistance(sample2.record.getRssi(), mall.getRatio());
							Point2D point2d = GeometryLib.pointOnPathFitPos(x3, y3, r1, x4, y4, r2,
								x1, y1, x2, y2);
							track = new Track();
							track.setX(point2d.getX());
							track.setY(point2d.getY());
							track.setFloorId(floor.getId());
							track.setPathId(chosenPath.getId());
						} else if (sampleList.size() == 3) {
							PosSample sample1 = sampleList.get(0);
							PosSample sample2 = sampleList.get(1);
							PosSample sample3 = sampleList.get(2);
							double x3 = sample1.pos.getX();
							double y3 = sample1.pos.getY();
							double x4 = sample2.pos.getX();
							double y4 = sample2.pos.getY();
							double x5 = sample3.pos.getX();
							double y5 = sample3.pos.getY();
							double r1 = rssiToDistance(sample1.record.getRssi(), mall.getRatio());
							double r2 = rssiToDistance(sample2.record.getRssi(), mall.getRatio());
							double r3 = rssiToDistance(sample3.record.getRssi(), mall.getRatio());
							Point2D point2d_ab = GeometryLib.pointOnPathFitPos(x3, y3, r1, x4, y4, r2,
								x1, y1, x2, y2);
							Point2D point2d_ac = GeometryLib.pointOnPathFitPos(x3, y3, r1, x5, y5, r3,
								x1, y1, x2, y2);
							Point2D point2d_bc = GeometryLib.pointOnPathFitPos(x4, y4, r2, x5, y5, r3,
								x1, y1, x2, y2);
							track = new Track();
							track.setX((point2d_ab.getX() + point2d_ac.getX() + point2d_bc.getX()) / 3f);
							track.setY((point2d_ab.getY() + point2d_ac.getY() + point2d_bc.getY()) / 3f);
							track.setFloorId(floor.getId());
							track.setPathId(chosenPath.getId());
						}
					}
				}
			}
			break;
		case PATH :
			// Both path modes rely on pickFloor, which removes records from the caller's list.
			track = locateByPath(mall, records);
			break;
		case PATH_DIST :
			track = locateByDistance(mall, records);
			break;
		}
		
		return track;
	}
	
	/** POS的采样记录 */
	static final class PosSample {
		POS pos;
		RSSIRecord record;
	}
	
	/**
	 * 取平均RSSI最大的楼层<br>
	 * <EM>注意：此方法会修改{@code records}列表，将非指定楼层的POS在records去除</EM>
	 * @param mall 商场记录
	 * @param records RSSI数据集
	 * @param samples 经过计算的采样记录
	 * @return 以各POS的平均RSSI及楼层POS数量统计的楼层
	 */
	private final Floor pickFloor(
			final Mall mall, 
			final List<RSSIRecord> records,
			final HashMap<RSSIRecord, PosSample> samples) {
		// * 各楼层匹配的POS数量及平均RSSI
		HashMap<Floor, Integer> floorPosCount = new HashMap<Floor, Integer>();
		HashMap<Floor, Integer> averageRssis = new HashMap<Floor, Integer>();
		// Every record whose SN is a POS key on a floor counts for that floor. The average updates
		// as (avg * n + rssi) / (n + 1), truncating each step: -60 then -63 gives -61, and then
		// -70 gives (-122 - 70) / 3 = -64.
		for (Floor floor : mall.getL().values()) {
			Integer times = 0;
			Integer averageRssi = 0;
			for (RSSIRecord record : records) {
				POS pos = floor.getPoss().get(record.getSn());
				if (pos == null) continue;
				if (floorPosCount.containsKey(floor)) {
					times = floorPosCount.get(floor);
					averageRssi = averageRssis.get(floor);
					floorPosCount.put(floor, times + 1);
					averageRssis.put(floor, ((averageRssi * times + record.getRssi()) / (times + 1)));
				} else {
					floorPosCount.put(floor, 1);
					averageRssis.put(floor, record.getRssi());
				}
				PosSample sample = new PosSample();
				sample.pos = pos;
				sample.record = record;
				// A record whose SN matches POS on several floors keeps the sample from the last
				// such floor in map iteration order.
				samples.put(record, sample);
			}
		}
		Floor bestFloor = null;
		Floor mostRssiFloor = null;
		int maxCount = Integer.MIN_VALUE;
		// The floor with the most matches; on ties, the first in HashMap order.
		for (Floor floor : floorPosCount.keySet()) {
			int times = floorPosCount.get(floor);
			if (times > maxCount) {
				bestFloor = floor;
				maxCount = times;
			}
		}
		int maxRssi = Integer.MIN_VALUE;
		for (Floor floor : averageRssis.keySet()) {
			int rssi = averageRssis.get(floor);
			if (rssi > maxRssi) {
				mostRssiFloor = floor;
				maxRssi = rssi;
			}
		}
		// Whenever the two differ, the highest-average floor replaces the count winner, so the
		// floor returned is always mostRssiFloor.
		if (bestFloor != mostRssiFloor) {
			bestFloor = mostRssiFloor;
		}
		// Null only when no record matched a POS on any floor.
		if (bestFloor == null) {
			return null;
		}
		// Iterating backwards keeps the indices still to be visited unchanged as records are
		// removed by value.
		for (int i = records.size() - 1; i >= 0; i --) {
			RSSIRecord rec = records.get(i);
			PosSample sample = samples.get(rec);
			if (sample == null) {
				records.remove(rec);
			} else if (sample.pos.getFloorId() != bestFloor.getId()) {
				samples.remove(rec);
				records.remove(rec);
			}
		}
		return bestFloor;
	}
	
	/**
	 * 获取指定POS的点坐标表示
	 * @param mall 商场记录
	 * @param pos POS记录(无论是在路径或路径点)
	 * @return {@code null} 非法无效的POS记录<br>
	 * 			{@literal trackPoint.getPathId()}为负值时表示路径点坐标POS
	 */
	private static Track trackAtPos(Mall mall, POS pos) {
		Track track = null;
		boolean getResult = false;

		if (mall == null || pos == null) {
			return null;
		}
		Floor floor = mall.getL().get(pos.getFloorId());
		if (floor == null) {
			return null;
		}
		
		track = new Track();
		track.setFloorId(floor.getId());
		
		// Different endpoints mean the POS lies on a segment; the matching path may be stored in
		// either direction.
		if (pos.getP1() != pos.getP2()) {
			for (Path path : mall.getPs().values()) {
				if ((path.getP1() == pos.getP1() && path.getP2() == pos.getP2())
						|| (path.getP2() == pos.getP1() && path.getP1() == pos.getP2())) {
					POP ppop1 = floor.getPops().get(pos.getP1());
					POP ppop2 = floor.getPops().get(pos.getP2());
					// A negative pathId carries the negated POP id, and 0 means the POS's own
					// coordinates were used.
					if (ppop1 == null) {
						if (ppop2 == null) {
							// * 路径两端均无路径点时, 使用POS本身的坐标
							track.setX(pos.getX());
							track.setY(pos.getY());
							track.setPathId(0);
						} else {
							track.setX(ppop2.getX());
							track.setY(ppop2.getY());
							track.setPathId(-ppop2.getId());
						}
						getResult = true;
					} else if (ppop2 == null) {
						track.setX(ppop1.getX());
						track.setY(ppop1.getY());
						track.setPathId(-ppop1.getId());
						getResult = true;
					} else {
						// A null projection leaves getResult false, so the method returns null for
						// this POS.
						double[] xy = GeometryLib.pointToLine(ppop1.getX(), ppop1.getY(), ppop2.getX(), ppop2.getY(), pos.getX(), pos.getY());
						if (xy != null) {
							track.setX((float) xy[0]);
							track.setY((float) xy[1]);
							track.setFloorId(floor.getId());
							track.setPathId(path.getId());
							getResult = true;
						}
					}
					// Only the first matching path is tried; if no path matches at all, the result
					// is null.
					break;
				}
			}
		} else {	// 指定POS为路径点
			// Equal endpoints mark a POS standing at a POP; it falls back to its own coordinates
			// when that POP is absent from the floor.
			POP ppop1 = floor.getPops().get(pos.getP1());
			if (ppop1 != null) {
				track.setX(ppop1.getX());
				track.setY(ppop1.getY());
				track.setPathId(-ppop1.getId());
			} else {
				track.setX(pos.getX());
				track.setY(pos.getY());
				track.setPathId(0);
			}
			getResult = true;
		}
		
		return getResult ? track : null;
	}
	
	/**
	 * 寻找连接两POS之间的路径(<EM>直接连线</EM>)
	 * @param mall 商场记录
	 * @param pos1 POS1记录
	 * @param pos2 POS2记录
	 */
	private static Path findPathBetween(Mall mall, POS pos1, POS pos2) {
		if (mall == null || pos1 == null || pos2 == null) {
			return null;
		}
		// The four endpoint ids must reduce to exactly two distinct ids. For example, a POS at POP
		// 3 (3,3) and a POS on segment 3-5 give {3,5}, which matches path 3-5. Two POS both at POP
		// 3 give {3}, so the result is null.
		Set<Integer> pops = new HashSet<Integer>();
		pops.add(pos1.getP1());
		pops.add(pos1.getP2());
		pops.add(pos2.getP1());
		pops.add(pos2.getP2());
		if (pops.size() != 2) {
			return null;
		}
		// HashSet order is arbitrary, which is why the match below accepts either direction.
		Iterator<Integer> it = pops.iterator();
		int p1 = it.next();
		int p2 = it.next();
		
		for (Path path : mall.getPs().values()) {
			if ((path.getP1() == p1 && path.getP2() == p2)
					|| (path.getP2() == p1 && path.getP1() == p2)) {
				return path;
			}
		}
		return null;
	}
	
	/**
	 * 根据指定的id，在商场记录POP中查找
	 * @param mall 商场记录
	 * @param id ID
	 */
	private static POP findPopById(Mall mall, int id) {
		POP dest = null;
		// Returns the first floor holding the id, in map order, or null when none has it.
		for (Floor floor : mall.getL().values()) {
			if (floor.getPops().containsKey(id)) {
				dest = floor.getPops().get(id);
				break;
			}
		}
		return dest;
	}
	
	/**
	 * 对于内存中的路径记录属性s.point1, s.point2为null时（需要在POP中获取）<br>
	 * 此方法将提前将路径所对应的POP绑定至路径实例
	 * @param mall 商场记录
	 */
	private void attachPoints(Mall mall) {
		// Only null endpoints are filled, so endpoints already set, for example by getFloorCache,
		// are kept.
		for (Path path : mall.getPs().values()) {
			if (path.getPoint1() == null) {
				path.setPoint1(findPopById(mall, path.getP1()));
			} if (path.getPoint2() == null) {
				path.setPoint2(findPopById(mall, path.getP2()));
			}
		}
	}
	
	/**
	 * 按两POS之间的路径进行定位
	 * @param mall 商场记录
	 * @param records RSSI数据集
	 */
	private final Track locateByPath(Mall mall, List<RSSIRecord> records) {
		Track track = null;

		// Endpoints must be bound before pointOnPathFitPos reads them below.
		attachPoints(mall);
		
		boolean getResult = false;
		HashMap<RSSIRecord, PosSample> samples = new HashMap<RSSIRecord, PosSample>();
		Floor floor = pickFloor(mall, records, samples);
		if (floor != null) {
			// A single remaining record is placed from its POS alone. Its sample exists because
			// pickFloor kept only records with samples.
			if (records.size() == 1) {
				RSSIRecord item = records.get(0);
				PosSample sample = samples.get(item);
				track = trackAtPos(mall, sample.pos);
				getResult = (track != null);
			} else {
				// Pairs are tried i before j in list order; the first pair whose POS share a path
				// decides the result, and if none does the result is null.
				for (int i = 0; i < records.size() - 1 && !getResult; i ++) {
					RSSIRecord r1 = records.get(i);
					PosSample s1 = samples.get(r1);
					for (int j = i + 1; j < records.size(); j ++) {
						RSSIRecord r2 = records.get(j);
						PosSample s2 = samples.get(r2);
						Path path = RssiLocator.findPathBetween(mall, s1.pos, s2.pos);
						if (path == null) continue;
						
						double x1 = s1.pos.getX();
						double y1 = s1.pos.getY();
						double x2 = s2.pos.getX();
						double y2 = s2.pos.getY();
						double r1_distance = rssiToDistance(s1.record.getRssi(), mall.getRatio());
						double r2_distance = rssiToDistance(s2.record.getRssi(), mall.getRatio());
						
						Point2D pos = GeometryLib.pointOnPathFitPos(x1, y1, r1_distance, x2, y2, r2_distance, 
								path.getPoint1().getX(), path.getPoint1().getY(), 
								path.getPoint2().getX(), path.getPoint2().getY());
						track = new Track();
						track.setX(pos.getX());
						track.setY(pos.getY());
						track.setFloorId(floor.getId());
						track.setPathId(path.getId());
						getResult = true;
						break;
					}
				}
			}
		}
		
		return getResult ? track : null;
	}

	/**
	 * 获取相应路径的相应距离之和
	 * @param mall 商场记录
	 * @param records RSSI数据值
	 */
	private final Track locateByDistance(Mall mall, List<RSSIRecord> records) {
		
		attachPoints(mall);
		
		HashMap<RSSIRecord, PosSample> samples = new HashMap<RSSIRecord, PosSample>();
		Floor floor = pickFloor(mall, records, samples);
		if (floor == null) {
			return null;
		}
		// As in locateByPath, a single record is placed from its POS alone.
		if (records.size() == 1) {
			RSSIRecord item = records.get(0);
			PosSample sample = samples.get(item);
			return trackAtPos(mall, sample.pos);
		}
		
		Path bestPath = null;
		PosSample best_s1 = null;
		PosSample best_s2 = null;
		
		double distSum = Double.MAX_VALUE;
		// For each i, only the first later j that passes every filter is scored; the break at the
		// end then moves on to the next i.
		for (int i = 0; i < records.size() - 1; i ++) {
			RSSIRecord r1 = records.get(i);
			PosSample s1 = samples.get(r1);
			for (int j = i + 1; j < records.size(); j ++) {
				RSSIRecord r2 = records.get(j);
				PosSample s2 = samples.get(r2);
				Path path = RssiLocator.findPathBetween(mall, s1.pos, s2.pos);
				if (path == null) continue;
				if (bestPath != null && bestPath.getId() == path.getId()) continue;
				
				// Pairs whose first record is at least 3 weaker than the best first record are
				// skipped. With a best of -60, an RSSI of -63 is skipped and -62 is scored.
				if (best_s1 != null && (s1.record.getRssi() + 3) <= best_s1.record.getRssi()) continue;
				
				double r1_distance = rssiToDistance(s1.record.getRssi(), mall.getRatio());
				double r2_distance = rssiToDistance(s2.record.getRssi(), mall.getRatio());
				double distAddCan = r1_distance + r2_distance;
				// A strictly smaller sum of estimated distances wins, so the earlier pair keeps a
				// tie.
				if (Double.compare(distSum, distAddCan) > 0) {
					distSum = distAddCan;
					bestPath = path;
					best_s1 = s1;
					best_s2 = s2;
				}
				// 每个起点只比较第一组有效的POS
				break;
			}
		}
		
		// Null when no scored pair was found.
		if (bestPath == null || best_s1 == null || best_s2 == null) {
			return null;
		}

		double x1 = best_s1.pos.getX();
		double y1 = best_s1.pos.getY();
		double x2 = best_s2.pos.getX();
		double y2 = best_s2.pos.getY();
		double r1_distance = rssiToDistance(best_s1.record.getRssi(), mall.getRatio());
		double r2_distance = rssiToDistance(best_s2.record.getRssi(), mall.getRatio());
		Point2D pos = GeometryLib.pointOnPathFitPos(x1, y1, r1_distance, x2, y2, r2_distance, 
				bestPath.getPoint1().getX(), bestPath.getPoint1().getY(),
				bestPath.getPoint2().getX(), bestPath.getPoint2().getY());

		
		Track track = new Track();
		track.setX(pos.getX());
		track.setY(pos.getY());
		track.setFloorId(floor.getId());
		track.setPathId(bestPath.getId());
		return track;
	}
	
	/**
	 * RSSI值转换为距离
	 * @param rssi RSSI值
	 * @param ratio 距离占比
	 */
	private static final double rssiToDistance(int rssi, float ratio) {
		// The distance doubles for every 6 below -62. At ratio 10, -62 gives 10, -68 gives 20, -74
		// gives 40 and -56 gives 5.
		return Math.pow(2.0, (-62 - rssi) / 6.0) * ratio;
	}

}
