/*
 * Holds an undirected weighted edge between two Point2D nodes and finds shortest paths over such
 * edges with Dijkstra's method. shortestPath builds an adjacency list per node and repeatedly
 * settles the unshipped node with the smallest tentative distance, found by a linear scan. It then
 * relaxes that node's edges from either side, records predecessors, and finally walks the
 * predecessors back from the end node. Map lookups use key equality, but the end check and
 * edge-side checks compare nodes by reference.
 */
package com.renronor.util.algorithm;

import com.renronor.model.Point2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * IDS弧线作为最短路径中的权边.
 * 
 */
class PathEdge {
    private final Point2D start; // 起点

    private final Point2D end; // 终点

    private float weight;// 权长度

    PathEdge(Point2D start, Point2D end, float weight) {
        this.start = start;
        this.end = end;
        this.weight = weight;
    }

    /**
     * 使用Dijkstra算法求最短路径<br>
     *
     * @param startPoint 起点
     * @param endPoint 终点
     * @param nodeSets 顶点集合
     * @param vdis 权边集合
     * @return 起点到终点的路径点序列，不可达时为null
     */
    final static LinkedList<Point2D> shortestPath(Point2D startPoint, Point2D endPoint, ArrayList<Point2D> nodeSets, ArrayList<PathEdge> vdis) {
        LinkedList<Point2D> points = null;

        // dmin holds tentative distances, shipped marks settled nodes, and previous holds each
        // node's predecessor for rebuilding the path.
        final Map<Point2D, Float> dmin = new HashMap<Point2D, Float>(nodeSets.size());
        final Map<Point2D, Boolean> shipped = new HashMap<Point2D, Boolean>(nodeSets.size());
        final Map<Point2D, Point2D> previous = new HashMap<Point2D, Point2D>(nodeSets.size());
        final Map<Point2D, ArrayList<PathEdge>> graph = new HashMap<Point2D, ArrayList<PathEdge>>(nodeSets.size());

        for (Point2D node : nodeSets) {
            // Unvisited nodes start at 1E09, the selection cutoff.
            dmin.put(node, 1E09F);
            shipped.put(node, Boolean.FALSE);
            graph.put(node, new ArrayList<PathEdge>());
        }
        // Only the start has a distance below the cutoff at first, so it is always the first node
        // settled.
        dmin.put(startPoint, 0f); // 给起点赋0值

        for (PathEdge pair : vdis) { // 将边记录到两端顶点的邻接表中

            // An edge end that is not a key in graph is skipped on that side, so the edge is only
            // reachable from its other end.
            ArrayList<PathEdge> leftList = graph.get(pair.getStart());
            if (leftList != null) {
                leftList.add(pair);
            }

            ArrayList<PathEdge> rightList = graph.get(pair.getEnd());
            if (rightList != null) {
                rightList.add(pair);
            }
        }

        // Each pass settles at most one node, so nodeSets.size() passes are enough to settle every
        // reachable node.
        for (int i = 0; i != nodeSets.size(); i++) {

            // Only nodes with a tentative distance below 1E09 can be picked. A node still at 1E09
            // counts as unreachable.
            float nearest = 1E09F;
            Point2D base = null;
            for (Map.Entry<Point2D, Float> entry : dmin.entrySet()) {
                if ((entry.getValue() < nearest) && !shipped.get(entry.getKey())) {
                    nearest = entry.getValue();
                    base = entry.getKey();
                }
            }
            if (base == null) {
                // 剩余顶点不可达
                return points;// null
            }

            shipped.put(base, true);
            // This is a reference comparison, so endPoint must be the very object held in nodeSets
            // for the search to stop early.
            if (base == endPoint) {
                break;// 已到终点
            }

            for (PathEdge edge : graph.get(base)) {
                // Edges are undirected: whichever side is not base is the neighbour being relaxed.
                Point2D other = (edge.getStart() == base) ? edge.getEnd() : edge.getStart();
                float baseDist = dmin.get(base);

                if (baseDist + edge.getWeight() < dmin.get(other)) {
                    dmin.put(other, baseDist + edge.getWeight());
                    previous.put(other, base);
                }
            }
        }

        // For example, with A-B weight 2, B-C weight 3 and A-C weight 10, C first gets 10 via A
        // and then 5 via B. previous(C) becomes B, so the walk from C yields A, B, C.
        points = new LinkedList<Point2D>();
        for (Point2D node = endPoint; node != null; node = previous.get(node)) {
            points.addFirst(node);
        }
        return points;
    }

    /**
     * @return start
     */
    Point2D getStart() {
        return start;
    }

    /**
     * @return end
     */
    Point2D getEnd() {
        return end;
    }

    /**
     * @return weight
     */
    float getWeight() {
        return weight;
    }

}
