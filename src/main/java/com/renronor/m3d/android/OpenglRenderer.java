/*
 * Draws the mall scene on the GL thread, on demand, and turns taps into model selection.
 * OpenglView.start queues start(), which builds the mall model. onSurfaceCreated rebuilds the
 * pipelines and GL state. Each onDrawFrame loads the mall, registers floor and location observers
 * on its first pass, moves the camera in compass or follow mode, ticks animations and runs a pick
 * pass when a click is pending, then draws. The UI thread writes touch state into TouchDetector
 * and the GL thread reads it here. Other classes reach the camera and the shared state manager
 * through the static instance.
 */
package com.renronor.m3d.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.renronor.m3d.android.appModel.FloorModel;
import com.renronor.m3d.android.appModel.IconModel;
import com.renronor.m3d.android.appModel.LocationModel;
import com.renronor.m3d.android.appModel.MallModel;
import com.renronor.m3d.android.appModel.ModelConstants;
import com.renronor.m3d.android.appModel.RouteModel;
import com.renronor.m3d.android.appModel.ShopModel;
import com.renronor.m3d.android.interfaces.FloorSelectorM3D;
import com.renronor.m3d.android.interfaces.IndoorActivityM3D;
import com.renronor.m3d.android.mesh.Mesh;
import com.renronor.m3d.android.model.Model;
import com.renronor.m3d.android.util.Animator;
import com.renronor.m3d.android.util.OpenglUtil;
import com.renronor.m3d.android.util.ThirdPersonCamera;
import com.renronor.model.Mall;
import com.renronor.model.Point2D;
import com.renronor.model.Shop;
import com.renronor.model.Track;
import com.renronor.util.android.ObsvrManagerM3D;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 3D 界面的OpenGL绘图
 */
public class OpenglRenderer implements GLSurfaceView.Renderer {
    /**
     * Dismissed and dropped on the first frame drawn after start().
     */
    private ProgressDialog dialog;

    /**
     * Set in the constructor, so it always refers to the most recently built renderer.
     */
    private static OpenglRenderer instance = null;  //!< OpenglRenderer 实例

    /**
     * 获取OpenglRenderer实例
     */
    public static OpenglRenderer getInstance() {
        return instance;
    }

    private ObsvrManagerM3D parameter = null;    //!< M3D状态参数

    /**
     * 获取M3D状态参数
     */
    public static ObsvrManagerM3D getParameter() {
        // Reads the current instance's state manager, which stays null until start() has run.
        return instance.parameter;
    }

    private ThirdPersonCamera camera;   //!< 第三人称摄像机

    /**
     * 获取第三人称摄像机
     */
    public ThirdPersonCamera getCamera() {
        return camera;
    }

    private Context context;    //!< 上下文

    /**
     * 获取上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 提供给其他Glview接口
     * @param r 使用的OpenGL操作
     */
    public void queueEvent(Runnable r) {
        // Runnables queued here run on the GL thread, where GLES calls and changes to the models
        // belong.
        openglView.queueEvent(r);
    }

    private final PipelineSet pipelineSet = new PipelineSet(); //!< 渲染通路管理器
    private final TouchDetector touchDetector = new TouchDetector(); //!< 触屏检测器

    /**
     * 获取用户选定的商店模型
     */
    public ShopModel getSelectedShopModel() {
        return modelSelector.getSelectedShopModel();
    }
    public IconModel getSelectedIconModel(){
        return modelSelector.getSelectedIconModel();
    }
    public LocationModel getSelectedLocationModel() {
        return modelSelector.getSelectedLocationModel();
    }

    /**
     * 获取当前视图
     */
    public ModelSelector.ViewMode getCurrentViewMode() {
        return modelSelector.viewMode;
    }

    /**
     * 获取当前视图
     */
    public ModelSelector.ViewMode getViewMode() {
        return modelSelector.getViewMode();
    }

    /**
     * 切换视图
     */
    public boolean switchView() {
        // Returns false while a view switch is still running, without asking the selector.
        return !isSwitching() && modelSelector.switchViewOutside(mallModel);
    }

