/*
 * Supplies malls to a FancyCoverFlow, and each item shows the mall name and a picture. The picture
 * is one of six drawables named mall_pic_temp0 to mall_pic_temp5, chosen by a static counter. The
 * choice therefore follows how many items have been bound rather than the position, and a mall can
 * show a different picture each time it is rebound. Every item is sized 600 by 600.
 */
package com.renronor.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.util.ImageUtil;
import com.renronor.android.view.coverflow.FancyCoverFlow;
import com.renronor.android.view.coverflow.FancyCoverFlowAdapter;
import com.renronor.model.Mall;

import java.util.List;

public class MallCoverFlowAdapter extends FancyCoverFlowAdapter {
    private List<Mall> mMallList;

    private Context mContext;

    public MallCoverFlowAdapter(Context context, List<Mall> mallList) {
        mContext = context;
        mMallList = mallList;
    }

    public View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(reuseableView == null){
            reuseableView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_outdoor_mall_list, viewGroup, false);
            if(reuseableView != null){
                holder = new ViewHolder();
                holder.mTextView = (TextView) reuseableView.findViewById(R.id.unit_name);
                holder.mImageView = (ImageView) reuseableView.findViewById(R.id.mall_image);
                reuseableView.setTag(holder);
            }
        }else{
            holder = (ViewHolder)reuseableView.getTag();
        }
        if(holder != null){
            Mall mall = mMallList.get(position);
            holder.mTextView.setText(mall.getNm());
            // The counter is read, then incremented, and the value read is taken mod 6: a counter
            // of 7 selects mall_pic_temp1 and leaves the counter at 8.
            ImageUtil.GetInstance().displayImageFile(mContext,
                    mContext.getResources().getIdentifier("mall_pic_temp" + sPicIndex++ % 6,
                            "drawable", mContext.getPackageName()), holder.mImageView);
        }

        assert reuseableView != null;
        reuseableView.setLayoutParams(new FancyCoverFlow.LayoutParams(600,600));
        return reuseableView;
    }

    class ViewHolder{
        TextView mTextView;
        ImageView mImageView;
    }
    
    @Override
    public int getCount() {
        return mMallList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMallList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All items report id 0.
        return 0;
    }

    /**
     * Static, so every adapter instance advances the same counter.
     */
    private static int sPicIndex = 0;

}
