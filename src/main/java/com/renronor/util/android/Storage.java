/*
 * Keeps city, mall, floor, shop-detail, shop-type and user mark data in static in-memory maps,
 * backed by an SQLCipher database, encrypted JSON files under a per-city external-storage folder,
 * and shared preferences that hold data-file names. Getters check memory first. On an empty cache
 * they load from the database (cities, malls, marks, shop types) or from a file (mall details,
 * floors, shop details), then cache the result. Download methods send the server the data-file
 * name known locally. When the name in the response message differs, they diff the returned list
 * against memory, insert, update or delete rows, and record the new name last. Raw payloads reach
 * files through doActionRawData. Mark synchronisation downloads, then deletes, updates and
 * uploads, then reloads from the database. The static maps are read and replaced both from caller
 * threads and from the worker threads the download methods start.
 */
package com.renronor.util.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.renronor.action.android.Action;
import com.renronor.action.android.ActionHandler;
import com.renronor.action.outer.CityListAction;
import com.renronor.action.outer.FloorOfMallListAction;
import com.renronor.action.outer.MallDetailOfCityListAction;
import com.renronor.action.outer.MallOfCityListAction;
import com.renronor.action.outer.MarkAddAction;
import com.renronor.action.outer.MarkDeleteAction;
import com.renronor.action.outer.MarkOfUserListAction;
import com.renronor.action.outer.MarkUpdateAction;
import com.renronor.action.outer.ShopDetailOfMallListAction;
import com.renronor.action.outer.ShopTypeListAction;
import com.renronor.data.android.CityDAO;
import com.renronor.data.android.DAOFactory;
import com.renronor.data.android.DBHelper;
import com.renronor.data.android.DBParam;
import com.renronor.data.android.MallDAO;
import com.renronor.data.android.MarkDAO;
import com.renronor.data.android.ShopTypeDAO;
import com.renronor.data.android.StarDAO;
import com.renronor.model.City;
import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.MallDetail;
import com.renronor.model.Mark;
import com.renronor.model.POS;
import com.renronor.model.Shop;
import com.renronor.model.ShopDetail;
import com.renronor.model.SnMallPair;
import com.renronor.model.type.ShopType;
import com.renronor.util.SetConverter;
import com.renronor.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Eager singleton reached through GetInstance; every cache it manages is static or lives on this
 * one instance.
 */
public class Storage
{
	/**
	 * Gates only the data-file change log in setDataFile; other logging is unconditional.
	 */
	private static final boolean DEBUG = true;
	private static final Storage instance = new Storage();
	
	/**
	 * Base log tag; many methods shadow it with a local LOG_TAG that appends the calling function
	 * and the entity's name.
	 */
	private final String LOG_TAG = "[Storage]";
	
	/**
	 * City id to City cache shared by all callers; clearMemCaches sets it to null, and getCities
	 * recreates and reloads it on the next call.
	 */
	private static HashMap<Integer, City> mCityMap = new HashMap<Integer, City>();
	/**
	 * Mark id to Mark cache; nulled by clearMemCaches and refreshMarks and rebuilt lazily by
	 * getMarks.
	 */
	private static HashMap<Integer, Mark> mMarkMap = new HashMap<Integer, Mark>();

	/**
	 * Format pattern for a city's data folder; for city 12 it yields the data folder, then malls,
	 * then 12, each followed by the separator, and callers append a file name.
	 */
	private static final String MALLS_CITY_PATH = DBParam.EXTERNAL_STORAGE_DATA_FOLDER + "malls" + File.separator + "%d" + File.separator;
	
	/**
	 * Private so the static instance is the only object.
	 */
	private Storage() {}

	public static final Storage GetInstance()
	{
		return instance;
	}
	
	/**
	 * Logs at info level unless the tag or message contains the description text of a memory read
	 * or memory write, so cache-hit chatter can be filtered out.
	 */
	private void PrintInfoLog(String tag, String msg)
	{
		if (tag.contains(StoreSrcType.MEM_R.getTypeStr()) || tag.contains(StoreSrcType.MEM_W.getTypeStr())
				|| msg.contains(StoreSrcType.MEM_R.getTypeStr()) || msg.contains(StoreSrcType.MEM_W.getTypeStr()))
			return;
		
		LogHelper.i(tag, msg);
	}
	
	/**
	 * Goes through getCities, so the first call loads the city table into memory; returns null
	 * when the id is unknown or nothing could be loaded.
	 */
	public City getCity(Context ctx, int cityId)
	{
		City city = null;		
		HashMap<Integer, City> cityMap = getCities(ctx);
		if (cityMap != null)
			city = cityMap.get(cityId);
		
		return (city);
	}
	
	/**
	 * Returns the shared cache map itself, so callers that change it change the cache. An empty
	 * map counts as not loaded, so an empty city table is queried again on every call. With a null
	 * context and an empty cache it returns the empty map, not null.
	 */
	public HashMap<Integer, City> getCities(Context ctx)
	{
		// The map is null after clearMemCaches.
		if (mCityMap == null)
			mCityMap = new HashMap<Integer, City>();

		if (mCityMap.size() == 0)
		{
			if (ctx != null)
			{
				SQLiteDatabase db = DBHelper.getDB(ctx);
				
				CityDAO cityDAO = DAOFactory.GetInstance().getCityDAO(db);
				List<City> cities = cityDAO.selectAll();
				
				// The connection is released before the map is built; only the selected list is
				// needed afterwards.
				DBHelper.releaseDB(db);
				
				if (cities != null && cities.size() > 0)
				{
					// The loaded map replaces the cache object rather than filling the old one, so
					// references taken earlier keep seeing the old empty map.
					mCityMap = new SetConverter<Integer, City>()
					{
						protected Integer getKey(City elem) 
						{
							return (elem.getId());
						}
					}.listToHashMap(cities);
					
					LogHelper.i(LOG_TAG + LogHelper._FUNC_(), StoreSrcType.DB_R.getTypeStr());
					LogHelper.i(LOG_TAG + LogHelper._FUNC_(), StoreSrcType.MEM_W.getTypeStr());
				}
			}
		}
		else
		{
			LogHelper.i(LOG_TAG + LogHelper._FUNC_(), StoreSrcType.MEM_R.getTypeStr());
		}
		
		return (mCityMap);
	}
	
	/**
	 * Returns null for a null context or an absent key; the preferences file name is shared with
	 * setDataFile and clearMemCaches.
	 */
	public String getDataFile(Context context, String param)
	{
		String strDataFile = null;
		
		if (context != null)
		{
			SharedPreferences settings = context.getSharedPreferences("www.indoorstar.com", Context.MODE_PRIVATE);
			strDataFile = settings.getString(param, null);
		}
		
		return (strDataFile);
	}
	
	/**
	 * A null name is ignored, so this cannot clear a key; clearMemCaches removes keys directly.
	 * The old value is read only for the debug log.
	 */
	public void setDataFile(Context context, String param, String strDataFile)
	{
		if (context != null && strDataFile != null)
		{
			SharedPreferences settings = context.getSharedPreferences("www.indoorstar.com", Context.MODE_PRIVATE);
			String strDataFileOld = settings.getString(param, null);
			
			// commit writes synchronously; the lock keeps two callers on this instance from
			// interleaving their edits.
			synchronized(this)
			{
				settings.edit().putString(param, strDataFile).commit();
			}
			
			if (DEBUG)
				LogHelper.i(LOG_TAG, String.format("Update data file (%s) from (%s) to (%s)", param, strDataFileOld == null ? "" : strDataFileOld, strDataFile));
		}
	}

