/*
 * Shows a city's malls either as markers on an AMap map or as a grid of mall cards, and keeps both
 * views in step with the current city. The city comes from onCreate, a city picker result or a
 * location fix. Each of these calls getMallByCity, which fills the grid and redraws markers from
 * stored data, then again once a download finishes. Camera moves go through moveCamera, and each
 * finished move adds and drops markers for the visible area. mMallDisplayMode picks which view is
 * shown, and refreshDisplayByMode applies it. A mall to focus is kept in mallToFocus until its
 * marker is found and selected.
 */
package com.renronor.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.CancelableCallback;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.renronor.android.R;
import com.renronor.android.service.DeferredRunner;
import com.renronor.android.util.FloorDataFetcher;
import com.renronor.android.util.ImageUtil;
import com.renronor.android.util.ImageUtil.BmpConvertListener;
import com.renronor.android.util.MarkHelper;
import com.renronor.android.view.button.FunctionButton;
import com.renronor.android.view.popup.MallDetailPopup;
import com.renronor.android.view.popup.MallPhotoPopup;
import com.renronor.android.view.quiltflow.QuiltView;
import com.renronor.data.android.DBParam;
import com.renronor.model.City;
import com.renronor.model.Mall;
import com.renronor.util.Holder;
import com.renronor.util.android.LogHelper;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;
import com.renronor.util.android.Storage.DataUpdatedListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class OutdoorActivity extends Activity implements InfoWindowAdapter, OnMarkerClickListener, OnMapClickListener, OnCameraChangeListener {

	/**
	 * Message code that mUIHandler turns into a refreshMallList call; it is sent when a mall
	 * download finishes.
	 */
	public final static int UI_REFRESH_QUILT_VIEW = 1;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell the
	 * search, city picker and cover flow results apart.
	 */
	public final static int REQUEST_FOCUS_MALL_ID = 0x00010;
	public final static int REQUEST_SELECT_CITY = 0x00020;
	public final static int REQUEST_CHECK_COVER_FLOW = 0x00040;
	public final static String REQUEST_CODE_STRING = "requestCode";
	public final static String RESULT_CITY_ID_STRING = "cityId";
	public final static String RESULT_MALL_ID_STRING = "mallId";
	public final static String RESULT_COVER_FLOW_QUIT_WITH_BACK = "coverFlowQuit";
	/**
	 * Lowest zoom level setDefaultCenter will set; any smaller or equal level requested is raised
	 * to this value.
	 */
	private static final int AMAP_CAMERA_ZOOM_LEVEL_MIN = 15;
	/**
	 * Id of the city whose malls refreshMallList shows; it is set in getMallByCity before each
	 * refresh.
	 */
	private int mCityId;
	private MALL_DISPLAY_MODE mMallDisplayMode;
	/**
	 * Markers currently on the map; each one carries its mall id in a Holder set as the marker
	 * object, which every lookup casts back.
	 */
	private LinkedList<Marker> mShowingMarkers;

	private MallDetailPopup mallDetailPopup;
	private MallPhotoPopup mallPhotoPopup;
	private View mOutdoorPopup;
	private MapView mapView;
	private QuiltView mMallQuiltView;
	private TextView mCityNameTextView;
	private ImageView mBtnViewModeSwitcher;
	private AMap aMap;
	private Marker mCurrentSelectedMarker;
	/**
	 * True once a finished camera move has ended exactly on defaultPos's target; refreshMap uses
	 * it to decide whether to return to defaultPos.
	 */
	private boolean bSetDefaultPosDone = false;
	/**
	 * Initial camera target, used until setDefaultCenter replaces it.
	 */
	private CameraPosition defaultPos = new CameraPosition.Builder().target(new LatLng(31.192518, 121.439998)).zoom(15).build();

	private enum MALL_DISPLAY_MODE {
		AMAP, QUILT, COVER_FLOW
	};

	/**
	 * Mall picked from the search screen, waiting for its marker; it is cleared once that marker
	 * is selected in onResume or in mapAddShowingMallMarkers.
	 */
	private Mall mallToFocus = null;

	/**
	 * Runs on the thread that created the activity, so the download callback can ask for a grid
	 * refresh by sending UI_REFRESH_QUILT_VIEW.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_REFRESH_QUILT_VIEW:
				refreshMallList();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outdoor);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mShowingMarkers = new LinkedList<Marker>();

		// The detail popup opens the mark editor for the shown mall; city id 0 is used when no
		// current city is set.
		mallDetailPopup = new MallDetailPopup(this) {
			@Override
			public void onMark(Mall mall) {
				if (mall != null) {
					Intent intent = new Intent(OutdoorActivity.this, MarkEditActivity.class);
					City city = ObsvrManager.getInstance().getCurrentCity();
					intent.putExtra("mark", new MarkHelper.Builder().setCityId(city == null ? 0 : city.getId()).setMallId(mall.getId()).build());
					OutdoorActivity.this.startActivity(intent);
				}
			}
		};
		mallPhotoPopup = new MallPhotoPopup(this);
		mOutdoorPopup = findViewById(R.id.outdoor_popup);
		this.initTitleView();
		// The grid is the first mode, but refreshDisplayByMode only applies it if the title
		// switcher was inflated, since it returns early otherwise.
		mMallDisplayMode = MALL_DISPLAY_MODE.QUILT;
		this.initAMap(savedInstanceState);
		this.initQuiltView();
		this.initCoverFlow();
		this.initBottomView();
		this.refreshDisplayByMode();
		// Centres on the default city and loads its malls before any location fix;
		// onLocationChanged may then replace the city.
		this.locateCity(DBParam.DEFAULT_CITY_ID);

		// Registers this activity so the app entry can deliver location fixes to
		// onLocationChanged.
		IDSAppEntry.getInstance().setOutdoorActivity(OutdoorActivity.this);
		IDSAppEntry.getInstance().locateMyPos();
	}

	private void initAMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get the activity's lifecycle calls, onCreate here and onResume,
		// onPause, onDestroy and onSaveInstanceState below.
		mapView.onCreate(savedInstanceState);

		if (aMap == null) {
			aMap = mapView.getMap();
		}

		BitmapDescriptor outdoorLocation = BitmapDescriptorFactory.fromResource(R.drawable.outdoor_location);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(outdoorLocation).radiusFillColor(color(R.color.myposition_fill)).strokeWidth(1)
				.strokeColor(color(R.color.myposition_stroke));
		aMap.setMyLocationStyle(myLocationStyle);
		// The activity itself handles map clicks, marker clicks, info windows and camera changes.
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位

		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setLogoPosition(2);
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
	}

	private void initQuiltView() {
		mMallQuiltView = (QuiltView) findViewById(R.id.mall_quilt_layout);

		// Replaces the portrait request made in onCreate, so the screen follows the sensor and
		// landscape can trigger cover flow mode.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	private void initCoverFlow() {

	}

	private void initTitleView() {

		// 首个view，添加 选择城市 按钮功能
		{
			LinearLayout leftLay = (LinearLayout) findViewById(R.id.title_left);
			View cityChoose = getLayoutInflater().inflate(R.layout.title_button_city_choose, leftLay, false);
			// If inflation yields null, the rest of the title setup is skipped, leaving
			// mCityNameTextView and mBtnViewModeSwitcher null.
			if (cityChoose == null) {
				return;
			}
			mCityNameTextView = (TextView) cityChoose.findViewById(R.id.city_text);
			leftLay.addView(cityChoose);
			leftLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(getApplicationContext(), CommonCitySelectActivity.class), REQUEST_SELECT_CITY);
				}
			});
		}

		{
			LinearLayout centerLay = (LinearLayout) findViewById(R.id.title_center);
			ImageView logoView = new ImageView(this);
			logoView.setImageResource(R.drawable.title_logo);
			centerLay.addView(logoView);

			centerLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the logo sets the first-start flag back to true, opens the welcome
					// screen and closes this activity.
					SharedPreferences settings = getSharedPreferences("www.indoorstar.com", Context.MODE_PRIVATE);
					settings.edit().putBoolean(DBParam.APP_START_FIRST_TIME, true).commit();
					startActivity(new Intent(getApplicationContext(), CommonWelcomeActivity.class));
					finish();
				}
			});
		}

		// 最后一个view，添加视图切换按钮功能
		{
			LinearLayout rightLay = (LinearLayout) findViewById(R.id.title_right);
			RelativeLayout switcherView = (RelativeLayout) getLayoutInflater().inflate(R.layout.title_button_view_mode, rightLay, false);
			if (switcherView != null) {
				rightLay.addView(switcherView);
				mBtnViewModeSwitcher = (ImageView) switcherView.findViewById(R.id.btn_view_mode_switcher);
			}
			rightLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In portrait the switcher toggles between map and grid; in landscape it
					// toggles between map and cover flow.
					int currentOrientation = getResources().getConfiguration().orientation;

					if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
						if (mMallDisplayMode == MALL_DISPLAY_MODE.AMAP) {
							mMallDisplayMode = MALL_DISPLAY_MODE.QUILT;
						} else {
							mMallDisplayMode = MALL_DISPLAY_MODE.AMAP;
						}
					} else {
						if (mMallDisplayMode == MALL_DISPLAY_MODE.AMAP) {
							mMallDisplayMode = MALL_DISPLAY_MODE.COVER_FLOW;
						} else {
							mMallDisplayMode = MALL_DISPLAY_MODE.AMAP;
						}
					}

					refreshDisplayByMode();
				}
			});
		}
	}

	private void initBottomView() {
		FunctionButton btnMe = (FunctionButton) findViewById(R.id.outdoor_tab_me);
		btnMe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "me" tab asks for a new location fix and shows the map, where
				// onLocationChanged will centre the camera.
				IDSAppEntry.getInstance().locateMyPos();
				mMallDisplayMode = MALL_DISPLAY_MODE.AMAP;
				refreshDisplayByMode();
			}
		});

		FunctionButton btnCityMore = (FunctionButton) findViewById(R.id.outdoor_tab_more);
		btnCityMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OutdoorActivity.this, CommonMoreActivity.class));
			}
		});

		findViewById(R.id.outdoor_tab_nearby).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The nearby search is started for a result; its chosen mall id comes back through
				// onActivityResult as REQUEST_FOCUS_MALL_ID.
				startActivityForResult(new Intent(OutdoorActivity.this, OutdoorSearchActivity.class), REQUEST_FOCUS_MALL_ID);
				mMallDisplayMode = MALL_DISPLAY_MODE.AMAP;
				refreshDisplayByMode();
			}
		});

		findViewById(R.id.outdoor_tab_mark).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OutdoorActivity.this, MarkViewActivity.class));
			}
		});
	}

	private void refreshDisplayByMode() {
		// Needs the switcher, grid and map views; without them no mode is applied.
		if (mBtnViewModeSwitcher == null || mMallQuiltView == null || mapView == null) {
			return;
		}
		switch (mMallDisplayMode) {
		case QUILT:
			mMallQuiltView.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);

			mBtnViewModeSwitcher.setImageResource(R.drawable.view_mode_gotomap);

			// Leaving the map also closes the marker detail popup.
			mallDetailPopup.dismiss();
			break;
		case AMAP:
			mMallQuiltView.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);

			mBtnViewModeSwitcher.setImageResource(R.drawable.view_mode_showquilt);
			break;
		case COVER_FLOW:
			mMallQuiltView.setVisibility(View.GONE);
			mapView.setVisibility(View.GONE);

			mBtnViewModeSwitcher.setImageResource(R.drawable.view_mode_gotomap);

			// Cover flow runs as a separate activity; its result is handled under
			// REQUEST_CHECK_COVER_FLOW.
			startActivityForResult(new Intent(getApplicationContext(), OutdoorGLCoverFlowActivity.class), REQUEST_CHECK_COVER_FLOW);
			break;
		}
	}

	private void locateCity(int cityId) {
		// An unknown id leaves the current city, camera and markers unchanged.
		City city = Storage.GetInstance().getCity(this, cityId);
		if (city != null) {
			// The city's map size is passed as the zoom level, so it is floored at 15 by
			// setDefaultCenter.
			LatLngBounds boundsIfSetDefaultCenter = setDefaultCenter(new LatLng(city.getLat(), city.getLng()), city.getMapsize());
			ObsvrManager.getInstance().setCurrentCity(city);
			ObsvrManager.getInstance().setOutdoorPosition(new LatLng(city.getLat(), city.getLng()));
			getMallByCity(city, boundsIfSetDefaultCenter);
		}
	}

	/**
	 * Centres the camera on the fix, then takes the first stored city whose box holds the position
	 * or whose code equals cityCode. The city's malls are then loaded. Map iteration order decides
	 * the match when boxes overlap, and no match keeps the current city.
	 */
	public void onLocationChanged(LatLng outdoorPosition, String cityCode) {
		ObsvrManager.getInstance().setOutdoorPosition(outdoorPosition);

		City locatedCity = null;
		HashMap<Integer, City> cityMap = Storage.GetInstance().getCities(this);
		LogHelper.d("[Locating]", "Got city code: " + (cityCode == null ? "N/A" : cityCode));

		LatLngBounds boundsIfSetDefaultCenter = setDefaultCenter(outdoorPosition);

		if (cityMap != null && cityMap.size() > 0) {
			for (Map.Entry<Integer, City> cityEntry : cityMap.entrySet()) {
				locatedCity = cityEntry.getValue();
				if (isCityLocated(locatedCity, outdoorPosition) || locatedCity.getCode().equals(cityCode)) {
					ObsvrManager.getInstance().setCurrentCity(locatedCity);
					getMallByCity(locatedCity, boundsIfSetDefaultCenter);
					LogHelper.d("[Locating]", String.format("Entering City(%s)", locatedCity.getName()));
					break;
				}
			}
		}
	}

	// 细微调整定位范围
	private boolean isCityLocated(City city, LatLng pos) {
		// Box half-width is map size / 20 degrees; with map size 12 and centre latitude 31.2,
		// latitudes 30.6 to 31.8 match, and longitude is checked the same way.
		return (pos.latitude >= city.getLat() - city.getMapsize() / 20.0 && pos.latitude <= city.getLat() + city.getMapsize() / 20.0
				&& pos.longitude >= city.getLng() - city.getMapsize() / 20.0 && pos.longitude <= city.getLng() + city.getMapsize() / 20.0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Any marker still highlighted from before the pause goes back to the default icon.
		if (mCurrentSelectedMarker != null) {
			mCurrentSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_default));
			mCurrentSelectedMarker = null;
		}

		// Copied first because the loop below clears mallToFocus, but the camera move still needs
		// the mall.
		Mall focusMall = mallToFocus;
		if (mallToFocus != null) {
			int focusId = mallToFocus.getId();
			// onActivityResult runs before onResume, so a mall picked in search is looked up here
			// among the markers already shown. If it has none yet, mallToFocus stays set and the
			// marker is selected when mapAddShowingMallMarkers creates it.
			for (Marker marker : mShowingMarkers) {
				@SuppressWarnings("unchecked")
				int id = ((Holder<Integer>) marker.getObject()).get();
				if (id == focusId) {
					selectMarker(marker, mallToFocus);
					mallToFocus = null;
				}
			}
			// 将镜头移到焦点商场
			moveCamera(new CameraPosition.Builder(aMap.getCameraPosition())
					.target(new LatLng(focusMall.getLat(), focusMall.getLng())).build(), true, false);
		}
		IDSAppEntry.getInstance().setOutdoorActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		if (mallDetailPopup != null) {
			mallDetailPopup.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before teardown so location fixes no longer reach this activity.
		IDSAppEntry.getInstance().setOutdoorActivity(null);
		super.onDestroy();
		mapView.onDestroy();
		if (mallDetailPopup != null) {
			mallDetailPopup.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Outside map mode the orientation picks the view: portrait shows the grid, landscape
		// starts cover flow.
		if (mMallDisplayMode != MALL_DISPLAY_MODE.AMAP) {
			int currentOrientation = getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mMallDisplayMode = MALL_DISPLAY_MODE.QUILT;
			} else {
				mMallDisplayMode = MALL_DISPLAY_MODE.COVER_FLOW;
			}
		}
		refreshDisplayByMode();
	}

	@Override
	public void onBackPressed() {
		// Back first closes any open popup; only when neither popup is showing is the app asked to
		// quit.
		boolean popup = false;
		if (mallDetailPopup.isShowing()) {
			mallDetailPopup.dismiss();
			popup = true;
		}
		if (mallPhotoPopup.isShowing()) {
			mallPhotoPopup.dismiss();
			popup = true;
		}
		if (!popup) {
			IDSAppEntry.getInstance().tryQuitApp(this);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every launch for a result made through this class puts its request code in the intent
		// under REQUEST_CODE_STRING.
		intent.putExtra(REQUEST_CODE_STRING, requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_FOCUS_MALL_ID:
			// A cancelled search or missing id gives null here, which clears any earlier focus
			// request.
			mallToFocus = getMallByActivityResultMallId(resultCode, data);
			// Returns the camera to defaultPos or replays the current position; the finished move
			// refreshes the markers so the focus mall gets one.
			refreshMap();// 确保存在焦点Marker
			break;
		case REQUEST_SELECT_CITY:
			if (resultCode == RESULT_OK && data.getExtras() != null) {
				// The city id is read as a boxed Integer from the extras and unboxed.
				int cityId = (Integer) data.getExtras().get(RESULT_CITY_ID_STRING);
				locateCity(cityId);
			}
			break;
		case REQUEST_CHECK_COVER_FLOW:
			if (resultCode != RESULT_OK || data.getExtras() == null) {
				return;
			}
			// On a back exit from cover flow, portrait returns to the grid and landscape to the
			// map; a result that is not OK or has no extras changes nothing.
			boolean bCoverFlowQuitWithBack = data.getExtras().getBoolean(RESULT_COVER_FLOW_QUIT_WITH_BACK, false);
			if (bCoverFlowQuitWithBack) {
				if (mMallDisplayMode != MALL_DISPLAY_MODE.AMAP) {
					int currentOrientation = getResources().getConfiguration().orientation;
					if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
						mMallDisplayMode = MALL_DISPLAY_MODE.QUILT;
					} else {
						mMallDisplayMode = MALL_DISPLAY_MODE.AMAP;
					}
				}
				refreshDisplayByMode();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the current city's mall for the id in the result, or null when the result is not OK
	 * or carries no id. An unknown id also gives null from the map lookup.
	 */
	private Mall getMallByActivityResultMallId(int resultCode, Intent data) {
		int mallId = -1;
		if (resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				mallId = data.getExtras().getInt(RESULT_MALL_ID_STRING, -1);
			}
			if (mallId != -1) {
				return ObsvrManager.getInstance().getCurrentCity().getMalls().get(mallId);
			}
		}
		return null;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	/**
	 * Both info window methods return null, so no custom view is supplied for markers.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * With animation, onFinish passes the requested position on to onCameraChangeFinish. onCancel
	 * jumps straight to the target only when forceMove is set, and otherwise leaves the camera
	 * where it stopped. Without animation the jump is made at once.
	 */
	protected void moveCamera(final CameraPosition pos, boolean bAnimate, final boolean forceMove) {
		if (pos != null) {
			final CameraUpdate update = CameraUpdateFactory.newCameraPosition(pos);
			if (bAnimate) {
				aMap.animateCamera(update, new CancelableCallback() {
					public void onFinish() {
						onCameraChangeFinish(pos);
					};

					public void onCancel() {
						if (forceMove) {
							aMap.moveCamera(update);
						}
						LogHelper.d(LogHelper._FUNC_(), "Camera 动态移动中断!" + (forceMove ? " 强制更新位置!" : "放弃移动!"));
					};

				});
			} else {
				aMap.moveCamera(update);
			}
		}
	}

	protected LatLngBounds setDefaultCenter(LatLng position) {
		return setDefaultCenter(position, AMAP_CAMERA_ZOOM_LEVEL_MIN);
	}

	/**
	 * Clamps the zoom and truncates it to an int: 12 becomes 15 and 17.8 becomes 17. It stores the
	 * result as the new defaultPos and clears bSetDefaultPosDone. The camera is then animated
	 * there.
	 */
	protected LatLngBounds setDefaultCenter(LatLng position, double level) {
		int zoomLevel;
		if (level > AMAP_CAMERA_ZOOM_LEVEL_MIN) {
			zoomLevel = (int) level;
		} else {
			zoomLevel = AMAP_CAMERA_ZOOM_LEVEL_MIN;
		}
		defaultPos = new CameraPosition.Builder().target(position).zoom(zoomLevel).build();
		LogHelper.d(LogHelper._FUNC_(), "aMap Camera zoom level(will set): " + zoomLevel + "; position:(" + position.latitude + ","
				+ position.longitude + ")");
		bSetDefaultPosDone = false;
		moveCamera(defaultPos, true, false);

		// The bounds are read right after the animation is started, not when it finishes, and are
		// used by callers to pick which markers to add.
		return aMap.getProjection().getVisibleRegion().latLngBounds;
	}

	private void refreshMap() {
		CameraPosition pos;
		// Until a move has landed on defaultPos, any running animation is stopped and the camera
		// is sent to defaultPos again. After that, the current position is replayed so a finished
		// move still refreshes markers.
		if (bSetDefaultPosDone) {
			pos = aMap.getCameraPosition();
		} else {
			pos = defaultPos;
			aMap.stopAnimation();
		}
		moveCamera(pos, true, false);
	}

	private Marker addMarkerForMall(Mall mall, BitmapDescriptor markerIcon) {
		LatLng latLng = new LatLng(mall.getLat(), mall.getLng());
		LogHelper.d("Markers", "添加地图标记: " + "Mall-" + mall.getId() + "-" + mall.getNm());
		return aMap.addMarker(new MarkerOptions().position(latLng).title(mall.getNm()).snippet(mall.getAddr())
				.anchor(0.44067797f, 0.9322034f).icon(markerIcon));
	}

	private int color(int colorId) {
		return getResources().getColor(colorId);
	}

	/**
	 * 当地图状态发生改变时回调
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Called both as the map's camera listener and from moveCamera's animation callback; it
		// syncs markers to the visible area and checks whether defaultPos was reached.
		onCameraChange(cameraPosition, aMap.getProjection().getVisibleRegion().latLngBounds);
		onCameraPosChanged(cameraPosition);
	}

	private void onCameraChange(CameraPosition cameraPosition, LatLngBounds bounds) {
		// Markers outside the new bounds are removed from the map and from the list, so only
		// visible ones are kept.
		Iterator<Marker> markerIt = mShowingMarkers.iterator();
		Marker marker;
		while (markerIt.hasNext()) {
			marker = markerIt.next();
			if (!bounds.contains(marker.getPosition())) {
				marker.remove();
				markerIt.remove();
			}
		}
		City currentCity = ObsvrManager.getInstance().getCurrentCity();
		if (currentCity != null) {
			LogHelper.d(
					LogHelper._FUNC_(),
					String.format("准备刷新Markers (%.1f, %.1f) - (%.1f, %.1f) 共%d商场.", bounds.southwest.latitude, bounds.southwest.longitude,
							bounds.northeast.latitude, bounds.northeast.longitude, currentCity.getMalls() != null ? currentCity.getMalls().size()
									: 0));
			// Adds markers for the current city's malls that are now in view; existing ones are
			// skipped by mall id.
			mapAddShowingMallMarkers(bounds, currentCity.getMalls());
		}
	}

	private void onCameraPosChanged(CameraPosition pos) {
		LogHelper.d(LogHelper._FUNC_(), "Camera change finishes to(got): " + pos.zoom + "; position:(" + pos.target.latitude + ","
				+ pos.target.longitude + ")");
		// Exact double comparison: only a move whose target equals defaultPos's target marks the
		// default as reached.
		if (!bSetDefaultPosDone && Double.compare(pos.target.latitude, defaultPos.target.latitude) == 0
				&& Double.compare(pos.target.longitude, defaultPos.target.longitude) == 0) {
			bSetDefaultPosDone = true;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Any earlier selection is cleared first, so at most one marker shows the active icon.
		mapClearSelectedMarker();
		City city = ObsvrManager.getInstance().getCurrentCity();
		boolean handled = false;
		if (city != null && city.getMalls() != null) {
			// Reads the mall id stored as this marker's object; true is returned only when the
			// current city has that mall.
			int mallId = ((Holder<Integer>) marker.getObject()).get();
			Mall mall = city.getMalls().get(mallId);
			if (mall != null) {
				selectMarker(marker, mall);
				handled = true;
			}
		}
		return handled;
	}

	private void selectMarker(Marker marker, Mall mall) {
		mCurrentSelectedMarker = marker;
		mCurrentSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_active));
		// The popup is shown as not yet ready; the fetcher thread loads floor data and reports
		// through onFloorDataLoaded, which switches the marker icon.
		mallDetailPopup.show(mall);
		mallDetailPopup.toggleDataReadiness(false, mall.getId());

		new Thread(new FloorDataFetcher(this, mall, mallDetailPopup) {
			@Override
			public void onFloorDataLoaded(boolean isDataReady) {
				updateCurrentMarkerIcon(isDataReady);
			}

			@Override
			public void onFinished() {

			}
		}).start();
		// Replays or restores the camera so markers are refreshed around the selection.
		refreshMap();
	}

	private void updateCurrentMarkerIcon(final boolean bDataReady) {
		// Captured because this runs on the fetcher thread; the icon changes only if the same
		// marker is still selected when the main thread runs it.
		final Marker currentSelected = mCurrentSelectedMarker;
		if (currentSelected != null) {
			DeferredRunner.runInMainT(new Runnable() {
				@Override
				public void run() {
					if (currentSelected == mCurrentSelectedMarker) {
						mCurrentSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(bDataReady ? R.drawable.map_mark_data_ava
								: R.drawable.map_mark_active));
					}
				}
			});
		}
	}

	/**
	 * 地图点击响应事件，清除选中的标记
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		mapClearSelectedMarker();
	}

	/**
	 * Puts the selected marker back to the default icon and closes the detail popup; called on map
	 * clicks and before each marker selection.
	 */
	private void mapClearSelectedMarker() {
		if (mCurrentSelectedMarker != null) {
			mCurrentSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_default));
			mCurrentSelectedMarker = null;
		}
		if (mallDetailPopup != null) {
			mallDetailPopup.dismiss();
		}
	}

	private void mapRefreshMallMarkers(LatLngBounds bounds, int cityId) {
		// Reads stored malls; when there are none, the existing markers are left as they are.
		HashMap<Integer, Mall> malls = Storage.GetInstance().getMallOfCityList(this, cityId);
		if (malls != null && malls.size() > 0) {
			LogHelper.d(LogHelper._FUNC_(), "获得" + malls.size() + "个商场, 准备刷新地图信息...");
			// All markers are dropped and rebuilt from this city's list, unlike a camera change,
			// which only trims markers out of view.
			for (Marker marker : mShowingMarkers) {
				marker.remove();
			}
			mShowingMarkers.clear();
			LogHelper.d(LogHelper._FUNC_(), String.format("准备刷新Markers (%.1f, %.1f) - (%.1f, %.1f) 共%d商场.", bounds.southwest.latitude,
					bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude, malls.size()));
			mapAddShowingMallMarkers(bounds, malls);
			refreshMap();
		}
	}

	private void mapAddShowingMallMarkers(LatLngBounds bounds, HashMap<Integer, Mall> malls) {
		BitmapDescriptor mapMarkerActive = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_active);
		BitmapDescriptor mapMarkerDefault = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_default);
		if (malls != null && malls.size() > 0) {
			Mall mall;
			LatLng position;
			for (Map.Entry<Integer, Mall> mallEntry : malls.entrySet()) {
				mall = mallEntry.getValue();
				position = new LatLng(mall.getLat(), mall.getLng());
				// Only malls inside the bounds get markers, and a mall that already has a marker
				// is skipped.
				if (bounds.contains(position)) {
					boolean isCreated = false;
					for (Marker marker : mShowingMarkers) {
						if (mall.getId() == ((Holder<Integer>) marker.getObject()).get()) {
							isCreated = true;
							break;
						}
					}
					if (!isCreated) {
						// The active icon is used for the currently selected mall and for the
						// pending focus mall; the focus mall is also selected and mallToFocus is
						// cleared.
						boolean isSelected = mCurrentSelectedMarker != null && ((Holder<Integer>) mCurrentSelectedMarker.getObject()).get() == mall
								.getId();
						boolean isSelecting = mall == mallToFocus;
						Marker marker = addMarkerForMall(mallEntry.getValue(), isSelected || isSelecting ? mapMarkerActive : mapMarkerDefault);
						// The mall id is stored on the marker right after it is added, since
						// clicks, focus and dedupe all read it back from there.
						marker.setObject(new Holder<Integer>(mall.getId()));
						if (isSelecting) {
							selectMarker(marker, mall);
							mallToFocus = null;
						}
						mShowingMarkers.add(marker);
					}
				}
			}
		}

	}

	private void getMallByCity(final City city, final LatLngBounds bounds) {
		DeferredRunner.runInMainT(new Runnable() {
			@Override
			public void run() {
				// Names shorter than 3 characters use the big title size, so a 2-character name is
				// big and a 4-character name normal.
				if (mCityNameTextView != null) {
					String sName = city.getName();
					mCityNameTextView.setText(sName);
					mCityNameTextView.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							sName.length() < 3 ? getResources().getDimension(R.dimen.title_big_text_size) : getResources().getDimension(
									R.dimen.title_normal_text_size));
				}
			}
		});

		mCityId = city.getId();
		// Shows whatever is already stored for the city, before the download below completes.
		refreshMallList();

		// 更新地图上的商场标记
		mapRefreshMallMarkers(bounds, city.getId());

		// After the city's mall list is downloaded, the markers are rebuilt on the main thread.
		// The grid refresh goes through mUIHandler.
		Storage.GetInstance().downloadMallOfCityList(this, true, city, new DataUpdatedListener<City>() {
			@Override
			public void onFinish(final City city) {
				// The markers are changed on the main thread, where the map's callbacks read them.
				DeferredRunner.runInMainT(new Runnable() {
					@Override
					public void run() {
						mapRefreshMallMarkers(bounds, city.getId());
					}
				});
				mCityId = city.getId();
				mUIHandler.sendEmptyMessage(UI_REFRESH_QUILT_VIEW);
			}
		});
		// Mall details are downloaded too, with no callback.
		Storage.GetInstance().downloadMallDetailOfCityList(this, true, city, null);
	}

	private void refreshMallList() {
		// Stored malls are read on the calling thread; the grid is cleared and rebuilt on the main
		// thread with one card per mall.
		final HashMap<Integer, Mall> malls = Storage.GetInstance().getMallOfCityList(this, mCityId);
		ImageUtil.logHeap("be4-refresh-mall-list");

		DeferredRunner.runInMainT(new Runnable() {
			@Override
			public void run() {
				mMallQuiltView.clear();
				if (malls != null) {
					for (Mall mall : malls.values()) {
						mMallQuiltView.addPatchView(getQuiltItemView(mall));
					}
				}
			}
		});
		ImageUtil.logHeap("aft-refresh-mall-list");

		DeferredRunner.runInNewT(new Runnable() {
			@Override
			public void run() {
				// mCityId is read when this thread runs, not when it was scheduled.
				Storage.GetInstance().getMallDetailOfCityList(IDSAppEntry.getInstance().getActivityContext(), mCityId);
			}
		});
	}

	// returns a view for use in each patch.
	private View getQuiltItemView(final Mall mall) {
		View view = LayoutInflater.from(OutdoorActivity.this).inflate(R.layout.adapter_outdoor_mall_list, null);
		if (view != null) {
			TextView textView = (TextView) view.findViewById(R.id.unit_name);
			textView.setText(mall.getNm());

			ImageView imageView = (ImageView) view.findViewById(R.id.mall_image);

			// The card image is picked by mall id modulo 6, so mall 14 uses the drawable named
			// mall_pic_temp2.
			ImageUtil.GetInstance().displayImageFile(
					this,
					getResources().getIdentifier("mall_pic_temp" + mall.getId() % 6, "drawable", getPackageName()), imageView);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LogHelper.v("popup", "begin popup");
					// Opens the photo popup anchored on mOutdoorPopup, marked not ready, then
					// blurs the background and fetches floor data on a new thread.
					mallPhotoPopup.display(mOutdoorPopup, mall);
					mallPhotoPopup.toggleDataReadiness(false, mall.getId());
					displayPopupBackground();
					LogHelper.v("popup", "end popup");

					new Thread(new FloorDataFetcher(OutdoorActivity.this, mall, mallPhotoPopup) {
						@Override
						public void onFloorDataLoaded(boolean isDataReady) {
						}

						@Override
						public void onFinished() {
						}
					}).start();
				}

			});
		}
		return view;
	}

	private void displayPopupBackground() {
		// A cached blurred bitmap is used if there is one. Otherwise the window is captured and
		// blurred asynchronously, and the result is applied on the main thread.
		Bitmap blurBitmap = ImageUtil.GetInstance().loadBlurBitmap();
		if (blurBitmap != null) {
			mallPhotoPopup.setBackground(blurBitmap);
			mallPhotoPopup.update();
		} else {
			View view = getWindow().getDecorView();
			Bitmap srcBitmap = ImageUtil.GetInstance().getViewBitmapShot(view);
			if (srcBitmap != null) {
				ImageUtil.GetInstance().getBlurBitmapAsync(this, srcBitmap, new BmpConvertListener() {
					@Override
					public void onFinish(final Bitmap blurBitmap) {
						if (blurBitmap != null) {
							DeferredRunner.runInMainT(new Runnable() {
								public void run() {
									mallPhotoPopup.setBackground(blurBitmap);
									mallPhotoPopup.update();
								}

							});
						}
					}
				});
			}
		}
	}

}
