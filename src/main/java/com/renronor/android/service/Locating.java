/*
 * Keeps one process-wide instance that wraps BLSManager to start BLE, AMap or GPS location scans
 * and to decide which mall the device is in. Each scan method wraps the caller's listener, keeps
 * the last reading from didLocate and hands it over in didFinishLocate. The mall checks take
 * RSSIRecord readings and match their sn values against a database lookup table, a bundled asset
 * map, cached mall floor data for one or all cities, or a server request. A match is stored in the
 * volatile mMallLocated. GetInstance with a non-null Context must run before the other methods,
 * and release clears the shared state.
 */
package com.renronor.android.service;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.renronor.action.android.Action;
import com.renronor.bls.BLSManager;
import com.renronor.model.City;
import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.RSSIRecord;
import com.renronor.util.Util;
import com.renronor.util.android.LogHelper;
import com.renronor.util.android.ObsvrManager;
import com.renronor.util.android.Storage;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.http.util.EncodingUtils;

public class Locating 
{
	public static final String LOG_TAG = "[Locating]";
	
	public interface LocatedListener<DataType>
	{
		public void onLocatingDone(DataType data);
	}
	
	/**
	 * These statics are shared by all calls. The constructor sets them on the first GetInstance,
	 * and release sets them back to null.
	 */
	private static Locating sInstance = null;
	private static Context sContext = null;
	private static BLSManager sBLSManager = null;

	/**
	 * Volatile so that a write from one thread is seen by reads on another, such as the shop
	 * download thread started in isInMallFromCloud.
	 */
	private volatile Mall mMallLocated = null;
	public Mall getMallLocated() {
		return mMallLocated;
	}
	public void setMallLocated(Mall mallLocated) {
		this.mMallLocated = mallLocated;
	}
	
	private Locating()
	{
		
	}
	
	private Locating(Context context)
	{
		sContext = context;
    	sBLSManager = BLSManager.GetInstance(context);
	}

	/**
	 * Creates the singleton lazily. A null context before the first creation returns null, and
	 * later calls ignore the context passed.
	 */
	public static Locating GetInstance(Context context)
	{
		if(null == sInstance && context != null)
		{
			sInstance = new Locating(context);
		}
		return sInstance;
	}
	
	/**
	 * Releases BLSManager and clears the statics, so the next GetInstance builds a fresh instance.
	 * mMallLocated on this object is left as it is.
	 */
	public void release()
	{
		if(null != sInstance)
		{
			if(sBLSManager != null)
			{
				sBLSManager.release();
				sBLSManager = null;
			}
			sContext = null;
			sInstance = null;
		}
	}

	/**
	 * Returns whether BLSManager accepted the BLE scan started with argument 3, and returns false
	 * when BLSManager is absent. postLocated receives the last list passed to didLocate, which may
	 * be null if none arrived.
	 */
	public boolean getMyPosViaBLE(final LocatedListener<List<RSSIRecord>> postLocated)
	{
		boolean bSucc = false;
		if(sBLSManager == null)
		{
			LogHelper.e(LOG_TAG, "BLSManager cannot be null");
		}
		else
		{
			bSucc = sBLSManager.startBLELocating(new BLSManager.BLSListener<List<RSSIRecord>>()
			{
				// Each didLocate replaces this list, so only the latest one reaches postLocated.
				private List<RSSIRecord> mBestRSSIs = null;
				@Override
				public void didError(BLSManager.BLSException exception) 
				{
					showMessage("[BLE]didError");
				}
				@Override
				public void didLocate(List<RSSIRecord> bestRSSIs) 
				{
					mBestRSSIs = bestRSSIs;
				}
				@Override
				public void didFinishLocate() 
				{
					if(mBestRSSIs != null && mBestRSSIs.size() > 0)
					{
						showMessage(String.format("[BLE]didLocate-Found:%d RSSIs", mBestRSSIs.size()));
					}
					else
					{
						showMessage(String.format("[BLE]didLocate-Found:%d RSSIs", 0));
					}
					
					if(postLocated != null)
					{
						postLocated.onLocatingDone(mBestRSSIs);
					}
				}
				
			}, 3);
		}
		return bSucc;
	}
	
