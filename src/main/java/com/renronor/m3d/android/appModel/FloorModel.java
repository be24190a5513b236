/*
 * Groups everything drawn on one floor at the height index × FLOOR_GAP. load() sorts the floor's
 * shapes into ShopModels and IconModels, the route lists are filled through the add methods and
 * emptied by clearRoute, and draw and pick send everything to the renderer. Every shop and icon
 * model shares the one colorAlpha holder, so setting it once, as MallModel.draw does each frame,
 * fades the whole floor.
 */
package com.renronor.m3d.android.appModel;

import com.renronor.m3d.android.ModelSelector;
import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.model.ModelBillboard;
import com.renronor.m3d.android.model.ModelTexture;
import com.renronor.m3d.android.util.AABB;
import com.renronor.model.Floor;
import com.renronor.model.Shop;
import com.renronor.model.type.ShapeType;
import com.renronor.util.Holder;

import java.util.ArrayList;

/**
 * One floor at its height: its shapes (background and shops), facility icons and the route
 * parts on it. Built by load() on the GL thread, since icons upload textures.
 */
public class FloorModel {
	private final Floor floor;
	private final float floorHeight;
	/**
	 * Grows only from shop and background shapes; icons do not extend it.
	 */
	private final AABB aabb = new AABB();
	/**
	 * Alpha of everything on the floor, lowered for the floors that are not current.
	 */
	private final Holder<Float> colorAlpha = new Holder<Float>(1.0f);

	/**
	 * Package-private so other models in this package can reach the lists directly.
	 */
	final ArrayList<ShopModel> shopModels = new ArrayList<ShopModel>();
	final ArrayList<IconModel> iconModels = new ArrayList<IconModel>();
	/**
	 * Route arrows on the floor, and the links from it up to the next floor and down to it from
	 * the floor above.
	 */
	final ArrayList<ModelTexture> flatRoutes = new ArrayList<ModelTexture>();
	final ArrayList<ModelBillboard> upRoutes = new ArrayList<ModelBillboard>();
	final ArrayList<ModelBillboard> downRoutes = new ArrayList<ModelBillboard>();

	/**
	 * @param index the floor's place by level, from 0
	 */
	public FloorModel(Floor floor, int index) {
		this.floor = floor;
		// Index 2 gives a height of 2 × 100 = 200.
		this.floorHeight = index * ModelConstants.FLOOR_GAP;
	}

	/**
	 * Facilities (PICON) become icons, backgrounds and shops (BG, STR) shapes; the box covers the
	 * shapes.
	 */
	public void load() {
		for (Shop shop : floor.getG().values()) {
			if (shop.getT() == ShapeType.PICON.getValue()) {
				iconModels.add(new IconModel(shop, floorHeight, colorAlpha));
			} else if (shop.getT() == ShapeType.BG.getValue() || shop.getT() == ShapeType.STR.getValue()) {
				ShopModel shopModel = new ShopModel(shop, floorHeight, colorAlpha);
				shopModels.add(shopModel);
				// The floor's box is the union of the boxes of its shapes.
				aabb.add(shopModel.getAABB());
			}
		}
	}

	public Floor getFloor() {
		return floor;
	}

	public float getFloorHeight() {
		return floorHeight;
	}

	public AABB getAABB() {
		return aabb;
	}

	public Holder<Float> getColorAlpha() {
		return colorAlpha;
	}

	public void clearRoute() {
		// Empties all three lists so a new route replaces the old one instead of adding to it.
		flatRoutes.clear();
		upRoutes.clear();
		downRoutes.clear();
	}

	public void addFlatRoute(ModelTexture route) {
		flatRoutes.add(route);
	}

	public void addUpRoute(ModelBillboard route) {
		upRoutes.add(route);
	}

	public void addDownRoute(ModelBillboard route) {
		downRoutes.add(route);
	}

	/**
	 * In landscape every floor is drawn, so a link between two floors is drawn from the lower one
	 * only.
	 */
	public void draw() {
		OpenglRenderer renderer = OpenglRenderer.getInstance();
		for (ShopModel shopModel : shopModels) {
			shopModel.draw();
		}
		for (IconModel iconModel : iconModels) {
			// The selected icon is found by reference identity, not by equality.
			if (iconModel == renderer.getSelectedIconModel()) {
				iconModel.drawSelected();
			} else {
				iconModel.draw();
			}
		}
		for (ModelTexture route : flatRoutes) {
			route.draw();
		}
		for (ModelBillboard route : upRoutes) {
			route.draw();
		}
		// Outside landscape only the current floor is drawn, so its links down must be drawn from
		// here.
		if (renderer.getViewMode() != ModelSelector.ViewMode.ViewLandscape) {
			for (ModelBillboard route : downRoutes) {
				route.draw();
			}
		}
	}

	/**
	 * Only shops and icons can be picked; routes are never drawn into the pick pass.
	 */
	public void pick() {
		for (ShopModel shopModel : shopModels) {
			shopModel.pick();
		}
		for (IconModel iconModel : iconModels) {
			iconModel.pick();
		}
	}
}
