/*
 * Holds per-pass meshes and pipeline ids for one drawable, and keeps a static registry that maps
 * pick colours back to models. A scene calls pickDrawStart, then modelPick on each pickable model
 * before that model builds its passes, because ModelTexture creates a PICK mesh only when
 * pickColor is already set. draw(pass) then queues that pass's mesh on the renderer.
 */
package com.renronor.m3d.android.model;

import android.opengl.Matrix;

import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.mesh.Mesh;
import com.renronor.m3d.android.pass.Pass;
import com.renronor.util.Holder;

import java.util.ArrayList;

/**
 * A drawable thing: one mesh and pipeline per Pass, and an identity model matrix to start with.
 * Also the pick registry: each pickable model gets a distinct colour, drawn in the PICK pass, and
 * the colour read back under a touch names the model.
 */
public class Model {
	/**
	 * Model number n (from 1) has pick colour r = n & 0xff, g = (n >> 8) & 0xff, b = n >> 16.
	 */
	private static final ArrayList<Model> pickModels = new ArrayList<Model>();

	/**
	 * Alpha 1, for the pick meshes.
	 */
	protected static final Holder<Float> opaqueAlpha = new Holder<Float>(1.0f);

	protected float[] matrixModel = new float[16];
	protected float[] pickColor = null;
	/**
	 * Indexed by Pass.ordinal(), one slot per pass, and parallel to pipelines. A null slot means
	 * the pass draws nothing.
	 */
	private final Mesh[] meshes = new Mesh[Pass.values().length];
	private final int[] pipelines = new int[Pass.values().length];

	public Model() {
		Matrix.setIdentityM(matrixModel, 0);
	}

	/**
	 * Empties the pick registry, before the models of a new scene are built.
	 */
	public static void pickDrawStart() {
		pickModels.clear();
	}

	/**
	 * Registers this model and gives it the next pick colour.
	 */
	public void modelPick() {
		pickModels.add(this);
		int n = pickModels.size();
		// The 1-based index is split into bytes. Model 300 gets r = 44, g = 1, b = 0, so the
		// colour is (44/255, 1/255, 0). Index 0 is never handed out, and a model that registers
		// twice takes two entries.
		pickColor = new float[] { (n & 0xff) / 255.0f, ((n >> 8) & 0xff) / 255.0f, ((n >> 16) & 0xff) / 255.0f };
	}

	/**
	 * The model whose pick colour is rgb (0 to 255 each), or null. The pick pass clears to white,
	 * which no model gets, so white is nothing.
	 */
	public static Model pickMesh(int[] rgb) {
		// Reverses modelPick: (44, 1, 0) gives 44 | 256 = 300, which maps to pickModels.get(299).
		// Anything outside 1 to size gives null; for example, white gives 16777215.
		int n = rgb[0] | (rgb[1] << 8) | (rgb[2] << 16);
		return n >= 1 && n <= pickModels.size() ? pickModels.get(n - 1) : null;
	}

	public float[] getPickColor() {
		return pickColor;
	}

	public void setPickColor(float[] pickColor) {
		this.pickColor = pickColor;
	}

	/**
	 * Sets the mesh and pipeline of a pass, replacing any set before.
	 */
	public void setPass(Pass pass, int pipelineSetting, Mesh mesh) {
		meshes[pass.ordinal()] = mesh;
		pipelines[pass.ordinal()] = pipelineSetting;
	}

	/**
	 * Queues the pass's mesh on its pipeline; a pass with no mesh draws nothing.
	 */
	public void draw(Pass pass) {
		Mesh mesh = meshes[pass.ordinal()];
		if (mesh != null) {
			OpenglRenderer.getInstance().addMesh(mesh, pipelines[pass.ordinal()]);
		}
	}

	public void draw() {
		draw(Pass.DRAW);
	}

	public void pick() {
		draw(Pass.PICK);
	}
}
