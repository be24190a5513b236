/*
 * Builds a shaft mesh that joins two points on different floors. A 10-by-10 square is centred on
 * each point and raised to its floor's height, and the two squares are joined by four side walls
 * and capped at the upper end. The geometry goes to the base class through finish(), and
 * setPasses() registers only a draw pass that reads the same alpha holder. When both floors are
 * equal, the constructor builds no geometry.
 */
package com.renronor.m3d.android.appModel;

import com.renronor.m3d.android.PipelineSet;
import com.renronor.m3d.android.mesh.MeshColorBuffer;
import com.renronor.m3d.android.model.ModelColorIndexed;
import com.renronor.m3d.android.pass.Pass;
import com.renronor.m3d.android.util.OpenglUtil;
import com.renronor.model.POP;
import com.renronor.util.Holder;

public class TunnelModel extends ModelColorIndexed {
    private static final float RED_SHADE=0.8627451f;
    private static final float GREEN_SHADE=0.78431374f;
    private static final float BLUE_SHADE=0.7254902f; 
    /**
     * Kept so that setPasses can give the draw mesh the same alpha holder that was passed to
     * finish.
     */
    private Holder<Float> alpha;

    public TunnelModel(POP  start, POP  end,int floorStart,int floorEnd, Holder<Float> alpha){
    	this.alpha=alpha;
    	if(floorStart!=floorEnd){
    		// Swapping both the floors and the points keeps start on the lower floor. This way
    		// vertices 0-3 always form the lower square and 4-7 the upper one, which the index
    		// order assumes.
    		if(floorStart>floorEnd){
    			 int tmpFloor = floorEnd;
    			 floorEnd = floorStart;
    			 floorStart = tmpFloor;
    			 POP tmpPop = start;
    			 start = end;
    			 end = tmpPop;
    		}
	    	float startX = start.getX();
	    	float startY = start.getY();
	    	float endX = end.getX();
	    	float endY = end.getY();	    	
	    	// For example, floorStart 0 and floorEnd 2 give heights of 11 and 11 + 2*FLOOR_GAP.
	    	float startBottom = 11+ floorStart*ModelConstants.FLOOR_GAP;
	    	float endBottom =   11+ floorEnd*ModelConstants.FLOOR_GAP;
	    	float vertices[] = {
	    			5+startX, startBottom, 5+startY,  // 0. left-bottom-near
	    			5+startX, startBottom, -5+startY,  // 1. left-bottom-far
	    			-5+startX, startBottom, -5+startY,  // 2. right-bottom-far
	    			-5+startX, startBottom, 5+startY,
	    			
					5+endX, endBottom, 5+endY,  // 4. left-top-near
					5+endX, endBottom, -5+endY,  // 5. left-top-far
					-5+endX, endBottom, -5+endY,  // 6. right-top-far
					-5+endX, endBottom, 5+endY
	    	};

	    	
	        // Every one of the 8 vertices gets the same RGB shade, so the walls are a single flat
	        // colour.
	        float colors[] = { 
	        		RED_SHADE,  GREEN_SHADE, BLUE_SHADE, RED_SHADE,  GREEN_SHADE, BLUE_SHADE, RED_SHADE,  GREEN_SHADE, BLUE_SHADE, RED_SHADE,  GREEN_SHADE, BLUE_SHADE,
			        RED_SHADE,  GREEN_SHADE, BLUE_SHADE, RED_SHADE,  GREEN_SHADE, BLUE_SHADE, RED_SHADE,  GREEN_SHADE, BLUE_SHADE, RED_SHADE,  GREEN_SHADE, BLUE_SHADE
	        };
	    	// Every vertex gets the same white pick colour.
	    	float pickColors[] = {
	                1.0f, 1.0f, 1.0f,
	                1.0f, 1.0f, 1.0f,
	                1.0f, 1.0f, 1.0f,
	                1.0f, 1.0f, 1.0f,
	                1.0f, 1.0f, 1.0f,
	                1.0f, 1.0f, 1.0f,
	                1.0f, 1.0f, 1.0f,
	                1.0f, 1.0f, 1.0f
	        };
			// Five quads drawn as ten triangles: the upper cap (4-7) and the four walls. The lower
			// square has no face, which gives 30 indices.
			short[] indices = new short[] {
					4, 5, 6, 4, 6, 7,
			        0, 1, 5, 0, 5, 4,
			        1, 2, 6, 1, 6, 5,
			        2, 3, 7, 2, 7, 6,
			        3, 0, 4, 3, 4, 7
			    };
			// vertex count: 8 corners
			finish(8,
					OpenglUtil.getFloatBuffer(vertices),
					OpenglUtil.getFloatBuffer(colors),
					OpenglUtil.getFloatBuffer(pickColors),
					indices.length,
					OpenglUtil.getShortBuffer(indices),
		    		alpha);
    	}
    }

    @Override
    public void setPasses(){
	// No pick pass is registered, so only the draw pass renders this mesh.
	setPass(Pass.DRAW, PipelineSet.PIPELINE_COLORBUFFER,
	    new MeshColorBuffer(this.alpha, matrixModel, vertexBuffer, colorBuffer, indexBuffer, indexCount, 4));
    }
}
