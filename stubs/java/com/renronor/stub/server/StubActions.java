/*
 * Part of the server stand-in (see StubServer): one handler per action that action/outer and
 * action/inner post, computed from the request and the data file, which it reads into the app's
 * own models. What clients send (marks per user, uploaded files, operator syncs, uploaded malls)
 * is kept in memory while it runs.
 */
package com.renronor.stub.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronor.model.City;
import com.renronor.model.Floor;
import com.renronor.model.Mall;
import com.renronor.model.MallDetail;
import com.renronor.model.Mark;
import com.renronor.model.Operator;
import com.renronor.model.POI;
import com.renronor.model.POP;
import com.renronor.model.POS;
import com.renronor.model.Path;
import com.renronor.model.Point2D;
import com.renronor.model.RSSIRecord;
import com.renronor.model.ShopDetail;
import com.renronor.model.type.ShopType;
import com.renronor.stub.server.StubServer.Handler;
import com.renronor.stub.server.StubServer.Refusal;
import com.renronor.util.Util;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

class StubActions
{
	/** The data file: cities, shop types, malls with their floors and paths, details, operators. */
	static class Data
	{
		List<City> cities;
		List<ShopType> shopTypes;
		List<Mall> malls;
		List<MallDetail> mallDetails;
		HashMap<Integer, List<ShopDetail>> shopDetails;
		List<Account> operators;
	}

	/** An operator account of the survey tool. */
	static class Account
	{
		int id;
		String username;
		String password;
	}

	final Map<String, Handler> outer = new HashMap<String, Handler>();
	final Map<String, Handler> inner = new HashMap<String, Handler>();

	private final Gson gson = Util.Gson();
	private final Data data;
	private final HashMap<String, Long> userIds = new HashMap<String, Long>();
	private final HashMap<Long, LinkedHashMap<Integer, Mark>> marks = new HashMap<Long, LinkedHashMap<Integer, Mark>>();
	private final HashMap<String, byte[]> files = new HashMap<String, byte[]>();
	private final HashMap<String, Operator> sessions = new HashMap<String, Operator>();
	/** Ids the stand-in gives out (marks, new points, new malls), above every id in the data file. */
	private int lastId = 100000;

