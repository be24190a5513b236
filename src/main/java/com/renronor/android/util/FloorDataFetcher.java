package com.renronor.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renronor.android.service.DeferredRunner;
import com.renronor.android.view.popup.PopupDataHandler;
import com.renronor.model.Mall;
import com.renronor.util.android.Storage;

/**
 * Runs on its own thread. It loads floor data from local storage, then from the server, calls
 * onFinished, and then runs what is already queued on its looper and ends.
 */
public abstract class FloorDataFetcher implements Runnable
{
    private Looper mLooper;

    private Handler mHandler;

    private PopupDataHandler<Integer> mPopupDataHandler;

    private Context mContext;

    private Mall mTargetMall;

    private boolean mIsDataReady;

    public FloorDataFetcher(final Context context, final Mall mall,
                            final PopupDataHandler<Integer> popupDataHandler)
    {
        mContext = context;
        mTargetMall = mall;
        mIsDataReady = false;
        mPopupDataHandler = popupDataHandler;
    }

    public void run()
    {
        // Looper.prepare throws if this thread already has a looper, so run() must execute on a
        // fresh thread that has no looper yet.
        Looper.prepare();

        mLooper = Looper.myLooper();
        mHandler = new Handler(mLooper) {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
            }
        };

        // local data
        prefetchFloorDataLocal();
        // remote data
        prefetchFloorDataRemote();

        onFinished();

        // The loads above are synchronous, so nothing is posted to this looper later: it is quit
        // here and loop() returns once the messages already queued are handled.
        mLooper.quitSafely();
        Looper.loop();
    }

    protected void finalize()
        throws Throwable
    {
        if (mLooper != null) {
            mLooper.quit();
            mLooper = null;
        }
        if (mHandler != null) {
            mHandler = null;
        }
        super.finalize();
    }

    public abstract void onFinished();

    private Mall getMallDataLocal(Context ctx, int city_id, int mall_id)
    {
        // get data from local storage
        Storage.GetInstance().getFloorOfMallList(ctx, city_id, mall_id);
        Storage.GetInstance().getShopDetailOfMallList(ctx, city_id, mall_id);
        return Storage.GetInstance().getMall(ctx, city_id, mall_id);
    }

    private void prefetchFloorDataLocal()
    {
        final Mall mallInStore = getMallDataLocal(getContext(), mTargetMall.getCityId(), mTargetMall.getId());
        if (mallInStore != null && mallInStore.getL() != null
            && mallInStore.getL().size() > 0) {
            // Floor list, Ps and shop details are copied into the caller's Mall only when storage
            // returned a different instance, so holders of mTargetMall see the loaded data.
            if (mallInStore != mTargetMall) {
                mTargetMall.setL(mallInStore.getL());
                mTargetMall.setPs(mallInStore.getPs());
                mTargetMall.setShopDetails(mallInStore.getShopDetails());
            }
            mIsDataReady = true;
        }
        if (mIsDataReady) {
            // Readiness callbacks are posted to the main thread. The local pass in run() and the
            // retry after the download each post at most once, and the retry only happens if the
            // first pass found no floors.
            DeferredRunner.runInMainT(new Runnable() {
                @Override
                public void run()
                {
                    if (mPopupDataHandler != null) {
                        mPopupDataHandler.toggleDataReadiness(true, mTargetMall.getId());
                    }
                    onFloorDataLoaded(true);
                }
            });
        }
    }

    private Context getContext()
    {
        return mContext;
    }

    public abstract void onFloorDataLoaded(boolean isDataReady);

    private void prefetchFloorDataRemote()
    {
        // get mall's basic info
        Storage.GetInstance().downloadFloorOfMallList(getContext(), false, mTargetMall, null);
        mTargetMall = Storage.GetInstance().getFloorOfMallList(getContext(), mTargetMall.getCityId(),
            mTargetMall.getId());

        // download shop detail info, then grab the latest mall object from storage
        Storage.GetInstance().downloadShopDetailOfMallList(getContext(), false, mTargetMall, null);
        mTargetMall = Storage.GetInstance().getFloorOfMallList(getContext(), mTargetMall.getCityId(),
            mTargetMall.getId());

        // Storage is re-read only when the first local pass found no floors, which keeps
        // onFloorDataLoaded from firing twice.
        if (!mIsDataReady) {
            prefetchFloorDataLocal();
        }
    }
}
