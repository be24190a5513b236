/*
 * Both tests run against the stub server, started once for the class. The first downloads the city
 * and shop-type lists, whose answers arrive through the main looper and are awaited. It then
 * downloads the mall, detail, floor and shop data of city 19 and mall 101. Next it drops the
 * memory caches and ShopType's static list, so every later read must come from the database or
 * data files. await is the shared helper that drives the looper for the asynchronous calls.
 */
package com.renronor.util.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.renronor.action.android.ActionAnswer;
import com.renronor.action.outer.CityListAction;
import com.renronor.data.android.DAOFactory;
import com.renronor.data.android.DBHelper;
import com.renronor.data.android.DBParam;
import com.renronor.model.City;
import com.renronor.model.Mall;
import com.renronor.model.Shop;
import com.renronor.model.type.ShopType;
import com.renronor.stub.server.StubServer;
import com.renronor.util.SNGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Server data fetched through Storage, stored in the database and files, and served again
 * from them once the memory caches are cleared; the star-to-mall table filled from the floors; a
 * mall changed only in letter case stored; the database opened again after an open failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageServerTest
{
	@BeforeClass
	public static void startServer() throws Exception
	{
		StubServer.start();
	}

	/** Runs the main looper, through which the asynchronous actions answer, until done holds. */
	static void await(BooleanSupplier done) throws InterruptedException
	{
		// At most 200 rounds of 50 ms, about 10 s; each round runs the callbacks posted to the
		// main looper on this thread, and the final assertion fails the test if done never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void serverDataIsKeptAndServedAgainOffline() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		Storage storage = Storage.GetInstance();
		// These two answer through the main looper, so their data files exist only once await has
		// idled it.
		storage.downloadCityList(ctx);
		storage.downloadShopTypeList(ctx);
		await(() -> storage.getDataFile(ctx, DBParam.KEY_CITY_LIST_DATA_FILE) != null
				&& storage.getDataFile(ctx, DBParam.KEY_SHOP_TYPE_DATA_FILE) != null);

		City city = storage.getCity(ctx, 19);
		// No await follows these four calls; the reads below expect each call's data to be stored
		// by the time it returns.
		storage.downloadMallOfCityList(ctx, false, city, null);
		storage.downloadMallDetailOfCityList(ctx, false, city, null);
		storage.downloadFloorOfMallList(ctx, false, storage.getMall(ctx, 19, 101), null);
		storage.downloadShopDetailOfMallList(ctx, false, storage.getMall(ctx, 19, 101), null);

		// Both caches are dropped, so each read below must be served from what the downloads
		// stored.
		storage.clearMemCaches(ctx);
		ShopType.setShopTypes(new ArrayList<ShopType>());

		assertEquals("北京", storage.getCity(ctx, 1).getName());
		assertNull("a seeded city the server does not list", storage.getCity(ctx, 2));
		assertTrue(storage.getMallOfCityList(ctx, 19).containsKey(102));
		assertEquals("400-820-0101", storage.getMallDetail(ctx, 19, 101).getPhone());
		Mall mall = storage.getFloorOfMallList(ctx, 19, 101);
		assertEquals(2, mall.getL().size());
		assertEquals(10, mall.getPs().size());
		Shop coffee = storage.getShop(mall, 1011, 1102);
		assertEquals("晨光咖啡", coffee.getNm());
		// The root type is found through the shop types read back from storage, since the static
		// list was emptied above.
		assertEquals(ShopType.RESTAURANT_ID, storage.getRootShopType(ctx, coffee).getId().intValue());
		assertNull("a seeded shop type the server does not list", ShopType.findShopType(2));
		assertEquals("021-60001102", storage.getShopDetail(ctx, 19, 101, 1102).getTel());

		SQLiteDatabase db = DBHelper.getDB(ctx);
		// The serial number is built from the star's code with SNGenerator; the star-to-mall
		// table, filled from the floor data, should map it to mall 101.
		int starMall = DAOFactory.GetInstance().getStarDAO(db).selectMallIdByStarSn(SNGenerator.StringToSn(SNGenerator.encode("S1012B")));
		// Released before the assertion, so a failing assertion does not leave the database held.
		DBHelper.releaseDB(db);
		assertEquals(101, starMall);

		// The server's copy differs only in letter case: it is stored.
		City server = new City();
		// A server copy of city 19 made from the stored one, whose only mall is a copy of mall 101
		// with a new abbreviation.
		server.setId(19);
		server.sync(city);
		Mall renamed = new Mall();
		renamed.setId(101);
		renamed.copy(mall);
		renamed.setAbbr("Yjgc");
		// A HashMap copy, since Collections.singletonMap gives a map that cannot be changed.
		server.setMalls(new HashMap<Integer, Mall>(Collections.singletonMap(101, renamed)));
		storage.addMallOfCityList(ctx, server);
		// Cleared so the abbreviation is read back from storage, not from memory.
		storage.clearMemCaches(ctx);
		assertEquals("Yjgc", storage.getMall(ctx, 19, 101).getAbbr());

		// The data folder is gone (storage taken away): the open fails, and once the folder is
		// back the database opens again.
		FileUtils.deleteDirectory(new File(DBParam.EXTERNAL_STORAGE_FOLDER));
		assertThrows(RuntimeException.class, () -> DBHelper.getDB(ctx));
		DBParam.createData();
		// Opened on its own thread with a 10 s join, so a lock left held by the failed open shows
		// as a live thread and a failed assertion instead of hanging the test run.
		Thread open = new Thread(() -> DBHelper.releaseDB(DBHelper.getDB(ctx)));
		open.start();
		open.join(10000);
		assertFalse("the database stays locked", open.isAlive());
	}

	/** Storage's asynchronous calls tell their handler the end as the synchronous ones do. */
	@Test
	public void asynchronousCallTellsItsEnd() throws Exception
	{
		ActionAnswer answer = new ActionAnswer();
		new CityListAction("user", null).execute(true, answer);
		// The answer's ended flag is awaited, so the test fails after about 10 s if the end never
		// reaches the handler.
		await(() -> answer.ended);
	}
}
