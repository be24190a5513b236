/*
 * Runs every operator action in one ordered test, because each step needs what an earlier one
 * returned: the key from login, the mall id from the upload and the POP ids from the POP sync.
 * StubServer starts once before the class, and every answer is read through ActionAnswer.run.
 */
package com.renronor.action.inner;

import static com.renronor.action.android.ActionAnswer.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renronor.action.android.ActionAnswer;
import com.renronor.model.City;
import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.Operator;
import com.renronor.model.POI;
import com.renronor.model.POP;
import com.renronor.model.POS;
import com.renronor.model.Path;
import com.renronor.stub.server.StubServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The operator calls of action/inner, each executed as the code does (execute(false,
 * handler)) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperatorActionsTest
{
	/**
	 * Starts StubServer once for the class, before any action opens a connection.
	 */
	@BeforeClass
	public static void startServer() throws Exception
	{
		StubServer.start();
	}

	@Test
	public void operatorCallsWorkAgainstTheServer()
	{
		// A wrong password answers -1 and an unknown key answers -2, which tells the two failures
		// apart.
		assertEquals(-1, run(new LoginAction("surveyor", "wrong")).status);
		ActionAnswer login = run(new LoginAction("surveyor", "survey2024"));
		assertEquals(login.message, 0, login.status);
		String key = ((Operator) login.result).getOperatorKey();
		assertNotNull(key);
		assertEquals(-2, run(new CityListAction("no-such-key")).status);

		// The casts are unchecked because result is only a Serializable; StubServer's data holds
		// city 19, and that city has mall 101 with two floors.
		List<City> cities = (List<City>) run(new CityListAction(key)).result;
		assertTrue(cities.stream().anyMatch(c -> c.getId() == 19));
		List<Mall> malls = (List<Mall>) run(new MallOfCityListAction(key, 19)).result;
		assertTrue(malls.stream().anyMatch(m -> m.getId() == 101));
		City withFloors = (City) run(new FloorOfMallListAction(key, 101)).result;
		assertEquals(2, withFloors.getMalls().get(101).getL().size());

		// A new mall in city 1 with one empty floor, then the floor's points and the mall's paths.
		Floor floor = new Floor();
		floor.setId(9901);
		floor.setNm("1F");
		floor.setG(new HashMap<>());
		floor.setPois(new HashMap<>());
		floor.setPops(new HashMap<>());
		floor.setPoss(new HashMap<>());
		Mall mall = new Mall();
		mall.setCityId(1);
		mall.setNm("测绘商场");
		mall.setL(new HashMap<>(Map.of(9901, floor)));
		ActionAnswer upload = run(new UploadMallAction(key, mall));
		// A successful upload puts "upload success" in result and the new mall's id, as text, in
		// message, where parseInt reads it.
		assertEquals(upload.message, "upload success", upload.result);
		int mallId = Integer.parseInt(upload.message);

		POI poi = new POI();
		poi.setX(10);
		Map<Integer, POI> pois = (Map<Integer, POI>) run(new POISyncAction(key, 9901, Arrays.asList(poi))).result;
		// The returned POI is keyed by its new id, which must be positive; only the first key is
		// checked.
		assertTrue(pois.keySet().iterator().next() > 0);
		POP a = new POP(), b = new POP();
		b.setX(100);
		Map<Integer, POP> pops = (Map<Integer, POP>) run(new POPSyncAction(key, 9901, Arrays.asList(a, b))).result;
		assertEquals(2, pops.size());
		POS pos = new POS();
		pos.setStarSn(4242L);
		Map<Long, POS> poss = (Map<Long, POS>) run(new POSSyncAction(key, 9901, Arrays.asList(pos))).result;
		// The POS sync fills floorId from its floor argument, 9901, although the POS was sent
		// without one.
		assertEquals(9901, poss.get(4242L).getFloorId());
		Path path = new Path();
		// Keys come out in the map's order; any two distinct POP ids will do, since the path only
		// needs both of its ends saved.
		Integer[] popIds = pops.keySet().toArray(new Integer[0]);
		path.setP1(popIds[0]);
		path.setP2(popIds[1]);
		assertEquals(1, ((Map<Integer, Path>) run(new PathSyncAction(key, mallId, Arrays.asList(path))).result).size());

		// Reading the mall back checks that every sync was stored: one POI, two POPs and one POS
		// on floor 9901, and one path on the mall.
		Mall stored = ((City) run(new FloorOfMallListAction(key, mallId)).result).getMalls().get(mallId);
		assertEquals("测绘商场", stored.getNm());
		assertEquals(1, stored.getL().get(9901).getPois().size());
		assertEquals(2, stored.getL().get(9901).getPops().size());
		assertEquals(1, stored.getL().get(9901).getPoss().size());
		assertEquals(1, stored.getPs().size());

		ActionAnswer image = run(new UploadPOSImageAction(key, "iVBORw0KGgo="));
		assertEquals(image.message, 0, image.status);
	}
}
