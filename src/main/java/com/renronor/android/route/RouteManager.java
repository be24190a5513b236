package com.renronor.android.route;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.renronor.model.POI;
import com.renronor.model.POP;
import com.renronor.model.Path;
import com.renronor.model.Point2D;
import com.renronor.model.Shop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Builds a graph from POPs and paths, attaches query points by projecting them onto the nearest
 * same-floor edge, then runs Dijkstra. vertices and edges are shared scratch state, so one
 * instance must not serve two queries at once.
 */
public class RouteManager {

    /**
     * Extra cost added for each floor-index step between two points.
     */
    private static final float FLOOR_DISTANCE = 200f;
    private final HashMap<Integer, Shop> mShopMap;
    /** This map is of all POPs in the map. key: id, value: POP */
    private final SparseArray<POP> mAllPopMap;
    /** This map is of all paths in the map. key: id, value: Path */
    private final HashMap<Integer, Path> mPathMap;
    private final SparseIntArray mFloorIndexById;
    private final float mRatio;
    private ArrayList<Point2D> vertices = new ArrayList<Point2D>();
    private ArrayList<Line> edges = new ArrayList<Line>();

    public RouteManager(final HashMap<Integer, Shop> shopMap, final SparseArray<POP> allPopMap, final HashMap<Integer, Path> pathMap, final SparseIntArray floorIndexById, final float ratio) {
        this.mShopMap = shopMap;
        this.mAllPopMap = allPopMap;
        this.mPathMap = pathMap;
        this.mFloorIndexById = floorIndexById;
        // A ratio below 0.0001, including zero and negatives, becomes 1. Results are divided by
        // it: a raw distance of 500 with ratio 2 gives 250.
        this.mRatio = ratio < 0.0001 ? 1.0f : ratio;
    }

    /**
     * Find the shortest route from the start Point2D to the target Point2D.
     *
     * @param start The start Point2D of this route.
     * @param target The target Point2D of this route.
     * @param pathOut The points of the route from target back to start, or pathOut will be empty.
     * @param distanceOut The distances from the start Point2D to the points of the map, or it'll be empty.
     */
    public void findRoute(final Point2D start, final Point2D target, LinkedList<Point2D> pathOut, Map<Point2D, Float> distanceOut) {
        // On this early return, and the null or same-point return below, pathOut and distanceOut
        // keep whatever they held before.
        if (mPathMap == null || mPathMap.isEmpty())
            return;
        // Fill VERTEX and EDGE array.
        this.fillVertexEdge(this.vertices, this.edges);
        // Insert start and fin to edge array.
        if (start == null || target == null || start == target)
            return;
        // A null pathOut or distanceOut is replaced by a local object, so that result does not
        // reach the caller.
        if (pathOut == null)
            pathOut = new LinkedList<Point2D>();
        else
            pathOut.clear();
        if (distanceOut == null)
            distanceOut = new HashMap<Point2D, Float>();
        else
            distanceOut.clear();
        // Each end needs an edge on its own floor. If there is none, a null Line is added and
        // Dijkstra throws on it. The target search also sees start's split halves and its
        // connector line.
        this.edges.add(this.findNearestPoint(start, this.edges, this.vertices, this.edges));
        this.edges.add(this.findNearestPoint(target, this.edges, this.vertices, this.edges));
        // Insert start and fin to vertex array.
        this.vertices.add(start);
        this.vertices.add(target);
        final Map<Point2D, Float> distance = new HashMap<Point2D, Float>();
        final Map<Point2D, Point2D> parent = new HashMap<Point2D, Point2D>();
        // Stops once target is selected, so distances to points farther than target may not be
        // final.
        Dijkstra.dijkstra(start, vertices, edges, target, true, distance, parent);

        // pathOut runs from target back to start. If target was never reached it holds only
        // target.
        findPath(target, parent, pathOut);

        for (Map.Entry<Point2D, Float> entry : distance.entrySet()) {
            distanceOut.put(entry.getKey(), entry.getValue() / mRatio);
        }
    }

