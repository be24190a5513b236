package com.renronor.android.route;

import com.renronor.model.Point2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Dijkstra on an undirected graph: each Line is usable from either end. Every round scans all
 * distances, so a run costs O(V²).
 */
public class Dijkstra {

  /**
   * Distance given to every vertex at the start, meaning "not reached".
   */
  public static final float BIG_FLOAT = 1000000000;

  /** @param start The Point2D from which you wish to find a path
   * @param vertexIn ArrayList of each point in the map
   *        NOTE: you must add your start Point2D into vertexIn
   * @param edgeIn ArrayList of Line representing the floorPlan
   *        NOTE: make sure you also connect your starter Point2D to n nearest paths.
   * @param target The Point2D that you are trying to get to. Use null to fill all with
   *               shortest paths.
   * @param earlyExit boolean, set to true if you want to return when target is reached
   * @param d working-space map, filled with the distance from start to each point
   * @param p working-space map, filled with the previous point on each shortest path
   */
  public static void dijkstra(
      Point2D start,
      ArrayList<Point2D> vertexIn,
      ArrayList<Line> edgeIn,
      Point2D target,
      boolean earlyExit,
      Map<Point2D, Float> d,
      Map<Point2D, Point2D> p) {

    Map<Point2D, ArrayList<Line>> edgeLookUp = new HashMap<Point2D, ArrayList<Line>>(vertexIn.size());

    // initialization
    if (d == null) {
      // When d or p is null, a local map is used, so the caller gets no results through that
      // argument.
      d = new HashMap<Point2D, Float>();
    } else {
      d.clear();
    }

    if (p == null) {
      p = new HashMap<Point2D, Point2D>();
    } else {
      p.clear();
    }

    Map<Point2D, Boolean> done = new HashMap<Point2D, Boolean>(vertexIn.size());

    for (Point2D v : vertexIn) {
      d.put(v, BIG_FLOAT);
      done.put(v, false);
      edgeLookUp.put(v, new ArrayList<Line>());
    }
    // start must also be in vertexIn. Otherwise done.get(start) is null and unboxing throws during
    // selection.
    d.put(start, 0f);

    // Group each vertice with the edges attatched to them.
    for (Line e : edgeIn) {
      ArrayList<Line> a = edgeLookUp.get(e.getA());
      // An edge end that is not in vertexIn is not indexed, so the edge can't be used from that
      // end.
      if (a != null) a.add(e);
      ArrayList<Line> b = edgeLookUp.get(e.getB());
      if (b != null) b.add(e);
    }

    // core algorithm
    for (int i = 0; i != vertexIn.size(); i++) {

      // Find and select the cheapest unselected vertex.
      float smallest = BIG_FLOAT;
      Point2D selected = null;
      // Only vertices closer than BIG_FLOAT can be selected. Vertices still at BIG_FLOAT are never
      // picked, so the loop ends when nothing reachable is left.
      for (Map.Entry<Point2D, Float> e : d.entrySet()) {
        if (e.getValue() < smallest) {
          if (!done.get(e.getKey())) {
            selected = e.getKey();
            smallest = e.getValue();
          }
        }
      }

      // Skip if empty
      if (selected == null) break;

      // early exit
      if (earlyExit && target == selected){
        // target is compared by identity and must be the same object. Its distance is already
        // final here; vertices not yet selected may still hold larger estimates.
        break;
      }

      // put into done
      done.put(selected, true);

      // Relax the edges of the selected vertex.
      ArrayList<Line> a = edgeLookUp.get(selected);
      for (Line e : a) {

        // Get end node
        Point2D u;
        // Ends are compared by identity. The far end must be in vertexIn, or d.get(u) is null and
        // unboxing throws.
        if (e.getA() == selected)
          u = e.getB();
        else
          u = e.getA();

        // Process
        float vd = d.get(selected) + e.getValue();

        // Keep the shorter distance
        if (vd < d.get(u)) {
          d.put(u, vd);
          p.put(u, selected);
        }
      }
    }
  }
}
