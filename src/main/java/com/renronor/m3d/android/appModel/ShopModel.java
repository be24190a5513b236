/*
 * Builds a coloured indexed mesh from a shop outline, in the constructor. It orders the points
 * clockwise and makes a top face at floorHeight, raised by SHOP_HEIGHT for a shop. For STR it adds
 * a foot ring at floorHeight with two triangles per wall. It then picks a colour from the shop
 * type and hands the vertex, colour, pick-colour and index buffers to finish(). A second mesh over
 * the same vertex and index buffers, but in the selection colour, is used while the renderer
 * reports this model as selected. The constructor also registers the model with the renderer.
 */
package com.renronor.m3d.android.appModel;

import android.opengl.GLES20;

import com.renronor.m3d.android.OpenglRenderer;
import com.renronor.m3d.android.PipelineSet;
import com.renronor.m3d.android.mesh.MeshColorBuffer;
import com.renronor.m3d.android.model.ModelColorIndexed;
import com.renronor.m3d.android.util.AABB;
import com.renronor.m3d.android.util.OpenglUtil;
import com.renronor.model.Shop;
import com.renronor.model.type.ShapeType;
import com.renronor.model.type.ShopType;
import com.renronor.util.Holder;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A shop (STR) or background (BG) shape: its outline (Shop.lr) filled, and for a shop raised into
 * walls. Coloured by its root shop type, pickable, and registered with the renderer so it can be
 * focused.
 */
public class ShopModel extends ModelColorIndexed {
	/**
	 * Wall height of a shop; icons float just above it.
	 */
	private static final float SHOP_HEIGHT = 10.0f;
	/**
	 * Colours are 0xRRGGBB and are split by rgb() into floats from 0 to 1.
	 */
	private static final int COLOR_SHOP = 0xE8DCC8;
	private static final int COLOR_BG = 0xF8F8F8;
	private static final int COLOR_SELECTED = 0xFFA040;
	/**
	 * The foot of a wall is darker than the top by this factor.
	 */
	private static final float WALL_SHADE = 0.75f;

	private final Shop shop;
	private final float floorHeight;
	private final AABB aabb = new AABB();
	private final MeshColorBuffer meshSelected;

	public ShopModel(Shop shop, float floorHeight, Holder<Float> alpha) {
		this.shop = shop;
		this.floorHeight = floorHeight;

		float[] lr = shop.getLr();
		// lr holds x, y pairs, so n is the point count; an odd trailing value is ignored.
		int n = lr.length / 2;
		// Taken clockwise in plan (x, y), so the top faces up in world (x, z) and the walls out.
		float area = 0;
		// Shoelace sum, which is twice the signed area. For the square (0,0), (1,0), (1,1), (0,1)
		// it gives 0 + 1 + 1 + 0 = 2 > 0, so that outline is reversed below.
		for (int i = 0; i != n; ++i) {
			int j = (i + 1) % n;
			area += lr[i * 2] * lr[j * 2 + 1] - lr[j * 2] * lr[i * 2 + 1];
		}
		float[] xy = new float[n * 2];
		for (int i = 0; i != n; ++i) {
			// When area > 0 the points are read backwards; otherwise they keep their order.
			int k = area > 0 ? n - 1 - i : i;
			xy[i * 2] = lr[k * 2];
			xy[i * 2 + 1] = lr[k * 2 + 1];
			// The box is in plan coordinates only; height plays no part.
			aabb.add(xy[i * 2], xy[i * 2 + 1]);
		}

		boolean walls = shop.getT() == ShapeType.STR.getValue();
		// Vertices 0..n-1 are the top, n..2n-1 the foot of the walls.
		int vertexCount = walls ? n * 2 : n;
		float[] vertices = new float[vertexCount * 3];
		for (int i = 0; i != vertexCount; ++i) {
			vertices[i * 3] = xy[(i % n) * 2];
			// At floorHeight 100 a shop's top ring is at 110 and its foot at 100. A background has
			// only a flat ring at 100.
			vertices[i * 3 + 1] = floorHeight + (walls && i < n ? SHOP_HEIGHT : 0);
			vertices[i * 3 + 2] = xy[(i % n) * 2 + 1];
		}
		short[] top = triangulate(xy, n);
		// Room for 6 indices per wall, after the top triangles.
		short[] indices = Arrays.copyOf(top, top.length + (walls ? n * 6 : 0));
		for (int i = 0, k = top.length; walls && i != n; ++i) {
			int j = (i + 1) % n;
			// Wall i joins top i, foot i, foot j and top j as the two triangles (i, n+i, n+j) and
			// (i, n+j, j).
			indices[k++] = (short) i;
			indices[k++] = (short) (n + i);
			indices[k++] = (short) (n + j);
			indices[k++] = (short) i;
			indices[k++] = (short) (n + j);
			indices[k++] = (short) j;
		}

		ShopType type = ShopType.findRootShopType(ShopType.findShopType(shop.getType()));
		// A type colour of 0 counts as unset, so the default shop or background colour is used.
		int color = type != null && type.getColor() > 0 ? type.getColor() : (walls ? COLOR_SHOP : COLOR_BG);
		modelPick();
		FloatBuffer vertexBuffer = OpenglUtil.getFloatBuffer(vertices);
		ShortBuffer indexBuffer = OpenglUtil.getShortBuffer(indices);
		// The pick colours use shade 1, so every vertex of the shape carries the same pick colour.
		finish(vertexCount, vertexBuffer, colors(rgb(color), vertexCount, n, WALL_SHADE), colors(pickColor, vertexCount, n, 1),
			indices.length, indexBuffer, alpha);
		// Shares the vertex and index buffers, the alpha holder and matrixModel with the normal
		// mesh; only the colours differ.
		meshSelected = new MeshColorBuffer(alpha, matrixModel, vertexBuffer, colors(rgb(COLOR_SELECTED), vertexCount, n, WALL_SHADE),
			indexBuffer, indices.length, GLES20.GL_TRIANGLES);

		OpenglRenderer.getInstance().registerShopModel(this);
	}

