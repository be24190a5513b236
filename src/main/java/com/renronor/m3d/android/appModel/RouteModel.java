/*
 * Builds the 3D arrow geometry for a route through a multi-floor mall and hands it to the floor
 * models. The constructor clears each floor's old route. It then splits the ordered route points
 * into flat runs on one floor and two-point floor changes, and places arrow dots every
 * ROUTE_DOT_STRIDE units along each part. Flat runs go to their floor as rotated flat quads; floor
 * changes go to both floors they join as billboards. All the work happens once, in the
 * constructor, and the floor models then hold the geometry.
 */
package com.renronor.m3d.android.appModel;

import android.util.SparseIntArray;

import com.renronor.m3d.android.model.ModelBillboard;
import com.renronor.m3d.android.model.ModelTexture;
import com.renronor.m3d.android.util.OpenglUtil;
import com.renronor.m3d.android.util.Texture;
import com.renronor.model.Point2D;
import com.renronor.util.Holder;

import java.util.ArrayList;
import java.util.LinkedList;

/** 路线渲染 */
public class RouteModel {	
	/**
	 * Expects at least one point, since getFirst throws on an empty list, and a map from floor id
	 * to index in the mall's floor list. The passed list gains a trailing sentinel point, so
	 * callers see one extra element afterwards.
	 */
	public RouteModel(MallModel mallModel, LinkedList<Point2D> routeRecommondPoints, SparseIntArray floorIndexBy_floorId) {
		ArrayList<FloorModel> floorModels = mallModel.getFloorModels();
		// Clearing first means a new route replaces, rather than adds to, any earlier one.
		for (FloorModel floor_model : floorModels) {
			floor_model.clearRoute();
		}
		
		// Ends with an empty placeholder segment, added when the sentinel is hit; only the entries
		// before it are rendered.
		ArrayList<RouteSegment> routeSegments = new ArrayList<RouteModel.RouteSegment>();
		
		int pointCount = routeRecommondPoints.size();
		
		// Holds x, y, z per original point; the sentinel never gets coordinates because the loop
		// breaks on it before writing.
		float[] coord = new float[pointCount * 3];
		
		RouteSegment routeSegment = new RouteSegment();
		routeSegments.add(routeSegment);
		routeSegment.beginIndex = 0;
		routeSegment.beginFloorIndex = floorIndexBy_floorId.get(routeRecommondPoints.getFirst().getFloorId());
		
		int c = 0;
		int n = 0;
		// sentinel point with an unknown floor closes the last segment
		Point2D dummyPoint2D = new Point2D();
		dummyPoint2D.setFloorId(-1);
		routeRecommondPoints.add(dummyPoint2D);
		for (Point2D routePoint : routeRecommondPoints) {
			// A floor id missing from the map also yields -1, so an unknown floor ends the walk
			// there just like the sentinel.
			int floorIndex = floorIndexBy_floorId.get(routePoint.getFloorId(), -1);
			
			if (routeSegment.beginFloorIndex != floorIndex) {
				if (floorIndex == -1) {
					routeSegment.endIndex = n - 1;
					routeSegment.endFloorIndex = routeSegment.beginFloorIndex;
					routeSegment.isHorizontal = true;
					
					routeSegments.add(new RouteSegment());
					break;
				}
				
				// Example with floors A,B,B: at n=1 the current run holds only point 0, so points
				// 0 and 1 become one A-to-B floor change, and the B run starts at 1.
				if (n - routeSegment.beginIndex == 1) {
					routeSegment.endIndex = n;
					routeSegment.endFloorIndex = floorIndex;
					routeSegment.isHorizontal = false;
					
					routeSegment = new RouteSegment();
					routeSegments.add(routeSegment);
					routeSegment.beginIndex = n;
					routeSegment.beginFloorIndex = floorIndex;
				} else {
					// Example with floors A,A,B,B: at n=2 this closes flat run 0..1, adds floor
					// change 1..2 sharing point 1, and opens a B run at 2, which the sentinel
					// later closes as 2..3.
					routeSegment.endIndex = n - 1;
					routeSegment.endFloorIndex = routeSegment.beginFloorIndex;
					routeSegment.isHorizontal = true;
					
					RouteSegment routeSegment2 = new RouteSegment();
					routeSegments.add(routeSegment2);
					routeSegment2.beginIndex = n - 1;
					routeSegment2.endIndex = n;
					routeSegment2.isHorizontal = false;
					routeSegment2.beginFloorIndex = routeSegment.endFloorIndex;
					routeSegment2.endFloorIndex = floorIndex;
					
					routeSegment = new RouteSegment();
					routeSegments.add(routeSegment);
					routeSegment.beginIndex = n;
					routeSegment.beginFloorIndex = floorIndex;
				}
			}
			
			
			coord[c++] = routePoint.getX();
			// Height comes from the floor index, lifted 5 units above the floor plane.
			coord[c++] = floorIndex * ModelConstants.FLOOR_GAP + 5;
			coord[c++] = routePoint.getY();
			
			
			
			++n;
		}
		
		// length[i] is the 3D distance from point i to i+1, so a segment's edges are
		// length[beginIndex] through length[endIndex - 1].
		float[] length = new float[pointCount - 1];
		float x0 = coord[0];
		float y0 = coord[1];
		float z0 = coord[2];
		for (int i = 1; i != pointCount; ++i) {
			final float x1 = coord[i * 3];
			final float y1 = coord[i * 3 + 1];
			final float z1 = coord[i * 3 + 2];
			
			final float dx = x1 - x0;
			final float dy = y1 - y0;
			final float dz = z1 - z0;
			
			length[i-1] = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
			
			x0 = x1;
			y0 = y1;
			z0 = z1;
		}
		
		Texture texture_arrow = OpenglUtil.getTextureSetResourceName().load("arrow");
		// Leaves out the trailing placeholder segment.
		final int routeSegmentCount = routeSegments.size() - 1;
		for (int i = 0; i != routeSegmentCount; ++i) {
			final RouteSegment routeSegment2 = routeSegments.get(i);
			// A flat run of one point (a one-point route, or a last point alone on a new floor) has
			// no edge to lay dots on.
			if (routeSegment2.beginIndex == routeSegment2.endIndex) {
				continue;
			}
			float routeLength = 0;
			for (int j = routeSegment2.beginIndex; j != routeSegment2.endIndex; ++j) {
				routeLength += length[j];
			}
			// Dots sit at distances 0, stride, 2*stride and so on from the segment start. For
			// example, a 40-unit segment with stride 15 gets 2 dots, at 0 and 15, and a segment
			// shorter than one stride gets none.
			final int regionDotCount = (int)(routeLength / ROUTE_DOT_STRIDE);
			
			float new_point_interval = 0;
			
			int beginIndex = routeSegment2.beginIndex;
			if (routeSegment2.isHorizontal) {
				// Each dot is one quad: 4 vertices of 3 floats, 4 texture coordinate pairs, and 6
				// indices for two triangles.
				float[] world_position = new float[regionDotCount * 4 * 3];
				float[] world_texcoord = new float[regionDotCount * 4 * 2];
				short[] world_index = new short[regionDotCount * 6];
				
				int new_point_index = 0;
				
				float x0_ = coord[beginIndex * 3];
				float y0_ = coord[beginIndex * 3 + 1];
				float z0_ = coord[beginIndex * 3 + 2];
				float x1_ = coord[beginIndex * 3 + 3];
				float y1_ = coord[beginIndex * 3 + 4];
				float z1_ = coord[beginIndex * 3 + 5];
				
				float dx_ = x1_ - x0_;
				float dz_ = z1_ - z0_;
				float di_;
				// Direction is normalised in the xz-plane only; a near-zero edge keeps its tiny
				// vector instead of dividing by almost zero.
				if (Math.abs(dx_) <= 1e-3 && Math.abs(dz_) <= 1e-3) {
					di_ = 1;
				} else {
					di_ = (float)(1 / Math.sqrt(dx_ * dx_ + dz_ * dz_));
				}
				dx_ *= di_;
				dz_ *= di_;
				
				while (new_point_index != regionDotCount) {
					// Moves to the next edge while the remaining distance exceeds the current
					// edge. The strict comparison keeps a dot that lands exactly on an edge end on
					// the current edge, with k1 = 1.
					while (new_point_interval > length[beginIndex]) {
						new_point_interval -= length[beginIndex];
						
						beginIndex += 1;
						x0_ = x1_;
						y0_ = y1_;
						z0_ = z1_;
						x1_ = coord[beginIndex * 3 + 3];
						y1_ = coord[beginIndex * 3 + 4];
						z1_ = coord[beginIndex * 3 + 5];
						dx_ = x1_ - x0_;
						dz_ = z1_ - z0_;
						if (Math.abs(dx_) <= 1e-3 && Math.abs(dz_) <= 1e-3) {
							di_ = 1;
						} else {
							di_ = (float)(1 / Math.sqrt(dx_ * dx_ + dz_ * dz_));
						}
						dx_ *= di_;
						dz_ *= di_;
					}
					
					// k1 is the fraction of the current edge already covered, used for linear
					// interpolation between its endpoints.
					float k1 = new_point_interval / length[beginIndex];
					float k0 = 1 - k1;
					float x = x0_ * k0 + x1_ * k1;
					float y = y0_ * k0 + y1_ * k1;
					float z = z0_ * k0 + z1_ * k1;
					
					for (int k = 0; k != 12; k+=3) {
						float vx = ModelBillboard.VERTEX_FLAT[k] * ROUTE_DOT_SIZE;
						float vz = ModelBillboard.VERTEX_FLAT[k + 2] * ROUTE_DOT_SIZE;
						// Rotates the flat quad's local x/z corner offsets by the travel direction
						// (dx_, dz_), so each arrow lies along the route.
						world_position[new_point_index * 12 + k] = x - vx * dz_ - vz * dx_;
						world_position[new_point_index * 12 + k + 1] = y;
						world_position[new_point_index * 12 + k + 2] = z + vx * dx_ - vz * dz_;
					}
					
					world_texcoord[new_point_index * 8] = ModelBillboard.TEXCOORD[0];
					world_texcoord[new_point_index * 8 + 1] = ModelBillboard.TEXCOORD[1];
					world_texcoord[new_point_index * 8 + 2] = ModelBillboard.TEXCOORD[2];
					world_texcoord[new_point_index * 8 + 3] = ModelBillboard.TEXCOORD[3];
					world_texcoord[new_point_index * 8 + 4] = ModelBillboard.TEXCOORD[4];
					world_texcoord[new_point_index * 8 + 5] = ModelBillboard.TEXCOORD[5];
					world_texcoord[new_point_index * 8 + 6] = ModelBillboard.TEXCOORD[6];
					world_texcoord[new_point_index * 8 + 7] = ModelBillboard.TEXCOORD[7];
					
					// Each dot adds four vertices, so its indices are the shared quad pattern
					// offset by 4 per dot.
					world_index[new_point_index * 6] = (short)(new_point_index * 4 + ModelBillboard.INDEX[0]);
					world_index[new_point_index * 6 + 1] = (short)(new_point_index * 4 + ModelBillboard.INDEX[1]);
					world_index[new_point_index * 6 + 2] = (short)(new_point_index * 4 + ModelBillboard.INDEX[2]);
					world_index[new_point_index * 6 + 3] = (short)(new_point_index * 4 + ModelBillboard.INDEX[3]);
					world_index[new_point_index * 6 + 4] = (short)(new_point_index * 4 + ModelBillboard.INDEX[4]);
					world_index[new_point_index * 6 + 5] = (short)(new_point_index * 4 + ModelBillboard.INDEX[5]);
					
					++ new_point_index;
					
					new_point_interval += ROUTE_DOT_STRIDE;
				}
				
				// A flat run belongs to the single floor it lies on.
				FloorModel floorModel = floorModels.get(routeSegment2.beginFloorIndex);
				floorModel.addFlatRoute(new ModelTexture(texture_arrow, world_position, world_texcoord, world_index, floorModel.getColorAlpha()));
			} else {
				float[] world_position = new float[regionDotCount * 4 * 3];
				float[] world_center = new float[regionDotCount * 4 * 3];
				float[] world_texcoord = new float[regionDotCount * 4 * 2];
				short[] world_index = new short[regionDotCount * 6];
				
				int new_point_index = 0;
				
				float x0_ = coord[beginIndex * 3];
				float y0_ = coord[beginIndex * 3 + 1];
				float z0_ = coord[beginIndex * 3 + 2];
				float x1_ = coord[beginIndex * 3 + 3];
				float y1_ = coord[beginIndex * 3 + 4];
				float z1_ = coord[beginIndex * 3 + 5];
				// Walks distance along the edges in the same way as the flat case, but billboards
				// need no travel direction.
				while (new_point_index != regionDotCount) {
					while (new_point_interval > length[beginIndex]) {
						new_point_interval -= length[beginIndex];
						
						beginIndex += 1;
						x0_ = x1_;
						y0_ = y1_;
						z0_ = z1_;
						x1_ = coord[beginIndex * 3 + 3];
						y1_ = coord[beginIndex * 3 + 4];
						z1_ = coord[beginIndex * 3 + 5];
					}
					
					float k1 = new_point_interval / length[beginIndex];
					float k0 = 1 - k1;
					float x = x0_ * k0 + x1_ * k1;
					float y = y0_ * k0 + y1_ * k1;
					float z = z0_ * k0 + z1_ * k1;
					
					// All four corners of a billboard store the same centre point.
					world_center[new_point_index * 12] = x;
					world_center[new_point_index * 12 + 1] = y;
					world_center[new_point_index * 12 + 2] = z;
					world_center[new_point_index * 12 + 3] = x;
					world_center[new_point_index * 12 + 4] = y;
					world_center[new_point_index * 12 + 5] = z;
					world_center[new_point_index * 12 + 6] = x;
					world_center[new_point_index * 12 + 7] = y;
					world_center[new_point_index * 12 + 8] = z;
					world_center[new_point_index * 12 + 9] = x;
					world_center[new_point_index * 12 + 10] = y;
					world_center[new_point_index * 12 + 11] = z;
					
					ModelBillboard.getPosition(world_position, new_point_index * 12, x, y, z, 0, 0, 0, ROUTE_DOT_SIZE, ROUTE_DOT_SIZE, ModelBillboard.VERTEX_BILLBOARD_B);
					
					// arrow direction follows whether the route goes down or up
					if (routeSegment2.endFloorIndex < routeSegment2.beginFloorIndex) {
						world_texcoord[new_point_index * 8] = ModelBillboard.TEXCOORD[0];
						world_texcoord[new_point_index * 8 + 1] = ModelBillboard.TEXCOORD[1];
						world_texcoord[new_point_index * 8 + 2] = ModelBillboard.TEXCOORD[2];
						world_texcoord[new_point_index * 8 + 3] = ModelBillboard.TEXCOORD[3];
						world_texcoord[new_point_index * 8 + 4] = ModelBillboard.TEXCOORD[4];
						world_texcoord[new_point_index * 8 + 5] = ModelBillboard.TEXCOORD[5];
						world_texcoord[new_point_index * 8 + 6] = ModelBillboard.TEXCOORD[6];
						world_texcoord[new_point_index * 8 + 7] = ModelBillboard.TEXCOORD[7];
					} else {
						// Going up swaps the first and last pairs of texture coordinates between
						// the vertices, so the arrow image is laid on the quad the other way
						// round.
						world_texcoord[new_point_index * 8] = ModelBillboard.TEXCOORD[4];
						world_texcoord[new_point_index * 8 + 1] = ModelBillboard.TEXCOORD[5];
						world_texcoord[new_point_index * 8 + 2] = ModelBillboard.TEXCOORD[6];
						world_texcoord[new_point_index * 8 + 3] = ModelBillboard.TEXCOORD[7];
						world_texcoord[new_point_index * 8 + 4] = ModelBillboard.TEXCOORD[0];
						world_texcoord[new_point_index * 8 + 5] = ModelBillboard.TEXCOORD[1];
						world_texcoord[new_point_index * 8 + 6] = ModelBillboard.TEXCOORD[2];
						world_texcoord[new_point_index * 8 + 7] = ModelBillboard.TEXCOORD[3];
					}
					
					world_index[new_point_index * 6] = (short)(new_point_index * 4 + ModelBillboard.INDEX[0]);
					world_index[new_point_index * 6 + 1] = (short)(new_point_index * 4 + ModelBillboard.INDEX[1]);
					world_index[new_point_index * 6 + 2] = (short)(new_point_index * 4 + ModelBillboard.INDEX[2]);
					world_index[new_point_index * 6 + 3] = (short)(new_point_index * 4 + ModelBillboard.INDEX[3]);
					world_index[new_point_index * 6 + 4] = (short)(new_point_index * 4 + ModelBillboard.INDEX[4]);
					world_index[new_point_index * 6 + 5] = (short)(new_point_index * 4 + ModelBillboard.INDEX[5]);
					
					++ new_point_index;
					
					new_point_interval += ROUTE_DOT_STRIDE;
				}
				
				
				// A floor change is registered on both floors it joins: as an up route on the
				// lower floor and a down route on the upper floor, with both billboards built on
				// the same arrays.
				int beginFloorIndex2 = Math.min(routeSegment2.beginFloorIndex, routeSegment2.endFloorIndex);
				int endFloorIndex2 = Math.max(routeSegment2.beginFloorIndex, routeSegment2.endFloorIndex);
				
				FloorModel floorModel = floorModels.get(beginFloorIndex2);
				floorModel.addUpRoute(new ModelBillboard(texture_arrow, world_position, world_center, world_texcoord, world_index, floorModel.getColorAlpha(), new Holder<Float>(0.0f)));
				floorModel = floorModels.get(endFloorIndex2);
				floorModel.addDownRoute(new ModelBillboard(texture_arrow, world_position, world_center, world_texcoord, world_index, floorModel.getColorAlpha(), new Holder<Float>(0.0f)));
			}
		}
	}
	
	/**
	 * Does nothing; the route geometry is drawn through the floor models that received it.
	 */
	public void draw() {
	}
	
	/**
	 * Index range into the route points, with both ends inclusive; a floor change spans two
	 * consecutive points.
	 */
	private static class RouteSegment {
		public int beginIndex;
		public int beginFloorIndex;
		public int endIndex;
		public int endFloorIndex;
		public boolean isHorizontal;
	}
	
	/**
	 * Distance in world units between consecutive dots along a segment.
	 */
	private final static float ROUTE_DOT_STRIDE = 15;
	/**
	 * Scale applied to the unit quad corners of each dot.
	 */
	private final static float ROUTE_DOT_SIZE = 10;
}
