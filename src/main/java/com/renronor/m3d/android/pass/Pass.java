/*
 * Each value's ordinal indexes Model's per-pass arrays, so a new value widens them automatically.
 */
package com.renronor.m3d.android.pass;

/**
 * The passes a model can be drawn in: DRAW shows it, PICK draws it in its pick colour so the pixel
 * under a touch tells which model was hit.
 */
public enum Pass {
	DRAW, PICK
}