    /**
     * 判断当前是否正在进行视图切换
     */
    public boolean isSwitching() {
        return modelSelector.switching;
    }

    private HashMap<Shop, ShopModel> mShopToShopModel = new HashMap<>();   //!< 商店与商店模型的映射

    /**
     * 注册商店模型
     *
     * @param shopModel 要注册的商店模型
     */
    public void registerShopModel(ShopModel shopModel) {
        // Keyed by the model's shop, so registering a second model for the same shop replaces the
        // first.
        mShopToShopModel.put(shopModel.getShop(), shopModel);
    }

    /**
     * 聚焦商店
     *
     * @param shop 商店
     */
    public void focusShop(Shop shop) {
        // A shop with no registered model is ignored.
        ShopModel shopModel = mShopToShopModel.get(shop);
        if (shopModel != null) {
            modelSelector.focusShop(shopModel);
        }
    }

    private HashMap<Shop, IconModel> mShopToIconModel = new HashMap<>();

    public void registerIconModel(IconModel iconModel){
        // Keyed by the Shop that getIcon returns; a later registration for the same shop replaces
        // the earlier one.
        mShopToIconModel.put(iconModel.getIcon(),iconModel);
    }

    public void focusIcon(Shop icon){
        IconModel iconModel = mShopToIconModel.get(icon);
        if(iconModel != null){
            modelSelector.focusIcon(iconModel);
        }
    }

    /**
     * 获取当前相机模式
     */
    public ModelSelector.CameraMode getCurrentCameraMode() {
        return modelSelector.getCurrentCameraMode();
    }

    /**
     * 获取当前相机模式
     */
    public ModelSelector.CameraMode getCameraMode() {
        return modelSelector.getCameraMode();
    }

    /**
     * 切换相机模式
     */
    public boolean switchCamera() {
        return modelSelector.switchCamera();
    }

    /**
     * 重置相机模式
     */
    public void resetCameraMode() {
        modelSelector.resetCameraMode();
    }

    private ModelSelector modelSelector;    //!< 模型选择器
    /**
     * start() clears this, so the first frame after each start registers observers again on the
     * new state manager.
     */
    private boolean bFirstActivated = false;//!< 是否为第一次渲染
    private boolean bFirstFocusOnMyLocation = false; /**<是否已首次聚焦我的位置*/
    private MallModel mallModel; //!< 商场模型
    private boolean showLocation = false; // 是否显示位置

    /**
     * 判断是否显示位置
     */
    public boolean isShowLocation() {
        return showLocation;
    }

    /**
     * 停止显示位置
     */
    public void hideLocation() {
        showLocation = false;
    }

    private LocationModel locationModel;

    /**
     * 获得位置模型
     */
    public LocationModel getLocationModel(){
        return locationModel;
    }

    private float billboardBeta = 0.0f; // Billboard的beta缩放
    /**
     * 获得billboardBeta
     */
    public float getBillboardBeta() {
        return billboardBeta;
    }
    /**
     * 设置billboardBeta
     */
    public void setBillboardBeta(float billboardBeta) {
        this.billboardBeta = billboardBeta;
    }

    /**
     * 获取商场模型
     */
    public MallModel getMallModel() {return mallModel;}

