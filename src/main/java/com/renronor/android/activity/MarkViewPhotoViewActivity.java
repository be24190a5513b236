/*
 * Builds one zoomable image page per non-null picture path and shows them in a ViewPager, with a
 * "current/total" label kept in step by the page-change listener. The label is set once at
 * creation, because the listener only fires on later page changes.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.util.ImageUtil;
import com.renronor.android.view.adapter.ViewPagerAdapter;
import com.renronor.data.android.DBParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a mark's photos, given as paths relative to DBParam.MARK_PIC_PATH in the
 * MarkViewActivity.MARK_PICTURE_ACTION extra (missing when the mark has none), and shows
 * "page/count".
 */
public class MarkViewPhotoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark_view_photo_view_layout);

		final List<View> pages = new ArrayList<View>();
		// Null when the extra is absent; the loop is then skipped and the pager stays empty.
		String[] pictures = getIntent().getStringArrayExtra(MarkViewActivity.MARK_PICTURE_ACTION);
		if (pictures != null) {
			for (String picture : pictures) {
				// Null entries get no page, so the count shown is that of the non-null paths only.
				if (picture != null) {
					View page = getLayoutInflater().inflate(R.layout.zoom_image_layout, null);
					// The path is joined to DBParam.MARK_PIC_PATH as is, so each entry must be
					// relative to that folder.
					ImageUtil.displayImageFile(DBParam.MARK_PIC_PATH + picture, (ImageView) page.findViewById(R.id.zoom_image_view));
					pages.add(page);
				}
			}
		}

		final TextView pageText = (TextView) findViewById(R.id.page_text);
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new ViewPagerAdapter(pages));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions start at 0: the second of three pages reads "2/3".
				pageText.setText((position + 1) + "/" + pages.size());
			}
		});
		// Covers the first page, which onPageSelected does not report: three photos give "1/3",
		// none gives "0/0".
		pageText.setText((pages.isEmpty() ? 0 : 1) + "/" + pages.size());
	}
}
