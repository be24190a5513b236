/*
 * Shows the marks from MarkHelper in a ListView under a title bar with a back button. A receiver
 * is registered in onCreate and unregistered in onDestroy, so update broadcasts reach the adapter
 * only while the screen exists.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.util.MarkHelper;
import com.renronor.android.view.adapter.MyMarkViewAdapter;
import com.renronor.model.Mark;

import java.util.ArrayList;

/**
 * Lists all marks and redraws when MarkEditActivity broadcasts "com.renronor.mark_update".
 */
public class MarkViewActivity extends Activity {
    /**
     * Intent extra key for a String array of photo paths; MarkEditActivity also uses it to open
     * the photo viewer.
     */
    public static String MARK_PICTURE_ACTION = "mark_pictures";

    private BaseAdapter mMarkViewAdapter = null;
    private MarkUpdateMonitor mMarkUpdateMonitor = null;

    /**
     * Calls only notifyDataSetChanged, so rows are redrawn from the adapter's current list; the
     * list is not loaded again here.
     */
    private class MarkUpdateMonitor extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != mMarkViewAdapter)
                mMarkViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_view);
        initTitle();
        initListView();
        mMarkUpdateMonitor = new MarkUpdateMonitor();
        // Registered after initListView so the adapter already exists when a broadcast arrives.
        registerReceiver(mMarkUpdateMonitor, new IntentFilter("com.renronor.mark_update"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after unregistering, so the null check stops a second unregister.
        if (null != mMarkUpdateMonitor) {
            unregisterReceiver(mMarkUpdateMonitor);
            mMarkUpdateMonitor = null;
        }
    }

    private void initTitle() {
        LinearLayout leftLay = (LinearLayout) findViewById(R.id.title_left);
        View backView = getLayoutInflater().inflate(R.layout.title_button_back, null);
        if (null != backView)
            leftLay.addView(backView);
        // The listener is set even if the back view failed to inflate, so tapping the left area
        // still closes the screen.
        leftLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MarkViewActivity.this.finish();
            }
        });
        LinearLayout centerLay = (LinearLayout) findViewById(R.id.title_center);
        TextView centerText =  (TextView) getLayoutInflater().inflate(R.layout.title_center_text, null);
        if (null != centerText) {
            centerText.setText(R.string.mark_view_title_text);
            centerLay.addView(centerText);
        }
    }

    private void initListView() {
        ListView listView = (ListView) findViewById(R.id.listView);
        // The returned list is cast to ArrayList and handed to the adapter for display.
        ArrayList<Mark> markList = (ArrayList<Mark>) MarkHelper.getMarkList(IDSAppEntry.getInstance().getActivityContext());

        mMarkViewAdapter = new MyMarkViewAdapter(this, markList);
        listView.setDivider(null);
        listView.setAdapter(mMarkViewAdapter);
    }
}
