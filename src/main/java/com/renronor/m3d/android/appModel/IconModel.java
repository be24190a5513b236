/*
 * Wraps a shop icon as a pickable billboard that can draw in a normal or a selected look. The
 * constructor registers the model with the renderer, places both billboards above the floor at the
 * shop's lr point, and gives them the same pick color and alpha holder. pick() and draw() use the
 * normal billboard, and drawSelected() uses the "_on" variant.
 */
package com.renronor.m3d.android.appModel;

import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.model.Model;
import com.renronor.m3d.android.model.ModelBillboard;
import com.renronor.m3d.android.pass.Pass;
import com.renronor.model.Shop;
import com.renronor.model.type.IcoType;
import com.renronor.util.Holder;

public class IconModel extends Model {
    private ModelBillboard quad;
    private ModelBillboard quadSelected;

    public float getFloorHeight() {
        return floorHeight;
    }

    private float floorHeight;
    private Shop icon;

    public IconModel(Shop icon,float floorHeight, Holder<Float> alpha) {
        super();
        this.floorHeight = floorHeight;
        this.icon = icon;

        OpenglRenderer.getInstance().registerIconModel(this);

        // The image name comes from the shop's ico code; the selected billboard appends "_on" to
        // it.
        String fileName = IcoType.get(icon.getIco()).getName();

        // Falls back to (0, 0) when lr is null or has fewer than two entries, so short arrays
        // never throw.
        float[] lr = new float[] {0.0f,0.0f};
        if (icon.getLr() != null && icon.getLr().length > 1) {
            lr[0] = icon.getLr()[0];
            lr[1] = icon.getLr()[1];
        }

        // Runs before either billboard reads getPickColor().
        modelPick();

        // Both billboards float 11 units above floorHeight and share the caller's alpha holder, so
        // they fade together.
        quad = new ModelBillboard(fileName, lr[0], floorHeight + 11.0f, lr[1], 15.0f,alpha);
        quad.setPickColor(getPickColor());
        quad.setPasses();

        quadSelected = new ModelBillboard(fileName + "_on", lr[0], floorHeight + 11.0f, lr[1], 15.0f,alpha);
        quadSelected.setPickColor(getPickColor());
        quadSelected.setPasses();
    }

    public void pick() {
        quad.draw(Pass.PICK);
    }

    public void draw() {
        quad.draw(Pass.DRAW);
    }

    public Shop getIcon() {
        return icon;
    }

    public void drawSelected() {
        quadSelected.draw(Pass.DRAW);
    }

}