	/**
	 * Follows the same flow as the BLE scan, but with AMapLocation and argument 20.
	 */
	public boolean getMyPosViaAMap(final LocatedListener<AMapLocation> postLocated)
	{
		boolean bSucc = false;
		if(sBLSManager == null)
		{
			LogHelper.e(LOG_TAG, "BLSManager cannot be null");
		}
		else
		{
			bSucc = sBLSManager.startAMapLocating(new BLSManager.BLSListener<AMapLocation>()
			{
				private AMapLocation currLoc = null;
				@Override
				public void didLocate(AMapLocation location) 
				{
					if(location != null)
					{
						showMessage(String.format("[AMap]didLocate - loc(%.3f, %.3f)", 
								location.getLatitude(), location.getLongitude()));
					}
					// A null reading also overwrites the stored one, so a null that arrives late
					// hides an earlier fix.
					currLoc = location;
				}

				@Override
				public void didError(BLSManager.BLSException exception) 
				{
					showMessage("[AMap]didError");
				}

				@Override
				public void didFinishLocate() 
				{
					if(postLocated != null)
					{
						postLocated.onLocatingDone(currLoc);
					}
				}
				
			}, 20);
		}
		return bSucc;
	}
	
	/**
	 * GPS variant using the Android Location type and argument 30.
	 */
	public boolean getMyPosViaAndroidLoc(final LocatedListener<Location> postLocated)
	{
		boolean bSucc = false;
		if(sBLSManager == null)
		{
			LogHelper.e(LOG_TAG, "BLSManager cannot be null");
		}
		else
		{
			bSucc = sBLSManager.startGPSLocating(new BLSManager.BLSListener<Location>()
			{
				private Location currLoc = null;
				@Override
				public void didLocate(Location location) 
				{
					if(location != null)
					{
						showMessage(String.format("[GPS]didLocate - loc(%.3f, %.3f)", 
								location.getLatitude(), location.getLongitude()));
					}
					currLoc = location;
				}

				@Override
				public void didError(BLSManager.BLSException exception) 
				{
					showMessage("[GPS]didError");
				}

				@Override
				public void didFinishLocate() 
				{
					if(postLocated != null)
					{
						postLocated.onLocatingDone(currLoc);
					}
				}
				
			}, 30);
		}
		return bSucc;
	}

	private void showMessage(String msg)
	{
		LogHelper.d(LOG_TAG, msg);
	}
	
	/**
	 * 根据已获得的List<RSSIRecord>, 判断是否位于指定商场内
	 * @param mall - 待判断的商场
	 * @param bestRSSIs - RSSI表
	 * @return true - 位于该商场内, 并记录为当前定位的商场; false - 不在该商场内
	 */
	public boolean isInCurrMall(Mall mall, List<RSSIRecord> bestRSSIs)
	{
		// The match itself is done by LocatorManager.isInMall. On success the mall is also
		// recorded, so callers do not need setMallLocated. mall must be non-null because its name
		// is logged in both outcomes.
		boolean bFoundMall = com.renronor.util.algorithm.LocatorManager.isInMall(mall, bestRSSIs);
		if(bFoundMall) 
		{
			setMallLocated(mall);
			showMessage(String.format("准备进入商场(%s)", mall.getNm()));
		}
		LogHelper.d(LOG_TAG, String.format("%s(%s) - %b", LogHelper._FUNC_(), mall.getNm(), bFoundMall));
		return bFoundMall;
	}
	
	/**
	 * 判断bestRSSIs中的starsn是否对应某商场, 查询数据库中的starsn查询表
	 */
	public boolean isInStarSnLookupTable(List<RSSIRecord> bestRSSIs)
	{
		// Walks the readings in order and stops at the first sn whose lookup row gives a positive
		// mall id, a stored Mall, and cached floor data with a non-null getL.
		boolean bFoundMall = false;
		Mall mallLocated = null;
		com.renronor.data.android.StarDAO starDAO = null;
		com.renronor.data.android.MallDAO mallDAO = null;
		SQLiteDatabase db = com.renronor.data.android.DBHelper.getDB(sContext);
		starDAO = com.renronor.data.android.DAOFactory.GetInstance().getStarDAO(db);
		for (RSSIRecord rssiRecord : bestRSSIs) 
		{
			long starSn = rssiRecord.getSn();
			// An id of zero or less means this sn has no mapping.
			int mallId = starDAO.selectMallIdByStarSn(starSn);
			//find the mall.
			if (mallId <= 0) 
			{
				continue;
			}
			
			mallDAO = com.renronor.data.android.DAOFactory.GetInstance().getMallDAO(db);
			Mall mall = mallDAO.selectByMallId(mallId);
			if ( mall == null) 
			{
				continue;
			}
			
			// Storage takes the database itself, so it is let go meanwhile.
			com.renronor.data.android.DBHelper.releaseDB(db);
			mallLocated = Storage.GetInstance().getFloorOfMallList(
					sContext, mall.getCityId(), mallId);
			// The reopened handle is new, so starDAO is rebuilt on it before the next iteration
			// queries it.
			db = com.renronor.data.android.DBHelper.getDB(sContext);
			starDAO = com.renronor.data.android.DAOFactory.GetInstance().getStarDAO(db);
			if (mallLocated != null && mallLocated.getL() != null) 
			{
				bFoundMall = true;
				break;
			}
		}
		// The handle held after the loop, whether the original or a reopened one, is released once
		// here.
		com.renronor.data.android.DBHelper.releaseDB(db);
		db = null;
		// When nothing matched, an empty name is logged.
		final String mallName = mallLocated == null ? "" : mallLocated.getNm();
		
		if(bFoundMall)
		{
			setMallLocated(mallLocated);
			showMessage(String.format("准备进入商场(%s)", mallName));
		}
		LogHelper.d(LOG_TAG, String.format("%s(%s) - %b", LogHelper._FUNC_(), mallName, bFoundMall));
		return bFoundMall;
	}
	
