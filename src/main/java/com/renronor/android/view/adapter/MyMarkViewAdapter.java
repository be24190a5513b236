/*
 * Renders a user's Mark entries as list rows showing name, type icon, date, message, a read-only
 * star score, a thumbnail grid of pictures and edit, share and locate actions. Rows are recycled
 * through a ViewHolder kept in the view tag, so every bind rewrites each field and registers each
 * click listener again, letting the listeners capture the mark at the current position.
 * getMarkPicLayout rebuilds the picture grid on each bind and resolves file names against
 * DBParam.MARK_PIC_PATH through getMarkPicPath. Tapping the grid hands the mark's full picture
 * array to the photo view screen.
 */
package com.renronor.android.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renronor.android.R;
import com.renronor.android.activity.IDSAppEntry;
import com.renronor.android.activity.MarkEditActivity;
import com.renronor.android.activity.MarkViewActivity;
import com.renronor.android.activity.MarkViewPhotoViewActivity;
import com.renronor.android.util.ImageUtil;
import com.renronor.android.util.MarkHelper;
import com.renronor.android.view.list.StarsView;
import com.renronor.data.android.DBParam;
import com.renronor.model.Mark;
import com.renronor.model.type.MarkType;

import java.util.ArrayList;
import java.util.List;

public class MyMarkViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity mActivityCtx;

	private List<Mark> mMarkList;

	public MyMarkViewAdapter(Activity context, ArrayList<Mark> markList) {
		mInflater = LayoutInflater.from(context);
		this.mActivityCtx = context;

		this.mMarkList = markList;
	}

	public int getCount() {
		// A null list counts as empty, though getItem and getView still index the list directly.
		return mMarkList != null ? mMarkList.size() : 0;
	}

	public Object getItem(int position) {
		return mMarkList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Mark mark = mMarkList.get(position);

		ViewHolder viewHolder = null;

		// A row is inflated and its holder built only when no recycled view is offered; otherwise
		// the holder comes back from the tag set when the row was created.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_mymark_listview, null);
			if (convertView != null) {
				viewHolder = new ViewHolder();

				viewHolder.mark_name = (TextView) convertView.findViewById(R.id.mark_name);
				viewHolder.mark_type_icon = (ImageView) convertView.findViewById(R.id.mark_type_icon);
				viewHolder.mark_date = (TextView) convertView.findViewById(R.id.mark_date);
				viewHolder.mark_message = (TextView) convertView.findViewById(R.id.mark_message);
				viewHolder.mark_rate = (StarsView) convertView.findViewById(R.id.mark_rate);

				viewHolder.mark_pic = (LinearLayout) convertView.findViewById(R.id.pic);

				viewHolder.mark_util_edit = convertView.findViewById(R.id.mark_util_edit);
				viewHolder.mark_util_share = convertView.findViewById(R.id.mark_util_share);
				viewHolder.mark_util_locating = convertView.findViewById(R.id.mark_util_locate);

				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			// Marks whose type code MarkType.get does not recognise fall back to the MART type
			// name, so the icon lookup below still has a name to build from.
			String typeName = MarkType.get(mark.getType()) == null ? MarkType.MART.getName() : MarkType.get(mark
					.getType()).getName();

			viewHolder.mark_name.setText(MarkHelper.getMarkNameStr(mActivityCtx, mark));
			// The icon is found by resource name, mark_type_icon_ followed by the type name;
			// getIdentifier returns 0 when no such drawable exists.
			viewHolder.mark_type_icon.setImageResource(mActivityCtx.getResources().getIdentifier(
					"mark_type_icon_" + typeName, "drawable", mActivityCtx.getPackageName()));

			viewHolder.mark_type_icon.setSelected(true);
			viewHolder.mark_message.setText(mark.getMessage());
			viewHolder.mark_date.setText(MarkHelper.getMarkDateStr(mark));

			viewHolder.mark_rate.set(mark.getScore());
			// Touch is turned off so the stars act only as a display of the score.
			viewHolder.mark_rate.setTouchEnable(false);

			// A recycled row may still hold the previous mark's picture grid, so the container is
			// cleared before the new grid, if any, is added.
			viewHolder.mark_pic.removeAllViews();
			View picView = getMarkPicLayout(mark.getPictures());
			if (picView != null) {
				picView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivityCtx, MarkViewPhotoViewActivity.class);
						intent.putExtra(MarkViewActivity.MARK_PICTURE_ACTION, mark.getPictures());
						mActivityCtx.startActivity(intent);
					}
				});
				viewHolder.mark_pic.addView(picView);
			}

			viewHolder.mark_util_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(mActivityCtx, "编辑", Toast.LENGTH_LONG).show();

					Intent intent = new Intent(mActivityCtx, MarkEditActivity.class);
					// The edit screen receives only the mark's id, under the key markId.
					intent.putExtra("markId", mark.getId());
					mActivityCtx.startActivity(intent);
				}
			});

			viewHolder.mark_util_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					//TODO share
					Toast.makeText(mActivityCtx, "分享", Toast.LENGTH_LONG).show();
				}
			});

			viewHolder.mark_util_locating.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(IDSAppEntry.getInstance().getActivityContext(), "定位", Toast.LENGTH_LONG).show();
					// The toast uses the app entry's activity context, while the locate call
					// receives this adapter's activity.
					IDSAppEntry.getInstance().locateMark(mActivityCtx, mark);
				}
			});

			convertView.setEnabled(false);
		}

		return convertView;
	}

	/*
     * 获取商铺照片视图
     */
	private View getMarkPicLayout(String[] pictures) {
		// Returns null when there are no pictures, so the caller adds nothing; otherwise returns a
		// three-column GridLayout of 250 by 250 pixel center-cropped thumbnails.
		GridLayout picTabLayout = null;

		if (pictures == null || pictures.length == 0) {
			return picTabLayout;
		}
		picTabLayout = new GridLayout(mActivityCtx);
		picTabLayout.setColumnCount(3);

		for (int i = 0; i < pictures.length; i++) {

			// The cap counts array entries, not shown images: only the first nine entries are
			// considered and blank ones among them are skipped, so an array whose first nine
			// entries are all blank yields an empty grid.
			if (i >= 9)// 限制照片个数为9
				break;

			// Entries that are null, empty or the literal text null are skipped rather than
			// loaded.
			if (pictures[i] == null || pictures[i].equals("") || pictures[i].equals("null")) {
				continue;
			}
			ImageView imageView = new ImageView(mActivityCtx);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(250, 250));
			imageView.setPadding(5, 5, 5, 5);

			String picPath = getMarkPicPath(pictures[i]);
			ImageUtil.displayImageFile(picPath, imageView);
			picTabLayout.addView(imageView);
		}
		return picTabLayout;
	}

	private String getMarkPicPath(String picture) {
		// Plain concatenation, so the file name is appended to MARK_PIC_PATH with no separator
		// added.
		return DBParam.MARK_PIC_PATH + picture;
	}

	private class ViewHolder {
		TextView mark_name;

		ImageView mark_type_icon;

		TextView mark_date;
		TextView mark_message;

		StarsView mark_rate;
		LinearLayout mark_pic;

		View mark_util_edit;
		View mark_util_share;
		View mark_util_locating;
	}
}
