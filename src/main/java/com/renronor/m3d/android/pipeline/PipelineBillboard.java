/*
 * A textured pipeline whose vertex shader rotates each quad corner about its centre on the GPU, so
 * quads turn with the camera without rebuilding vertex data per frame. setUniforms supplies the
 * yaw and default tilt once per flush as (sin, cos) pairs.
 */
package com.renronor.m3d.android.pipeline;

import android.opengl.GLES20;

import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.meshComponent.Location;

/**
 * Billboards: each corner (a_position0) is taken relative to its quad's centre (a_position1),
 * tilted back by beta about the quad's horizontal axis (u_sincos1), then turned to the camera's
 * yaw (u_sincos0). The quads are built in the x = 0 plane facing +x, so at tilt 0 they stand
 * upright facing the camera, and at tilt pi/2 they lie flat facing up.
 */
public class PipelineBillboard extends Pipeline {
	/**
	 * Worked case: at tilt 0 (sin 0, cos 1), t = (o.x, o.y). At yaw 0, p = (t.x, t.y, o.z), so the
	 * corner keeps its original offset from the centre.
	 */
	private static final String VERTEX_BILLBOARD = "uniform mat4 u_mvp;\n"
		+ "uniform vec2 u_sincos0;\n"
		+ "uniform vec2 u_sincos1;\n"
		+ "attribute vec3 a_position0;\n"
		+ "attribute vec3 a_position1;\n"
		+ "attribute vec2 a_texcoord0;\n"
		+ "varying vec2 v_texcoord;\n"
		+ "void main() {\n"
		+ "  vec3 o = a_position0 - a_position1;\n"
		+ "  vec2 t = vec2(o.x * u_sincos1.y - o.y * u_sincos1.x, o.x * u_sincos1.x + o.y * u_sincos1.y);\n"
		+ "  vec3 p = vec3(t.x * u_sincos0.y - o.z * u_sincos0.x, t.y, t.x * u_sincos0.x + o.z * u_sincos0.y);\n"
		+ "  v_texcoord = a_texcoord0;\n"
		+ "  gl_Position = u_mvp * vec4(a_position1 + p, 1.0);\n"
		+ "}\n";

	public PipelineBillboard() {
		this(PipelineTexture.FRAGMENT_TEXTURE);
	}

	/**
	 * Lets a subclass swap only the fragment stage while keeping the billboard vertex shader.
	 */
	protected PipelineBillboard(String fragmentShader) {
		super(VERTEX_BILLBOARD, fragmentShader);
	}

	/**
	 * The yaw is the camera's. The tilt defaults to the renderer's billboard beta; a mesh with its
	 * own beta (MCSinCos) sets it for itself and the meshes after it.
	 */
	@Override
	protected void setUniforms() {
		OpenglRenderer renderer = OpenglRenderer.getInstance();
		float alpha = renderer.getCamera().getAlpha();
		float beta = renderer.getBillboardBeta();
		// Sent as (sin, cos), the order the shader reads as .x and .y. A camera alpha of 0 sends
		// (0, 1).
		GLES20.glUniform2f(Location.SINCOS_ULOCATIONS[0], (float) Math.sin(alpha), (float) Math.cos(alpha));
		GLES20.glUniform2f(Location.SINCOS_ULOCATIONS[1], (float) Math.sin(beta), (float) Math.cos(beta));
	}
}
