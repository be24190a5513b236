/*
 * Exposes route search through one shared static RouteFinder; getRoute passes its arguments to
 * findRoute and returns the resulting point list.
 */
package com.renronor.util.algorithm;

import com.renronor.model.Mall;
import com.renronor.model.Point2D;

import java.util.LinkedList;

/**
 * 路径查找管理器
 * 
 */
public class RouteManager {

	private final static RouteFinder finder = new RouteFinder();

	public final static LinkedList<Point2D> getRoute(Point2D start, Point2D end, Mall mall) {
		return finder.findRoute(start, end, mall);
	}

}