	StubActions(String dataFile) throws IOException
	{
		data = gson.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), Data.class);

		outer.put("listCity.action", (p, f) -> { user(p); return stamped("city_list", cities()); });
		outer.put("listShopType.action", (p, f) -> { user(p); return stamped("shop_type", gson.toJson(data.shopTypes)); });
		outer.put("listMallOfCity.action", (p, f) -> { user(p); return mallList(city(p)); });
		outer.put("listMallDetailOfCity.action", (p, f) -> { user(p); return mallDetailsOf(city(p)); });
		outer.put("listFloorOfMall.action", (p, f) -> { user(p); return floorsOf(mall(p, "mallId")); });
		outer.put("listShopDetailOfMall.action", (p, f) -> { user(p); return shopDetailsOf(mall(p, "mallId")); });
		outer.put("listSnMallPair.action", (p, f) -> { user(p); return stamped("sn_mall", snMallPairs()); });
		outer.put("rssiAdd.action", (p, f) -> { user(p); return floorsOf(mallOfStars(p)); });
		outer.put("listMarkOfUser.action", (p, f) -> new String[] { "ok", gson.toJson(marksOf(p).values()) });
		outer.put("markAdd.action", this::markAdd);
		outer.put("markUpdate.action", this::markUpdate);
		outer.put("markDelete.action", this::markDelete);
		outer.put("uploadFile.upld", this::uploadFile);

		inner.put("login.action", this::login);
		inner.put("listCity.action", (p, f) -> { operator(p); return stamped("city_list", cities()); });
		inner.put("listMallOfCity.action", (p, f) -> { operator(p); return mallList(city(p)); });
		inner.put("listFloorOfMall.action", (p, f) -> { operator(p); return floorsOf(mall(p, "mallId")); });
		inner.put("poiSync.action", (p, f) -> { operator(p); return synced(floor(p).getPois(), p, new TypeToken<List<POI>>() {}.getType()); });
		inner.put("popSync.action", (p, f) -> { operator(p); return synced(floor(p).getPops(), p, new TypeToken<List<POP>>() {}.getType()); });
		inner.put("posSync.action", this::posSync);
		inner.put("pathSync.action", this::pathSync);
		inner.put("uploadMall.action", this::uploadMall);
		inner.put("uploadPOSImage.action", this::uploadPOSImage);
	}

	// ---- requests' parameters

	private static String param(Map<String, String> p, String name) throws Refusal
	{
		String value = p.get(name);
		if (value == null || value.length() == 0)
			throw new Refusal(-1, "缺少参数: " + name);
		return value;
	}

	private static int intParam(Map<String, String> p, String name) throws Refusal
	{
		try
		{
			return Integer.parseInt(param(p, name));
		}
		catch (NumberFormatException e)
		{
			throw new Refusal(-1, "参数无效: " + name);
		}
	}

	/** The numeric id of the end user that endUserSn names; a new user gets the next one. */
	private long user(Map<String, String> p) throws Refusal
	{
		String sn = param(p, "endUserSn");
		if (!userIds.containsKey(sn))
			userIds.put(sn, (long) userIds.size() + 1);
		return userIds.get(sn);
	}

	private Operator operator(Map<String, String> p) throws Refusal
	{
		Operator operator = sessions.get(p.get("operatorKey"));
		if (operator == null)
			throw new Refusal(-2, "需要登录");
		return operator;
	}

	private City city(Map<String, String> p) throws Refusal
	{
		return city(intParam(p, "cityId"));
	}

	private City city(int id) throws Refusal
	{
		for (City city : data.cities)
			if (city.getId() == id)
				return city;
		throw new Refusal(-1, "未知的城市: " + id);
	}

	private Mall mall(Map<String, String> p, String name) throws Refusal
	{
		int id = intParam(p, name);
		for (Mall mall : data.malls)
			if (mall.getId() == id)
				return mall;
		throw new Refusal(-1, "未知的商场: " + id);
	}

	private Floor floor(Map<String, String> p) throws Refusal
	{
		int id = intParam(p, "floorId");
		for (Mall mall : data.malls)
			if (mall.getL().containsKey(id))
				return mall.getL().get(id);
		throw new Refusal(-1, "未知的楼层: " + id);
	}

	// ---- answers

	/** {stamp, json}: the stamp names the data by its content, so it changes when the data does. */
	private static String[] stamped(String name, String json)
	{
		CRC32 crc = new CRC32();
		crc.update(json.getBytes(StandardCharsets.UTF_8));
		return new String[] { name + "_" + Long.toHexString(crc.getValue()) + ".dat", json };
	}

	/** A mall as the lists carry it: no floors or paths, no stamps, its data size computed. */
	private Mall summary(Mall mall)
	{
		Mall copy = gson.fromJson(gson.toJson(mall), Mall.class);
		copy.setDataSize(gson.toJson(mall.getL()).length() + gson.toJson(mall.getPs()).length());
		copy.setL(null);
		copy.setPs(null);
		copy.setDataFile(null);
		copy.setDetailFile(null);
		return copy;
	}

	private List<Mall> malls(int cityId)
	{
		List<Mall> malls = new ArrayList<Mall>();
		for (Mall mall : data.malls)
			if (mall.getCityId() == cityId)
				malls.add(summary(mall));
		return malls;
	}

	/** The cities with the data size of their malls. */
	private String cities()
	{
		List<City> cities = new ArrayList<City>();
		for (City city : data.cities)
		{
			City copy = gson.fromJson(gson.toJson(city), City.class);
			for (Mall mall : malls(city.getId()))
				copy.setDataSize(copy.getDataSize() + mall.getDataSize());
			cities.add(copy);
		}
		return gson.toJson(cities);
	}

	private String[] mallList(City city)
	{
		return stamped("mall_list_" + city.getId(), gson.toJson(malls(city.getId())));
	}

	private String[] mallDetailsOf(City city)
	{
		List<MallDetail> details = new ArrayList<MallDetail>();
		for (MallDetail detail : data.mallDetails)
			for (Mall mall : data.malls)
				if (mall.getId() == detail.getMallId() && mall.getCityId() == city.getId())
					details.add(detail);
		return stamped("city_" + city.getId() + "_detail", gson.toJson(details));
	}

	/** A City holding just this mall, with its floors and paths; the stamp is the file name. */
	private String[] floorsOf(Mall mall) throws Refusal
	{
		City city = gson.fromJson(gson.toJson(city(mall.getCityId())), City.class);
		Mall full = summary(mall);
		full.setL(mall.getL());
		full.setPs(mall.getPs());
		HashMap<Integer, Mall> malls = new HashMap<Integer, Mall>();
		malls.put(mall.getId(), full);
		city.setMalls(malls);
		return stamped("mall_" + mall.getId() + "_data", gson.toJson(city));
	}

	private String[] shopDetailsOf(Mall mall)
	{
		List<ShopDetail> details = data.shopDetails.get(mall.getId());
		return stamped("mall_" + mall.getId() + "_detail", gson.toJson(details == null ? new ArrayList<ShopDetail>() : details));
	}

	/** One {starSn: mallId} per POS beacon of every mall. */
	private String snMallPairs()
	{
		List<HashMap<Long, Integer>> pairs = new ArrayList<HashMap<Long, Integer>>();
		for (Mall mall : data.malls)
			for (Floor floor : mall.getL().values())
				for (Long sn : floor.getPoss().keySet())
				{
					HashMap<Long, Integer> pair = new HashMap<Long, Integer>();
					pair.put(sn, mall.getId());
					pairs.add(pair);
				}
		return gson.toJson(pairs);
	}

	/** The mall whose POS beacons most of the sent records were heard from. */
	private Mall mallOfStars(Map<String, String> p) throws Refusal
	{
		List<RSSIRecord> records = gson.fromJson(param(p, "json"), new TypeToken<List<RSSIRecord>>() {}.getType());
		Mall best = null;
		int bestCount = 0;
		for (Mall mall : data.malls)
		{
			int count = 0;
			for (Floor floor : mall.getL().values())
				for (RSSIRecord record : records)
					if (floor.getPoss().containsKey(record.getSn()))
						count++;
			if (count > bestCount)
			{
				best = mall;
				bestCount = count;
			}
		}
		if (best == null)
			throw new Refusal(-1, "未找到这些信标所在的商场");
		return best;
	}

	// ---- marks and files of end users

	private LinkedHashMap<Integer, Mark> marksOf(Map<String, String> p) throws Refusal
	{
		long userId = user(p);
		if (!marks.containsKey(userId))
			marks.put(userId, new LinkedHashMap<Integer, Mark>());
		return marks.get(userId);
	}

	private Mark sentMark(Map<String, String> p) throws Refusal
	{
		Mark mark = gson.fromJson(param(p, "json"), Mark.class);
		mark.setUserId(user(p));
		return mark;
	}

	private String[] markAdd(Map<String, String> p, Map<String, byte[]> f) throws Refusal
	{
		Mark mark = sentMark(p);
		mark.setId(++lastId);
		marksOf(p).put(mark.getId(), mark);
		return new String[] { "ok", gson.toJson(mark) };
	}

	private String[] markUpdate(Map<String, String> p, Map<String, byte[]> f) throws Refusal
	{
		Mark mark = sentMark(p);
		if (!marksOf(p).containsKey(mark.getId()))
			throw new Refusal(-1, "未知的标记: " + mark.getId());
		marksOf(p).put(mark.getId(), mark);
		return new String[] { "ok", gson.toJson(mark) };
	}

	private String[] markDelete(Map<String, String> p, Map<String, byte[]> f) throws Refusal
	{
		Mark mark = marksOf(p).remove(intParam(p, "deleteId"));
		if (mark == null)
			throw new Refusal(-1, "未知的标记: " + p.get("deleteId"));
		return new String[] { "ok", gson.toJson(mark) };
	}

	/** Keeps the uploaded file under a new name, which m carries back. */
	private String[] uploadFile(Map<String, String> p, Map<String, byte[]> f) throws Refusal
	{
		long userId = user(p);
		byte[] file = f.get("file");
		if (file == null)
			throw new Refusal(-1, "缺少参数: file");
		String name = userId + "_" + (++lastId) + "." + param(p, "type");
		files.put(name, file);
		return new String[] { name, gson.toJson(name) };
	}

	// ---- operators

	private String[] login(Map<String, String> p, Map<String, byte[]> f) throws Refusal
	{
		String username = param(p, "username");
		for (Account account : data.operators)
			if (account.username.equals(username) && account.password.equals(p.get("password")))
			{
				Operator operator = new Operator();
				operator.setId(account.id);
				operator.setUsername(username);
				operator.setOperatorKey(UUID.randomUUID().toString());
				sessions.put(operator.getOperatorKey(), operator);
				return new String[] { "ok", gson.toJson(operator) };
			}
		throw new Refusal(-1, "用户名或密码错误");
	}

	/** Makes the sent points the floor's: new ones (id 0 or less) get ids. */
	private <T extends Point2D> String[] synced(HashMap<Integer, T> stored, Map<String, String> p, Type listType) throws Refusal
	{
		int floorId = intParam(p, "floorId");
		List<T> sent = gson.fromJson(param(p, "json"), listType);
		stored.clear();
		for (T point : sent)
		{
			if (point.getId() <= 0)
				point.setId(++lastId);
			point.setFloorId(floorId);
			stored.put(point.getId(), point);
		}
		return new String[] { "ok", gson.toJson(stored) };
	}

	private String[] posSync(Map<String, String> p, Map<String, byte[]> f) throws Refusal
	{
		operator(p);
		HashMap<Long, POS> stored = floor(p).getPoss();
		int floorId = intParam(p, "floorId");
		List<POS> sent = gson.fromJson(param(p, "json"), new TypeToken<List<POS>>() {}.getType());
		stored.clear();
		for (POS pos : sent)
		{
			if (pos.getId() <= 0)
				pos.setId(++lastId);
			pos.setFloorId(floorId);
			stored.put(pos.getStarSn(), pos);
		}
		return new String[] { "ok", gson.toJson(stored) };
	}

	private String[] pathSync(Map<String, String> p, Map<String, byte[]> f) throws Refusal
	{
		operator(p);
		HashMap<Integer, Path> stored = mall(p, "mallId").getPs();
		List<Path> sent = gson.fromJson(param(p, "json"), new TypeToken<List<Path>>() {}.getType());
		stored.clear();
		for (Path path : sent)
		{
			if (path.getId() <= 0)
				path.setId(++lastId);
			stored.put(path.getId(), path);
		}
		return new String[] { "ok", gson.toJson(stored) };
	}

	/** Adds the sent mall to its city (a new one, id 0 or less, gets an id) or replaces it. */
	private String[] uploadMall(Map<String, String> p, Map<String, byte[]> f) throws Refusal
	{
		operator(p);
		Mall mall = gson.fromJson(param(p, "mall"), Mall.class);
		city(mall.getCityId());
		if (mall.getId() <= 0)
			mall.setId(++lastId);
		if (mall.getL() == null)
			mall.setL(new HashMap<Integer, Floor>());
		if (mall.getPs() == null)
			mall.setPs(new HashMap<Integer, Path>());
		data.malls.removeIf(m -> m.getId() == mall.getId());
		data.malls.add(mall);
		return new String[] { "" + mall.getId(), gson.toJson(summary(mall)) };
	}

	private String[] uploadPOSImage(Map<String, String> p, Map<String, byte[]> f) throws Refusal
	{
		operator(p);
		byte[] image;
		try
		{
			image = Base64.getMimeDecoder().decode(param(p, "imageBase64String"));
		}
		catch (IllegalArgumentException e)
		{
			throw new Refusal(-1, "参数无效: imageBase64String");
		}
		String name = "pos_" + (++lastId) + ".jpg";
		files.put(name, image);
		return new String[] { name, gson.toJson(name) };
	}
}
