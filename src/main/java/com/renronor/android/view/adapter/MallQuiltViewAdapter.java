/*
 * Binds a list of Mall items into tiles for a quilt-style grid, each showing the mall's getNm()
 * text and a drawable picked by a rotating counter. getView inflates a fresh tile on every call
 * and does not reuse convertView, so a ViewHolder is built and tagged each time but never read
 * back. Once setContainerView has supplied the grid, each tile takes that grid's layout params for
 * its position, which is how tile sizes vary across the quilt.
 */
package com.renronor.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.util.ImageUtil;
import com.renronor.android.view.quiltflow.QuiltViewBaseGridV;
import com.renronor.model.Mall;
import com.renronor.util.android.LogHelper;

import java.util.List;

public class MallQuiltViewAdapter extends BaseAdapter {

    /**
     * Shared by all instances and advanced once per getView call, so the picture a tile gets
     * depends on how many tiles were bound before it, not on its position.
     */
    private static int sPicIndex = 0;

    private Context mContext;

    private List<Mall> mMallList;

    class ViewHolder {
        ImageView mImageView;
        TextView mTextView;

    }

    private QuiltViewBaseGridV mQuiltGridView;

    public MallQuiltViewAdapter(Context context, List<Mall> list) {
        mContext = context;
        mMallList = list;
    }

    public void setData(List<Mall> list) {
        mMallList = list;
    }

    public void setContainerView(QuiltViewBaseGridV quiltViewBaseGridV) {
        mQuiltGridView = quiltViewBaseGridV;
    }

    @Override
    public int getCount() {
        return mMallList.size();
    }

    public Object getItem(int position) {
        return mMallList.get(position);
    }

    /**
     * Every item reports the same id, so ids cannot tell items apart.
     */
    public long getItemId(int position) {
        //TODO need modify?
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_outdoor_mall_list, parent, false);

        if (convertView != null) {
            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView.findViewById(R.id.unit_name);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.mall_image);
            convertView.setTag(holder);
        }

        if (holder != null)
        {
            Mall mall = mMallList.get(position);

            holder.mTextView.setText(mall.getNm());

            //FIXME reader image from local.

            int drawableId = mContext.getResources().getIdentifier("mall_pic_temp" + (sPicIndex++ % 6), "drawable", mContext.getPackageName());
            // The drawable looked up just above cycles through mall_pic_temp0 to mall_pic_temp5:
            // the first call uses suffix 0, the sixth uses 5 and the seventh wraps back to 0.
            ImageUtil.GetInstance().displayImageFile(mContext, drawableId, holder.mImageView);

            //force the size of the element when GridView is created.
            if (mQuiltGridView != null) {
                // Sizes come from the container grid per position, and the same params object
                // supplies the width and height printed in the log line below.
                AbsListView.LayoutParams lparams = mQuiltGridView.getChildLayoutParams(position);
                convertView.setLayoutParams(lparams);

                //设置图片的位置
                convertView.setPadding(3, 3, 3, 3);

                LogHelper.d("[quilt-getview]", String.format("pos: %d, (w:%d, h:%d) - cnt:%d (%s)",
                        position,
                        lparams.width,
                        lparams.height,
                        mQuiltGridView.getChildCount(),
                        ((Mall) getItem(position)).getNm()));
            }

            convertView.setEnabled(false);
        }

        return convertView;
    }

}
