/*
 * Turns a Mall into drawable models. The constructor sorts the floors by level and makes a
 * FloorModel per floor with its index. Each load() call does one step and asks for another render,
 * until loaded() is true. draw() and pick() render either the current floor or, in landscape,
 * every floor plus the tunnels. loadedSteps counts finished steps: steps 0 to n-1 load the floors
 * and step n builds the tunnels and sets the camera, so loaded() turns true after n + 1 calls.
 */
package com.renronor.m3d.android.appModel;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.renronor.m3d.android.ModelSelector;
import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.util.AABB;
import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.POP;
import com.renronor.model.Path;
import com.renronor.util.Holder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The mall in 3D: a FloorModel per floor, ordered by level as the floor selector indexes them,
 * and a tunnel for each path between two floors. The constructor makes no GL calls, so it can run
 * before the surface exists; load() builds the models a step a frame.
 */
public class MallModel {
	/**
	 * Alpha of the floors that are not current, where all floors show.
	 */
	private static final float OTHER_FLOOR_ALPHA = 0.4f;

	private final Mall mall;
	/**
	 * Ordered by level, so list index, floor height and the current floor index all refer to the
	 * same floor.
	 */
	private final ArrayList<FloorModel> floorModels = new ArrayList<FloorModel>();
	private final ArrayList<TunnelModel> tunnelModels = new ArrayList<TunnelModel>();
	/**
	 * Steps done: one per floor, then the tunnels and the camera.
	 */
	private volatile int loadedSteps = 0;

	public MallModel(Mall mall) {
		this.mall = mall;
		// Sorting a copy leaves the mall's own collection untouched.
		ArrayList<Floor> floors = new ArrayList<Floor>(mall.getL().values());
		Collections.sort(floors, new Comparator<Floor>() {
			@Override
			public int compare(Floor lhs, Floor rhs) {
				// Ascending by level. Collections.sort is stable, so floors with equal levels keep
				// their order. For example, levels -1, 0 and 2 become indices 0, 1 and 2, at
				// heights 0, 100 and 200.
				return lhs.getLevel() == rhs.getLevel() ? 0 : (lhs.getLevel() > rhs.getLevel() ? 1 : -1);
			}
		});
		for (int i = 0; i != floors.size(); ++i) {
			floorModels.add(new FloorModel(floors.get(i), i));
		}
	}

	public ArrayList<FloorModel> getFloorModels() {
		return floorModels;
	}

	/**
	 * With 3 floors this turns true once loadedSteps reaches 4.
	 */
	public boolean loaded() {
		return loadedSteps > floorModels.size();
	}

	/**
	 * Does the next step on the GL thread and asks for a frame for the one after. The last step
	 * builds the tunnels and puts the camera over the lowest floor.
	 */
	public void load() {
		// Calls after the last step do nothing and ask for no further frames.
		if (loaded()) {
			return;
		}
		if (loadedSteps < floorModels.size()) {
			floorModels.get(loadedSteps).load();
		} else {
			loadTunnels();
			OpenglRenderer renderer = OpenglRenderer.getInstance();
			// Index 0 is the lowest floor because of the sort in the constructor.
			AABB aabb = floorModels.get(0).getAABB();
			renderer.getCamera().setTarget(aabb.mx(), 0, aabb.my());
			renderer.getCamera().setDistance(aabb.r() * ModelSelector.BG_3D_ZOOM_DISTANCE_RATIO);
			renderer.floorRefresh();
		}
		// Counted only after the step has run, so loaded() stays false until the last step has
		// finished.
		++loadedSteps;
		OpenglRenderer.getParameter().requestRender();
	}

	/**
	 * A path whose two points lie on different floors gets a tunnel between them.
	 */
	private void loadTunnels() {
		if (mall.getPs() == null) {
			return;
		}
		// Points from every floor, indexed by id, so a path can find its two ends on whichever
		// floors they are.
		SparseArray<POP> pops = new SparseArray<POP>();
		// Maps a floor id to its index in floorModels, which is the index TunnelModel receives.
		SparseIntArray floorIndexById = new SparseIntArray();
		for (int i = 0; i != floorModels.size(); ++i) {
			Floor floor = floorModels.get(i).getFloor();
			floorIndexById.put(floor.getId(), i);
			if (floor.getPops() != null) {
				for (POP pop : floor.getPops().values()) {
					pops.put(pop.getId(), pop);
				}
			}
		}
		// All tunnels share this one holder. draw() never changes it, unlike the floor alphas.
		Holder<Float> alpha = new Holder<Float>(1.0f);
		for (Path path : mall.getPs().values()) {
			POP start = pops.get(path.getP1());
			POP end = pops.get(path.getP2());
			// Paths whose ends are unknown, or whose ends are on the same floor, get no tunnel.
			if (start != null && end != null && start.getFloorId() != end.getFloorId()) {
				tunnelModels.add(new TunnelModel(start, end, floorIndexById.get(start.getFloorId()), floorIndexById.get(end.getFloorId()), alpha));
			}
		}
	}

	/**
	 * The current floor, or in landscape every floor and the tunnels; then the location when it
	 * shows.
	 */
	public void draw() {
		OpenglRenderer renderer = OpenglRenderer.getInstance();
		boolean landscape = renderer.getViewMode() == ModelSelector.ViewMode.ViewLandscape;
		// Index into floorModels, in the same level order as the selector.
		int current = OpenglRenderer.getParameter().getCurrentFloorIndex();
		for (int i = 0; i != floorModels.size(); ++i) {
			if (landscape || i == current) {
				// Set every frame before drawing: 1.0 for the current floor, 0.4 for the others.
				floorModels.get(i).getColorAlpha().set(i == current ? 1.0f : OTHER_FLOOR_ALPHA);
				floorModels.get(i).draw();
			}
		}
		if (landscape) {
			for (TunnelModel tunnelModel : tunnelModels) {
				tunnelModel.draw();
			}
		}
		// The location is drawn after the floors and tunnels.
		if (renderer.isShowLocation()) {
			renderer.getLocationModel().draw();
		}
		renderer.allFlush();
	}

	/**
	 * Draws what draw() shows in pick colours.
	 */
	public void pick() {
		OpenglRenderer renderer = OpenglRenderer.getInstance();
		boolean landscape = renderer.getViewMode() == ModelSelector.ViewMode.ViewLandscape;
		int current = OpenglRenderer.getParameter().getCurrentFloorIndex();
		// Uses the same condition as draw(), so only what is visible can be picked. Tunnels are
		// never picked.
		for (int i = 0; i != floorModels.size(); ++i) {
			if (landscape || i == current) {
				floorModels.get(i).pick();
			}
		}
		if (renderer.isShowLocation()) {
			renderer.getLocationModel().pick();
		}
		renderer.allFlush();
	}
}
