/*
 * Application-wide hub that ties the app's screens to positioning and indoor navigation. On start
 * it rebuilds the local database after a version change, downloads reference lists on a background
 * thread and sets up the image loader. Registering the config activity creates or releases the
 * shared Locating service. locateMyPos gets a fix on a worker thread, and BLE results are matched
 * to a mall and turned into a point. tryGotoLocatedPosition either publishes that point as the
 * indoor position or offers to enter the mall. A switch from one mall to another while indoors is
 * stored, and carried out from the outdoor page once the indoor activity unregisters.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.renronor.android.R;
import com.renronor.android.service.DeferredRunner;
import com.renronor.android.service.Locating;
import com.renronor.android.util.FloorDataFetcher;
import com.renronor.android.view.popup.CommonInfoDialog;
import com.renronor.data.android.DBHelper;
import com.renronor.data.android.DBParam;
import com.renronor.model.Mall;
import com.renronor.model.Mark;
import com.renronor.model.Point2D;
import com.renronor.model.RSSIRecord;
import com.renronor.model.Shop;
import com.renronor.model.Track;
import com.renronor.util.Util;
import com.renronor.util.algorithm.LocatorManager;
import com.renronor.util.android.LogHelper;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;
import com.renronor.util.android.VersionManager;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class IDSAppEntry extends Application {

    private static final IDSAppEntry instance = new IDSAppEntry();

    /**
     * These references are volatile because location callbacks on worker threads read them while
     * lifecycle code on the main thread sets and clears them.
     */
    private volatile CommonConfigActivity mCommonConfigActivity = null;//主界面
    private volatile OutdoorActivity mOutdoorActivity = null;
    private volatile IndoorActivity mIndoorActivity = null;
    /**
     * Created in init and released in deinit, so it exists only while a config activity is
     * registered. locateMyPos checks it for null before any locating starts.
     */
    private Locating mLocatingService = null;//定位服务
    private static final AtomicInteger mNumOfLocatingThreads = new AtomicInteger(0);//定位线程数目
    /**
     * Set when the user confirms quitting in tryQuitApp and cleared by init. While it is set,
     * tryEnterLocatedMall shows no prompt.
     */
    private boolean mIsQuitting = false;
    /**
     * Pending mall switch: reSwitchToIndoorDeferred stores this flag with mallDeferred and
     * trackDeferred, and reSwitchToIndoorCheck uses them once the indoor activity unregisters.
     */
    private boolean bFlagToEnterIndoor = false;
    private Mall mallDeferred = null;
    private Track trackDeferred = null;

    /**
     * The config activity passes itself to start the locating service and null to release it, so
     * the service lives only as long as that registration.
     */
    public void setConfigureActivity(CommonConfigActivity commonConfigActivity) {
        mCommonConfigActivity = commonConfigActivity;
        if (commonConfigActivity == null) {
            deinit();
        } else {
            init();
        }
    }

    private void deinit() {
        if (mLocatingService != null) {
            mLocatingService.release();
            mLocatingService = null;
        }
    }

    private void init() {
        if (mLocatingService == null) {
            // setConfigureActivity stored the activity just before calling init, so
            // getActivityContext is non-null here.
            mLocatingService = Locating.GetInstance(getActivityContext());
        }
        // Clearing the flag lets a newly registered config activity offer mall entry again after
        // an earlier confirmed quit.
        mIsQuitting = false;
    }

    /**
     * Null is passed when the indoor activity goes away. At that moment any mall switch stored by
     * reSwitchToIndoorDeferred is carried out.
     */
    public void setIndoorActivity(IndoorActivity indoorActivity) {
        mIndoorActivity = indoorActivity;
        if (indoorActivity == null) {
            reSwitchToIndoorCheck();
        } else {
            ObsvrManager.getInstance().setCurrentPage(ObsvrManager.PageLocationType.PAGE_TYPE_INDOOR);
        }
    }

    public void setOutdoorActivity(OutdoorActivity outdoorActivity) {
        mOutdoorActivity = outdoorActivity;
        // Unregistering sets the page to unknown. GPS is then off in locateMyPos, and
        // tryGotoLocatedPosition drops any result.
        ObsvrManager.getInstance().setCurrentPage(outdoorActivity == null ? ObsvrManager.PageLocationType.PAGE_TYPE_UNKNOWN : ObsvrManager.PageLocationType.PAGE_TYPE_OUTDOOR);
    }

    /**
     * Returns the registered config activity, or null when none is registered. init, locateMark
     * and the storage calls take their context from it.
     */
    public Activity getActivityContext() {
        return mCommonConfigActivity;
    }

    public static IDSAppEntry getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The version check and any database rebuild finish synchronously before the background
        // downloads are started.
        new SetupDataEnvInForeground().run();
        DeferredRunner.runInNewT(new SetupDataEnvInBackground());
        initImageLoader();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Does its work on a new thread. Nothing happens when no locating service exists, for example
     * before the config activity registers.
     */
    public void locateMyPos() {
        DeferredRunner.runInNewT(new Runnable() {
            @Override
            public void run() {
                if (mLocatingService != null) {
                    boolean bBLE = true;
                    // GPS is tried only while the outdoor page is current, while BLE runs on every
                    // call.
                    boolean bGPS = (ObsvrManager.getInstance().getCurrentPage() == ObsvrManager.PageLocationType.PAGE_TYPE_OUTDOOR);

                    executeLocating(bBLE, bGPS);
                }
            }
        });
    }

    /**
     * Shows a loading dialog over activity and loads the mark's mall floors on a new thread. It
     * then passes a position built from the mark to tryGotoLocatedPosition. Marks without a
     * positive city and mall id do nothing.
     */
    public void locateMark(final Activity activity, final Mark mark) {
        if (activity == null || mark == null) {
            return;
        }

        final int cityId = mark.getCityId();
        final int mallId = mark.getMallId();
        final int floorId = mark.getFloorId();
        final int shopId = mark.getShopId();

        // Kept in a field because the fetcher callback reads it on the worker thread. For example,
        // city 3 and mall 7 with floor 0 give Mall; floor 2 with shop 0 gives Floor; floor 2 with
        // shop 5 gives Shop.
        mPosType = MarkPosType.None;
        if (cityId > 0 && mallId > 0) {
            if (floorId > 0) {
                if (shopId > 0) {
                    mPosType = MarkPosType.Shop;
                } else {
                    mPosType = MarkPosType.Floor;
                }
            } else {
                mPosType = MarkPosType.Mall;
            }

            Mall mall = Storage.GetInstance().getMall(getActivityContext(), cityId, mallId);
            // Cancelling the dialog finishes the calling activity. cancelWaitingBar also calls
            // cancel, which runs this listener, so the activity also finishes when loading ends.
            final ProgressDialog dialog = CommonInfoDialog.showProgressInfo(activity, getActivityContext().getString(R.string.indoor_dialog_loading_floor), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    activity.finish();
                }
            });

            new Thread(new FloorDataFetcher(getActivityContext(), mall, null) {

                @Override
                public void onFloorDataLoaded(boolean isDataReady) {
                    cancelWaitingBar();

                    //对Mall类的号码牌等数据进行初始化,这样可以获取所有可用的楼层
                    Mall mall = Storage.GetInstance().getFloorOfMallList(getActivityContext(), cityId, mallId);
                    // Without a mall or its floor data there is nothing to place, so no navigation
                    // happens.
                    if (mall == null || mall.getL() == null) {
                        return;
                    }

                    Point2D pos = new Point2D();
                    switch (mPosType) {
                        // A shop position is the shop's point on its floor, a floor position the
                        // point kept in the mark. For Mall, pos stays as constructed.
                        case Shop:
                            Shop shop = Storage.GetInstance().getShop(mall, floorId, shopId);
                            // getLr holds the shop's x and y. A missing or one-element array
                            // leaves the point's coordinates as constructed, but the floor id is
                            // still set.
                            float[] posXY = shop.getLr();
                            if (posXY != null && posXY.length > 1) {
                                pos.setX(posXY[0]);
                                pos.setY(posXY[1]);
                            }
                            pos.setFloorId(floorId);
                            break;
                        case Floor:
                            pos.setPoint2D(mark);
                            break;
                        default:
                            break;
                    }

                    // Runs on the fetcher thread; tryGotoLocatedPosition moves any dialog to the
                    // main thread itself.
                    tryGotoLocatedPosition(pos, mall);
                }

                @Override
                public void onFinished() {
                    cancelWaitingBar();
                }

                // Both callbacks call this, and the isShowing check turns any later call into a
                // no-op.
                private void cancelWaitingBar() {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    }
                }

            }).start();
        }
    }

    /**
     * The AMap request is tried first; only when it does not start is Android's own location
     * provider used. GPS results reach the outdoor activity on the main thread. The BLE scan runs
     * whatever happens in the GPS branch.
     */
    private void executeLocating(boolean bBLE, boolean bGPS) {
        if (bGPS && mLocatingService != null) {//使用高德Gps定位
            boolean bLocatingStarted = mLocatingService.getMyPosViaAMap(new Locating.LocatedListener<AMapLocation>() {
                @Override
                public void onLocatingDone(AMapLocation result) {
                    if (result != null) {
                        final LatLng myPos = new LatLng(result.getLatitude(), result.getLongitude());
                        final String cityCode = result.getCityCode();
                        //若当前处于户外定位,在此告知具体经纬度
                        // On the UI thread: a timed-out run ends on the locator's timer thread.
                        DeferredRunner.runInMainT(new Runnable() {
                            @Override
                            public void run() {
                                if (mOutdoorActivity != null) {//户外定位页面
                                    mOutdoorActivity.onLocationChanged(myPos, cityCode);
                                }
                            }
                        });
                    }
                }
            });

            if (!bLocatingStarted) {//Android获取Gps定位
                mLocatingService.getMyPosViaAndroidLoc(new Locating.LocatedListener<Location>() {
                    @Override
                    public void onLocatingDone(Location result) {
                        if (result != null) {
                            final LatLng myPos = new LatLng(result.getLatitude(), result.getLongitude());
                            //若当前处于户外定位,在此告知具体经纬度
                            DeferredRunner.runInMainT(new Runnable() {
                                @Override
                                public void run() {
                                    if (mOutdoorActivity != null) {//户外定位页面
                                        // The Android fix carries no city code, so null is passed.
                                        mOutdoorActivity.onLocationChanged(myPos, null);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        if (bBLE) {//BLE定位
            mLocatingService.getMyPosViaBLE(new Locating.LocatedListener<List<RSSIRecord>>() {
                @Override
                public void onLocatingDone(List<RSSIRecord> bestRSSIs) {
                    if (bestRSSIs != null && bestRSSIs.size() > 0) {
                        Mall currMall = ObsvrManager.getInstance().getCurrentMall();
                        // The located mall is cleared before the checks, so what locate receives
                        // is not left over from an earlier scan. The three checks run in order
                        // (current mall, lookup table, cloud) and stop at the first true one.
                        // locate returns at once if getMallLocated is still null.
                        mLocatingService.setMallLocated(null);
                        if ((currMall != null && mLocatingService.isInCurrMall(currMall, bestRSSIs))
                                || mLocatingService.isInStarSnLookupTable(bestRSSIs)
                                || mLocatingService.isInMallFromCloud(bestRSSIs)) {
                            locate(mLocatingService.getMallLocated(), bestRSSIs);
                        }
                    }
                }
            });
        }
    }

    /**
     * Position kind chosen in locateMark and read by its fetcher callback on another thread.
     */
    private MarkPosType mPosType;

    private enum MarkPosType {
        None,
        Mall,
        Floor,
        Shop
    }

    /**
     * 进行定位（由于利用精确定位的方式进行定位比较耗时，因此将任务放到子线程中进行）
     *
     * @param mallDetected
     * @param bestRSSIs
     */
    private void locate(final Mall mallDetected, final List<RSSIRecord> bestRSSIs) {
        if (mallDetected == null) {
            return;
        }

        DeferredRunner.runInNewT(new Runnable() {
            @Override
            public void run() {
                // The PATH-mode result is passed on unchecked. Later steps use it only where
                // point2DValid accepts it.
                Point2D point2DLocated = LocatorManager.locate(mallDetected, bestRSSIs, LocatorManager.LocateMode.PATH);
                tryGotoLocatedPosition(point2DLocated, mallDetected);
            }
        });
    }

    /**
     * A point counts only when x and y are both strictly above zero and the floor id is positive.
     * For example, (0.0, 5.0) on floor 2 is rejected, as is (3.0, 4.0) on floor 0.
     */
    private boolean point2DValid(Point2D point2D) {
        return (point2D != null && Float.compare(point2D.getX(), 0.0f) > 0 && Float.compare(point2D.getY(), 0.0f) > 0 && point2D.getFloorId() > 0);
    }

    /**
     * 尝试根据定位结果进入到相应的页面当中
     *
     * @param point2DLocated 定位结果
     * @param mallDetected   当前所处的Mall
     */
    private void tryGotoLocatedPosition(Point2D point2DLocated, Mall mallDetected) {
        // When the page is neither indoor nor outdoor, both branches are skipped and the result is
        // dropped.
        boolean bOutdoor = (ObsvrManager.getInstance().getCurrentPage() == ObsvrManager.PageLocationType.PAGE_TYPE_OUTDOOR);
        boolean bIndoor = (ObsvrManager.getInstance().getCurrentPage() == ObsvrManager.PageLocationType.PAGE_TYPE_INDOOR);
        if (bIndoor) {//处于室内
            Mall currentMall = ObsvrManager.getInstance().getCurrentMall();
            // Same mall: only the position is updated, with no prompt, and an invalid point is
            // ignored.
            if (currentMall != null && mallDetected.getId() == currentMall.getId()) {//处于同一个mall
                if (point2DValid(point2DLocated)) {
                    Track track = new Track();
                    track.setPoint2D(point2DLocated);
                    track.setTrackTime(new Date(System.currentTimeMillis()));
                    ObsvrManager.getInstance().setIndoorPosition(track);
                }
            } else {
                // A different mall, or no current mall, while indoors leads to a prompt to switch.
                tryEnterLocatedMall(mIndoorActivity, mallDetected, point2DLocated);
            }
        } else if (bOutdoor) {
            tryEnterLocatedMall(mOutdoorActivity, mallDetected, point2DLocated);
        }
    }

    public boolean isAppQuitting() {
        return mIsQuitting;
    }

    /**
     * On confirm the quitting flag is set and the config activity is brought forward with
     * CLEAR_TOP, which finishes the activities above it in the task. Cancel and back only close
     * the dialog.
     */
    public void tryQuitApp(final Activity activity) {
        if (activity != null) {
            CommonInfoDialog.showChoiceInfo(activity, activity.getString(R.string.outdoor_alert_info), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE://点击确定
                            mIsQuitting = true;
                            Intent intent = new Intent();
                            intent.setClass(activity, CommonConfigActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE://点击取消
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            }, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 尝试进入到定位到的商场
     *
     * @param mallLocated   定位到的商场
     * @param point2DLocate 定位到的位置
     */
    private void tryEnterLocatedMall(final Activity activity, final Mall mallLocated, final Point2D point2DLocate) {
        // Nothing is offered while quitting, or when there is no activity to host the dialog.
        if (activity == null || mallLocated == null || isAppQuitting()) {
            return;
        }

        LogHelper.d("[Locating]", String.format("准备进入商场[%s],提示!!!", mallLocated.getNm()));
        //注意如果是跨mall的切换,执行UI线程显示AlertDialog对话框
        DeferredRunner.runInMainT(new Runnable() {
            @Override
            public void run() {
                CommonInfoDialog.showChoiceInfo(activity, String.format("%s\n(%s)", activity.getString(R.string.enter_indoor_ornot), mallLocated.getNm()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE://点击确定
                                Track track = new Track();
                                track.setPoint2D(point2DLocate);
                                track.setTrackTime(new Date(System.currentTimeMillis()));
                                boolean bIndoor = (ObsvrManager.getInstance().getCurrentPage() == ObsvrManager.PageLocationType.PAGE_TYPE_INDOOR);

                                // Checked again because the user may answer only after a quit was
                                // confirmed elsewhere.
                                if (IDSAppEntry.this.isAppQuitting() == false) {
                                    // From indoors, the indoor activity is finished and the switch
                                    // is stored; its unregistering then runs
                                    // reSwitchToIndoorCheck. From outdoors, the mall and any valid
                                    // position are set and the indoor page opens directly.
                                    if (bIndoor) {
                                        activity.finish();
                                        reSwitchToIndoorDeferred(mallLocated, track);
                                    } else {
                                        ObsvrManager.getInstance().setCurrentMall(mallLocated);
                                        if (point2DValid(track.getPoint2D())) {
                                            ObsvrManager.getInstance().setIndoorPosition(track);
                                        }
                                        Intent intent = new Intent(activity, IndoorActivity.class);
                                        activity.startActivity(intent);
                                    }
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE://点击取消
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Only records the request; nothing happens until reSwitchToIndoorCheck runs. A later call
     * overwrites the stored mall and track.
     */
    public void reSwitchToIndoorDeferred(Mall mallLocated, Track track) {
        bFlagToEnterIndoor = true;
        mallDeferred = mallLocated;
        trackDeferred = track;
    }

    /**
     * The flag is cleared first, so each stored request runs at most once. If no outdoor activity
     * is registered, the request is dropped.
     */
    public void reSwitchToIndoorCheck() {
        if (bFlagToEnterIndoor == false) {
            return;
        }

        bFlagToEnterIndoor = false;

        if (mOutdoorActivity != null) {
            ObsvrManager.getInstance().setCurrentMall(mallDeferred);
            if (point2DValid(trackDeferred.getPoint2D())) {
                ObsvrManager.getInstance().setIndoorPosition(trackDeferred);
            }
            Intent intent = new Intent(mOutdoorActivity, IndoorActivity.class);
            mOutdoorActivity.startActivity(intent);
        }
    }

    /**========================================图片缓存==============================================*/
    /**
     * 初始化图片缓存信息
     */
    private void initImageLoader() {
        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888. Images are stretched
        // to the exact target size and cached on disc.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration configuration = config.build();
        ImageLoader.getInstance().init(configuration);
        // The disc cache is emptied on every app start, so images cached by an earlier run are not
        // reused.
        ImageLoader.getInstance().clearDiscCache();
    }

    /**=========================================后台环境搭建===========================================*/
    private class SetupDataEnvInBackground implements Runnable {
        @Override
        public void run() {//UI线程会执行很久,提供后台线程
            // An exception in any step is logged and skips the steps after it.
            try {
                //后台获取城市列表信息
                Storage.GetInstance().downloadCityList(IDSAppEntry.this);
                //后台获取商铺的类型
                Storage.GetInstance().downloadShopTypeList(IDSAppEntry.this);
                Storage.GetInstance().synchronizeMarkList(IDSAppEntry.this, null);
            } catch (Exception e) {
                LogHelper.w(LogHelper._FUNC_(), Util.getStackTrackString(e));
            }
        }
    }

    /**=========================================前台环境搭建===========================================*/
    private class SetupDataEnvInForeground implements Runnable {
        @Override
        public void run() {
            // After a version change, memory caches are cleared and the database is dropped
            // between clearing and recreating DBParam's data. This keeps data written by an older
            // version from being read.
            if (VersionManager.checkAndUpdateVersionCode(IDSAppEntry.this)) {
                Storage.GetInstance().clearMemCaches(IDSAppEntry.this);
                DBParam.clearData();//清理一次data
                DBHelper.dropDB(IDSAppEntry.this);
                DBParam.createData();//创建一次Data
            }
        }
    }
}