	/**
	 * Sends the locally recorded list name to the server with the async flag set. On success with
	 * a non-empty list whose name differs, it reconciles cache and database on a new thread and
	 * then records the server's name.
	 */
	public void downloadCityList(final Context ctx)
	{
		if (ctx != null)
		{
			final String strDataFileLocal = getDataFile(ctx, DBParam.KEY_CITY_LIST_DATA_FILE);

			CityListAction cityListAction = new CityListAction(EndUserManager.GetInstance(ctx).getUserSn(), strDataFileLocal);
			
			cityListAction.execute(true, new ActionHandler()
			{
				@Override
				public void doActionStart()
				{
				}

				@Override
				public void doActionResponse(int status, String message, Serializable result)
				{
					LogHelper.i(LOG_TAG, message + "(" + "City List" + ")");
					
					if (status == Action.STATUS_SUCCESS && result != null)
					{
						final List<City> listCities = (List<City>) result;
						if (listCities.size() > 0)
						{
							// The response message carries the server's data-file name; null
							// becomes an empty string so the comparison and the stored value are
							// never null.
							final String strDataFileServer = (message == null) ? "" : message;
							
							// Matching names mean the local data is current, and nothing is
							// written.
							if (!Util.StringEqualsIgnoreCase(strDataFileLocal, strDataFileServer))
							{
								new Thread()
								{
									@Override
									public void run()
									{
										int iCnt = 0, uCnt = 0, dCnt = 0;
										
										// Ensures the cache is loaded before it is diffed,
										// otherwise every server city would count as an insert.
										getCities(ctx);
										
										// Works on a copy that is published at the end, so readers
										// see either the old or the new map. Cities found in both
										// are still synced in place, so those objects change while
										// the old map is live.
										HashMap<Integer, City> cityMapTemp = new HashMap<Integer, City>(mCityMap);									
										ArrayList<Integer> lstCityKeys = new ArrayList<Integer>(mCityMap.size());
										lstCityKeys.addAll(mCityMap.keySet());
										// Starts with every cached id and drops each id the server
										// returns; what remains is deleted. Example: cache {1,2,3}
										// and server {2,3,4} gives 4 inserted, 2 and 3 updated
										// only if unequal, 1 deleted, so i:1 and d:1 plus any
										// updates.
										HashMap<Integer, Integer> restKeyMap = new SetConverter<Integer, Integer>()
											{
												@Override
												protected Integer getKey(Integer id)
												{
													return (id);
												}
											}.listToHashMap(lstCityKeys);
										
										SQLiteDatabase db = DBHelper.getDB(ctx);
										CityDAO cityDAO = DAOFactory.GetInstance().getCityDAO(db);
										for (City city : listCities)
										{
											City cityInMem = cityMapTemp.get(city.getId());
											if (cityInMem == null)
											{
												cityMapTemp.put(city.getId(), city);
												// A failed insert adds nothing to the count, but the
												// city still enters the new cache map.
												iCnt += getInsertCnt(cityDAO.insertModel(city));
											}
											else if (!cityInMem.equals(city))
											{
												cityInMem.sync(city);
												uCnt += cityDAO.updateModel(cityInMem);
											}
											
											restKeyMap.remove(city.getId());
										}
										
										if (restKeyMap.size() > 0)
										{
											Iterator<Integer> it = restKeyMap.keySet().iterator();
											while (it.hasNext())
											{
												int cityId = it.next();
												cityMapTemp.remove(cityId);
												dCnt += cityDAO.deleteModel(cityId);
											}
										}
										DBHelper.releaseDB(db);
										
										// Publishes the reconciled map in one assignment.
										mCityMap = cityMapTemp;
										
										LogHelper.i(LOG_TAG, StoreSrcType.DB_W.getTypeStr() + String.format("(City List - 更新了%d项数据: i:%d, u:%d, d:%d)", iCnt+uCnt+dCnt, iCnt, uCnt, dCnt));
										LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + String.format("(City List - 更新了%d项数据: i:%d, u:%d, d:%d)", iCnt+uCnt+dCnt, iCnt, uCnt, dCnt));
										
										// Recorded after the database writes, so a run that dies
										// earlier leaves the old name and the next download
										// repeats the reconciliation.
										Storage.this.setDataFile(ctx, DBParam.KEY_CITY_LIST_DATA_FILE, strDataFileServer);
									}
								}.start();
							}
						}
					}
				}

				@Override
				public void doActionRawData(String data, String dataFile)
				{
				}

				@Override
				public void doActionEnd()
				{
				}
			});
		}	
	}
	
	/**
	 * Blanks the data-file name on every cached city and its malls, then drops both caches.
	 * Passing null to putString removes the key, so the next list downloads send no local name.
	 * The context is used without a null check. The shop type cache is not touched.
	 */
	public void clearMemCaches(Context context)
	{
		if (mCityMap != null && mCityMap.size() > 0)
		{
			for (Map.Entry<Integer, City> city : mCityMap.entrySet())
			{
				if (city != null && city.getValue() != null && city.getValue().getMalls() != null)
				{
					HashMap<Integer, Mall> malls = city.getValue().getMalls();
					
					for (Map.Entry<Integer, Mall> mall : malls.entrySet())
					{
						if (mall != null && mall.getValue() != null)
							mall.getValue().setDataFile(null);
					}
					
					city.getValue().setDataFile(null);
				}
			}
		}
		
		mCityMap = null;
		mMarkMap = null;
		
		SharedPreferences settings = context.getSharedPreferences("www.indoorstar.com", Context.MODE_PRIVATE);
		
		synchronized(this)
		{
			settings.edit().putString(DBParam.KEY_CITY_LIST_DATA_FILE, null).commit();
			settings.edit().putString(DBParam.KEY_SHOP_TYPE_DATA_FILE, null).commit();
		}
	}

	/**
	 * Adds one city to memory and the database or syncs an existing one; a new city is cached as
	 * the caller's object, not a copy. When anything changed, the recorded list name becomes an
	 * empty string, so it no longer equals the name last received from the server.
	 */
	public void addCity(final Context ctx, City city)
	{
		if (city != null)
		{
			// Loads the cache first so the insert-or-update choice sees the database contents.
			City cityInStore = getCity(ctx, city.getId());
			if (mCityMap != null)
			{
				int iCnt = 0, uCnt = 0;
				
				SQLiteDatabase db = DBHelper.getDB(ctx);
				CityDAO cityDAO = DAOFactory.GetInstance().getCityDAO(db);
				if (cityInStore == null)
				{
					mCityMap.put(city.getId(), city);
					iCnt += getInsertCnt(cityDAO.insertModel(city));
				}
				else if (!cityInStore.equals(city))
				{
					cityInStore.sync(city);
					uCnt += cityDAO.updateModel(cityInStore);
				}
				
				DBHelper.releaseDB(db);
				
				LogHelper.i(LOG_TAG, StoreSrcType.DB_W.getTypeStr() + String.format("(City List - 更新了%d项数据: i:%d, u:%d)", iCnt+uCnt, iCnt, uCnt));
				LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + String.format("(City List - 更新了%d项数据: i:%d, u:%d)", iCnt+uCnt, iCnt, uCnt));
				
				if (iCnt + uCnt > 0)
					setDataFile(ctx, DBParam.KEY_CITY_LIST_DATA_FILE, "");
			}
		}
	}
	
	/**
	 * Turns an insert result into a count: -1 becomes 0, and any other value such as a row id 57
	 * becomes 1.
	 */
	private int getInsertCnt(long insRet)
	{
		return ((insRet == -1) ? 0 : 1);
	}
	
	/**
	 * Merges the malls carried by city into the stored city, adding the city first when it is
	 * unknown. Malls absent from the argument are kept, not deleted. Null entries are skipped, and
	 * a city with no malls does nothing.
	 */
	public void addMallOfCityList(final Context ctx, City city)
	{
		if (city != null && city.getMalls() != null && city.getMalls().size() > 0)
		{
			City cityInStore = getCity(ctx, city.getId());
			if (cityInStore == null)
			{
				addCity(ctx, city);
				cityInStore = getCity(ctx, city.getId());
			}
			
			if (cityInStore != null)
			{
				// New malls go into a copy of the stored map, but existing malls are synced in
				// place, so those objects change before the copy is published.
				HashMap<Integer, Mall> mallMapCpyFrmStore, mallMap;
				
				if (cityInStore.getMalls() == null)
					mallMapCpyFrmStore = new HashMap<Integer, Mall>();
				else
					mallMapCpyFrmStore = new HashMap<Integer, Mall>(cityInStore.getMalls());
				
				mallMap = city.getMalls();
				
				int iCnt = 0, uCnt = 0;
				
				SQLiteDatabase db = DBHelper.getDB(ctx);
				MallDAO mallDAO = DAOFactory.GetInstance().getMallDAO(db);
				for (Map.Entry<Integer, Mall> mallEntry : mallMap.entrySet())
				{
					Mall mall = mallEntry.getValue();
					if (mall != null)
					{
						Mall mallCpyFrmStore = mallMapCpyFrmStore.get(mall.getId());
						if (mallCpyFrmStore == null)
						{
							mallMapCpyFrmStore.put(mall.getId(), mall);
							iCnt += getInsertCnt(mallDAO.insertModel(mall));
						}
						else if (!mallCpyFrmStore.equals(mall))
						{
							mallCpyFrmStore.sync(mall);
							uCnt += mallDAO.updateModel(mallCpyFrmStore);
						}
					}
				}
				
				// Only when some mall was inserted or updated does the stored city take the copy
				// and the argument's data-file name. The row written to the city table is the
				// incoming city object.
				if (iCnt + uCnt > 0)
				{
					cityInStore.setMalls(mallMapCpyFrmStore);
					cityInStore.setDataFile(city.getDataFile());					
					
					CityDAO cityDAO = DAOFactory.GetInstance().getCityDAO(db);
					cityDAO.updateModel(city);
					
					LogHelper.i(LOG_TAG, StoreSrcType.DB_W.getTypeStr() + String.format("(Mall List - %s - 更新了%d项数据: i:%d, u:%d)", city.getName(), iCnt+uCnt, iCnt, uCnt));
					LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + String.format("(Mall List - %s - 更新了%d项数据: i:%d, u:%d)", city.getName(), iCnt+uCnt, iCnt, uCnt));
				}
				// Released after both branches, so it covers the case where nothing changed.
				DBHelper.releaseDB(db);
			}
		}
	}
	
	/**
	 * Goes through getMallOfCityList, so the city's malls are loaded from the database on first
	 * use; null when the city or the mall is unknown.
	 */
	public Mall getMall(Context ctx, int cityId, int mallId)
	{
		Mall mall = null;
		HashMap<Integer, Mall> mallMap = getMallOfCityList(ctx, cityId);
		if (mallMap != null)
			mall = mallMap.get(mallId);
		
		return (mall);
	}
	
	/**
	 * Reads the mall row only to learn its city, then returns the cached object from the city's
	 * map rather than the row just read. With a null context or no row, the lookup uses city id 0.
	 */
	public Mall getMall(Context ctx, int mallId)
	{
		Mall mall;
		int cityId = 0;
		
		if (ctx != null)
		{
			SQLiteDatabase db = DBHelper.getDB(ctx);
			MallDAO mallDAO = DAOFactory.GetInstance().getMallDAO(db);

			mall = mallDAO.selectByMallId(mallId);
			if (mall != null)
				cityId = mall.getCityId();
			
			DBHelper.releaseDB(db);
		}
		
		return getMall(ctx, cityId, mallId);
	}
	
	/**
	 * Returns the mall's detail from the city's detail map, loading it from the city's detail file
	 * on first use.
	 */
	public MallDetail getMallDetail(Context ctx, int cityId, int mallId)
	{
		MallDetail mallDetail = null;
		
		HashMap<Integer, MallDetail> mallDetailMap = getMallDetailOfCityList(ctx, cityId);
		if (mallDetailMap != null)
			mallDetail = mallDetailMap.get(mallId);
		
		return (mallDetail);
	}
	
	/**
	 * Returns the map held by the cached city, filling it from the mall table when it is null or
	 * empty. Returns null when the city is unknown. If the table has no malls, it returns whatever
	 * null or empty map the city already had.
	 */
	public HashMap<Integer, Mall> getMallOfCityList(Context ctx, int cityId)
	{
		HashMap<Integer, Mall> mallMapInMem = null;
		
		City cityInMem = getCity(ctx, cityId);
		if (cityInMem == null)
		{
			LogHelper.i(LogHelper._FUNC_(), "未在内存城市列表中发现此城市(id:" + cityId + ")!");
		}
		else
		{
			final String LOG_TAG = Storage.this.LOG_TAG + LogHelper._FUNC_() + "(" + cityInMem.getName() + ")";
			
			mallMapInMem = cityInMem.getMalls();
			if (mallMapInMem == null || mallMapInMem.size() == 0)
			{
				SQLiteDatabase db = DBHelper.getDB(ctx);
				MallDAO mallDAO = DAOFactory.GetInstance().getMallDAO(db);	

				List<Mall> malls = mallDAO.selectByCityId(cityId);
				
				DBHelper.releaseDB(db);
				
				if (malls != null && malls.size() > 0)
				{
					LogHelper.i(LOG_TAG, StoreSrcType.DB_R.getTypeStr());
					
					mallMapInMem = new SetConverter<Integer, Mall>()
					{
						@Override
						public Integer getKey(Mall mall)
						{
							return (mall.getId());
						}
					}.listToHashMap(malls);
					
					// Stores a copy and then reads back the city's own map, so the returned
					// reference is the one the cache holds.
					cityInMem.setMalls(new HashMap<Integer, Mall>(mallMapInMem));
					
					mallMapInMem = cityInMem.getMalls();
					
					LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + " (update from db)");
				}
			}
			else
			{
				LogHelper.i(LOG_TAG, StoreSrcType.MEM_R.getTypeStr() + "(" + mallMapInMem.size() + " malls)");
			}
		}
		
		return (mallMapInMem);
	}
	
	/**
	 * Loads the city's mall details from the file named by the city's detail file, keyed by mall
	 * id. A null file name is concatenated as the text null, which yields a path in the city
	 * folder. Returns null for an unknown city.
	 */
	public HashMap<Integer, MallDetail> getMallDetailOfCityList(Context ctx, int cityId)
	{
		HashMap<Integer, MallDetail> mallDetailMapInMem = null;
		City cityInMem = getCity(ctx, cityId);
		if (cityInMem == null)
		{
			LogHelper.i(LogHelper._FUNC_(), "未在内存城市列表中发现此城市(id:" + cityId + ")!");
		}
		else
		{
			final String LOG_TAG = Storage.this.LOG_TAG + LogHelper._FUNC_() + "(" + cityInMem.getName() + ")";

			mallDetailMapInMem = cityInMem.getMallDetails();
			if (mallDetailMapInMem == null || mallDetailMapInMem.size() == 0)
			{
				String strPath = String.format(MALLS_CITY_PATH, cityId) + cityInMem.getDetailFile();
				
				List<MallDetail> mallDetails = getMallDetailsFromFile(strPath);
				if (mallDetails != null && mallDetails.size() > 0)
				{
					LogHelper.i(LOG_TAG, StoreSrcType.FILE_R.getTypeStr());
					
					mallDetailMapInMem = new SetConverter<Integer, MallDetail>()
					{
						@Override
						public Integer getKey(MallDetail mallDetail)
						{
							return (mallDetail.getMallId());
						}
					}.listToHashMap(mallDetails);
					
					cityInMem.setMallDetails(mallDetailMapInMem);
					
					LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + "(update from file)");
				}
			}
			else
			{
				LogHelper.i(LOG_TAG, StoreSrcType.MEM_R.getTypeStr() + "(" + mallDetailMapInMem.size() + " mallDetails)");
			}
		}

		return (mallDetailMapInMem);
	}
	
	/**
	 * Like downloadCityList, but isAsync drives both the action and whether the reconciliation
	 * runs on a new thread. The handler's fields pass the list and the server's name from
	 * doActionResponse to executeUpdates. Results are set on the city passed in, and the listener
	 * gets that city after the database writes.
	 */
	public void downloadMallOfCityList(final Context ctx, final boolean isAsync, final City city, final DataUpdatedListener<City> postUpdateListener)
	{
		if (ctx != null && city != null)
		{
			MallOfCityListAction mallOfCityListAction = new MallOfCityListAction(EndUserManager.GetInstance(ctx).getUserSn(), 
					city.getId(), city.getDataFile());
			
			mallOfCityListAction.execute(isAsync, new ActionHandler()
			{
				private List<Mall> listMalls = null;
				private String strDataFileServer = null;
				
				@Override
				public void doActionStart()
				{
				}

				@Override
				public void doActionEnd()
				{
				}

				@Override
				public void doActionResponse(int status, String message, Serializable result)
				{
					LogHelper.i(LOG_TAG, message + "(" + "Mall List" + ")");
					
					if (status == Action.STATUS_SUCCESS && result != null)
					{
						listMalls = (List<Mall>) result;
						if (listMalls.size() > 0)
						{
							String strDataFileLocal = city.getDataFile();
							strDataFileServer = (message == null) ? "" : message;
							
							if (!Util.StringEqualsIgnoreCase(strDataFileLocal, strDataFileServer))
							{
								if (isAsync)
								{
									new Thread()
									{
										@Override
										public void run()
										{
											executeUpdates();
										}
									}.start();
								}
								else
								{
									executeUpdates();
								}
							}
						}
					}
				}
				
				// Same insert, update and delete diff as the city list, against the malls cached
				// for this city id.
				private void executeUpdates()
				{
					int iCnt = 0, uCnt = 0, dCnt = 0;
					
					if (listMalls != null)
					{
						HashMap<Integer, Mall> mallMap = getMallOfCityList(ctx, city.getId());
						// With nothing cached, an empty map is attached to city so every server
						// mall counts as an insert.
						if (mallMap == null || mallMap.size() == 0)
						{
							mallMap = new HashMap<Integer, Mall>(listMalls.size());
							city.setMalls(mallMap);
						}
						
						HashMap<Integer, Mall> mallMapTemp = new HashMap<Integer, Mall>(mallMap);
						ArrayList<Integer> lstMallKeys = new ArrayList<Integer>(mallMap.size());
						lstMallKeys.addAll(mallMap.keySet());
						HashMap<Integer, Integer> restKeyMap = new SetConverter<Integer, Integer>()
							{
								@Override
								protected Integer getKey(Integer id)
								{
									return (id);
								}
							}.listToHashMap(lstMallKeys);
						
						SQLiteDatabase db = DBHelper.getDB(ctx);
						MallDAO mallDAO = DAOFactory.GetInstance().getMallDAO(db);
						for (Mall mall : listMalls)
						{
							Mall mallInMem = mallMapTemp.get(mall.getId());
							if (mallInMem == null)
							{
								mallMapTemp.put(mall.getId(), mall);
								iCnt += getInsertCnt(mallDAO.insertModel(mall));
							}
							else if (!mallInMem.equals(mall))
							{
								mallInMem.sync(mall);
								uCnt += mallDAO.updateModel(mallInMem);
							}
							
							restKeyMap.remove(mall.getId());
						}
						
						if (restKeyMap.size() > 0)
						{
							Iterator<Integer> it = restKeyMap.keySet().iterator();
							while (it.hasNext())
							{
								int mallId = it.next();
								mallMapTemp.remove(mallId);
								dCnt += mallDAO.deleteModel(mallId);
							}
						}
						
						// The new map and name are stored on the city passed in and written to its
						// row. Cached readers see them only if that object is the cached city.
						city.setMalls(mallMapTemp);
						city.setDataFile(strDataFileServer);
						CityDAO cityDAO = DAOFactory.GetInstance().getCityDAO(db);
						cityDAO.updateModel(city);
						
						DBHelper.releaseDB(db);
						
						LogHelper.i(LOG_TAG, StoreSrcType.DB_W.getTypeStr() + String.format("(Mall List - %s - 更新了%d项数据: i:%d, u:%d, d:%d)", city.getName(), iCnt+uCnt+dCnt, iCnt, uCnt, dCnt));
						LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + String.format("(Mall List - %s - 更新了%d项数据: i:%d, u:%d, d:%d)", city.getName(), iCnt+uCnt+dCnt, iCnt, uCnt, dCnt));
						
						if (postUpdateListener != null)
							postUpdateListener.onFinish(city);
					}
				}
				
				@Override
				public void doActionRawData(String data, String dataFile)
				{
				}
			});
		}
	}
	
	/**
	 * Downloads the city's mall details and replaces the detail map wholesale, with no per-item
	 * diff, when the server's detail-file name differs. The raw payload is written to the city
	 * folder under the server-supplied name.
	 */
	public void downloadMallDetailOfCityList(final Context ctx, final boolean isAsync, final City city, final DataUpdatedListener<City> postUpdateListener)
	{
		if (ctx != null && city != null)
		{
			MallDetailOfCityListAction mallDetailOfCityListAction = new MallDetailOfCityListAction(EndUserManager.GetInstance(ctx).getUserSn(), 
					city.getId(), city.getDetailFile());
			mallDetailOfCityListAction.execute(isAsync, new ActionHandler()
			{
				private List<MallDetail> listMallDetails = null;
				private String strDetailFileServer = null;
				
				@Override
				public void doActionStart()
				{
				}

				@Override
				public void doActionEnd()
				{
				}

				@Override
				public void doActionResponse(int status, String message, Serializable result)
				{
					LogHelper.i(LOG_TAG, message + "(" + "MallDetail List" + ")");
					
					if (status == Action.STATUS_SUCCESS && result != null)
					{	
						listMallDetails = (List<MallDetail>) result;
						if (listMallDetails.size() > 0)
						{
							String strDetailFileLocal = city.getDetailFile();
							strDetailFileServer = (message == null) ? "" : message;
							
							if (!Util.StringEqualsIgnoreCase(strDetailFileLocal, strDetailFileServer))
							{
								if (isAsync)
								{
									new Thread()
									{
										@Override
										public void run()
										{
											executeUpdates();
										}
									}.start();
								}
								else
								{
									executeUpdates();
								}
							}
						}
					}
				}
				
				private void executeUpdates()
				{
					if (listMallDetails != null)
					{
						HashMap<Integer, MallDetail> mallDetailMap = new SetConverter<Integer, MallDetail>()
						{
							@Override
							protected Integer getKey(MallDetail mallDetail)
							{
								return (mallDetail.getMallId());
							}
						}.listToHashMap(listMallDetails);
						
						city.setMallDetails(mallDetailMap);
						city.setDetailFile(strDetailFileServer);
						
						SQLiteDatabase db = DBHelper.getDB(ctx);
						CityDAO cityDAO = DAOFactory.GetInstance().getCityDAO(db);
						cityDAO.updateModel(city);					
						
						DBHelper.releaseDB(db);
						
						if (postUpdateListener != null)
							postUpdateListener.onFinish(city);
					}
				}
				
				@Override
				public void doActionRawData(String data, String detailFile)
				{
					// getMallFilePath returns null for names that resolve outside the city folder,
					// and setMallToFile then writes nothing.
					String strPath = getMallFilePath(city.getId(), detailFile);
					setMallToFile(strPath, data);
				}
			});
		}
	}
	
	/**
	 * Goes through getFloorOfMallList, so floors are loaded from the mall's data file when none
	 * are cached, then looks the floor up by id in the mall's getL map.
	 */
	public Floor getFloor(Context ctx, int cityId, int mallId, int floorId)
	{
		Floor floor = null;
		
		Mall mall = getFloorOfMallList(ctx, cityId, mallId);
		if (mall != null && mall.getL() != null)
			floor = mall.getL().get(floorId);
		
		return (floor);
	}
	
	/**
	 * Returns the cached mall and fills its getL and getPs maps from its data file when getL is
	 * null or empty. If the file is missing or unreadable, the mall is returned unchanged.
	 */
	public Mall getFloorOfMallList(Context ctx, int cityId, int mallId)
	{
		Mall mallInMem;
		boolean bDataValid = false;
		
		mallInMem = getMall(ctx, cityId, mallId);			
		if (mallInMem != null)
			bDataValid = true;
		
		if (bDataValid)
		{
			final String LOG_TAG = Storage.this.LOG_TAG + LogHelper._FUNC_() + "(" + mallInMem.getNm() + ")";

			HashMap<Integer, Floor> floorMapInMem = mallInMem.getL();
			if (floorMapInMem == null || floorMapInMem.size() == 0)
			{
				// The file lives in the folder of the mall's own city, under the mall's recorded
				// data-file name.
				String strPath = String.format(MALLS_CITY_PATH, mallInMem.getCityId()) + mallInMem.getDataFile();
				
				Mall mallInFile = getMallFromFile(strPath);
				if (mallInFile != null)
				{
					LogHelper.i(LOG_TAG, StoreSrcType.FILE_R.getTypeStr());
					LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + "(update from file)");
					
					mallInMem.setL(mallInFile.getL());
					mallInMem.setPs(mallInFile.getPs());
				}					
			}
			else
			{
				LogHelper.i(LOG_TAG, StoreSrcType.MEM_R.getTypeStr() + "(" + floorMapInMem.size() + " floors)");
			}
		}
		
		return (mallInMem);
	}
	
	/**
	 * Resolves through getShopDetailOfMallList, so the mall's detail file is read on first use.
	 */
	public ShopDetail getShopDetail(Context ctx, int cityId, int mallId, int shopId)
	{
		ShopDetail shopDetail = null;
		
		HashMap<Integer, ShopDetail> shopDetailMap = getShopDetailOfMallList(ctx, cityId, mallId);
		if (shopDetailMap != null)
			shopDetail = shopDetailMap.get(shopId);
		
		return (shopDetail);
	}
	
	/**
	 * Loads the mall's shop details, keyed by shop id, from the file named by the mall's detail
	 * file when none are cached. Returns null when the mall cannot be found.
	 */
	public HashMap<Integer, ShopDetail> getShopDetailOfMallList(Context ctx, int cityId, int mallId)
	{
		HashMap<Integer, ShopDetail> shopDetailsInMem = null;
		boolean bDataValid = false;
		Mall mallInMem;
		
		mallInMem = getMall(ctx, cityId, mallId);			
		if (mallInMem != null)
			bDataValid = true;
		
		if (bDataValid)
		{
			final String LOG_TAG = Storage.this.LOG_TAG + LogHelper._FUNC_() + "(" + mallInMem.getNm() + ")";
			
			shopDetailsInMem = mallInMem.getShopDetails();
			if (shopDetailsInMem == null || shopDetailsInMem.size() == 0)
			{
				String strPath = String.format(MALLS_CITY_PATH, mallInMem.getCityId()) + mallInMem.getDetailFile();
				
				List<ShopDetail> shopDetails = getShopDetailsFromFile(strPath);
				if (shopDetails != null && shopDetails.size() > 0)
				{
					LogHelper.i(LOG_TAG, StoreSrcType.FILE_R.getTypeStr());
					
					shopDetailsInMem = new SetConverter<Integer, ShopDetail>()
					{
						@Override
						public Integer getKey(ShopDetail shopDetail)
						{
							return (shopDetail.getShopId());
						}
					}.listToHashMap(shopDetails);		
					
					mallInMem.setShopDetails(shopDetailsInMem);
					
					LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + "(update from file)");
				}
			}
			else
			{
				LogHelper.i(LOG_TAG, StoreSrcType.MEM_R.getTypeStr() + "(" + shopDetailsInMem.size() + " shopDetails)");
			}
		}
		
		return (shopDetailsInMem);
	}
	
	/**
	 * Reads only the first line, which setMallToFile writes with println, then decrypts and unzips
	 * it and parses a City. A mall is returned only when that city holds exactly one mall;
	 * otherwise, or on an I/O error, the result is null.
	 */
	private Mall getMallFromFile(String strPath)
	{
		Mall mallInFile = null;
		
		if (strPath != null)
		{

			File mallFile = new File(strPath);
			if (mallFile.exists())
			{
				try
				{
					BufferedReader reader = new BufferedReader(new FileReader(mallFile));
					String s = reader.readLine();
					reader.close();
					String jsonData = Util.decryptUnzip(s);
					City city = Util.Gson().fromJson(jsonData, City.class);
					if (city != null && city.getMalls() != null && city.getMalls().size() == 1)
						mallInFile = (Mall) city.getMalls().values().toArray()[0];
				} 
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
			
		return (mallInFile);
	}
	
	/**
	 * Same first-line decrypt and parse as getMallFromFile. The TypeToken carries the
	 * List<MallDetail> element type that Gson cannot recover from a class literal.
	 */
	private List<MallDetail> getMallDetailsFromFile(String strPath)
	{
		List<MallDetail> mallDetails = null;
		
		if (strPath != null)
		{
			File mallDetailFile = new File(strPath);
			if (mallDetailFile.exists())
			{
				try
				{
					BufferedReader reader = new BufferedReader(new FileReader(mallDetailFile));
					String s = reader.readLine();
					reader.close();
					String jsonData = Util.decryptUnzip(s);
					
					mallDetails = Util.Gson().fromJson(jsonData, new TypeToken<List<MallDetail>>() {}.getType());							
				} 
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return (mallDetails);
	}
	
	/**
	 * Same as getMallDetailsFromFile, but parses a list of ShopDetail.
	 */
	private List<ShopDetail> getShopDetailsFromFile(String strPath)
	{
		List<ShopDetail> shopDetails = null;
		
		if (strPath != null)
		{
			File mallDetailFile = new File(strPath);
			if (mallDetailFile.exists())
			{
				try
				{
					BufferedReader reader = new BufferedReader(new FileReader(mallDetailFile));
					String s = reader.readLine();
					reader.close();
					String jsonData = Util.decryptUnzip(s);
					
					shopDetails = Util.Gson().fromJson(jsonData, new TypeToken<List<ShopDetail>>() {}.getType());							
				} 
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return (shopDetails);
	}
	
	/**
	 * Builds the path inside the city folder; a rejected name gives a null path, and nothing is
	 * written.
	 */
	public long setMallToFile(int cityId, String data, String dataFile)
	{
		String strPath = getMallFilePath(cityId, dataFile);
		
		return setMallToFile(strPath, data);
	}

	/**
	 * Accepts a name only if its canonical path lies strictly inside the city folder. "a.dat"
	 * passes, but "../7/a.dat" resolves into another city's folder and an empty name resolves to
	 * the folder itself; both are rejected and null is returned. A null name becomes the text null
	 * and passes.
	 */
	private String getMallFilePath(int cityId, String fileName)
	{
		String strCityPath = String.format(MALLS_CITY_PATH, cityId);
		String strPath = strCityPath + fileName;
		
		try
		{
			String strBase = new File(strCityPath).getCanonicalPath();
			String strTarget = new File(strPath).getCanonicalPath();
			// Appending the separator stops a sibling folder whose name merely begins with the
			// same digits, such as 120 against 12, from matching.
			if (strTarget.startsWith(strBase + File.separator))
				return (strPath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		LogHelper.w(LOG_TAG, "文件名无效: " + fileName);
		return (null);
	}

	/**
	 * Returns the file's size after writing, or 0 when data is null or empty, the path is null, or
	 * any step fails. The size includes the line separator println adds.
	 */
	public long setMallToFile(String strPath, String data)
	{
		long wrSize = 0;
		
		if (data != null && data.length() > 0 && strPath != null)
		{
			File mallFile = new File(strPath);
			
			// A path ending in a separator names a folder and is refused. Otherwise the parent
			// folders are created when missing, and a failure there also stops the write.
			if (strPath.endsWith(File.separator))
			{
				LogHelper.w("", "创建单个文件" + strPath + "失败，目标文件不能为目录!");
			}
			else if (!mallFile.getParentFile().exists() && !mallFile.getParentFile().mkdirs())
			{
				LogHelper.w("", "创建目标文件所在目录" + strPath + "失败!");
			}
			else
			{
				boolean bFileWritable = true;
				try
				{
					// An existing file is deleted before writing; if the delete fails, nothing is
					// written and the result stays 0.
					if (mallFile.exists() && mallFile.isFile())
						bFileWritable = mallFile.delete();
					
					if (bFileWritable)
					{
						PrintWriter pw = new PrintWriter(new FileOutputStream(mallFile));
						pw.println(data);
						pw.close();

						wrSize = mallFile.length();
					}
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		if (wrSize > 0)
		{
			LogHelper.i(LOG_TAG, StoreSrcType.FILE_W.getTypeStr());
			// The logged size uses the string's character count, not the file length; 2048
			// characters log as 2.00 KB.
			LogHelper.i(LOG_TAG, String.format("创建文件成功!\n%s - size: %.2f KB.", strPath, (float)data.length() / 1024));
		}
		else
		{
			LogHelper.i(LOG_TAG, String.format("创建文件失败!\n%s", strPath));
		}

		return (wrSize);
	}
	
	/**
	 * Counts the malls of a cached city whose data file exists as a regular file in the city
	 * folder. It reads mCityMap directly without loading, so it returns 0 before getCities has run
	 * or after clearMemCaches.
	 */
	public int getValidMallOfCityListFilesCount(int cityId)
	{
		int cntValidFiles = 0;
		
		HashMap<Integer, Mall> mallMap = null;
		boolean bDataValid = false;
		if (mCityMap != null && mCityMap.get(cityId) != null)
		{
			mallMap = mCityMap.get(cityId).getMalls();
			if (mallMap != null && mallMap.size() > 0)
				bDataValid = true;
		}
		
		if (bDataValid)
		{
			String cityPath = String.format(MALLS_CITY_PATH, cityId);
			for (Map.Entry<Integer, Mall> mallEntry : mallMap.entrySet())
			{
				Mall mall = mallEntry.getValue();
				if (mall != null && mall.getDataFile() != null)
				{
					File fDataFile = new File(cityPath + mall.getDataFile());
					if (fDataFile.exists() && fDataFile.isFile())
						cntValidFiles++;
				}
			}
		}
		
		return (cntValidFiles);
	}
	
	/**
	 * Downloads a mall's floors. When the server returns this mall with a non-empty getL map and a
	 * different data-file name, the server's mall object replaces the cached one in its city's map
	 * and the new name is written to the mall row. The star lookup table is then refreshed. The
	 * raw payload is written to the city folder by doActionRawData.
	 */
	public void downloadFloorOfMallList(final Context ctx, boolean isAsync, final Mall mall, final DataUpdatedListener<Mall> postUpdateListener)
	{
		if (ctx != null && mall != null)
		{
			FloorOfMallListAction floorOfMallListAction = new FloorOfMallListAction(EndUserManager.GetInstance(ctx).getUserSn(), 
					mall.getId(), mall.getDataFile());
			
			floorOfMallListAction.execute(isAsync, new ActionHandler()
			{
				@Override
				public void doActionStart()
				{
				}

				@Override
				public void doActionEnd()
				{
				}

				@Override
				public void doActionResponse(int status, String message, Serializable result)
				{
					LogHelper.i(LOG_TAG, message + "(" + "Floor List" + ")");
					
					if (status == Action.STATUS_SUCCESS && result != null)
					{
						// The floor response is a City wrapping the malls; only the entry with
						// this mall's id is used.
						City city = (City) result;
						HashMap<Integer, Mall> mallMapFromServer = city.getMalls();
						
						if (mallMapFromServer != null)
						{
							Mall mallFromServer = mallMapFromServer.get(mall.getId());
							HashMap<Integer, Floor> floorMapFromServer = null;
							
							if (mallFromServer != null)
							{
								floorMapFromServer = mallFromServer.getL();
							}
							
							if (floorMapFromServer != null && floorMapFromServer.size() > 0)
							{
								String strDataFileLocal = mall.getDataFile();							
								String strDataFileServer = (message == null) ? "" : message;

								if (!Util.StringEqualsIgnoreCase(strDataFileLocal, strDataFileServer))
								{
									// Loads the old floors from the current file first; they feed
									// the before-and-after counts logged below, and the cached
									// mall supplies fields the server object lacks.
									Mall mallInStore = getFloorOfMallList(ctx, mall.getCityId(), mall.getId());
									City cityInStore = getCity(ctx, mall.getCityId());
									
									if (mallInStore != null && cityInStore != null)
									{
										// The server object carries floor data only, so the
										// detail-file name and a copy of the shop details move
										// over from the cached mall.
										mallFromServer.setDetailFile(mallInStore.getDetailFile());
										
										if (mallInStore.getShopDetails() != null)
											mallFromServer.setShopDetails(new HashMap<Integer, ShopDetail>(mallInStore.getShopDetails()));
										
										// The city's mall map is non-null here, since the cached
										// mall was found through it.
										cityInStore.getMalls().put(mall.getId(), mallFromServer);
										
										LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + String.format("(Mall - %s - 更新了Floor数据: %d -> %d)", mall.getNm(), (mallInStore.getL() == null) ? 0 : mallInStore.getL().size(), (mallFromServer.getL() == null) ? 0 : mallFromServer.getL().size()));
										LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + String.format("(Mall - %s - 更新了Path数据: %d -> %d)", mall.getNm(), (mallInStore.getPs() == null) ? 0 : mallInStore.getPs().size(), (mallFromServer.getPs() == null) ? 0 : mallFromServer.getPs().size()));
										
										mallFromServer.setDataFile(strDataFileServer);
										SQLiteDatabase db = DBHelper.getDB(ctx);
										
										MallDAO mallDAO = DAOFactory.GetInstance().getMallDAO(db);
										mallDAO.updateModel(mallFromServer);
										
										DBHelper.releaseDB(db);
										
										updateStarSnLookupTable(ctx, mallFromServer.getL(), mall.getId());
										
										if (postUpdateListener != null)
											postUpdateListener.onFinish(mallFromServer);
									}
								}
							}
						}
					}
				}
				
				@Override
				public void doActionRawData(String data, String dataFile)
				{
					String strPath = getMallFilePath(mall.getCityId(), dataFile);
					setMallToFile(strPath, data);
				}
			});
		}
	}	
	
	/**
	 * Callback the download and mark methods call after their updates; it runs on whichever thread
	 * performed the update.
	 */
	public interface DataUpdatedListener<DataType>
	{
		public void onFinish(final DataType data);
	}
	
	/**
	 * Maps each star serial found in the positions of the given floors to mallId. A serial with no
	 * mall recorded (result 0) is inserted, a serial recorded for another mall is updated, and one
	 * already on this mall is skipped. Example: serial 900 recorded for mall 3 and now seen on
	 * mall 5 is updated. Any exception, including a null getPoss map, ends the loop with the
	 * remaining positions unprocessed; the connection is still released.
	 */
	public void updateStarSnLookupTable(Context ctx, HashMap<Integer, Floor> floors, int mallId)
	{
		if (ctx == null || floors == null)
			return;
		
		SQLiteDatabase db = DBHelper.getDB(ctx);
		
		StarDAO starDAO = DAOFactory.GetInstance().getStarDAO(db);
		
		try
		{
			for (Floor floor : floors.values())
			{
				for (POS pos : floor.getPoss().values())
				{
					long starSn = pos.getStarSn();
					SnMallPair pair = new SnMallPair();
					pair.setStarSn(starSn);
					pair.setMallId(mallId);
					
					int id = starDAO.selectMallIdByStarSn(starSn);
					if (id == 0)
					{
						// Insert
						starDAO.insertModel(pair);
					}
					else if (id != mallId)
					{
						// Update
						starDAO.updateModel(pair);	
					}
					
					// Else, skip
				}
			}
		}
		catch (Exception e)
		{
			LogHelper.e(LOG_TAG, Util.getStackTrackString(e));
		}
		
		DBHelper.releaseDB(db);
	}
	
	/**
	 * Downloads a mall's shop details. When the server's detail-file name differs, the cached mall
	 * is replaced by a new Mall that copies it, with copies of its getL and getPs maps. That new
	 * Mall takes the new name and is written to the mall row. The downloaded map itself is used
	 * only for the logged count; the details reach memory later, when getShopDetailOfMallList
	 * reads the file doActionRawData wrote.
	 */
	public void downloadShopDetailOfMallList(final Context ctx, boolean isAsync, final Mall mall, final DataUpdatedListener<Mall> postUpdateListener)
	{
		if (ctx != null && mall != null)
		{
			ShopDetailOfMallListAction shopDetailOfMallListAction = new ShopDetailOfMallListAction(EndUserManager.GetInstance(ctx).getUserSn(), 
					mall.getId(), mall.getDetailFile());
			
			shopDetailOfMallListAction.execute(isAsync, new ActionHandler()
			{
				@Override
				public void doActionStart()
				{
				}

				@Override
				public void doActionEnd()
				{
				}

				@Override
				public void doActionResponse(int status, String message, Serializable result)
				{
					LogHelper.i(LOG_TAG, message + "(" + "ShopDetail List" + ")");
					
					if (status == Action.STATUS_SUCCESS && result != null)
					{	
						List<ShopDetail> shopDetails = (List<ShopDetail>) result;
						
						if (shopDetails.size() > 0)
						{
							HashMap<Integer, ShopDetail> shopDetailsFromServer = new SetConverter<Integer, ShopDetail>()
							{
								@Override
								protected Integer getKey(ShopDetail shopDetail)
								{
									return (shopDetail.getShopId());
								}
							}.listToHashMap(shopDetails);
							
							if (shopDetailsFromServer.size() > 0)
							{
								String strDetailFileLocal = mall.getDetailFile();
								String strDetailFileServer = (message == null) ? "" : message;

								if (!Util.StringEqualsIgnoreCase(strDetailFileLocal, strDetailFileServer))
								{
									Mall mallInStore = getFloorOfMallList(ctx, mall.getCityId(), mall.getId());
									City cityInStore = getCity(ctx, mall.getCityId());
									
									if (mallInStore != null && cityInStore != null)
									{
										// A new object replaces the cached one, so callers holding
										// the old mall keep seeing their copy unchanged.
										Mall mallWrapper = new Mall();
										mallWrapper.setId(mallInStore.getId());
										mallWrapper.copy(mallInStore);
										mallWrapper.setDataFile(mallInStore.getDataFile());
										if (mallInStore.getL() != null)
											mallWrapper.setL(new HashMap<Integer, Floor>(mallInStore.getL()));
										if (mallInStore.getPs() != null)
											mallWrapper.setPs(new HashMap<>(mallInStore.getPs()));
										
										cityInStore.getMalls().put(mall.getId(), mallWrapper);
										
										LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + String.format("(Mall - %s - 更新了ShopDetail数据: %d -> %d)", mall.getNm(), (mallInStore.getShopDetails() == null) ? 0 : mallInStore.getShopDetails().size(), (shopDetailsFromServer == null) ? 0 : shopDetailsFromServer.size()));
										mallWrapper.setDetailFile(strDetailFileServer);
										
										SQLiteDatabase db = DBHelper.getDB(ctx);
										
										MallDAO mallDAO = DAOFactory.GetInstance().getMallDAO(db);
										mallDAO.updateModel(mallWrapper);
										
										DBHelper.releaseDB(db);
										
										if (postUpdateListener != null)
											postUpdateListener.onFinish(mallWrapper);
									}
								}
							}
						}
					}
				}
				
				@Override
				public void doActionRawData(String data, String detailFile)
				{
					String strPath = getMallFilePath(mall.getCityId(), detailFile);
					setMallToFile(strPath, data);
				}
			});
		}
	}

	/**
	 * Loads shop types into memory first, passing a blank Shop only to trigger that load. It then
	 * downloads the list in the background and, when the name differs, diffs it against memory in
	 * the database and replaces the in-memory set with the server's list.
	 */
	public void downloadShopTypeList(final Context ctx)
	{
		if (ctx != null)
		{
			getRootShopType(ctx, new Shop());
			final String strDataFileLocal = getDataFile(ctx, DBParam.KEY_SHOP_TYPE_DATA_FILE);
			
			ShopTypeListAction shopTypeListAction = new ShopTypeListAction(EndUserManager.GetInstance(ctx).getUserSn(), strDataFileLocal);
			shopTypeListAction.execute(true, new ActionHandler()
			{
				@Override
				public void doActionStart()
				{
				}

				@Override
				public void doActionResponse(int status, String message, Serializable result)
				{
					LogHelper.i(LOG_TAG, message + "(" + "ShopType List" + ")");
					
					if (status == Action.STATUS_SUCCESS && result != null)
					{
						final List<ShopType> listShopTypes = (List<ShopType>) result;
						if (listShopTypes.size() > 0)
						{
							final String strDataFileServer = (message == null) ? "" : message;
							
							if (!Util.StringEqualsIgnoreCase(strDataFileLocal, strDataFileServer))
							{
								new Thread()
								{
									@Override
									public void run()
									{
										int iCnt = 0, uCnt = 0, dCnt = 0;
										
										getRootShopType(ctx, new Shop());
										
										// When nothing is loaded, an empty list is installed so
										// the diff starts from an empty set and every server type
										// counts as an insert.
										if (ShopType.getShopTypes() == null)
											ShopType.setShopTypes(new ArrayList<ShopType>());
										
										HashMap<Integer, ShopType> shopTypeMap = ShopType.getShopTypes();									

										// A copy of the in-memory types; each type the server
										// returns is removed from it, and the rest are deleted
										// from the database.
										HashMap<Integer, ShopType> restShopTypes = new HashMap<Integer, ShopType>(shopTypeMap);
										
										SQLiteDatabase db = DBHelper.getDB(ctx);
										ShopTypeDAO shopTypeDAO = DAOFactory.GetInstance().getShopTypeDAO(db);
										for (ShopType shopType : listShopTypes)
										{
											ShopType shopTypeInMem = shopTypeMap.get(shopType.getId());
											if (shopTypeInMem == null)
											{
												iCnt += getInsertCnt(shopTypeDAO.insertModel(shopType));
											}
											else if (!shopTypeInMem.equals(shopType))
											{
												// The update writes the server's object; unlike the
												// city and mall diffs, nothing is synced in memory
												// here, because the whole set is replaced
												// afterwards.
												uCnt += shopTypeDAO.updateModel(shopType);
											}
											
											restShopTypes.remove(shopType.getId());
										}
										
										if (restShopTypes.size() > 0)
										{
											Iterator<Integer> it = restShopTypes.keySet().iterator();
											while (it.hasNext())
											{
												int shopTypeId = it.next();
												dCnt += shopTypeDAO.deleteModel(shopTypeId);
											}
										}
										DBHelper.releaseDB(db);
										
										// Memory is replaced by the server list only after the
										// database writes, and the recorded name follows.
										ShopType.setShopTypes(listShopTypes);
										
										LogHelper.i(LOG_TAG, StoreSrcType.DB_W.getTypeStr() + String.format("(ShopType List - 更新了%d项数据: i:%d, u:%d, d:%d)", iCnt+uCnt+dCnt, iCnt, uCnt, dCnt));
										LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + String.format("(ShopType List - 更新了%d项数据: i:%d, u:%d, d:%d)", iCnt+uCnt+dCnt, iCnt, uCnt, dCnt));
										
										Storage.this.setDataFile(ctx, DBParam.KEY_SHOP_TYPE_DATA_FILE, strDataFileServer);
									}
								}.start();
							}
						}
					}
				}

				@Override
				public void doActionRawData(String data, String dataFile)
				{
				}

				@Override
				public void doActionEnd()
				{
				}
			});
		}
	}
	
	/**
	 * Returns the root of the shop's type, loading every shop type from the database into the
	 * static ShopType set when it is null or empty. The database list is installed even when it is
	 * empty. Returns null for a null shop or when the type or its root cannot be found.
	 */
	public ShopType getRootShopType(Context ctx, Shop shop)
	{
		ShopType foundShopType = null;
		
		if (shop != null)
		{	
			final String LOG_TAG = Storage.this.LOG_TAG + LogHelper._FUNC_() + "(" + shop.getNm() + ")";
			
			LinkedHashMap<Integer, ShopType> shopTypes = ShopType.getShopTypes();
			
			if (shopTypes == null || shopTypes.size() == 0)
			{
				SQLiteDatabase db = DBHelper.getDB(ctx);				
				ShopTypeDAO shopTypeDAO = DAOFactory.GetInstance().getShopTypeDAO(db);

				List<ShopType> lstShopTypes = shopTypeDAO.selectAll();
				
				DBHelper.releaseDB(db);
				
				if (lstShopTypes != null)
				{
					ShopType.setShopTypes(lstShopTypes);
	
					ShopType currShopType = ShopType.findShopType(shop.getType());
					foundShopType = ShopType.findRootShopType(currShopType);
				}
				
				if (foundShopType != null)
				{
					LogHelper.i(LOG_TAG, StoreSrcType.DB_R.getTypeStr() + "(" + foundShopType.getName() + "-" + foundShopType.getId() + ")");
					LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + "(" + foundShopType.getName() + "-" + foundShopType.getId() + ")");
				}
			}
			else
			{	
				ShopType currShopType = ShopType.findShopType(shop.getType());
				foundShopType = ShopType.findRootShopType(currShopType);

				if (foundShopType != null)
					LogHelper.i(LOG_TAG, StoreSrcType.MEM_R.getTypeStr() + "(" + foundShopType.getName() + "-" + foundShopType.getId() + ")");				
			}
			
			if (foundShopType == null)
				LogHelper.i(LOG_TAG, "商店类型本地无法获取!");
		}
			
		return (foundShopType);
	}
	
	/**
	 * Pure memory lookup on the mall passed in: no loading, and null when the floor, the floor's
	 * getG map or the shop is missing.
	 */
	public Shop getShop(Mall mall, int floorId, int shopId)
	{
		if (mall != null && mall.getL() != null)
		{
			Floor floor = mall.getL().get(floorId);
			if (floor != null && floor.getG() != null)
			{
				return (floor.getG().get(shopId));
			}
		}
		
		return (null);
	}
	
	/**
	 * Writes a mark to the database as an insert when its id has no row and as an update
	 * otherwise, whatever the cache holds. The cache then holds the caller's object under that id,
	 * replacing any earlier entry.
	 */
	public void addMark(Context ctx, Mark markInfo)
	{
		if (ctx != null && markInfo != null)
		{
			// Loads the cache again when clearMemCaches has dropped it.
			getMarks(ctx);
			if (mMarkMap.get(markInfo.getId()) != null)
				mMarkMap.remove(markInfo.getId());
			
			SQLiteDatabase db = DBHelper.getDB(ctx);
			
			MarkDAO markDAO = DAOFactory.GetInstance().getMarkDAO(db);			
			
			long iCnt = 0;
			int uCnt = 0;
			
			if (markDAO.selectByMarkId(markInfo.getId()) == null)
				iCnt = getInsertCnt(markDAO.insertModel(markInfo));
			else
				uCnt = markDAO.updateModel(markInfo);
			
			DBHelper.releaseDB(db);
			
			LogHelper.i(LOG_TAG, StoreSrcType.DB_W.getTypeStr() + String.format("(Mark List - 更新了%d项数据: i:%d, u:%d", uCnt+iCnt, iCnt, uCnt));
			
			mMarkMap.put(markInfo.getId(), markInfo);
		}
	}
	
	/**
	 * Loads the marks cache when empty and looks the id up; null when absent.
	 */
	public Mark getMark(Context ctx, int markId)
	{
		Mark mark = null;

		getMarks(ctx);
		if (mMarkMap != null)
			mark = mMarkMap.get(markId);
		
		return (mark);
	}
	
	/**
	 * Loads every mark row into the cache when it is empty. With a null context, it returns the
	 * current map untouched, which may be null after clearMemCaches. An empty table leaves a new
	 * empty map, so the table is queried again next time.
	 */
	public HashMap<Integer, Mark> getMarks(Context ctx)
	{
		if (ctx != null)
		{
			String strUserSn = EndUserManager.GetInstance(ctx).getUserSn();
			final String LOG_TAG = Storage.this.LOG_TAG + LogHelper._FUNC_() + "(" + strUserSn + ")";
			
			if (mMarkMap == null)
				mMarkMap = new HashMap<Integer, Mark>();

			if (mMarkMap.size() == 0)
			{
				SQLiteDatabase db = DBHelper.getDB(ctx);
				
				MarkDAO markDAO = DAOFactory.GetInstance().getMarkDAO(db);
				List<Mark> marks = markDAO.selectAll();
				
				DBHelper.releaseDB(db);
				
				if (marks != null && marks.size() > 0)
				{
					LogHelper.i(LOG_TAG, StoreSrcType.DB_R.getTypeStr());
					
					mMarkMap = new SetConverter<Integer, Mark>()
					{
						protected Integer getKey(Mark mark) 
						{
							return (mark.getId());
						}
					}.listToHashMap(marks);
					
					LogHelper.i(LOG_TAG, StoreSrcType.MEM_W.getTypeStr() + "(update from db)");
				}
			}
			else
			{
				LogHelper.i(LOG_TAG, StoreSrcType.MEM_R.getTypeStr() + "(" + mMarkMap.size() + " malls)");
			}
		}
		
		return (mMarkMap);
	}
	
	/**
	 * Reconciles local marks with the server, passing false for every async flag so each step's
	 * callbacks run before the next step. A server mark missing locally is deleted on the server,
	 * then from the database. A mark that differs is pushed from local and its row updated. A
	 * local-only mark is uploaded. Finally the cache reloads from the database. Example: local
	 * {-1,5,7} and server {5,8} gives 8 deleted, 5 updated if unequal, -1 and 7 uploaded, and only
	 * -1 replaced by the server-assigned row.
	 */
	public void synchronizeMarkList(final Context ctx, final DataUpdatedListener<HashMap<Integer, Mark>> postUpdateListener)
	{
		if (ctx != null)
		{
			getMarks(ctx);
			
			// When the local cache was empty, this step stores the server marks locally, so none
			// of them are then seen as missing and deleted.
			syncDownloadMarkList(false, ctx, postUpdateListener);
			
			// Snapshot of the cache after the download, used for all the comparisons below.
			mTempMarkMapInMem = new HashMap<Integer, Mark>(mMarkMap);
			
			ArrayList<Integer> lstMarkKeys = new ArrayList<Integer>(mTempMarkMapInMem.size());
			lstMarkKeys.addAll(mTempMarkMapInMem.keySet());
			// Starts with every local id and drops each id the server returns; the remaining ids
			// exist only locally and are uploaded.
			HashMap<Integer, Integer> restKeyMap = new SetConverter<Integer, Integer>()
				{
					@Override
					protected Integer getKey(Integer id)
					{
						return (id);
					}
				}.listToHashMap(lstMarkKeys);
			
			// The list is null when the download failed, and then no server-side deletes or
			// updates happen; every local mark is uploaded.
			if (mTempMarkListFromServer != null)
			{
				for (Mark mark : mTempMarkListFromServer)
				{
					Mark markInMem = mTempMarkMapInMem.get(mark.getId());
					if (markInMem == null)
					{
						syncDeleteMark(false, ctx, mark.getId(), new DataUpdatedListener<Mark>()
						{
							@Override
							public void onFinish(Mark delMark)
							{
								if (delMark.getId() > 0)
								{
									SQLiteDatabase db = DBHelper.getDB(ctx);
									
									MarkDAO markDAO = DAOFactory.GetInstance().getMarkDAO(db);
									markDAO.deleteModel(delMark.getId());
									
									DBHelper.releaseDB(db);
								}
							}
						});
					}
					else if (!markInMem.equals(mark))
					{
						// These are the local copy's picture paths before the update, so the
						// files can be moved to the paths the update returns.
						final String[] oldPicPaths = markInMem.getPictures(); 
						syncUpdateMark(false, ctx, markInMem, mark, new DataUpdatedListener<Mark>()
						{
							@Override
							public void onFinish(Mark newMark)
							{
								if (newMark.getId() > 0)
								{
									FileUtil.moveFiles(oldPicPaths, newMark.getPictures());
									
									SQLiteDatabase db = DBHelper.getDB(ctx);
									
									MarkDAO markDAO = DAOFactory.GetInstance().getMarkDAO(db);
									markDAO.updateModel(newMark);
									
									DBHelper.releaseDB(db);
								}
							}
						});
					}
					
					restKeyMap.remove(mark.getId());
				}
			}
			
			if (restKeyMap.size() > 0)
			{
				Iterator<Integer> it = restKeyMap.keySet().iterator();
				while (it.hasNext())
				{
					final int markId = it.next();
					final Mark mark = mTempMarkMapInMem.get(markId);
					// Captured before syncUploadMark replaces the mark's picture paths with the
					// uploaded ones, so the files can be moved from where they were.
					final String[] oldPicPaths = mark.getPictures();
					
					syncUploadMark(false, ctx, mark, new DataUpdatedListener<Mark>()
					{
						@Override
						public void onFinish(Mark newMark)
						{
							// Only marks with a negative local id are swapped for the
							// server-assigned row; an uploaded mark that already had a positive id
							// keeps its row.
							if (markId < 0 && newMark.getId() > 0)
							{
								FileUtil.moveFiles(oldPicPaths, newMark.getPictures());
								
								SQLiteDatabase db = DBHelper.getDB(ctx);
								
								MarkDAO markDAO = DAOFactory.GetInstance().getMarkDAO(db);

								markDAO.deleteModel(markId);
								markDAO.insertModel(newMark);
								
								DBHelper.releaseDB(db);
							}
						}
					});
				}
			}
			
			// Reloads from the database so the cache reflects the rows written by the callbacks
			// above.
			refreshMarks(ctx);
		}
	}
	
	/**
	 * Drops the cache and reloads it from the mark table, using the given context.
	 */
	private void refreshMarks(Context ctx)
	{
		mMarkMap = null;
		
		getMarks(ctx);
	}
	
	/**
	 * Hand-off between syncDownloadMarkList's response handler and synchronizeMarkList; these
	 * fields live on the singleton, so concurrent synchronisations share them.
	 */
	private List<Mark> mTempMarkListFromServer = null;
	private HashMap<Integer, Mark> mTempMarkMapInMem = null;
	
	/**
	 * Fetches the user's marks into mTempMarkListFromServer. Only when the local cache is empty
	 * does it also insert them into the database, make them the cache, and call the listener with
	 * the new map.
	 */
	private void syncDownloadMarkList(boolean bIsAsync, final Context ctx, final DataUpdatedListener<HashMap<Integer, Mark>> postUpdateListener)
	{
		if (ctx != null)
		{
			String strUserSn = EndUserManager.GetInstance(ctx).getUserSn();
			final String LOG_TAG = Storage.this.LOG_TAG + LogHelper._FUNC_() + "(" + strUserSn + ")";
			
			// Cleared first so a failed or empty response leaves no list from an earlier run.
			mTempMarkListFromServer = null;
			
			MarkOfUserListAction markOfUserListAction = new MarkOfUserListAction(strUserSn);
			
			markOfUserListAction.execute(bIsAsync, new ActionHandler()
			{
				@Override
				public void doActionStart()
				{
				}

				@Override
				public void doActionResponse(int status, String message, Serializable result)
				{
					LogHelper.i(LOG_TAG, message + "(" + "Mark List" + ")");
					
					if (status == Action.STATUS_SUCCESS && result != null)
					{	
						int iCnt = 0, uCnt = 0, dCnt = 0;
						
						mTempMarkListFromServer = (List<Mark>) result;
						if (mTempMarkListFromServer.size() > 0)
						{
							HashMap<Integer, Mark> markMapInMem = getMarks(ctx);

							if (markMapInMem.size() == 0)
							{
								SQLiteDatabase db = DBHelper.getDB(ctx);
								
								MarkDAO markDAO = DAOFactory.GetInstance().getMarkDAO(db);
								for (Mark mark : mTempMarkListFromServer)
									iCnt += getInsertCnt(markDAO.insertModel(mark));
								
								DBHelper.releaseDB(db);
								
								LogHelper.i(LOG_TAG, StoreSrcType.DB_W.getTypeStr() + String.format("(Mark List - 更新了%d项数据: i:%d, u:%d, d:%d)", iCnt+uCnt+dCnt, iCnt, uCnt, dCnt));
																
								mMarkMap = new SetConverter<Integer, Mark>()
								{
									@Override
									protected Integer getKey(Mark mark)
									{
										return (mark.getId());
									}
								}.listToHashMap(mTempMarkListFromServer);
								
								if (postUpdateListener != null)
									postUpdateListener.onFinish(mMarkMap);
							}
						}
					}
				}

				@Override
				public void doActionRawData(String data, String dataFile)
				{
				}

				@Override
				public void doActionEnd()
				{
				}
			});
		}	
	}
	
	/**
	 * Uploads the mark's pictures first and replaces the paths on the caller's mark with the
	 * returned ones. If that upload returns null, the mark is not sent. The listener gets the
	 * server's mark only when its id is positive.
	 */
	public void syncUploadMark(boolean bIsAsync, final Context ctx, Mark mark, final DataUpdatedListener<Mark> postUpdateListener)
	{
		if (ctx != null && mark != null)
		{
			String strUserSn = EndUserManager.GetInstance(ctx).getUserSn();
			final String LOG_TAG = Storage.this.LOG_TAG + LogHelper._FUNC_() + "(" + strUserSn + ")";

			boolean bSyncUploadSucc = true;
			final String[] pics = mark.getPictures();
			if (pics != null && pics.length > 0)
			{
				String[] newPics = FileUtil.uploadFilesSync(strUserSn, DBParam.MARK_PIC_PATH, pics);
				if (newPics == null)
					bSyncUploadSucc = false;
				else
					mark.setPictures(newPics);
			}
			
			if (bSyncUploadSucc)
			{
			
				MarkAddAction markAddAction = new MarkAddAction(strUserSn, mark);
			
				markAddAction.execute(bIsAsync, new ActionHandler()
				{
					@Override
					public void doActionStart()
					{
					}
	
					@Override
					public void doActionResponse(int status, String message, Serializable result)
					{
						LogHelper.i(LOG_TAG, message + "(" + "Mark Inserting" + ")");
						
						if (status == Action.STATUS_SUCCESS && result != null)
						{	
							Mark mark = (Mark) result;						
							if (mark.getId() > 0 && postUpdateListener != null)
								postUpdateListener.onFinish(mark);
						}
					}
	
					@Override
					public void doActionRawData(String data, String dataFile)
					{
					}
	
					@Override
					public void doActionEnd()
					{
					}
				});
			}
		}
	}
	
	/**
	 * Uploads markSrc's pictures only when it has some and they differ from markDst's. It then
	 * syncs markSrc into markDst and sends markDst, so both objects are changed. An upload
	 * returning null stops the update.
	 */
	private void syncUpdateMark(boolean bIsAsync, Context ctx, Mark markSrc, Mark markDst, final DataUpdatedListener<Mark> postUpdateListener)
	{
		if (ctx != null && markSrc != null && markDst != null)
		{
			String strUserSn = EndUserManager.GetInstance(ctx).getUserSn();
			final String LOG_TAG = Storage.this.LOG_TAG + LogHelper._FUNC_() + "(" + strUserSn + ")";

			boolean bSyncUploadSucc = true;
			String[] srcPics = markSrc.getPictures();
			String[] dstPics = markDst.getPictures();
			if (srcPics != null && srcPics.length > 0 && !Arrays.equals(srcPics, dstPics))
			{
				String[] newPics = FileUtil.uploadFilesSync(strUserSn, DBParam.MARK_PIC_PATH, srcPics);
				if (newPics == null)
					bSyncUploadSucc = false;
				else
				{
					markSrc.setPictures(newPics);
				}
			}
			
			if (bSyncUploadSucc)
			{
				markDst.sync(markSrc);
				MarkUpdateAction markUpdateAction = new MarkUpdateAction(strUserSn, markDst);
				
				markUpdateAction.execute(bIsAsync, new ActionHandler()
				{
					@Override
					public void doActionStart()
					{
					}
	
					@Override
					public void doActionResponse(int status, String message, Serializable result)
					{
						LogHelper.i(LOG_TAG, message + "(" + "Mark Updating" + ")");
						
						if (status == Action.STATUS_SUCCESS && result != null)
						{	
							Mark mark = (Mark) result;						
							if (mark.getId() > 0 && postUpdateListener != null)
								postUpdateListener.onFinish(mark);
						}
					}
	
					@Override
					public void doActionRawData(String data, String dataFile)
					{
					}
	
					@Override
					public void doActionEnd()
					{
					}
				});
			}
		}
	}
	
	/**
	 * Only positive ids are sent; a local-only id such as -3 is ignored and the listener is never
	 * called.
	 */
	private void syncDeleteMark(boolean bIsAsync, Context ctx, int markId, final DataUpdatedListener<Mark> postUpdateListener)
	{
		if (ctx != null && markId > 0)
		{
			String strUserSn = EndUserManager.GetInstance(ctx).getUserSn();
			final String LOG_TAG = Storage.this.LOG_TAG + LogHelper._FUNC_() + "(" + strUserSn + ")";

			MarkDeleteAction markDeleteAction = new MarkDeleteAction(strUserSn, markId);
			
			markDeleteAction.execute(bIsAsync, new ActionHandler()
			{
				@Override
				public void doActionStart()
				{
				}

				@Override
				public void doActionResponse(int status, String message, Serializable result)
				{
					LogHelper.i(LOG_TAG, message + "(" + "Mark Deleting" + ")");
					
					if (status == Action.STATUS_SUCCESS && result != null)
					{	
						Mark mark = (Mark) result;						
						if (mark.getId() > 0 && postUpdateListener != null)
							postUpdateListener.onFinish(mark);
					}
				}

				@Override
				public void doActionRawData(String data, String dataFile)
				{
				}

				@Override
				public void doActionEnd()
				{
				}
			});
		}
	}

	/**
	 * Descriptions used as log text for each read or write source, and as the match text
	 * PrintInfoLog filters on.
	 */
	private enum StoreSrcType
	{
		MEM_R("read data from local memory"), MEM_W("write data to local memory"),
		DB_R("read data from database"), DB_W("write data to database"),
		FILE_R("read data from file"), FILE_W("write data to local file"),
		FLASH_R("read data from flash card"), FLASH_W("write data to flash card"),
		;
		
		private StoreSrcType(String description) {
			this.typeStr = description;
		}
		
		private String typeStr;
		
		public String getTypeStr() {
			return (this.typeStr);
		}
	}
}
