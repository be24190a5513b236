/*
 * Exercises the algorithm package's static entry points on hand-worked inputs. Each test builds
 * points with point (always floor 1) and star readings with heard, or parses MALL with Gson into a
 * fresh Mall. It then makes one or two calls and compares coordinates within a small tolerance.
 * The locate test is the only one that changes its Mall between calls, so every test parses its
 * own copy rather than sharing one.
 */
package com.renronor.util.algorithm;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.renronor.model.Mall;
import com.renronor.model.POS;
import com.renronor.model.Point2D;
import com.renronor.model.RSSIRecord;
import com.renronor.model.Track;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/** Geometry, route finding and RSSI locating on a one-floor mall: POPs 1 (0,0) and 2 (100,0) joined by path 10. */
public class AlgorithmTest
{
	/**
	 * Keys are unquoted, which Gson's fromJson accepts because it reads leniently. Stars 11 and 12
	 * sit 5 units off path 10, at x 20 and 80, and both name POPs 1 and 2 as their path's ends.
	 */
	static final String MALL = "{ratio:10, ps:{10:{id:10,p1:1,p2:2}}, l:{1:{id:1, pops:{1:{id:1,floorId:1,x:0,y:0}, 2:{id:2,floorId:1,x:100,y:0}},"
			+ " poss:{11:{starSn:11,floorId:1,x:20,y:5,p1:1,p2:2}, 12:{starSn:12,floorId:1,x:80,y:5,p1:1,p2:2}}}}}";

	/**
	 * Every point is on floor 1, the mall's only floor.
	 */
	static Point2D point(float x, float y)
	{
		Point2D point = new Point2D();
		point.setFloorId(1);
		point.setX(x);
		point.setY(y);
		return point;
	}

	/**
	 * Every star gets the same RSSI of -60, so the readings differ only in which stars were heard.
	 */
	static List<RSSIRecord> heard(long... sns)
	{
		List<RSSIRecord> records = new ArrayList<RSSIRecord>();
		for (long sn : sns)
		{
			RSSIRecord record = new RSSIRecord();
			record.setSn(sn);
			record.setRssi(-60);
			records.add(record);
		}
		return records;
	}

	@Test
	public void geometry()
	{
		// p on AB: distance 0, its foot p itself
		double[] foot = GeometryLib.pointToLine(0, 0, 300, 100, 30, 10);
		// (30,10) lies on the line through (0,0) and (300,100) because 30/300 = 10/100, so index
		// 2, the distance, must be 0.
		assertEquals(0, foot[2], 1e-6);
		// equal weights, A and B on a diagonal: the point of se as far from A as from B
		Point2D p = GeometryLib.pointOnPathFitPos(0, 0, 1, 100, 100, 1, 0, 20, 100, 20);
		// A point (x,20) is equally far from A (0,0) and B (100,100) when x^2 + 400 = (100 - x)^2
		// + 6400, that is 200x = 16000, so x = 80.
		assertEquals(80, p.getX(), 1e-3);
		// weights 20 and 40: of the circle's two points on line se, the one inside the segment
		p = GeometryLib.pointOnPathFitPos(0, 0, 20, 30, 0, 40, -14, 5, 20, 5);
		// With distances to A and B in the ratio of the weights, 20:40, 4(x^2 + y^2) = (x - 30)^2
		// + y^2, the circle (x + 10)^2 + y^2 = 400. At y = 5, (x + 10)^2 = 375, so x = -10 ±
		// sqrt(375); only -10 + sqrt(375), about 9.36, lies between -14 and 20.
		assertEquals(Math.sqrt(375) - 10, p.getX(), 1e-3);
	}

	@Test
	public void routeAlongOnePath()
	{
		// start and end beside the same path: straight along it between their projections
		LinkedList<Point2D> route = RouteManager.getRoute(point(20, 10), point(80, 10), new Gson().fromJson(MALL, Mall.class));
		// Four points come back; the test checks only the middle two, the projections of start and
		// end onto path 10's line y = 0, at x 20 and 80.
		assertEquals(4, route.size());
		assertEquals(20, route.get(1).getX(), 1e-3);
		assertEquals(80, route.get(2).getX(), 1e-3);
	}

	@Test
	public void locateAfterTheFloorsStarsChanged()
	{
		Mall mall = new Gson().fromJson(MALL, Mall.class);
		// A first call with the original stars, so the second call locates on a Mall that has
		// already been used with stars 11 and 12.
		LocatorManager.locate(mall, heard(11, 12), LocatorManager.LocateMode.AREA);
		// star 12 replaced by star 13: the floor keeps two stars
		POS pos = mall.getL().get(1).getPoss().remove(12L);
		pos.setStarSn(13);
		mall.getL().get(1).getPoss().put(13L, pos);
		Track track = LocatorManager.locate(mall, heard(11, 13), LocatorManager.LocateMode.AREA);
		// The expected x, 20, is star 11's x; floor 1 is the mall's only floor.
		assertEquals(20, track.getX(), 1e-3);
		assertEquals(1, track.getFloorId());
	}
}
