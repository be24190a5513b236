/*
 * Drives the 3D engine inside a bare Host activity that starts an OpenglView on ObsvrManager's
 * current mall and records only the floor index the engine reports. await hands a task to the
 * view's GL thread, waits for it, then idles the main looper, so each poll sees the models between
 * GL tasks. The first test loads mall 101 with its levels negated and checks the floor models by
 * level, the shop and icon models, and the pick colours. It then checks floor switching, focusing
 * a shop and route pieces per floor. The second test checks the rotation detector after the first
 * finger lifts and a new finger takes its id.
 */
package com.renronor.m3d.android.appModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.OpenglView;
import com.renronor.m3d.android.interfaces.FloorSelectorM3D;
import com.renronor.m3d.android.interfaces.IndoorActivityM3D;
import com.renronor.m3d.android.model.Model;
import com.renronor.m3d.android.util.RotationGestureDetector;
import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.Point2D;
import com.renronor.model.Shop;
import com.renronor.model.type.ShapeType;
import com.renronor.stub.shadow.ShadowGLSurfaceView;
import com.renronor.stub.server.StubServer;
import com.renronor.util.android.ObsvrManager;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The 3D engine as IndoorActivity drives it, on a mall of the server stand-in's data, with the GL
 * surface stand-in running the renderer on the view's GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowGLSurfaceView.class)
public class EngineTest
{
	/** Hosts the engine's view and starts it on the current mall, as IndoorActivity does. */
	public static class Host extends Activity implements IndoorActivityM3D, FloorSelectorM3D
	{
		/**
		 * Set in onCreate; await queues its tasks on this view's GL thread.
		 */
		OpenglView view;
		/**
		 * volatile because the engine may call setFloorIndex from another thread while the test
		 * reads the value; it stays -1 until the first call.
		 */
		volatile int floorIndex = -1;

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			view = new OpenglView(this, null);
			setContentView(view);
			// Starts on ObsvrManager's current mall, so the test sets the mall before building the
			// Host.
			view.start(this, null, ObsvrManager.getInstance());
		}

