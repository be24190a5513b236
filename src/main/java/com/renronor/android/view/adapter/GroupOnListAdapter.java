/*
 * Shows a list of Shop items in rows that each have a round icon and a name. A real store (type
 * STR) gets its name, or an empty-content text, and a logo that is downloaded and then set on the
 * main thread. A point icon (type PICON) takes both its name and its icon from resources found by
 * the lowercased IcoType name. Each row's icon view is tagged with its current shop, so a late
 * download does not land on a row that now shows another shop.
 */
package com.renronor.android.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renronor.action.android.DownloadBitmapAction;
import com.renronor.android.R;
import com.renronor.android.service.DeferredRunner;
import com.renronor.android.view.image.CircularImage;
import com.renronor.model.Shop;
import com.renronor.model.type.IcoType;
import com.renronor.model.type.ShapeType;
import com.renronor.util.Holder;

import java.util.List;

public class GroupOnListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Shop> mGroupPurchaseList;
    private Context mContext;
    
    /**
     * Constructor
     * @param context
     * @param groupPurchaseList
     */
    public GroupOnListAdapter(Context context, List<Shop> groupPurchaseList){
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mGroupPurchaseList = groupPurchaseList;
    }
    
    public int getCount() {
        // A null list counts as empty; getItem and getView still read the list directly.
        return mGroupPurchaseList != null? mGroupPurchaseList.size() : 0;
    }

    public Object getItem(int position) {
        return mGroupPurchaseList.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final Shop shop = mGroupPurchaseList.get(position);
        if(shop == null){
            // A null shop gets the recycled view back unchanged, which is null when the list view
            // had none to reuse.
            return  convertView;
        }
        if(convertView == null ){
            convertView = mInflater.inflate(R.layout.adapter_group_purchase_fragment, null);
            // Only the icon, buyCount and name views are looked up; the other holder fields stay
            // null.
            holder = new ViewHolder();
            if(convertView != null){
                // get icon
                holder.icon = (CircularImage)convertView.findViewById(R.id.icon);
                // buy amount
                holder.buyCount = (TextView)convertView.findViewById(R.id.buy_count);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // set default icon
        holder.icon.setImageResource(R.drawable.ids_default_icon);
        // A logo that arrives after the row was bound again to another shop is not shown.
        holder.icon.setTag(shop);
        // shop is a real store
        if(shop.getT() == ShapeType.STR.getValue()){

            // Falls back to a placeholder string when the store has no name.
            holder.name.setText((shop.getNm()!=null)?shop.getNm():mContext.getString(R.string.content_empty_text));

            final ViewHolder rowHolder = holder;
            // The bitmap is handed to DeferredRunner.runInMainT and set on the main thread;
            // rowHolder is a final copy so the anonymous classes can reach it.
            DownloadBitmapAction.download(holder.icon.getResources(), shop.getLogo(), new Holder<Bitmap>() {
                @Override
                public void set(final Bitmap bitmap) {
                    DeferredRunner.runInMainT(new Runnable(){
                        @Override
                        public void run() {
                            // The identity check against the tag set above drops a bitmap that
                            // arrives after the row was rebound, and a null bitmap leaves the
                            // default icon.
                            if(rowHolder.icon != null && bitmap != null && rowHolder.icon.getTag() == shop) {
                                rowHolder.icon.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }, 0);
        }else if(shop.getT() == ShapeType.PICON.getValue()){
            IcoType icoType = IcoType.get(shop.getIco());
            // An IcoType whose name is Foo looks up the string picon_type_foo here and the
            // drawable foo below.
            holder.name.setText(mContext.getResources().getIdentifier(
                    "picon_type_"+icoType.getName().toLowerCase(),"string",mContext.getPackageName()));

            holder.icon.setImageResource(
                    mContext.getResources().getIdentifier(
                            icoType.getName().toLowerCase(),"drawable",mContext.getPackageName()));
        }

        // Rows of any type other than STR or PICON keep the default icon and whatever name text
        // the recycled row showed.
        return convertView;
    }

    class ViewHolder{
        CircularImage icon;
        TextView location;
        TextView distance;
        TextView name;
        TextView buyCount;
        TextView price;
        TextView oldPrice;
    }
}