    /**
     * 显示导航路线
     *
     * @param pointList   路线列表
     * @param floorIdList 楼层ID
     */
    public void setRoute(final LinkedList<Point2D> pointList, final SparseIntArray floorIdList) {
        // Route models load their texture and change the floors' lists, so they are built on the
        // GL thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
        // A null list clears the route on every floor; otherwise building the RouteModel is
        // enough, and its reference is not kept.
        if (pointList == null) {
            for (FloorModel floorModel : mallModel.getFloorModels()) {
                floorModel.clearRoute();
            }
            getParameter().requestRender();
        } else {
            new RouteModel(mallModel, pointList, floorIdList);
            getParameter().requestRender();
        }
        getParameter().requestRender();
            }
        });
    }

    private FloorSelectorM3D selector; // 楼层更改
    private final IndoorActivityM3D mIndoorActivity;
    private OpenglView openglView; // OpenGLView

    /**
     * Opengl渲染器
     *
     * @param openglView     使用的OpenGLView
     * @param context        上下文
     * @param indoorActivity 使用的Activity
     */
    public OpenglRenderer(OpenglView openglView, Context context, IndoorActivityM3D indoorActivity) {
        super();
        // 初始化相机
        this.camera = new ThirdPersonCamera();
        this.openglView = openglView;
        mIndoorActivity = indoorActivity;
        // animationUpdater is declared further down, but instance field initializers run before
        // the constructor body, so it is already set here.
        modelSelector = new ModelSelector(touchDetector, animationUpdater);
        modelSelector.setIndoorActivity(mIndoorActivity);
        instance = this;
        // -1 means no surface size is known yet; onSurfaceCreated uses this to tell the first
        // surface from later ones.
        width = -1;
        height = -1;
        this.context = context;
    }

    /**
     * 初始化
     *
     * @param selector      楼层更改者
     * @param dialog        正在加载对话框
     * @param obsvrManagerM3D M3D状态参数
     */
    public void start(FloorSelectorM3D selector, ProgressDialog dialog,
                      Mall mall, ObsvrManagerM3D obsvrManagerM3D) {
        this.selector = selector;
        this.dialog = dialog;
        this.parameter = obsvrManagerM3D;
        bFirstActivated = false;
        Model.pickDrawStart();
        // The model is built here but loaded in onDrawFrame, on the GL thread.
        mallModel = new MallModel(mall);
        getParameter().requestRender();
    }

    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Only onSurfaceChanged moves width off -1, so this branch runs on every surface creation
        // after the first.
        if (width !=-1) {
            onContextLost();
        }
        OpenglUtil.clearAllTextures();


        // Pipelines and GL state belong to the GL context, so they are set up again each time a
        // surface is created.
        onLoad();
    }

    private boolean bTouchEnabled = true; // 是否触屏
    /**
     * 首次激活
     */
    private void onFirstActivated() {
        // Selection and floor go back to 0, and old floor observers are dropped, so that repeated
        // activation does not pile up observers.
        getParameter().setSelectedShop(null, null);
        getParameter().setCurrentFloorIndex(0);
        getParameter().clearFloorIndexObservers();
        getParameter().addFloorIndexObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                float currentFloorHeight = camera.getTarget()[1];
                // Rounds the target height to the nearest floor: a target at 1.6 FLOOR_GAP gives
                // 1.6 + 0.5 = 2.1, which truncates to floor 2.
                int currentFloor = (int) (currentFloorHeight / ModelConstants.FLOOR_GAP + 0.5f);
                // The observer's argument is the new floor index; the camera moves only when that
                // differs from the floor it is on.
                int floor = (int)o;
                if (floor != currentFloor) {
                    camera.setTarget(camera.getTarget()[0], floor * ModelConstants.FLOOR_GAP, camera.getTarget()[2]);
                    floorRefresh();
                }
                modelSelector.resetSelectedState();
                getParameter().requestRender();
            }
        });
        getParameter().clearIndoorPositionObserver();
        locationModel = new LocationModel(10);
        final ObsvrManagerM3D parameter =getParameter();
        getParameter().addIndoorPositionObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // 检查
                if(parameter != getInstance().getParameter()){
                    if(getInstance().getParameter() != null){
                        parameter.clearDirectionObserver();
                    }
                    return;
                }
                Track value = getInstance().getParameter().getMyLocation();
                // A missing track or a floor id of 0 hides the marker; no redraw is requested in
                // that case.
                if (value == null|| value.getFloorId()==0) {
                    showLocation = false;
                } else {
                    showLocation = true;
                    locationModel.setLocation(value);
                    getInstance().getParameter().requestRender();
                }
            }
        });
        // Lets onDrawFrame focus on the user's location once, the first time it becomes visible.
        bFirstFocusOnMyLocation = false;
    }

    private void onContextLost() {
        OpenglUtil.reloadAllTextures();
    }

    /**
     * 渲染初始化，包括渲染通路
     */
    private void onLoad() {
        pipelineSet.loadPipelines();
        GLES20.glEnable(GLES20.GL_CULL_FACE); // 面剔除功能
        GLES20.glClearDepthf(1.0f); // 深度缓冲
        GLES20.glEnable(GLES20.GL_DEPTH_TEST); // 深度测试
        GLES20.glDepthFunc(GLES20.GL_LEQUAL); // 深度值函数
        GLES20.glEnable(GLES20.GL_BLEND); // 开启混合功能
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);// 混合功能函数
    }

    private int width = -1; //!< 渲染区域宽度
    private int height = -1; //!< 渲染区域高度
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // The viewport and camera follow the surface size; height is kept so pick coordinates can
        // be flipped.
        GLES20.glViewport(0, 0, width, height);
        camera.resize(width, height);
         this.width = width;
         this.height = height;
    }

    public void setTouchEnabled(boolean bTouchEnabled) {
        this.bTouchEnabled = bTouchEnabled;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // With touch turned off, only the position is recorded and the event is reported as
        // handled.
        if (!bTouchEnabled) {
            touchDetector.setXY(event.getX(), event.getY());
            return true;
        }
        mIndoorActivity.dismissAllDialogs();
        // Before gestures move the camera, the floor selector is synced to the floor nearest the
        // camera's target height, using the same rounding as floorRefresh.
        if (mallModel != null && mallModel.loaded()) {
            float currentFloorHeight = camera.getTarget()[1];
            int currentFloor = (int) (currentFloorHeight / ModelConstants.FLOOR_GAP + 0.5f);
            if (currentFloor != selector.getCurrentFloorIndex()) {
                selector.setFloorIndex(currentFloor);
            }
        }
        return touchDetector.onTouchEvent(event);
    }

    public void clearSelectedState() {
        modelSelector.resetSelectedState();
        getParameter().requestRender();
    }

    private Animator animationUpdater = new Animator() {
        @Override
        public void tick() {
            super.tick();
            // In on-demand render mode nothing redraws by itself, so a tick that reports an update
            // asks for another frame and keeps the animation going.
            if (this.updateResult) {
                getParameter().requestRender();
            }
        }
    };

    /**
     * 主绘图函数，并限制摄像机在可视区域。
     */
    @Override
    public void onDrawFrame(GL10 unused) {
        if (mallModel != null) {
            // load() is called on every frame once a mall exists.
            mallModel.load();
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (!bFirstActivated)// 主窗口第一次渲染
        {
            onFirstActivated();
            bFirstActivated = true;
        }
        // In compass and follow modes the camera target tracks the location marker each frame, and
        // follow mode also turns the camera to the marker's heading. This is skipped during a view
        // switch.
        if(!getInstance().isSwitching()) {
            switch (getInstance().getCameraMode()) {
                case CameraCompass:
                    //Move Camera's TargetXZ to location
                    float[] location = getInstance().getLocationModel().getLocation();
                    camera.setTarget(location[0], location[1], location[2]);
                    break;
                case CameraFollow:
                    //Move Camera's TargetXZ and Alpha to location
                    location = getInstance().getLocationModel().getLocation();
                    camera.setTarget(location[0], location[1], location[2]);
                    camera.setAlpha(getInstance().getLocationModel().getTheta());
                    break;
                default:
                    break;
            }
        }

        animationUpdater.tick();
        // 限制摄像机在规定区域
        camera.action();
        // 测试是否需要选择物体
        if (bTouchEnabled &&(touchDetector.isSingleClicked() || touchDetector.isDoubleClicked())) {
            // 清空颜色为白色
            GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
            // The pick pass draws into this buffer and reads back the pixel under the tap. The
            // frame is cleared again before the real draw, so the pick colours never reach the
            // screen.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            if (mallModel != null) {
                mallModel.pick();

                ByteBuffer buf = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
                // GL rows count up from the bottom while touch y counts down from the top: with
                // height 1920, a tap at y 100 reads row 1820.
                GLES20.glReadPixels((int) touchDetector.getX(), height - (int) touchDetector.getY(), 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
                byte[] bytes = new byte[3];
                int[] result = new int[3];
                buf.get(bytes);
                // Java bytes are signed; adding 256 and taking mod 256 maps -1 to 255 and leaves 0
                // to 127 unchanged. Only RGB of the four bytes read are used.
                for (int i = 0; i != 3; ++i) {
                    result[i] = (bytes[i] + 256) % 256;
                }
                // resetClickState leaves x and y at 0, so a click whose coordinates sum to 0 is
                // not picked, but its click state is still reset.
                if (Float.compare(touchDetector.getX() + touchDetector.getY(), 0.0f) != 0) {
                    Model model = Model.pickMesh(result);
                    modelSelector.selectMesh(model, mallModel);
                }
                touchDetector.resetClickState();
            }
        }
        // TODO 若存在shop也选择了我的位置，解决办法：判断Model是否发生改变
        if (getInstance().isShowLocation() && !bFirstFocusOnMyLocation) {
            // The flag makes the focus happen only once, not on every frame while the location is
            // shown.
            modelSelector.doubleClickLocation(locationModel);
            bFirstFocusOnMyLocation = true;
        }
        // 正式绘图
        GLES20.glClearColor(0.918f, 0.918f, 0.918f, 1.0f);
        // The real pass clears over whatever the pick pass left behind.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (mallModel != null) {
            mallModel.draw();
        }
        if (!bTouchEnabled) {
            // With touch turned off, every frame requests the next, so drawing keeps running.
            getParameter().requestRender();
        }
    }

    /**
     * 刷新楼层
     */
    public void floorRefresh() {
        // 1. 更新camera 2. 更新显示的楼层 3. 更新camera可显示的范围 4. 检查camera可显示范围是否改变
        float currentFloorHeight = camera.getTarget()[1];
        // Snaps the camera target to the nearest floor's height and pushes that floor to the state
        // manager and the floor selector.
        int currentFloor = (int) (currentFloorHeight / ModelConstants.FLOOR_GAP + 0.5f);
        int floor = getParameter().getCurrentFloorIndex();
        if (floor != currentFloor) {
            camera.setTarget(camera.getTarget()[0], currentFloor * ModelConstants.FLOOR_GAP, camera.getTarget()[2]);
            getParameter().setCurrentFloorIndex(currentFloor);
        }
        selector.setFloorIndex(currentFloor);
        // The current floor index is used directly as a position in the floor model list.
        FloorModel floorModel = mallModel.getFloorModels().get(getParameter().getCurrentFloorIndex());
        if (getViewMode() != ModelSelector.ViewMode.ViewLandscape) {
            // Landscape view lets the camera go out to 3 times the floor's radius instead of 2;
            // the minimum distance is 200 in both.
            camera.setMinMaxDistanceTargetXZ(floorModel.getAABB(), ModelSelector.CAMERA_MAX_DISTANCE_3D2D_RATIO, ModelSelector.CAMERA_MIN_DISTANCE_3D2D);
        } else {
            camera.setMinMaxDistanceTargetXZ(floorModel.getAABB(), ModelSelector.CAMERA_MAX_DISTANCE_LANDSCAPE_RATIO, ModelSelector.CAMERA_MIN_DISTANCE_LANDSCAPE);
        }
        // After the distance limits change for the floor, target and distance are checked against
        // them again.
        camera.checkTarget();
        camera.checkDistance();
    }

    /**
     * 添加Mesh到渲染通路
     *
     * @param mesh            加入渲染通路的Mesh
     * @param pipelineSetting 渲染通路设置
     */
    public void addMesh(Mesh mesh, int pipelineSetting) {
        // pipelineSetting is one of PipelineSet's PIPELINE_* indices.
        pipelineSet.addMesh(mesh, pipelineSetting);
    }

    public void allFlush() {
        pipelineSet.allFlush();
    }

}