    /**
     * Returns the distance from start to each POI's shop, divided by the ratio. POIs sharing a
     * shop overwrite each other, in HashMap order. Unreached POIs get BIG_FLOAT divided by the
     * ratio.
     */
    public HashMap<Shop, Float> findDistances(final Point2D start, final Collection<POI> targets) {
        this.fillVertexEdge(this.vertices, this.edges);
        this.edges.add(this.findNearestPoint(start, this.edges, this.vertices, this.edges));
        this.vertices.add(start);
        // POI connector lines are held back, so each POI attaches only to path edges, split halves
        // and start's connector, never to another POI's connector.
        final ArrayList<Line> newEdges = new ArrayList<Line>();
        for (final POI poi : targets) {
            newEdges.add(this.findNearestPoint(poi, edges, vertices, edges));
            this.vertices.add(poi);
        }
        this.edges.addAll(newEdges);
        Map<Point2D, Float> d = new HashMap<Point2D, Float>();
        Dijkstra.dijkstra(start, vertices, edges, null, false, d, null);
        final HashMap<Shop, Float> result = new HashMap<Shop, Float>();
        for (Map.Entry<Point2D, Float> entry : d.entrySet()) {
            final Point2D key = entry.getKey();
            final Float value = entry.getValue();
            if (key instanceof POI) {
                result.put(mShopMap.get(((POI) key).getShopId()), value / mRatio);
            }
        }
        return result;
    }


    /**
     * Fill the POP map and Path map into Point2D ArrayList and Line ArrayList.
     * 将所有POP点和Path连边分别放入Point2D数组和Line数组。
     *
     * @param vertices Vertex Point2D.
     * @param edges Edge Point2D.
     */
    private void fillVertexEdge(ArrayList<Point2D> vertices, ArrayList<Line> edges) {
        // Both lists are rebuilt on every call, which drops points attached by the previous query.
        vertices.clear();
        edges.clear();
        final int nsize = mAllPopMap.size();
        for (int i = 0; i < nsize; i++) {
            vertices.add(mAllPopMap.valueAt(i));
        }
        for (final Path edge : mPathMap.values()) {
            float value;
            // A path value near zero means "use the geometric distance plus the floor cost".
            if (Math.abs(edge.getV()) < 0.001) {
                value = this.distance(edge.getPoint1(), edge.getPoint2());
            } else {
                value = edge.getV();
            }
            edges.add(new Line(edge.getPoint1(), edge.getPoint2(), value));
        }
    }

    /**
     * Find the nearest Point2D on the edges to start.
     * 在边上寻找离start最近的点
     *
     * @param start   The Point2D from which we are matching to a line segment
     * @param edgeIn  The search space (Algorithm will only search the space within edgeIn)
     * @param vertexOut An Array List of vertices for the searchSpace
     * @param edgeOut   An Array List of edges for the searchSpace
     * @return The line from start Point2D to its nearest Point2D on a line segment from edgeIn.
     */
    private Line findNearestPoint(final Point2D start, final ArrayList<Line> edgeIn, ArrayList<Point2D> vertexOut, ArrayList<Line> edgeOut) {
        // Safety
        if (vertexOut == null)
            vertexOut = new ArrayList<Point2D>();
        if (edgeOut == null)
            edgeOut = new ArrayList<Line>();
        // Search
        float min = Dijkstra.BIG_FLOAT;
        // NULL variables
        Point2D newVertex = null;
        boolean isNewVertex = false;
        Line newEdge = null;
        for (final Line edge : edgeIn) {
            // 只在同一层寻找最近点
            if (start.getFloorId() == edge.getA().getFloorId() && edge.getA().getFloorId() == edge.getB().getFloorId()) {
                final float s = Line.findNearestPoint(start, edge);
                // Projections within 0.001 of either end snap to that existing vertex, so the edge
                // is not split.
                if (s > 0.999) {
                    final float d = this.distance(edge.getA(), start);
                    if (d < min) {
                        min = d;
                        newVertex = edge.getA();
                        isNewVertex = false;
                    }
                } else if (s < 0.001) {
                    final float d = this.distance(edge.getB(), start);
                    if (d < min) {
                        min = d;
                        newVertex = edge.getB();
                        isNewVertex = false;
                    }
                } else {
                    final Point2D x = RouteManager.lerp(s, edge.getA(), edge.getB());
                    // lerp leaves the floor unset, so start's floor is copied onto the new point
                    // before its distance (which counts floors) is taken.
                    x.setFloorId(start.getFloorId());
                    final float d = this.distance(x, start);
                    if (d < min) {
                        min = d;
                        newVertex = x;
                        isNewVertex = true;
                        newEdge = edge;
                    }
                }
            }
        }
        // Process isNewVertex: split the edge at the new vertex
        if (isNewVertex) {
            vertexOut.add(newVertex);
            edgeOut.add(new Line(newVertex, newEdge.getA(), this.distance(newVertex, newEdge.getA())));
            edgeOut.add(new Line(newVertex, newEdge.getB(), this.distance(newVertex, newEdge.getB())));
            // The edge is replaced by two halves whose costs are geometric distances, not the
            // original path value.
            edgeOut.remove(newEdge);
        }
        // Null when no same-floor edge exists. Otherwise the connector's cost is the distance from
        // start to the snapped point.
        return newVertex == null ? null : new Line(start, newVertex, min);
    }

