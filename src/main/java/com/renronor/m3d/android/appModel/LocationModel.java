/*
 * Draws the user's position marker and keeps it turned toward the compass heading. The constructor
 * removes all existing direction observers and adds its own, so only the newest marker gets
 * heading updates. Each heading change sets theta and asks for a redraw. setLocation turns a track
 * point into model space, with the floor's level rank giving the height. draw() and pick() build
 * the same translate-then-rotate matrix and differ only in the pass.
 */
package com.renronor.m3d.android.appModel;

import android.opengl.Matrix;

import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.model.ModelPacmanFlat;
import com.renronor.m3d.android.pass.Pass;
import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.Track;
import com.renronor.util.android.LogHelper;
import com.renronor.util.android.ObsvrManagerM3D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class LocationModel extends ModelPacmanFlat {
    float[] location = new float[3];
    float theta;


    public LocationModel(float height) {
        super(height, 4);

        final ObsvrManagerM3D parameter = OpenglRenderer.getParameter();
        parameter.clearDirectionObserver();

        parameter.addDirectionObserver(new Observer() {
            @Override
            public void update(Observable observable, Object yaw) {

                // A parameter object other than the current one means the renderer moved on; this
                // listener then clears the old parameter's observers, itself included. When the
                // renderer's parameter is null, nothing is cleared and nothing updates.
                if (parameter != OpenglRenderer.getParameter()) {
                    if (OpenglRenderer.getParameter() != null) {
                        parameter.clearDirectionObserver();
                    }
                } else {
                    // Maps yaw to the model angle: a yaw of 0 gives theta = π/2, and a yaw of π/2
                    // gives theta = 0.
                    float newTheta = (float)(-(float) yaw + Math.PI / 2.0f);

                    // Changes of 0.03 radians or less are dropped, which keeps compass jitter from
                    // asking for a redraw on every sample.
                    if (Math.abs(newTheta - theta) > 0.03f) {

                        theta = newTheta;
                        LogHelper.d("compass-theta", "theta: " + theta);

                        OpenglRenderer.getParameter().requestRender();
                    }

                }
            }
        });

    }

    /**
     * X and Z come straight from the track. Height is FLOOR_GAP times the floor's rank by level.
     */
    public void setLocation(Track location) {
        this.location[0] = location.getX();

        boolean bFound = false;
        Mall currentMall = OpenglRenderer.getParameter().getCurrentMall();
        // With no current mall or no floors, bFound stays false and the marker is hidden.
        if (currentMall != null && currentMall.getL() != null && currentMall.getL().size() > 0) {
            Floor tarFloor = null;
            for (Floor floor : currentMall.getL().values()) {
                if (floor.getId() == location.getFloorId()) {
                    bFound = true;
                    tarFloor = floor;
                    break;
                }
            }

            if (bFound) {
                ArrayList<Floor> listFloors = new ArrayList<>(currentMall.getL().size());
                for (Map.Entry<Integer, Floor> floorEntry : currentMall.getL().entrySet()) {
                    listFloors.add(floorEntry.getValue());
                }
                // Ranks floors from lowest level to highest. For example, with levels -1, 1 and 2,
                // a track on level 1 gets index 1, so its height is FLOOR_GAP × 1.
                Collections.sort(listFloors, new Comparator<Floor>() {
                    @Override
                    public int compare(Floor lhs, Floor rhs) {
                        return lhs.getLevel() == rhs.getLevel() ? 0 : (lhs.getLevel() > rhs.getLevel() ? 1 : -1);
                    }
                });

                this.location[1] = ModelConstants.FLOOR_GAP * listFloors.indexOf(tarFloor);
            }
        }

        // If the floor is not found, location[1] keeps its old value; only x and z are updated.
        if (!bFound) {
            OpenglRenderer.getInstance().hideLocation();
        }

        this.location[2] = location.getY();
    }


    public float[] getLocation() {
        return location;
    }

    public float getTheta() {
        // Returns π minus the same heading angle that draw() rotates by.
        return (float) Math.PI - getHeadingAngle(theta);
    }

    @Override
    public void draw() {

        Matrix.setIdentityM(matrixModel, 0);

        // Lifts the marker 13 units above the floor height, then turns it about the vertical axis
        // by the heading, converted to degrees for Matrix.rotateM.
        Matrix.translateM(matrixModel, 0, location[0], location[1] + 13.0f, location[2]);
        Matrix.rotateM(matrixModel, 0, (float) Math.toDegrees(getHeadingAngle(theta)), 0, 1, 0);

        transform(matrixModel);
        super.draw(Pass.DRAW);
    }

    public void pick() {
        Matrix.setIdentityM(matrixModel, 0);

        // Builds the same matrix as draw(), so the pick area matches the visible marker.
        Matrix.translateM(matrixModel, 0, location[0], location[1] + 13.0f, location[2]);
        Matrix.rotateM(matrixModel, 0, (float) Math.toDegrees(getHeadingAngle(theta)), 0, 1, 0);

        transform(matrixModel);
        super.draw(Pass.PICK);
    }
}
