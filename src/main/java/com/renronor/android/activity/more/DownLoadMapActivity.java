/*
 * Lists the stored cities for offline map download, grouped as current city, hot cities, then by
 * the first letter of each abbreviation, and lets the user filter, download, pause or delete each
 * city's mall data. onCreate shows a progress dialog and hands initListData to DeferredRunner;
 * initListData fills listCities with DownloadCity rows whose status comes from how many mall files
 * exist. Click and long-click handlers start CityDataDownloader or CityDelete on new threads, and
 * rows without mall data get a CityDataChecker thread; all of these change row status and counts.
 * Every change reaches the screen through notifyCityListChanged, which posts to the handler that
 * copies listCities into the adapter. Downloads stop through a status check: a row that is no
 * longer RUNNING ends its download loop.
 */
package com.renronor.android.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renronor.android.R;
import com.renronor.android.activity.more.DownloadCity.CityType;
import com.renronor.android.activity.more.DownloadCity.Status;
import com.renronor.android.service.DeferredRunner;
import com.renronor.android.view.adapter.CityDownloadListAdapter;
import com.renronor.android.view.popup.CommonInfoDialog;
import com.renronor.data.android.DAOFactory;
import com.renronor.data.android.DBHelper;
import com.renronor.data.android.DBParam;
import com.renronor.data.android.MallDAO;
import com.renronor.model.City;
import com.renronor.model.Mall;
import com.renronor.util.SetConverter;
import com.renronor.util.android.LogHelper;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;
import com.renronor.util.android.Storage.DataUpdatedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DownLoadMapActivity extends Activity {
	private static final String LOG_TAG = "[City-Downloader]";
	private static final int HANDLER_OP_REFRESH_LIST = 1;
	private static final int HANDLER_OP_NO_NETWORK = HANDLER_OP_REFRESH_LIST + 1;
	private static final SimpleDateFormat mDateFormater = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");

	private CityDownloadListAdapter adapterForListProgress;
	/**
	 * Built along with the activity, so messages run on the thread that created it; worker threads
	 * post here instead of touching the adapter. HANDLER_OP_REFRESH_LIST (1) hands listCities to
	 * the adapter and redraws; HANDLER_OP_NO_NETWORK (2) shows a connection-error toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerForDownloadActors = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_OP_REFRESH_LIST: {
				adapterForListProgress.updateData(listCities);
				adapterForListProgress.notifyDataSetChanged();
				break;
			}
			case HANDLER_OP_NO_NETWORK:{
				Toast.makeText(DownLoadMapActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared row list. initListData fills it, the adapter reads it on each refresh, and search and
	 * the worker runnables change rows in place, looking them up by city id through
	 * getDownloadCityById.
	 */
	private List<DownloadCity> listCities = new ArrayList<DownloadCity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_map);
		initTitle();
		initDownloadList();
		final ProgressDialog dialog = CommonInfoDialog.showProgressInfo(this,
				getString(R.string.download_loading),
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// 如果在检索城市、商场信息时被取消，退出此界面。
						finish();
					}
				});
		// The dialog is passed along so initListData can dismiss it once the rows are built;
		// cancelling it before then closes the screen.
		DeferredRunner.runInNewT(new Runnable() {
			public void run() {
				initListData(dialog);
			}
		});
	}

	private void initTitle() {
		LinearLayout leftLay = (LinearLayout) findViewById(R.id.title_left);
		View backView = getLayoutInflater().inflate(
				R.layout.title_button_back, leftLay, false);
		if (backView != null) {
			leftLay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			leftLay.addView(backView);

			LinearLayout centerLay = (LinearLayout) findViewById(R.id.title_center);
			TextView titleCenterText = (TextView) getLayoutInflater().inflate(
					R.layout.title_center_text, centerLay, false);
			if (titleCenterText != null) {
				titleCenterText.setText("离线地图");
				centerLay.addView(titleCenterText);
			}
		}
	}

	private void initDownloadList() {
		ListView listProgress = (ListView) findViewById(R.id.list_progress);
		adapterForListProgress = new CityDownloadListAdapter(this);
		adapterForListProgress.initData(this.listCities,
				onDownloadStartListener, onDataDeleteListener);
		addSearchHeader(listProgress);
		listProgress.setAdapter(adapterForListProgress);
	}

	private void addSearchHeader(ListView listProgress) {
		View headerSearch = getLayoutInflater().inflate(
				R.layout.map_header_search, listProgress, false);
		if (headerSearch != null) {
			EditText searchEditText = (EditText) headerSearch
					.findViewById(R.id.search);
			if (searchEditText != null) {
				searchEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						search(s.toString());
					}
				});
				listProgress.addHeaderView(headerSearch);
			}
		}
	}

	/**
	 * Sorts cities into alphabetList slots, then flattens them into listCities. Slot 0 holds the
	 * current city, slot 1 the hot cities, and slots 2 onward one per initial letter, so 'A' lands
	 * in slot 2 and 'Z' in slot 27.
	 */
	private void initListData(final ProgressDialog dialog) {
		Date loadStartTime = new Date();
		// 新建字母排序列表
		LinkedList<LinkedList<City>> alphabetList = new LinkedList<LinkedList<City>>();
		// 29 slots hold the two special groups plus one for each of the 26 letters.
		for (int i = 0 ;i < 23 + 6 ;i++){
			alphabetList.add(new LinkedList<City>());
		}

		// 当前城市
		City currentCity = ObsvrManager.getInstance().getCurrentCity();

		// 热门城市
		LinkedList<City> topCities = new LinkedList<City>();
		SharedPreferences settings = getSharedPreferences("www.indoorstar.com",
				MODE_PRIVATE);
		HashMap<Integer, City> cityMap = Storage.GetInstance().getCities(
				this);
		int topCityId;
		City city;
		// Hot city ids are read from preference keys TOP_CITIES+0 up to MAX_TOP_CITY_NUM-1. A
		// missing key yields -1, which finds no city and is skipped. The current city is never
		// repeated among the hot ones.
		for (int i = 0; i < DBParam.MAX_TOP_CITY_NUM; i++) {
			topCityId = settings
					.getInt(DBParam.TOP_CITIES + i, -1);
			city = cityMap.get(topCityId);
			// No current city may be set yet; then no city is left out.
			if (city != null && (currentCity == null || city.getId() != currentCity.getId())) {
				topCities.add(city);
			}
		}

		// 添加到排序列表。
		alphabetList.get(0).add(currentCity);
		// currentCity may be null in slot 0; null entries are skipped when rows are built, which
		// leaves the current group empty.
		alphabetList.get(1).addAll(topCities);

		// 以下按缩写字母排序。
		for (City cit : cityMap.values()) {
			if (!topCities.contains(cit) && (currentCity == null || cit.getId() != currentCity.getId())) {
				// Hot and current cities are left out so that each city appears once. The slot
				// comes from the uppercased first letter of the abbreviation: abbreviation "bj"
				// gives 'B' - 'A' + 2 = 3.
				alphabetList.get(cit.getAbbr().toUpperCase().charAt(0) - 'A' + 2).add(
						cit);
			}
		}

		// 生成需要显示的城市列表Data
		this.listCities.clear();
		for (int i = 0; i < alphabetList.size(); i++) {
			for (int j = 0; j < alphabetList.get(i).size(); j++) {
				City cit = alphabetList.get(i).get(j);
				if (cit != null) {
					DownloadCity data = new DownloadCity();
					// Only the first city of each group carries the group type, marking where the
					// group begins; in a group of two B cities the first is ABBR and the second
					// NORMAL.
					if (j == 0) {
						if (i == 0) {
							// 当前城市
							data.setCityType(CityType.CURRENT);
						} else if (i == 1) {
							// 热门城市
							data.setCityType(CityType.HOT);
						} else {
							// 按首字母排名城市
							data.setCityType(CityType.ABBR);
						}
					} else {
						// 其他城市
						data.setCityType(CityType.NORMAL);
					}
					data.setCity(cit);

					HashMap<Integer, Mall> mallMap = cit.getMalls();
					// Status compares the count of valid mall files with the number of malls. With
					// 5 malls, 5 files gives SUCCESSFUL, 0 gives PENDING, and 3 gives PAUSED, a
					// partial download that can be resumed.
					if (mallMap != null && mallMap.size() > 0) { // 若带有商场信息
						int cnt = Storage.GetInstance().getValidMallOfCityListFilesCount(cit.getId());
						data.setValidMalls(cnt);
						data.setTotalMalls(mallMap.size());

						if (cnt == mallMap.size()) {
							data.setStatus(Status.SUCCESSFUL);
							LogHelper.d(LOG_TAG, "city " + cit.getName() + " successful");
						} else if (cnt == 0) {
							data.setStatus(Status.PENDING);
							LogHelper.d(LOG_TAG, "city " + cit.getName() + " pending");
						} else {
							data.setStatus(Status.PAUSED);
							LogHelper.d(LOG_TAG, "city " + cit.getName() + " paused");
						}
					} else { // 商场信息为空时，显示数据不可用。并向服务器查询该城市商场信息。
						data.setStatus(Status.NOTAVA);
						// A city with no mall data yet is shown as not available while a separate
						// thread looks its malls up and refreshes the row.
						new Thread(new CityDataChecker(this, data)).start();
						LogHelper.d(LOG_TAG, " mall map == null " + cit.getName());
					}
					listCities.add(data);
				}
			}
		}
		// Posts one refresh for the finished list; checker threads post their own refresh when
		// they update a row.
		notifyCityListChanged();

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Date loadStopTime = new Date();
		LogHelper.d(LOG_TAG, String.format("Loading start: %s", mDateFormater.format(loadStartTime)));
		LogHelper.d(LOG_TAG, String.format("Loading stop : %s", mDateFormater.format(loadStopTime)));
	}

	/**
	 * 发送消息，更新列表显示。
	 */
	private void notifyCityListChanged() {
		// Works from worker threads because the adapter update itself runs in the handler.
		Message msg = handlerForDownloadActors.obtainMessage();
		msg.what = HANDLER_OP_REFRESH_LIST;
		handlerForDownloadActors.sendMessage(msg);
	}

	/**
	 * Filtering only flags rows and never removes them. Every row is first marked as a result,
	 * then the rows that don't match are cleared, so an empty or null keyword shows the whole
	 * list.
	 */
	private void search(String s) {
		initForSearch();
		if (s != null && !s.equals("")) {
			searchKeyword(s);
		}
		notifyCityListChanged();
	}

	private void initForSearch() {
		for (DownloadCity city : listCities) {
			city.setSearchResult(true);
		}
	}

	/**
	 * A row matches when the city name contains the keyword as typed, or the abbreviation contains
	 * the uppercased keyword; typing "bj" matches the abbreviation "BJ".
	 */
	private void searchKeyword(String s) {
		for (DownloadCity city : listCities) {
			if (city.getCity().getName().contains(s)
					|| city.getCity().getAbbr().contains(s.toUpperCase())) {
				// 匹配的城市保持为搜索结果
			} else {
				city.setSearchResult(false);
			}
		}
	}

	/**
	 * Fills in a row that had no mall data. If Storage already holds the city's malls, it derives
	 * counts and status the same way initListData does. Otherwise it asks Storage to download the
	 * city's mall list; once a non-null result with malls arrives, the row becomes PENDING with
	 * zero valid malls. On a null result, or one without malls, the row stays NOTAVA.
	 */
	class CityDataChecker implements Runnable {
		private DownloadCity data;
		private Context context;

		public CityDataChecker(Context ctx, DownloadCity data) {
			this.data = data;
			this.context = ctx;
		}

		@Override
		public void run() {
			if (data != null) {
				final City city = data.getCity();
				if (city != null) {
					HashMap<Integer, Mall> mallMap = Storage
							.GetInstance().getMallOfCityList(context, city.getId());
					if (mallMap != null && mallMap.size() > 0) { // 能查询到商场信息时，显示商场信息。

						int cnt = Storage.GetInstance()
								.getValidMallOfCityListFilesCount(city.getId());
						data.setValidMalls(cnt);
						data.setTotalMalls(mallMap.size());

						if (cnt == mallMap.size()) {
							data.setStatus(Status.SUCCESSFUL);
							LogHelper.d(LOG_TAG, "city " + city.getName() + " successful");
						} else if (cnt == 0) {
							data.setStatus(Status.PENDING);
							LogHelper.d(LOG_TAG, "city " + city.getName() + " pending");
						} else {
							data.setStatus(Status.PAUSED);
							LogHelper.d(LOG_TAG, "city " + city.getName() + " paused");
						}

						notifyCityListChanged();
					} else {
						Storage.GetInstance()
								.downloadMallOfCityList(
										DownLoadMapActivity.this, false, city,
										new DataUpdatedListener<City>() {

											@Override
											public void onFinish(City result) {
												if (result != null
														&& result.getMalls() != null) {
													data.setValidMalls(0);
													data.setTotalMalls(result.getMalls().size());
													data.setStatus(Status.PENDING);
													notifyCityListChanged();
													return;
												}
											}
										});
					}
				}
			}
		}
	}

	/**
	 * Linear scan by city id; returns the first match, or null when no row has that id.
	 */
	private DownloadCity getDownloadCityById(int id) {
		DownloadCity cityItem = null;
		for (DownloadCity cit : listCities) {
			if (cit.getCityId() == id) {
				cityItem = cit;
				break;
			}
		}
		return cityItem;
	}

	/**
	 * The row is looked up when the runnable is created, and the deletion then runs on its own
	 * thread.
	 */
	class CityDelete implements Runnable {

		DownloadCity cityItem;
		List<Mall> lstMalls = null;

		public CityDelete(int cityId) {
			cityItem = getDownloadCityById(cityId);
		}

		/**
		 * 删除城市各商场的数据文件，清除其楼层与时间戳（内存与数据库），再次下载时从服务器获取。
		 */
		@Override
		public void run() {
			City city = cityItem.getCity();
			if (city.getMalls() != null) {
				lstMalls = new ArrayList<Mall>(city.getMalls().values());
				SQLiteDatabase db = DBHelper.getDB(getApplicationContext());
				MallDAO mallDAO = DAOFactory.GetInstance().getMallDAO(db);
				for (Mall mall : lstMalls) {
					// The file path is the data folder plus malls/<city id>/<data file>, and the
					// result of the delete is not checked. Each cleared mall is saved through
					// MallDAO before the database is released.
					new File(DBParam.EXTERNAL_STORAGE_DATA_FOLDER + "malls" + File.separator + city.getId() + File.separator + mall.getDataFile()).delete();
					mall.setL(null);
					mall.setDataFile(null);
					mallDAO.updateModel(mall);
				}
				DBHelper.releaseDB(db);
			}
			// The row returns to PENDING with zero valid malls even when the city had no malls to
			// delete.
			cityItem.setValidMalls(0);
			cityItem.setStatus(Status.PENDING);
			notifyCityListChanged();
		}
	}
	
	/**
	 * Every download click on a row creates one of these; the same runnable either starts or
	 * pauses, depending on the row's current status.
	 */
	class CityDataDownloader implements Runnable {

		DownloadCity cityItem;
		List<Mall> lstMalls = null;

		public CityDataDownloader(int cityId) {
			cityItem = getDownloadCityById(cityId);
		}

		@Override
		public void run() {
			try {
				City city = cityItem.getCity();

				if (city != null) {
					
					// A click on a running row only switches it to PAUSED and returns. The earlier
					// runnable's loop sees the change and stops before its next mall.
					if(cityItem.getStatus() == Status.RUNNING){
						//正在下载，改变状态
						cityItem.setStatus(Status.PAUSED);
						LogHelper.v(LOG_TAG, "city 正在下载  变为暂停 " + city.getName());
						return;
					}else{
						//暂停了，开始下载
						cityItem.setStatus(Status.RUNNING);
						LogHelper.v(LOG_TAG, "city 开始下载 " + city.getName());
					}
					
					// 从HashMap变换为List格式
					SetConverter<Integer, Mall> converter = new SetConverter<Integer, Mall>() {
						protected Integer getKey(Mall elem) {
							return elem.getId();
						}
					};
					notifyCityListChanged();
					
					// With no malls the row becomes NOTAVA, so the loop's status test fails before
					// lstMalls, still null, is read.
					if (city.getMalls() != null && city.getMalls().size() > 0) {
						lstMalls = converter.hashMapToList(city.getMalls());
						
						int numTotalMalls = city.getMalls().size();
						LogHelper.d(LOG_TAG, String.format("[%s]累计需要下载%d项数据", city.getName(), numTotalMalls));
					} else {
						// No malls to download: the row is not available, as initListData has it.
						cityItem.setStatus(Status.NOTAVA);
					}
					
					// 在下载状态且仍有商场未处理时循环
					while ((getDownloadCityById(cityItem.getCityId()).getStatus() == Status.RUNNING) && lstMalls.size() > 0) {
						// Malls are taken from the head of the list and removed at the end of each
						// pass. The status is read again before each mall, so a pause from a click
						// or from onDestroy ends the loop early and leaves the remaining malls for
						// a later run.
						Mall mall = lstMalls.get(0);

						if (mall != null){
							Mall mallInStore = Storage.GetInstance().getFloorOfMallList(getApplicationContext(), mall.getCityId(), mall.getId());
							// A mall whose floor list is already stored is skipped without
							// changing the counts.
							if (mallInStore != null && mallInStore.getL() != null && mallInStore.getL().size() > 0) {
								LogHelper.v(LOG_TAG, "mall 已经下载 " + mall.getNm());
							}else{//没有下载过，就从网络下载
								LogHelper.v(LOG_TAG, "访问网络 " + mall.getNm());
								
								// The listener decides the row status after each mall. With 4
								// total malls and the valid count going from 3 to 4, a running row
								// turns SUCCESSFUL; below the total it stays RUNNING, and a row
								// paused in the meantime stays PAUSED. A null or empty result
								// pauses the row.
								Storage.GetInstance().downloadFloorOfMallList(DownLoadMapActivity.this, false, mall, new DataUpdatedListener<Mall>() {

									@Override
									public void onFinish(Mall mall) {
										// 改变正在下载的状态
										if (mall != null && mall.getL() != null && mall.getL().size() != 0) {
											// The mall is stored even when the row was paused meanwhile, so it is counted.
											cityItem.setValidMalls(cityItem.getValidMalls() + 1);
											if (getDownloadCityById(cityItem.getCityId()).getStatus() != Status.RUNNING) {
												cityItem.setStatus( Status.PAUSED);
												LogHelper.v(LOG_TAG, "city 已经暂停下载 " + mall.getNm());
											} else {
												if(cityItem.getTotalMalls() != cityItem.getValidMalls()){
													cityItem.setStatus( Status.RUNNING);
												} else{
													cityItem.setStatus( Status.SUCCESSFUL);
												}
												LogHelper.v(LOG_TAG, "mall 最新下载 " + mall.getNm());
											}

										} else {
											cityItem.setStatus(Status.PAUSED);
											LogHelper.v(LOG_TAG, "mall 已经下载, mall 为空 ");
										}
										notifyCityListChanged();
									}
								});
								
							}
						}

						lstMalls.remove(0);
					}
					// A final refresh shows the status the row ended with.
					notifyCityListChanged();
					LogHelper.v(LOG_TAG, "下载结束 " + cityItem.getCity().getName());
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 对应于CityDownloadListAdapter中下载为新建线程，并设置对应状态。
	 */
	private final View.OnClickListener onDownloadStartListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The row object travels on the clicked view as its city_item_obj tag; a view without
			// that tag does nothing.
			DownloadCity cityItem = (view == null ? null : (DownloadCity) view.getTag(R.id.city_item_obj));
			if (cityItem != null) {
				if(!isNetworkConnected()){
					handlerForDownloadActors.sendEmptyMessage(HANDLER_OP_NO_NETWORK);
					return;
				}else if (!isWifiAvailable()) {
					SharedPreferences settings = getSharedPreferences(
							"www.indoorstar.com", MODE_PRIVATE);
					if (settings != null
							&& settings.getBoolean(DBParam.DOWNLOAD_ONLY_ON_WIFI, true)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(DownLoadMapActivity.this);
						builder.setMessage("当前网络并非Wi-Fi，是否需要开启设置"+cityItem.getCity().getName());

						builder.setPositiveButton("返回设置",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Finishing the activity leads to onDestroy, which pauses
										// every row.
										DownLoadMapActivity.this.finish();
										dialog.dismiss();
									}
								});
						builder.setNegativeButton("取消下载",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(DownLoadMapActivity.this);
						builder.setMessage("当前网络并非Wi-Fi，是否需要下载"+cityItem.getCity().getName());
						final DownloadCity city = cityItem;
						
						// Confirming starts a CityDataDownloader just as a Wi-Fi click does, so it
						// also pauses a row that is already running.
						builder.setPositiveButton("仍需下载",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 判断是否是下载状态，如果是暂停，就开始下载，否则反之。
										new Thread(new CityDataDownloader(city.getCityId())).start();
										dialog.dismiss();
									}
								});

						builder.setNegativeButton("取消下载",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}

				} else {
					// On Wi-Fi the downloader starts at once; clicking a running row pauses it
					// instead.
					new Thread(new CityDataDownloader(cityItem.getCityId())).start();
				}
			}
		}
	};

	/**
	 * 对应于CityDownloadListAdapter中长按删除，并设置删除过后的状态。
	 */
	private final View.OnLongClickListener onDataDeleteListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			DownloadCity cityItem = (view == null ? null : (DownloadCity) view.getTag(R.id.city_item_obj));
			if (cityItem != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DownLoadMapActivity.this);
				builder.setMessage(String.format("删除地图数据(%s)?", cityItem.getCity().getName()));
				final DownloadCity city = cityItem;
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After confirmation the deletion runs on a new thread, which resets the
						// row's counts and status.
						new Thread(new CityDelete(city.getCityId())).start();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	/**
	 * 退出当前activity时停止所有下载线程。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marking every row PAUSED is how running download loops are told to stop; their threads
		// are not interrupted.
		stopAllDownloadThread();
	}

	/**
	 * 停止所有下载线程。
	 */
	private void stopAllDownloadThread() {
		for (DownloadCity cit : listCities) {
			cit.setStatus(Status.PAUSED);
		}
	}

	/**
	 * True only when the Wi-Fi network is in the CONNECTED state; missing network info counts as
	 * not available.
	 */
	public boolean isWifiAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null
				&& networkInfo.getState() == State.CONNECTED;
	}
	
	/**
	 * A network that is still connecting counts as connected; no active network gives false.
	 */
	public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }
}