		public void setFloorIndex(int floorIndex) { this.floorIndex = floorIndex; }
		public int getCurrentFloorIndex() { return floorIndex; }
		public void setCameraSwitcherImageDeferred() {}
		public void setDimenSwitcherImageDeferred() {}
		public void showMyLocationPopupDeferred() {}
		public void dismissAllDialogs() {}
		public void startMyLocationTracking() {}
		public void cancelMyLocationTracking() {}
	}

	/**
	 * Lets the GL thread and the main looper run until done holds. done is read only after the GL
	 * thread has run what was queued before, never while it is changing the models.
	 */
	static void await(Host host, BooleanSupplier done) throws InterruptedException
	{
		// At most 100 rounds, each a GL round trip plus a 20 ms sleep; the final assert fails if
		// done never held.
		int i = 0;
		do
		{
			CountDownLatch ran = new CountDownLatch(1);
			// The latch counts down only when the GL thread reaches this task, so everything
			// queued before it has already run.
			host.view.queueEvent(ran::countDown);
			// The 5-second limit turns a stuck GL thread into a failure instead of a hang.
			assertTrue(ran.await(5, TimeUnit.SECONDS));
			// Then the main-looper work that the GL tasks posted gets to run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		while (++i < 100 && !done.getAsBoolean());
		assertTrue(done.getAsBoolean());
	}

	static Point2D point(int floorId, float x, float y)
	{
		Point2D point = new Point2D();
		point.setFloorId(floorId);
		point.setX(x);
		point.setY(y);
		return point;
	}

	@Test
	public void mallModelFloorSwitchFocusRouteAndPick() throws Exception
	{
		Mall mall = null;
		// Mall 101 is read from the data file and mapped onto the Mall class with Gson.
		for (JsonElement m : JsonParser.parseReader(new FileReader(StubServer.DATA_FILE)).getAsJsonObject().getAsJsonArray("malls"))
			if (m.getAsJsonObject().get("id").getAsInt() == 101)
				mall = new Gson().fromJson(m, Mall.class);
		// Levels turned against the floor ids, so only the levels give the order.
		for (Floor floor : mall.getL().values())
			floor.setLevel(-floor.getLevel());
		ObsvrManager.getInstance().setCurrentMall(mall);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		OpenglRenderer renderer = OpenglRenderer.getInstance();
		await(host, () -> renderer.getMallModel() != null && renderer.getMallModel().loaded());

		// One FloorModel per floor by level, a ShopModel per shape and an IconModel per facility;
		// each shape's pick colour maps back to it, and white to nothing.
		ArrayList<Floor> byLevel = new ArrayList<Floor>(mall.getL().values());
		// Sorted ascending by level; with the levels negated this reverses the original level
		// order, and the engine's floor list must match it.
		byLevel.sort(Comparator.comparingInt(Floor::getLevel));
		ArrayList<FloorModel> floors = renderer.getMallModel().getFloorModels();
		assertEquals(byLevel.size(), floors.size());
		for (int i = 0; i != floors.size(); i++)
		{
			FloorModel floorModel = floors.get(i);
			// assertSame shows that the engine keeps the very Floor objects of the mall.
			assertSame(byLevel.get(i), floorModel.getFloor());
			HashSet<Shop> shapes = new HashSet<Shop>(), icons = new HashSet<Shop>();
			for (Shop shop : floorModel.getFloor().getG().values())
				(shop.getT() == ShapeType.PICON.getValue() ? icons : shapes).add(shop);
			HashSet<Shop> shapesBuilt = new HashSet<Shop>(), iconsBuilt = new HashSet<Shop>();
			for (ShopModel shopModel : floorModel.shopModels)
			{
				shapesBuilt.add(shopModel.getShop());
				// Floor i stands at i * FLOOR_GAP, so floor 0 stands at 0.
				assertEquals(i * ModelConstants.FLOOR_GAP, shopModel.getFloorHeight(), 0);
				float[] c = shopModel.getPickColor();
				// The pick colour's floats are scaled back to 0–255 ints, which must lead pickMesh
				// back to this very model.
				assertSame(shopModel, Model.pickMesh(new int[] { Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255) }));
			}
			for (IconModel iconModel : floorModel.iconModels)
				iconsBuilt.add(iconModel.getIcon());
			assertEquals(shapes, shapesBuilt);
			assertEquals(icons, iconsBuilt);
		}
		assertNull(Model.pickMesh(new int[] { 255, 255, 255 }));

		// The floor selector makes floor 1 current: the camera moves to its height.
		ObsvrManager.getInstance().setCurrentFloorIndex(1);
		// Checked with no await, so setting the index on ObsvrManager moves the camera target's y
		// to FLOOR_GAP and tells the Host before it returns.
		assertEquals(ModelConstants.FLOOR_GAP, renderer.getCamera().getTarget()[1], 0);
		assertEquals(1, host.floorIndex);

		// Focusing a shop on floor 0 aims the camera at it, on its floor, then selects it.
		ShopModel shopModel = null;
		// The last STR shop on floor 0 is the one used; the test needs floor 0 to have at least
		// one, otherwise focusShop is called on null.
		for (ShopModel m : floors.get(0).shopModels)
			if (m.getShop().getT() == ShapeType.STR.getValue())
				shopModel = m;
		renderer.focusShop(shopModel.getShop());
		await(host, () -> renderer.getSelectedShopModel() != null);
		assertSame(shopModel, renderer.getSelectedShopModel());
		assertSame(shopModel.getShop(), ObsvrManager.getInstance().getSelectedShop());
		float[] target = renderer.getCamera().getTarget();
		// The camera target's x and z land on the centre of the shop's AABB, to within 0.01.
		assertEquals(shopModel.getAABB().mx(), target[0], 0.01f);
		assertEquals(shopModel.getAABB().my(), target[2], 0.01f);
		// Focusing a floor-0 shop while floor 1 is current switches back to floor 0, both in
		// ObsvrManager and in the Host.
		assertEquals(0, ObsvrManager.getInstance().getCurrentFloorIndex());
		assertEquals(0, host.floorIndex);

		// A route from floor 0 to floor 1: arrows on each floor, the link up from 0 and down to 1.
		SparseIntArray floorIndexById = new SparseIntArray();
		// setRoute uses this map from floor id to index to put each point on its floor model.
		for (int i = 0; i != floors.size(); i++)
			floorIndexById.put(floors.get(i).getFloor().getId(), i);
		int f0 = floors.get(0).getFloor().getId(), f1 = floors.get(1).getFloor().getId();
		LinkedList<Point2D> route = new LinkedList<Point2D>();
		// (100,200) to (300,200) on f0, then (300,200) to (300,100) on f1: one flat run on each
		// floor, a link up leaving f0 and a link down arriving on f1.
		route.add(point(f0, 100, 200));
		route.add(point(f0, 300, 200));
		route.add(point(f1, 300, 200));
		route.add(point(f1, 300, 100));
		renderer.setRoute(route, floorIndexById);
		// The wait is on the down link, one of the route pieces the checks below read.
		await(host, () -> !floors.get(1).downRoutes.isEmpty());
		assertEquals(1, floors.get(0).flatRoutes.size());
		assertEquals(1, floors.get(0).upRoutes.size());
		assertTrue(floors.get(0).downRoutes.isEmpty());
		assertEquals(1, floors.get(1).flatRoutes.size());
		assertTrue(floors.get(1).upRoutes.isEmpty());

		// A route whose last point is the first on floor 1: the link up to it and no run there.
		renderer.setRoute(new LinkedList<Point2D>(route.subList(0, 3)), floorIndexById);
		await(host, () -> floors.get(1).flatRoutes.isEmpty());
		assertEquals(1, floors.get(1).downRoutes.size());

		// A null route clears every floor's route pieces; the wait covers both floors.
		renderer.setRoute(null, null);
		await(host, () -> floors.get(0).flatRoutes.isEmpty() && floors.get(1).downRoutes.isEmpty());
	}

	/** A touch event with the given pointers, each {id, x, y}; index is the pointer that goes down or up. */
	static MotionEvent touch(int action, int index, float[]... pointers)
	{
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[pointers.length];
		MotionEvent.PointerCoords[] xys = new MotionEvent.PointerCoords[pointers.length];
		for (int i = 0; i != pointers.length; i++)
		{
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = (int) pointers[i][0];
			xys[i] = new MotionEvent.PointerCoords();
			xys[i].x = pointers[i][1];
			xys[i].y = pointers[i][2];
		}
		// The pointer index is shifted into the action's pointer-index bits, so POINTER_UP with
		// index 0 lifts the first pointer; the pointer count is the array length, and precision is
		// 1 on both axes.
		return MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, pointers.length, ids, xys, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void rotationAfterTheFirstFingerLifts()
	{
		float[] angle = new float[1];
		// The listener keeps only the angle it is given.
		RotationGestureDetector detector = new RotationGestureDetector((a, delta) -> angle[0] = a);
		// b stays at (100,0); c sits at (100,100), that is (0,100) from b, and moves to (200,0),
		// that is (100,0) from b, a quarter turn about b.
		float[] a = { 0, 0, 0 }, b = { 1, 100, 0 }, c = { 0, 100, 100 }, cMoved = { 0, 200, 0 };
		detector.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, a));
		detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, a, b));
		detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, a, b));
		// The first finger lifted; a new one (taking its free id 0) turns a quarter about the one that stayed.
		detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 0, c, b));
		detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, cMoved, b));
		// The absolute value is taken because the check does not fix the detector's sign
		// convention.
		assertEquals(90, Math.abs(angle[0]), 0.01);
	}
}
