/*
 * Shows a list of downloadable cities, each row with a label, a name, a package size, a progress
 * bar, a status text and a download button. initData supplies the list and the click and
 * long-click listeners, and updateData supplies later lists; one of them must run before the list
 * view asks for a count. getView reuses rows through a ViewHolder tag, sets the label from the
 * city type, and picks the progress bar, button and status text from the download status. It also
 * attaches the DownloadCity to the row and to its button so the shared listeners can tell which
 * city was used. Rows that are not search results stay in the list but are collapsed to zero
 * height.
 */
package com.renronor.android.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.activity.more.DownloadCity;
import com.renronor.model.City;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CityDownloadListAdapter extends BaseAdapter
{
    /**
     * Null when the adapter is built without a context; getResources then returns null and no
     * inflater is made.
     */
    private Context context = null;

    private LayoutInflater layoutInflater = null;

    /**
     * Upper bound that the computed percentage is clamped to before it reaches the progress bar.
     */
    private static final int PROGRESS_VALUE_MAX = 100;

    private static final int PROGRESS_VALUE_MIN = 0;

    private List<DownloadCity> listCities = null;

    private View.OnClickListener onDownloadStartListener = null;

    private View.OnLongClickListener onDataDeleteListener = null;

    public CityDownloadListAdapter(Context context)
    {
        if (context != null) {
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /** 
     * initialize the data for the download list view
     * 
     * @param listCities
     * @param onClickContinueDownload 
     * @param onDeleteData 
     */
    public void initData(List<DownloadCity> listCities, View.OnClickListener onClickContinueDownload,
                         View.OnLongClickListener onDeleteData)
    {
        // Copies the list, so later edits to the caller's list are not seen here until updateData
        // is called.
        this.listCities = new ArrayList<DownloadCity>(listCities);
        this.onDownloadStartListener = onClickContinueDownload;
        this.onDataDeleteListener = onDeleteData;
    }

    public void updateData(List<DownloadCity> listCities)
    {
        // Only the list is replaced, and the listeners from initData stay in place.
        // notifyDataSetChanged is not called here.
        this.listCities = new ArrayList<DownloadCity>(listCities);
    }

    private Resources getResources()
    {
        return context == null ? null : context.getResources();
    }

    @Override
    public int getCount()
    {
        // Throws until initData or updateData has set the list.
        return listCities.size();
    }

    @Override
    public Object getItem(int idx)
    {
        return listCities.get(idx);
    }

    @Override
    public long getItemId(int idx)
    {
        // Positions serve as ids, so an id follows the position and not the city once the list is
        // replaced in a different order.
        return idx;
    }

    /**
     * Caches the child views of one inflated row. It is stored as the row's tag and read back when
     * the row is recycled.
     */
    private class ViewHolder
    {
        View holder;

        TextView cityAbbr;

        TextView cityName;

        ProgressBar progressBar;

        TextView packageSize;

        TextView downloadStatus;

        ImageView downloadButton;
    }

    public View getView(int idx, View convertView, ViewGroup p)
    {

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent; the layout params are set further down for every row.
            convertView = layoutInflater.inflate(R.layout.list_progress_bar, null);
            if (convertView != null) {
                holder = new ViewHolder();
                holder.holder = convertView.findViewById(R.id.holder);
                holder.cityAbbr = (TextView) convertView.findViewById(R.id.city_abbr);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
                holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
                holder.packageSize = (TextView) convertView.findViewById(R.id.package_size);
                holder.downloadStatus = (TextView) convertView.findViewById(R.id.download_status);
                holder.downloadButton = (ImageView) convertView.findViewById(R.id.download_button);
                convertView.setTag(holder);
            }
        } else {
            // A recycled row already carries the ViewHolder set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        final DownloadCity cityItem = listCities.get(idx);
        if (cityItem != null) {
            if (convertView != null) {
                // Both the row and its button carry the city under the same tag key, since either
                // view can be the one handed to the start listener.
                convertView.setTag(R.id.city_item_obj, cityItem);
            }
            if (holder != null && holder.downloadButton != null) {
                holder.downloadButton.setTag(R.id.city_item_obj, cityItem);
            }
            if (holder != null) {
                final City city = cityItem.getCity();
                holder.cityName.setText(city.getName());
                // CURRENT and HOT show fixed strings, ABBR shows the city's own abbreviation, and
                // NORMAL hides the label. Any other type leaves the label as the recycled row had
                // it.
                switch (cityItem.getCityType()) {
                    // 当前城市
                    case CURRENT:
                        holder.cityAbbr.setText(getResources()
                            .getString(R.string.download_list_curr_city));
                        // 小标签可见
                        holder.cityAbbr.setVisibility(View.VISIBLE);
                        holder.cityAbbr.setBackgroundColor(getResources().getColor(R.color.green_light));
                        break;
                    case HOT:
                        holder.cityAbbr.setText(getResources()
                            .getString(R.string.download_list_hot_city));
                        // 小标签可见
                        holder.cityAbbr.setVisibility(View.VISIBLE);
                        holder.cityAbbr.setBackgroundColor(getResources().getColor(R.color.gray_mid));
                        break;
                    case ABBR:
                        holder.cityAbbr.setText(city.getAbbr());
                        // 小标签可见
                        holder.cityAbbr.setVisibility(View.VISIBLE);
                        holder.cityAbbr.setBackgroundColor(getResources().getColor(R.color.gray_mid));
                        break;
                    case NORMAL:
                        holder.cityAbbr.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                // 根据下载状态, 决定下载指示图标和进度条的显示
                int numGotMalls = cityItem.getValidMalls();
                int numTotalMalls = cityItem.getTotalMalls();
                DownloadCity.Status status = cityItem.getStatus();
                // A city that is not available shows neither a bar nor a button.
                if (status == DownloadCity.Status.NOTAVA) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                } else if (status == DownloadCity.Status.RUNNING
                           || status == DownloadCity.Status.PAUSED) {
                    // 进度条可见, 下载按钮不可见
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.downloadButton.setVisibility(View.GONE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    // When some but not all malls are present, for example 3 of 8, the button
                    // keeps whatever visibility the reused row had.
                    if (numGotMalls == 0) {
                        // 进度条不可见, 下载按钮可见
                        holder.downloadButton.setVisibility(View.VISIBLE);
                    } else if (numGotMalls == numTotalMalls) {
                        // 进度条和下载按钮都不可见
                        holder.downloadButton.setVisibility(View.GONE);
                    }
                }

                // 根据下载状态, 决定状态指示信息的显示和颜色
                if (status == DownloadCity.Status.NOTAVA) {
                    holder.downloadStatus.setText(getResources()
                        .getString(R.string.download_status_notava));
                    holder.downloadStatus.setTextColor(getResources().getColor(R.color.gray_light));
                    holder.downloadStatus.setVisibility(View.VISIBLE);
                } else if (status == DownloadCity.Status.PAUSED) {
                    holder.downloadStatus.setText(getResources()
                        .getString(R.string.download_status_pause));
                    holder.downloadStatus.setTextColor(getResources().getColor(R.color.light_blue));
                    holder.downloadStatus.setVisibility(View.VISIBLE);
                } else if (status == DownloadCity.Status.RUNNING) {
                    holder.downloadStatus.setText(getResources()
                        .getString(R.string.download_status_ongoing));
                    holder.downloadStatus.setTextColor(getResources().getColor(R.color.green));
                    holder.downloadStatus.setVisibility(View.VISIBLE);
                } else {
                    // SUCCESSFUL and any other status show no status text.
                    holder.downloadStatus.setVisibility(View.GONE);
                }

                // 设置进度条的值
                int progress = (int) ((float) numGotMalls / numTotalMalls * 100);
                // The share of malls present becomes a whole percent by truncation: 3 of 8 gives
                // 37.5, which becomes 37. With zero total malls the float division gives NaN,
                // which casts to 0, or infinity, which casts to Integer.MAX_VALUE and is then
                // clamped to 100.
                holder.progressBar.setProgress(progress > PROGRESS_VALUE_MAX ? PROGRESS_VALUE_MAX
                        : progress);
                // A size of 0 shows empty text rather than a formatted zero.
                if (city.getDataSize() == 0) {
                    holder.packageSize.setText("");
                } else {
                    //  设置数据包大小显示
                    String packageSizeString = formatPackageSize(city.getDataSize());
                    holder.packageSize.setText(packageSizeString);
                }

                // 设置单击监听器
                holder.downloadButton.setOnClickListener(onDownloadStartListener);
                // Tapping a row continues the download only while PAUSED or RUNNING. Long-pressing
                // deletes data only while PAUSED or SUCCESSFUL. A recycled row drops the listeners
                // of the city it showed before.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                switch (status) {
                    case NOTAVA:
                        break;
                    case PAUSED:
                        convertView.setOnClickListener(onDownloadStartListener);
                        convertView.setOnLongClickListener(onDataDeleteListener);
                        break;
                    case RUNNING:
                        convertView.setOnClickListener(onDownloadStartListener);
                        break;
                    case SUCCESSFUL:
                        convertView.setOnLongClickListener(onDataDeleteListener);
                        break;
                    default:
                        break;
                }

                //  设置显示状态
                // A ListView measures a row of height 0 by its content, so the content is hidden too.
                if (!cityItem.isSearchResult()) {
                    // Rows that are not search results stay in the adapter, so positions still
                    // match the full city list, and they are only collapsed.
                    holder.holder.setVisibility(View.GONE);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, 0));
                } else {
                    holder.holder.setVisibility(View.VISIBLE);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        return convertView;
    }

    /** 
     * change a byte count to a readable size string
     * @param allSize size in bytes
     * @return  String with unit
     */
    private String formatPackageSize(double allSize)
    {
        // "#.00" always shows two decimals and drops the leading zero below one, so 0.5 gives
        // ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // The thresholds are powers of 1024: 1024, 1024 squared and 1024 cubed. For example 1536
        // gives 1536 / 1024 = 1.5, shown as "1.50KB", and 3145728 gives "3.00MB".
        if (allSize < 1024) {
            fileSizeString = df.format(allSize) + "B";
        } else if (allSize < 1048576) {
            fileSizeString = df.format(allSize / 1024) + "KB";
        } else if (allSize < 1073741824) {
            fileSizeString = df.format(allSize / 1048576) + "MB";
        } else {
            // Sizes of 1024 cubed bytes and above use the unit "G".
            fileSizeString = df.format(allSize / 1073741824) + "G";
        }
        return fileSizeString;
    }
}