	/**
	 * 判断bestRSSIs中的starsn是否对应某商场, 查询Assets中预加载的starsn-商场关系列表
	 */
	public boolean isInLocalSnMallPairList(List<RSSIRecord> bestRSSIs)
	{
		try
		{
			// Reads the whole asset into memory, decodes it as UTF-8, passes it through
			// Util.decryptUnzip and parses the JSON into a map from sn to mall id.
			String fileName = "default.snmall";
			//====使用Assets中的预加载文件
	        InputStream in = sContext.getResources().getAssets().open(fileName);
	        //获取文件的字节数    
	        int length = in.available();    
	        //创建byte数组    
	        byte[] buffer = new byte[length];    
	        //将文件中的数据读到byte数组中    
	        in.read(buffer);
	        in.close();
	        in = null;
			
			String strSnMallParis = EncodingUtils.getString(
					buffer, "UTF-8");
			strSnMallParis = Util.decryptUnzip(strSnMallParis);
			
			final Type type = new TypeToken<HashMap<Long, Integer>>(){}.getType();
			HashMap<Long, Integer> pairs = 
					Util.Gson().fromJson(strSnMallParis, type);
			
			boolean bFoundMall = false;
			for(RSSIRecord rssi: bestRSSIs)
			{
				long lsn = rssi.getSn();
				int mallId = 0;
				// An sn absent from the map keeps mallId at 0 and is skipped. The first sn whose
				// id resolves to a Mall through Storage wins.
				if(pairs != null && pairs.keySet().contains(lsn))
				{
					mallId = pairs.get(lsn);
				}
				if(mallId > 0)
				{
					Mall mall = Storage.GetInstance().getMall(
							sContext, mallId);
					if(mall != null)
					{
						setMallLocated(mall);
						bFoundMall = true;
						break;
					}
				}
			}
			
			if(bFoundMall)
			{
				showMessage(String.format("准备进入商场(%s)", getMallLocated().getNm()));
			}
			LogHelper.d(LOG_TAG, String.format("%s - %b", LogHelper._FUNC_(), bFoundMall));
			return bFoundMall;
		}
		catch(Exception ex)
		{
			// Any failure while opening, decoding or parsing ends in false, the same result as no
			// match.
			ex.printStackTrace();
		}
		LogHelper.d(LOG_TAG, String.format("%s - %b", LogHelper._FUNC_(), false));
		return false;
	}
	/**
	 * 模式L-1
	 * 根据已获得的List<RSSIRecord>, 在当前城市已缓存的商场信息中进行匹配
	 */
	public boolean isInMallFromStorageL(List<RSSIRecord> bestRSSIs)
	{
		boolean bFoundMall = false;
		int cnt = 0;
		City city = ObsvrManager.getInstance().getCurrentCity();
		// Runs only when the current city from ObsvrManager already lists malls. The mall map
		// itself is read from Storage by that city's id.
		if(city != null 
				&& city.getMalls() != null && city.getMalls().size() > 0)
		{
			HashMap<Integer, Mall> mallMap = 
				Storage.GetInstance().getMallOfCityList(sContext, city.getId());
			if(mallMap != null)
			{
				for(Mall mallItem:mallMap.values())
				{
					Mall mall = Storage.GetInstance().getFloorOfMallList(
							sContext, 
							mallItem.getCityId(), mallItem.getId());
					if(mall != null && mall.getL() != null && mall.getL().size() > 0)
					{
						// cnt counts only malls that have floor data. For example, if the third
						// such mall matches, the message reports 3.
						cnt++;
						bFoundMall = isInCurrMall(mall, bestRSSIs);
						if(bFoundMall) 
						{
							setMallLocated(mall);
							break;
						}
					}
				}
			}
		}
		
		if(bFoundMall) 
		{
			showMessage(String.format("扫描了%d个商场, 准备进入商场(%s)", cnt, getMallLocated().getNm()));
		}
		LogHelper.d(LOG_TAG, String.format("%s - %b", LogHelper._FUNC_(), bFoundMall));
		return bFoundMall;
	}
	/**
	 * 模式L-2
	 * 根据已获得的List<RSSIRecord>, 在所有已缓存城市的商场信息中进行匹配
	 */
	public boolean isInMallFromStorageM(List<RSSIRecord> bestRSSIs)
	{
		boolean bFoundMall = false;
		int cnt = 0;
		HashMap<Integer, City> cityMap = Storage.GetInstance().getCities(sContext);
		if(cityMap != null)
		{
			// Performs the same scan as isInMallFromStorageL over every city Storage returns, and
			// cnt keeps growing across cities. The inner break leaves the mall loop, and the check
			// below leaves the city loop.
			for(City city:cityMap.values())
			{
				if(city != null 
						&& city.getMalls() != null && city.getMalls().size() > 0)
				{
					HashMap<Integer, Mall> mallMap = 
						Storage.GetInstance().getMallOfCityList(sContext, city.getId());
					if(mallMap != null)
					{
						for(Mall mallItem:mallMap.values())
						{
							Mall mall = Storage.GetInstance().getFloorOfMallList(
									sContext, 
									mallItem.getCityId(), mallItem.getId());
							if(mall != null && mall.getL() != null && mall.getL().size() > 0)
							{
								cnt++;
								bFoundMall = isInCurrMall(mall, bestRSSIs);
								if(bFoundMall) 
								{
									setMallLocated(mall);
									break;
								}
							}
						}
					}
				}
				
				if(bFoundMall)
				{
					break;
				}
			}
		}
		
		if(bFoundMall) 
		{
			showMessage(String.format("扫描了%d个商场, 准备进入商场(%s)", cnt, getMallLocated().getNm()));
		}
		LogHelper.d(LOG_TAG, String.format("%s - %b", LogHelper._FUNC_(), bFoundMall));
		return bFoundMall;
	}
	/**
	 * 模式L-3
	 * 未实现, 始终返回false
	 */
	public boolean isInMallFromStorageH(List<RSSIRecord> bestRSSIs)
	{
		LogHelper.d(LOG_TAG, String.format("%s - %b", LogHelper._FUNC_(), false));
		return false;
	}
	/**
	 * 模式C
	 * 将List<RSSIRecord>提交到云端获取商场信息, 并更新本地缓存的mall/city信息
	 */
	public boolean isInMallFromCloud(List<RSSIRecord> bestRSSIs)
	{
		//本地没数据，向云端申请Mall信息，并获取RawData
		{
			(new com.renronor.action.outer.RSSIAddAction(
					com.renronor.util.android.EndUserManager.GetInstance(
							sContext).getUserSn(), 
								bestRSSIs) {})
			.execute(false, new com.renronor.action.android.ActionHandler() 
			{
				// Called with the server's answer to the RSSIAddAction sent with the user sn and
				// readings. On success data is a City. Only a reply with exactly one mall that has
				// floor data is used; otherwise nothing here changes.
				@Override
				public void doActionResponse(int result, String desc, Serializable data)
				{
					LogHelper.d(LOG_TAG, desc);
					
					if(result == Action.STATUS_SUCCESS && data != null)
					{
						City cityFromServer = (City)data;
						HashMap<Integer, Mall> mallMapFromServer = cityFromServer.getMalls();
						Mall mallFromServer = null;
						HashMap<Integer, Floor> floorMapFromServer = null;
						if((mallMapFromServer != null && mallMapFromServer.size() == 1))
						{
							Object[] values = mallMapFromServer.values().toArray();
							mallFromServer = (Mall)(values[0]);
						}
						if(mallFromServer != null) floorMapFromServer = mallFromServer.getL();
						if(floorMapFromServer != null && floorMapFromServer.size() > 0)
						{
							Mall mallInStore = Storage.GetInstance().getFloorOfMallList(
									sContext, 
										mallFromServer.getCityId(), 
											mallFromServer.getId());
							// If no floor data is cached for this mall, the server's city is added
							// to the mall list and the mall is read again. mallInStore can still
							// be null after that.
							if(mallInStore == null)
							{
								Storage.GetInstance().addMallOfCityList(sContext, cityFromServer);
								mallInStore = Storage.GetInstance().getMall(sContext, 
										cityFromServer.getId(), mallFromServer.getId());
							}
							City cityInStore = 
									Storage.GetInstance().getCity(sContext, mallFromServer.getCityId());
							if(cityInStore == null)
							{
								Storage.GetInstance().addCity(sContext, cityFromServer);
								cityInStore = Storage.GetInstance().getCity(
										sContext, cityFromServer.getId());
							}
							// desc serves as the server's data file name. A difference from the
							// stored name, ignoring case, triggers the update, so "a.dat" against
							// "A.DAT" counts as equal and nothing is rewritten.
							final String strDataFileLocal = (mallInStore==null?"":mallInStore.getDataFile());
							final String strDataFileServer = (desc==null?"":desc);
							if((!Util.StringEqualsIgnoreCase(strDataFileLocal, strDataFileServer))
								&& mallInStore != null
									&& cityInStore != null)
							{
								// The locally kept detail file and shop details are carried over
								// to the server mall before it replaces the stored mall in the
								// cached city. The shop map is copied so the two objects do not
								// share one map.
								mallFromServer.setDetailFile(mallInStore.getDetailFile());
								if(mallInStore.getShopDetails() != null)
								{
									mallFromServer.setShopDetails(
											new HashMap<>(mallInStore.getShopDetails()));
								}
								cityInStore.getMalls().put(mallInStore.getId(), mallFromServer);
								LogHelper.d(LOG_TAG, 
										String.format("(Mall - %s - 更新了Floor数据: %d -> %d)", 
												mallFromServer.getNm(), 
												mallInStore.getL()==null?0:mallInStore.getL().size(), 
												mallFromServer.getL()==null?0:mallFromServer.getL().size()));
								LogHelper.d(LOG_TAG, 
										String.format("(Mall - %s - 更新了Path数据: %d -> %d)", 
												mallFromServer.getNm(), 
												mallInStore.getPs()==null?0:mallInStore.getPs().size(), 
												mallFromServer.getPs()==null?0:mallFromServer.getPs().size()));
								//使用云端的Mall对象
								mallInStore = mallFromServer;
								//############记录DataFile, 并写入数据库
								mallInStore.setDataFile(strDataFileServer);
								// Persists the new data file name to the database, then refreshes
								// the sn lookup table so isInStarSnLookupTable sees the new
								// floors.
								com.renronor.data.android.MallDAO mallDAO = null;
								SQLiteDatabase db = com.renronor.data.android.DBHelper.getDB(sContext);
								mallDAO = com.renronor.data.android.DAOFactory.GetInstance().getMallDAO(db);
								mallDAO.updateModel(mallInStore);
								com.renronor.data.android.DBHelper.releaseDB(db);
								
								//############同时更新starsn查询表
								Storage.GetInstance().
									updateStarSnLookupTable(sContext, 
											mallFromServer.getL(), mallFromServer.getId());
							}
							
							// Runs whether or not the update above happened, and records null if
							// the mall could not be stored.
							setMallLocated(mallInStore);
							//在新线程中更新Shop信息
							DeferredRunner.runInNewT(new Runnable() 
							{
								@Override
								public void run() 
								{
									// Reads mMallLocated when the thread runs, so a change to it
									// made before then decides which mall's shops are downloaded.
									Storage.GetInstance().downloadShopDetailOfMallList(
											sContext, true, getMallLocated(), null);
								}
							});
						}
					}
				}
				
				@Override
				public void doActionStart() 
				{
					LogHelper.d("isInMallFromCloud", "Start");
				}
				
				@Override
				public void doActionEnd() 
				{
					LogHelper.d("isInMallFromCloud", "End");
				}

				@Override
				public void doActionRawData(String data, String dataFile) 
				{
					if(data != null)
					{
						try
						{
							// The payload is decrypted only to learn the city id. The
							// still-encrypted original string is what setMallToFile saves.
							String jsonData = Util.decryptUnzip(data);
							City city = Util.Gson().fromJson(
									jsonData, City.class);
							if(city != null)
							{
								Storage.GetInstance().setMallToFile(city.getId(), data, dataFile);
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			});
		}
		// The result reflects mMallLocated when execute returns, and that value may be a mall
		// found by an earlier check.
		boolean located = getMallLocated() != null;
		if(located) 
		{
			showMessage(String.format("获取云端信息, 准备进入商场(%s)", getMallLocated().getNm()));
		}
		LogHelper.d(LOG_TAG, String.format("%s - %b", LogHelper._FUNC_(), located));
		return located;
	}

}
