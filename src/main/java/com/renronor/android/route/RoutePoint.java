package com.renronor.android.route;

import com.renronor.model.Point2D;

/**
 * An object that can be routed to.
 */
public interface RoutePoint {

  /**
   * Get name
   *
   * @return name text
   */
  public abstract String getName();

  /**
   * Get the location of this point. 
   *
   * @return location point
   */
  public abstract Point2D getLocation();
}
