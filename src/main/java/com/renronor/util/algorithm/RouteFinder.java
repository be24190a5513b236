package com.renronor.util.algorithm;

import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.POP;
import com.renronor.model.Path;
import com.renronor.model.Point2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * IDS路线算法：将POP作为带权图的顶点，起点和终点作为动态顶点连接到所在层最近的弧线上，再使用Dijkstra算法求最短路径。
 * 
 */
final class RouteFinder {

	/**
	 * 寻路算法
	 * 
	 * @param start
	 * @param end
	 * @param mall
	 * @return 路径点序列
	 */

	final LinkedList<Point2D> findRoute(Point2D start, Point2D end, Mall mall) {
		// Nodes are all POPs of every floor. Start, end and any projection points are appended
		// later.
		final ArrayList<Point2D> nodeSets = new ArrayList<Point2D>();
		for (Floor floor : mall.getL().values()) {
			nodeSets.addAll(floor.getPops().values());
		}

		final HashMap<Integer, POP> hashPops = new HashMap<Integer, POP>();
		for (Floor f : mall.getL().values()) {
			for (POP p : f.getPops().values()) {
				hashPops.put(p.getId(), p);
			}
		}

		// search the point1,point2.
		for (Path path : mall.getPs().values()) {
			// Each call stores the resolved end POPs on the shared Path objects. Every P1 and P2
			// must name a known POP, because the floor checks below dereference them.
			path.setPoint1(hashPops.get(path.getP1()));
			path.setPoint2(hashPops.get(path.getP2()));
		}

		int sourceId = start.getFloorId();// 起点所在层
		int targetId = end.getFloorId();// 终点所在层
		final ArrayList<PathEdge> startFromVdis = new ArrayList<PathEdge>(); // 起点所在层的弧
		final ArrayList<PathEdge> endFromVdis = new ArrayList<PathEdge>(); // 终点所在层的弧
		for (Path path : mall.getPs().values()) {
			final boolean p1OnStart = path.getPoint1().getFloorId() == sourceId;
			final boolean p2OnStart = path.getPoint2().getFloorId() == sourceId;
			final boolean p1OnEnd = path.getPoint1().getFloorId() == targetId;
			final boolean p2OnEnd = path.getPoint2().getFloorId() == targetId;
			// An arc qualifies for a floor only when both ends are on it. An arc that qualifies
			// for both floors shares one PathEdge in both lists.
			final boolean onStartFloor = (p1OnStart && p2OnStart);
			final boolean onEndFloor = (p1OnEnd && p2OnEnd);
			PathEdge e = null;
			if (onStartFloor || onEndFloor) {
				e = new PathEdge(path.getPoint1(), path.getPoint2(), path.getV());
			}
			if (onStartFloor) {
				startFromVdis.add(e);
			}
			if (onEndFloor) {
				endFromVdis.add(e);
			}
		}

		nodeSets.add(start);
		nodeSets.add(end);

		final ArrayList<PathEdge> vdis = new ArrayList<PathEdge>();
		for (Path path : mall.getPs().values()) {
			// A weight with magnitude under 0.001 falls back to the straight distance between the
			// arc's ends.
			float prlen = Math.abs(path.getV()) < 0.001 ? pointDistance(path.getPoint1(), path.getPoint2()) : path.getV();
			// Edge ends are the same POP objects already in nodeSets, which the reference checks
			// in shortestPath rely on.
			vdis.add(new PathEdge(path.getPoint1(), path.getPoint2(), prlen));
		}
		// 起点连接到路径上
		connectPoint(start, nodeSets, startFromVdis, vdis);

		// 终点连接到路径上
		// On the start's floor the end sees the arc halves at the start's projection, so two
		// projections on one arc are joined directly.
		connectPoint(end, nodeSets, sourceId == targetId ? startFromVdis : endFromVdis, vdis);

		return PathEdge.shortestPath(start, end, nodeSets, vdis);
	}

