/*
 * Builds a shop marker from one textured icon billboard plus up to three optional badge
 * billboards. All of them sit at the shop's X/Y position, 11 units above the given floor height,
 * and share the same iconBeta and colorAlpha holders. Only the icon takes part in picking; draw()
 * renders the icon alone, while drawAll() also renders whichever badges were created.
 */
package com.renronor.m3d.android.appModel;

import com.renronor.m3d.android.model.ArrayBillboard;
import com.renronor.m3d.android.model.ModelBillboard;
import com.renronor.m3d.android.pass.Pass;
import com.renronor.m3d.android.util.Texture;
import com.renronor.model.POI;
import com.renronor.util.Holder;

public class ShopIconModel {

	/**
	 * Its get() value decides whether the icon is drawn at all.
	 */
	Texture iconTexture;
	ModelBillboard icon;
	/**
	 * Each badge stays null when its constructor flag was false, and drawAll relies on that null
	 * to skip it.
	 */
	ArrayBillboard fav, groupon, discount;

	public ShopIconModel(Texture iconTexture, Holder<Float> iconBeta, POI theShop, float floorHeight, Holder<Float> colorAlpha, boolean hasFav, boolean hasGroupon, boolean hasDiscount) {
		this.iconTexture = iconTexture;
		icon = new ModelBillboard(iconTexture, iconBeta, theShop.getX(), floorHeight + 11.0f, theShop.getY(), 0, 0, 0, 25.0f, 25.0f, colorAlpha);
		if (hasFav) {
			fav = new ArrayBillboard("fav_billboard", iconBeta, theShop.getX(), floorHeight + 11.0f, theShop.getY(), 0.00001f, 0.6f, 0.55f, 12.5f, 25.0f, colorAlpha);
		}
		if (hasGroupon) {
			groupon = new ArrayBillboard("groupon_billboard", iconBeta, theShop.getX(), floorHeight + 11.0f, theShop.getY(), 0.0f, 0.52f, -0.67f, 8.75f, 25.0f, colorAlpha);
		}
		if (hasDiscount) {
			discount = new ArrayBillboard("discount_billboard", iconBeta, theShop.getX(), floorHeight + 11.0f, theShop.getY(), 0.0f, 0.13f, -0.67f, 8.75f, 25.0f, colorAlpha);
		}
	}

	/**
	 * Only the icon receives the pick colour, since the badges are never drawn in the pick pass.
	 */
	public void setPickColor(float[] pickColor) {
		icon.setPickColor(pickColor);
	}

	public void pick() {

		// A negative value from iconTexture.get() skips the icon in this pass and in both draw
		// methods.
		if (iconTexture.get() >= 0) {
			icon.draw(Pass.PICK);
		}
	}

	public void draw() {

		if (iconTexture.get() >= 0) {
			icon.draw(Pass.DRAW);
		}

	}

	public void drawAll() {
		if (iconTexture.get() >= 0) {
			icon.draw(Pass.DRAW);
		}
		if (fav != null) {
			fav.draw(Pass.DRAW);
		}
		if (groupon != null) {
			groupon.draw(Pass.DRAW);
		}
		if (discount != null) {
			discount.draw(Pass.DRAW);
		}
	}

}
