/*
 * Holds one rendering pipeline per index and sends meshes to them. A static block numbers the
 * pipeline constants in order: billboard pick 0, billboard 1, texture 2, line strip 3, colour 4,
 * colour buffer 5, screen quad 6, with a count of 7. loadPipelines fills every slot on the GL
 * thread; addMesh queues a mesh on one pipeline, and allFlush flushes them all in index order.
 */
package com.renronor.m3d.android;

import com.renronor.m3d.android.mesh.Mesh;
import com.renronor.m3d.android.pipeline.Pipeline;
import com.renronor.m3d.android.pipeline.PipelineBillboard;
import com.renronor.m3d.android.pipeline.PipelineBillboardPick;
import com.renronor.m3d.android.pipeline.PipelineColor;
import com.renronor.m3d.android.pipeline.PipelineColorBuffer;
import com.renronor.m3d.android.pipeline.PipelineLine;
import com.renronor.m3d.android.pipeline.PipelineScreenQuad;
import com.renronor.m3d.android.pipeline.PipelineTexture;

/**
 * 管理所有Pipeline。
 */
public class PipelineSet {
    /**
     * 带透视效果的billboard选择通路
     */
    public final static int PIPELINE_BILLBOARD_PICK;
    /**
     * 带透视效果的billboard渲染通路
     */
    public final static int PIPELINE_BILLBOARD;
    /**
     * 纹理渲染通路
     */
    public final static int PIPELINE_TEXTURE;
    /**
     * 线渲染通路
     */
    public final static int PIPELINE_LINESTRIP;
    /**
     * 二维三角形渲染通道
     */
    public final static int PIPELINE_COLOR;
    /**
     * 条纹渲染通道
     */
    public final static int PIPELINE_COLORBUFFER;
    /**
     * 直接在屏幕绘制的渲染通路
     */
    public final static int PIPELINE_SCREENQUAD;
    /**
     * 渲染通路数量
     */
    public final static int PIPELINE_COUNT;

    /**
     * A static counter that the static block advances once per constant; after class
     * initialisation it equals PIPELINE_COUNT.
     */
    public static int pipelinePointer = 0; //!< 渲染通路游标
    /**
     * Sized by PIPELINE_COUNT, which class initialisation has set before any instance exists;
     * every slot is null until loadPipelines runs.
     */
    private Pipeline[] pipelines = new Pipeline[PIPELINE_COUNT]; //!< 渲染通路列表

    static {
        PIPELINE_BILLBOARD_PICK = pipelinePointer++;
        PIPELINE_BILLBOARD = pipelinePointer++;
        PIPELINE_TEXTURE = pipelinePointer++;
        PIPELINE_LINESTRIP = pipelinePointer++;
        PIPELINE_COLOR = pipelinePointer++;
        PIPELINE_COLORBUFFER = pipelinePointer++;
        PIPELINE_SCREENQUAD = pipelinePointer++;
        PIPELINE_COUNT = pipelinePointer;
    }

    /**
     * 初始化渲染通路。OpenGL资源申请。
     */
    public void loadPipelines() {
        // Creates GL resources, so it runs with a current context and again whenever the surface
        // is recreated. addMesh and allFlush rely on every slot being filled here.
        pipelines[PIPELINE_SCREENQUAD] = new PipelineScreenQuad();
        pipelines[PIPELINE_COLOR] = new PipelineColor();
        pipelines[PIPELINE_COLORBUFFER] = new PipelineColorBuffer();
        pipelines[PIPELINE_LINESTRIP] = new PipelineLine();
        pipelines[PIPELINE_TEXTURE] = new PipelineTexture();
        pipelines[PIPELINE_BILLBOARD] = new PipelineBillboard();
        pipelines[PIPELINE_BILLBOARD_PICK] = new PipelineBillboardPick();
    }

    /**
     * 添加Mesh到对应的渲染通路
     *
     * @param mesh            加入渲染通路的Mesh
     * @param pipelineSetting 渲染通路设置
     */
    public void addMesh(Mesh mesh, int pipelineSetting) {
        // pipelineSetting is used directly as the array index.
        pipelines[pipelineSetting].add(mesh);
    }

    /**
     * 通知所有渲染通路进行绘图
     */
    public void allFlush() {
        // Flushes in index order, so the billboard pick pipeline goes first and the screen quad
        // goes last.
        for (int i = 0; i != PIPELINE_COUNT; ++i) {
            pipelines[i].flush();
        }
    }
}