	/**
	 * 将参考点node投影到离其最近的vdiSet的连接弧线上
	 * 
	 * @param node
	 * @param nodeSets
	 * @param closePathVdiSet
	 * @param vdis
	 */
	private static void connectPoint(Point2D node, final ArrayList<Point2D> nodeSets, final ArrayList<PathEdge> closePathVdiSet, final ArrayList<PathEdge> vdis) {
		// node到弧线的最短距离
		float minDistance = 1E09F;
		// node在弧线上的最近点
		Point2D closePoint = null;
		// 最近点是否在弧线中间（非端点）
		boolean isOnPathNode = false;

		PathEdge closePathEdge = null;

		for (PathEdge vdi : closePathVdiSet) {

			final float startx = node.getX();
			final float starty = node.getY();

			final float ax = vdi.getStart().getX();
			final float ay = vdi.getStart().getY();

			final float bx = vdi.getEnd().getX();
			final float by = vdi.getEnd().getY();

			float kk = 0;

			// Arcs shorter than 0.001 in summed axis length are treated as their end point.
			if (Math.abs(bx - ax) + Math.abs(by - ay) < 0.001F) {// 如果很短，只取端点
				kk = 0f;
			} else {
				final float vx = bx - ax;// 弧方向
				final float vy = by - ay;

				float dis = (float) (1.0 / Math.sqrt(vx * vx + vy * vy));
				// kk measures the projection from the arc end back toward its start: 1 at start, 0
				// at end. Example start(0,0), end(10,0), node(3,4): kk=0.7, point (3,0), distance
				// 4.
				kk = (bx - startx) * (vx * dis) + (by - starty) * (vy * dis);
				kk *= dis;// 投影点在弧上的比例位置

				if (kk < 0) {
					kk = 0f;
				} else if (kk > 1) {
					kk = 1f;
				}
			}
			final float ldis;
			// Near an endpoint kk is flipped, so 0 now marks the start and 1 the end, which the
			// selection below relies on.
			if (kk > 0.999) {
				ldis = pointDistance(vdi.getStart(), node);
				kk = 0.0f;
			} else if (kk < 0.001) {
				ldis = pointDistance(vdi.getEnd(), node);
				kk = 1.0f;
			} else {
				final Point2D p = new Point2D();
				p.setX((vdi.getStart().getX() * kk) + (vdi.getEnd().getX() * (1.0f - kk)));
				p.setY((vdi.getStart().getY() * kk) + (vdi.getEnd().getY() * (1.0f - kk)));

				ldis = pointDistance(p, node);
			}

			// Strict <, so the first of equally close arcs wins, and isOnPathNode reflects the
			// current best arc.
			if (ldis < minDistance) {
				isOnPathNode = (kk < 0.999 && kk > 0.001);
				if (isOnPathNode) {
					closePoint = new Point2D();
					closePoint.setX((vdi.getStart().getX() * kk) + (vdi.getEnd().getX() * (1.0f - kk)));
					closePoint.setY((vdi.getStart().getY() * kk) + (vdi.getEnd().getY() * (1.0f - kk)));

					closePathEdge = vdi;
					minDistance = ldis;
				} else {
					closePoint = kk <= 0.001 ? vdi.getStart() : vdi.getEnd();
					minDistance = ldis;
				}
			}
		}

		// A mid-arc projection becomes a new node joined to both arc ends. The original arc edge
		// stays in vdis as well; in closePathVdiSet the two halves take its place.
		if (isOnPathNode) {
			closePoint.setFloorId(node.getFloorId());
			nodeSets.add(closePoint);

			vdis.add(new PathEdge(closePoint, closePathEdge.getStart(), pointDistance(closePoint, closePathEdge.getStart())));
			vdis.add(new PathEdge(closePoint, closePathEdge.getEnd(), pointDistance(closePoint, closePathEdge.getEnd())));
			closePathVdiSet.remove(closePathEdge);
			closePathVdiSet.addAll(vdis.subList(vdis.size() - 2, vdis.size()));
		}
		// The node itself is joined either to its projection or to the nearest arc end.
		vdis.add(new PathEdge(node, closePoint, minDistance));
	}

	/**
	 * 两点间距
	 * @param a
	 * @param b
	 * @return 距离
	 */
	private final static float pointDistance(Point2D a, Point2D b) {

		float dx = a.getX() - b.getX();
		float dy = a.getY() - b.getY();
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