    /**
     * Find the routePoints to a target Point2D.
     * 在shortestPathTree中找到一条从source到target的路径
     *
     * @param target           The target Point2D of this route.
     * @param shortestPathTree The shortest path tree for all its POP
     * @param pathOut          The routePoints from target Point2D back to source Point2D.
     */
    private void findPath(Point2D target, Map<Point2D, Point2D> shortestPathTree, LinkedList<Point2D> pathOut) {
        // Safety reset
        if (shortestPathTree == null || shortestPathTree.isEmpty()) {
            return;
        }
        if (pathOut == null) {
            pathOut = new LinkedList<Point2D>();
        } else {
            pathOut.clear();
        }
        // reconstrust from fin to start
        final int max = shortestPathTree.size();
        // Bounds the walk to at most size+2 points, in case the parent map holds a cycle. Example:
        // size 3 stops after 5 points.
        int i = 0; // 防止程序遇到意外，导致无限循环
        for (Point2D currentPOP = target; currentPOP != null; currentPOP = shortestPathTree.get(currentPOP)) {
            pathOut.addLast(currentPOP);
            if (i++ > max) {
                break;
            }
        }
    }

    /**
     * 二维空间内的线性插值 s ∈ [0, 1]
     *
     * @param s The weight of a (1 gives a, 0 gives b)
     * @param a Vertex 1
     * @param b Vertex 2
     * @return The interpolated Point2D.
     */
    public static Point2D lerp(final float s, final Point2D a, final Point2D b) {
        // s weights a. Example: s=0.7, a.x=0, b.x=10 gives x = 0·0.7 + 10·0.3 = 3.
        final float t = 1 - s;
        final Point2D r = new Point2D();
        r.setX(a.getX() * s + b.getX() * t);
        r.setY(a.getY() * s + b.getY() * t);
        return r;
    }

    /**
     * Find the distance between two vertices, adding a fixed cost for each floor between them.
     * 在二维空间内计算两点之间的距离，每跨一层加上固定的楼层距离
     *
     * @param a The target POP a
     * @param b The target POP b
     * @return The distance between a and b.
     */
    public float distance(Point2D a, Point2D b) {
        final float dx = a.getX() - b.getX();
        final float dy = a.getY() - b.getY();
        // An unknown floor id reads as index 0.
        final int f1 = mFloorIndexById.get(a.getFloorId());
        final int f2 = mFloorIndexById.get(b.getFloorId());
        // Example: points 3 and 4 apart in x and y, two floors apart, give 5 + 2·200 = 405.
        return (float) Math.sqrt(dx * dx + dy * dy) + Math.abs(f1 - f2) * FLOOR_DISTANCE;
    }

    /**
     * Under 1000 the value prints as whole metres, otherwise as km to one decimal: 999.6 gives
     * "1000m" and 1500 gives "1.5km". The default locale sets the decimal separator.
     */
    public static String getActualDistanceString(float d) {
        if (d < 1000) {
            return String.format("%.0fm", d);
        }
        return String.format("%.1fkm", d / 1000.0f);
    }
}
