/*
 * Shows the current city's malls as a full-screen cover flow, with a title and three buttons that
 * act on whichever mall is centred. onCreate reads the city from ObsvrManager, turns its mall map
 * into a list, wires the buttons and builds the GLCoverFlowView. The view's picUpdatedDelegator
 * records the centred mall in mCurrMallId, and each button click looks the mall up again from
 * Storage by that id. Each selection also starts a FloorDataFetcher thread that is handed this
 * activity as its PopupDataHandler. toggleDataReadiness then enables the enter button only while
 * the reported mall is still the centred one.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.service.DeferredRunner;
import com.renronor.android.util.FloorDataFetcher;
import com.renronor.android.util.MarkHelper;
import com.renronor.android.view.button.FunctionButton;
import com.renronor.android.view.glcoverflow.BackgroundView;
import com.renronor.android.view.glcoverflow.GLCoverFlowView;
import com.renronor.android.view.list.StarsView;
import com.renronor.android.view.popup.PopupDataHandler;
import com.renronor.model.City;
import com.renronor.model.Mall;
import com.renronor.util.SetConverter;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

import java.util.List;

public class OutdoorGLCoverFlowActivity extends Activity implements PopupDataHandler<Integer>
{
    private TextView mMallNameTextView = null;
	private FunctionButton mBtnEnter = null;
	private FunctionButton mBtnDetail = null;
	private FunctionButton mBtnMark = null;
	
	private GLCoverFlowView mGLSurfaceView;
	private List<Mall> mMallList = null;
	/**
	 * Id of the mall at the current picture, 0 until the first picture update; the buttons look
	 * malls up by it and toggleDataReadiness drops reports for any other id.
	 */
	private int mCurrMallId = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_outdoor_coverflow);
        
        City city = ObsvrManager.getInstance().getCurrentCity();
        // With no city or no malls there is nothing to show, so onBackPressed sets the
        // quit-with-back result and finishes, and the return skips the rest of the setup.
        if (city == null || city.getMalls().size() < 1)
        {
        	onBackPressed();
        	return;
        }
        
        // The converter is told that each mall's key is its id, then flattens the city's mall map
        // into the list that picUpdatedDelegator indexes by picture position.
        mMallList = new SetConverter<Integer, Mall>()
        {
			@Override
			protected Integer getKey(Mall value)
			{
				return value.getId();
			}
        }.hashMapToList(city.getMalls());

        mMallNameTextView = (TextView)findViewById(R.id.popup_mall_title);
        mBtnEnter = (FunctionButton) findViewById(R.id.btn_button_mall_enter);
		mBtnDetail = (FunctionButton) findViewById(R.id.btn_button_mall_detail);
		mBtnMark = (FunctionButton) findViewById(R.id.btn_button_mall_mark);
        
        mBtnDetail.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The mall is fetched from Storage by the recorded id rather than taken from
				// mMallList; a null result makes the click do nothing.
				Mall mall = Storage.GetInstance().getMall(OutdoorGLCoverFlowActivity.this, mCurrMallId);
				if (mall != null)
				{
					ObsvrManager.getInstance().setCurrentMall(mall);
					startActivity(new Intent(OutdoorGLCoverFlowActivity.this, OutdoorMallDetailActivity.class));
				}
			}
		});
		mBtnEnter.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Mall mall = Storage.GetInstance().getMall(OutdoorGLCoverFlowActivity.this, mCurrMallId);
				if (mall != null)
				{
					ObsvrManager.getInstance().setCurrentMall(mall);
					// Any stored indoor position is cleared before IndoorActivity starts, so
					// entering a mall begins without a position left from before.
					ObsvrManager.getInstance().setIndoorPosition(null);
					startActivity(new Intent(OutdoorGLCoverFlowActivity.this, IndoorActivity.class));
				}
			}
		});
		mBtnMark.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Mall mall = Storage.GetInstance().getMall(OutdoorGLCoverFlowActivity.this, mCurrMallId);
				if (mall != null) onMark(mall);
			}
		});
		
		StarsView mallRatingView = (StarsView) findViewById(R.id.popup_mall_detail_stars);
		// Stars here only display a rating and do not accept touches.
		if (mallRatingView != null) mallRatingView.setTouchEnable(false);
        
        // The picture count is the city's mall count, the same map that mMallList was built from,
        // so each picture index names a list position.
        mGLSurfaceView = new GLCoverFlowView(this, city.getMalls().size())
		{
			@Override
			public void picUpdatedDelegator(int picCurrIndex)
			{
				final Mall mall = mMallList.get(picCurrIndex);
			    // Malls with an empty name are skipped, so mCurrMallId keeps the previous mall and
			    // the buttons go on acting on it.
			    if (mall != null && !mall.getNm().equals(""))
			    {
			    	mCurrMallId = mall.getId();
			    	
			    	// Views are touched only inside DeferredRunner.runInMainT, and
			    	// toggleDataReadiness(false, id) puts the enter button into its waiting state
			    	// for the new mall.
			    	DeferredRunner.runInMainT(new Runnable()
	            	{
	            		@Override
	            		public void run()
	            		{
	            			mMallNameTextView.setText(mall.getNm());
	            			toggleDataReadiness(false, mall.getId());
	            		}
	            	});
			    	
					// A new fetch thread starts on every selection, and its own callbacks do
					// nothing. Scrolling quickly starts several threads; late results for malls
					// already scrolled past are dropped by the id check in toggleDataReadiness.
					new Thread(new FloorDataFetcher(OutdoorGLCoverFlowActivity.this, mall, OutdoorGLCoverFlowActivity.this)
					{
						@Override
						public void onFloorDataLoaded(boolean isDataReady)
						{
						}
						
						@Override
						public void onFinished()
						{
							
						}
					}).start();
			    }
			}
		};
		
		// The background view goes into its own frame, and the cover flow is added to a separate
		// content frame.
		FrameLayout frmBackground = (FrameLayout) findViewById(R.id.cf_background);
		frmBackground.addView(new BackgroundView(this));
		
        FrameLayout frmContent = (FrameLayout) findViewById(R.id.cf_content);
        frmContent.addView(mGLSurfaceView);
    }
    
	private void onMark(Mall mall)
	{
		if (mall != null)
		{
			Intent intent = new Intent(this, MarkEditActivity.class);
			City city = ObsvrManager.getInstance().getCurrentCity();
			intent.putExtra("mark", new MarkHelper.Builder().setCityId(city == null ? 0 : city.getId()).setMallId(mall.getId()).build());
			startActivity(intent);
		}
	}
    
    /**
     * Acts only for the centred mall. For example, if the user moves from mall 5 to mall 7 and the
     * load for 5 then finishes, 5 != 7 and the button stays in the waiting state. The null check
     * covers calls that arrive before the views are bound.
     */
    @Override
	public void toggleDataReadiness(boolean bReady, Integer mallId)
	{
		if (mBtnEnter == null || mCurrMallId != mallId) return;
		if (bReady)
		{
			mBtnEnter.setImage(R.drawable.button_mall_enter);
			mBtnEnter.setText(R.string.outdoor_mall_popup_enter);
			mBtnEnter.setTextColor(getResources().getColor(R.color.orange_light));
			mBtnEnter.setEnabled(true);
		}
		else
		{
			mBtnEnter.setImage(R.drawable.button_mall_enter_wait);
			mBtnEnter.setText(R.string.outdoor_mall_popup_loading);
			mBtnEnter.setTextColor(getResources().getColor(R.color.gray));
			mBtnEnter.setEnabled(false);
		}
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();
        // The cover flow view is resumed and paused together with the activity.
        mGLSurfaceView.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        mGLSurfaceView.onPause();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Turning to portrait closes the screen without the quit-with-back extra that
		// onBackPressed sets.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			finish();
		}
	}
    
    @Override
	public void onBackPressed()
	{
		// Back returns RESULT_OK with this flag, so the caller can tell a back exit apart from a
		// portrait exit.
		Intent result = new Intent();
		result.putExtra(OutdoorActivity.RESULT_COVER_FLOW_QUIT_WITH_BACK, true);
		setResult(RESULT_OK, result);
		finish();
	}
}