	public Shop getShop() {
		return shop;
	}

	public AABB getAABB() {
		return aabb;
	}

	public float getFloorHeight() {
		return floorHeight;
	}

	/**
	 * The selected shop is drawn in the selection colour.
	 */
	@Override
	public void draw() {
		// Compared by reference, so only this exact model is drawn as selected.
		if (OpenglRenderer.getInstance().getSelectedShopModel() == this) {
			OpenglRenderer.getInstance().addMesh(meshSelected, PipelineSet.PIPELINE_COLORBUFFER);
		} else {
			super.draw();
		}
	}

	private static float[] rgb(int color) {
		// 0xE8DCC8 gives 232, 220 and 200 over 255, about 0.91, 0.86 and 0.78.
		return new float[] { ((color >> 16) & 0xff) / 255.0f, ((color >> 8) & 0xff) / 255.0f, (color & 0xff) / 255.0f };
	}

	/**
	 * rgb for each vertex, the vertices from n on darkened by shade.
	 */
	private static FloatBuffer colors(float[] rgb, int vertexCount, int n, float shade) {
		float[] colors = new float[vertexCount * 3];
		for (int i = 0; i != colors.length; ++i) {
			// i / 3 is the vertex number. With n = 4 and 8 vertices, entries 12 to 23 (the foot
			// vertices 4 to 7) are multiplied by the shade.
			colors[i] = rgb[i % 3] * (i / 3 < n ? 1 : shade);
		}
		return OpenglUtil.getFloatBuffer(colors);
	}

	/**
	 * Ear clipping of a clockwise outline of n points; the triangles keep its turn. An outline
	 * that is not simple stops when no ear is left, with the triangles found so far.
	 */
	private static short[] triangulate(float[] xy, int n) {
		// Indices of the outline points not yet cut off.
		ArrayList<Integer> ring = new ArrayList<Integer>();
		for (int i = 0; i != n; ++i) {
			ring.add(i);
		}
		// A simple outline of n points gives n - 2 triangles, so n = 4 needs 6 entries. Fewer than
		// 3 points gives none.
		short[] triangles = new short[Math.max(n - 2, 0) * 3];
		int k = 0;
		// miss counts consecutive points that are not ears. A full pass with no ear ends the loop.
		for (int i = 0, miss = 0; ring.size() > 2 && miss < ring.size(); ) {
			int s = ring.size();
			// a, b and c are the previous, current and next points in the ring, wrapping at both
			// ends.
			int a = ring.get((i + s - 1) % s), b = ring.get(i), c = ring.get((i + 1) % s);
			if (isEar(xy, ring, a, b, c)) {
				triangles[k++] = (short) a;
				triangles[k++] = (short) b;
				triangles[k++] = (short) c;
				// Removing b leaves i on c, or past the end when b was last, hence the wrap to 0.
				ring.remove(i);
				if (i == ring.size()) {
					i = 0;
				}
				miss = 0;
			} else {
				i = (i + 1) % s;
				++miss;
			}
		}
		// Trimmed to the entries actually written.
		return Arrays.copyOf(triangles, k);
	}

	/**
	 * A clockwise (negative) turn at b with no other point inside a, b, c.
	 */
	private static boolean isEar(float[] xy, ArrayList<Integer> ring, int a, int b, int c) {
		if (cross(xy, a, b, c) >= 0) {
			return false;
		}
		for (int p : ring) {
			// Only points strictly inside the triangle (all three crosses negative) block the ear;
			// a point on an edge does not.
			if (p != a && p != b && p != c && cross(xy, a, b, p) < 0 && cross(xy, b, c, p) < 0 && cross(xy, c, a, p) < 0) {
				return false;
			}
		}
		return true;
	}

	private static float cross(float[] xy, int o, int a, int b) {
		// The z part of (a - o) × (b - o), which is negative when o, a, b turn clockwise with y
		// up.
		return (xy[a * 2] - xy[o * 2]) * (xy[b * 2 + 1] - xy[o * 2 + 1]) - (xy[a * 2 + 1] - xy[o * 2 + 1]) * (xy[b * 2] - xy[o * 2]);
	}
}
