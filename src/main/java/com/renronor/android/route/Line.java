package com.renronor.android.route;

import com.renronor.model.Point2D;

/**
 * Undirected edge between two points. Its cost is stored apart from the geometry, so it can differ
 * from the Euclidean length.
 */
public class Line {
  /** vertex 1 */
  private final Point2D mA;
  /** vertex 2 */
  private final Point2D mB;
  /** the cost of the line, by default it's the distance */
  private float mValue;

  /**
   * Construct Line with value.
   */
  public Line(Point2D a, Point2D b, float value) {
    mA = a;
    mB = b;
    mValue = value;
  }

  /**
   * Get vertex1
   * @return a
   */
  public Point2D getA() { return mA; }

  /**
   * Get vertex2
   * @return b
   */
  public Point2D getB() { return mB; }

  /** 
   * Get the value of this Line object.
   * @return the cost of this path 
   */
  public float getValue() {
    return mValue;
  }

  /** 
   * @param aPoint the point to project onto the line
   * @param aLine the line segment
   * @return float from 0 to 1 representing the nearest point on aLine,
   *         where 1 is vertex 1 and 0 is vertex 2.
   */
  public static float findNearestPoint(Point2D aPoint, Line aLine) {

    float aX = aPoint.getX();
    float aY = aPoint.getY();
    float bx = aLine.getA().getX();
    float by = aLine.getA().getY();
    float cx = aLine.getB().getX();
    float cy = aLine.getB().getY();

    // Minimal length case
    if (Math.abs(cx-bx) + Math.abs(cy-by) < 0.001f) {

      // An edge shorter than 0.001 in Manhattan length maps to vertex B (0). This avoids dividing
      // by zero.
      return 0f;
    } else {
      float len;

      float tmpX = cx-aX;
      float tmpY = cy-aY;

      cx = cx - bx;
      cy = cy - by;

      // Projects P onto the edge, measured from B and scaled by 1/|AB|. Example: A=(0,0),
      // B=(10,0), P=(3,5): tmp=(7,-5), unit=(1,0), result 7/10 = 0.7.
      len = (float) (1.0/Math.sqrt(cx*cx+cy*cy));
      cx*=len;
      cy*=len;

      // Points beyond either end are clamped to that end.
      len = (cx*tmpX + cy*tmpY)*len;
      if (len < 0f)
        return 0f;
      else if (len > 1f)
        return 1f;
      else
        return len;
    }
  }
}
