/*
 * Nearby-mall screen built on AbstractMallSearchActivity, with activity_outdoor_nearby as its
 * content view.
 */
package com.renronor.android.activity;

import android.os.Bundle;
import android.view.View;

import com.renronor.android.R;
import com.renronor.model.Mall;

public class OutdoorNearbyActivity extends AbstractMallSearchActivity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        // Unlike the search screen, it calls the one-argument base onCreate and sets its layout
        // afterwards.
        setContentView(R.layout.activity_outdoor_nearby);
	}

	@Override
	public View getViewByMall(Mall mall, View convertView)
	{
		return null;
	}

	@Override
	public void selected(Mall mall)
	{
		
	}
}
