/*
 * Shows a city picker with recently chosen cities above the full stored list and returns the
 * chosen city's id to the caller. onCreate builds the title, finds the list view, loads both city
 * lists in fetchCity and then hands them to the list view, so fetchCity must run before
 * setupCityListView. Recent city ids live in private SharedPreferences under numbered keys. A
 * selection moves that city to the front of the recent list, saves it, sets RESULT_OK with the id
 * and finishes.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renronor.android.R;
import com.renronor.android.view.list.CityIndexListView;
import com.renronor.data.android.DBParam;
import com.renronor.model.City;
import com.renronor.util.SetConverter;
import com.renronor.util.android.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class CommonCitySelectActivity extends Activity {

	/**
	 * Recently chosen cities, most recent first; addFirst in selectCity relies on this being a
	 * LinkedList.
	 */
	private LinkedList<City> topCities;
	private ArrayList<City> allCities;
	
	private CityIndexListView cityListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		
		initTitleView();
		initCityListView();	
		
		fetchCity();
		setupCityListView();
	}

	private void initTitleView() {
		LinearLayout leftLay = (LinearLayout) findViewById(R.id.title_left);
		View backButton = getLayoutInflater().inflate(R.layout.title_button_back, null);
		leftLay.addView(backButton);
		leftLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		LinearLayout centerLay = (LinearLayout) findViewById(R.id.title_center);
		TextView centerText = (TextView) getLayoutInflater().inflate(R.layout.title_center_text, null);
		centerText.setText("城市列表");
		centerLay.addView(centerText);
	}
	private void initCityListView(){	
		cityListView = (CityIndexListView) findViewById(R.id.city_list);
	}
	
	private void setupCityListView(){

		cityListView.setList(topCities, allCities, new CityIndexListView.OnCitySelectedListener() {
			@Override
			public void onCitySelected(int cityID) {
				// The listener reports only an id, so the full City is reloaded from Storage.
				City selectCity = Storage.GetInstance().getCity(CommonCitySelectActivity.this, cityID);
				selectCity(selectCity);
			}
		});
	}
	
	private void fetchCity(){
		HashMap<Integer, City> cityMap = Storage.GetInstance().getCities(this);
		if(cityMap != null){

			topCities = new LinkedList<City>();
			SharedPreferences settings = getSharedPreferences("www.indoorstar.com", MODE_PRIVATE);
	
			// Reads keys TOP_CITIES plus index 0 up to MAX_TOP_CITY_NUM - 1. A missing key gives
			// -1, and any id not in the map is skipped.
			for(int i = 0; i < DBParam.MAX_TOP_CITY_NUM; i++){
				int topCityID = settings.getInt(DBParam.TOP_CITIES + i, -1);
				City city = cityMap.get(topCityID);
				if(city != null){
					topCities.add(city);
				}
			}
	
			// getKey is only needed when building a map from a list, so it returns null here.
			allCities = (ArrayList<City>) new SetConverter<Integer, City>(){
				@Override
				protected Integer getKey(City elem) { return null;} // not use
			}.hashMapToList(cityMap);
		}
	}
	
	private void selectCity(City city){
		// Removing first keeps the city from appearing twice; contains and remove rely on
		// City.equals.
		if(topCities.contains(city)){
			topCities.remove(city);
		}
		topCities.addFirst(city);
		saveTopCities();
		
		Intent returnIntent = new Intent();
		returnIntent.putExtra(OutdoorActivity.RESULT_CITY_ID_STRING, city.getId());
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	private void saveTopCities(){
		SharedPreferences settings = getSharedPreferences("www.indoorstar.com", MODE_PRIVATE);
	    SharedPreferences.Editor edit = settings.edit();
	    if(edit != null){
	    	// Writes at most MAX_TOP_CITY_NUM entries, in list order.
	    	for(int i = 0; i < DBParam.MAX_TOP_CITY_NUM && i < topCities.size(); i++){
	    		edit.putInt(DBParam.TOP_CITIES + i, topCities.get(i).getId());
	    	}
	    	// commit writes synchronously before the activity finishes.
	    	edit.commit();
	    }
	}
	
}
