/*
 * Feeds CityListAction.doResponse hand-built HTTP responses, so the parsing is checked without a
 * server: response wraps s, m and the packed JSON in an Action and serializes it with Util.Gson.
 */
package com.renronor.action.outer;

import static org.junit.Assert.assertEquals;

import com.renronor.action.android.Action;
import com.renronor.model.City;
import com.renronor.util.Util;

import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

/** The server's envelope {s,m,d} as BaseJsonAction reads it: d is Util.zipEncrypt of the data's JSON. */
public class EnvelopeTest {

	private static BasicHttpResponse response(int s, String m, String json) throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		Action envelope = new Action();
		envelope.setS(s);
		envelope.setM(m);
		// A null json leaves d null, which the failure test relies on.
		envelope.setD(json == null ? null : Util.zipEncrypt(json));
		response.setEntity(new StringEntity(Util.Gson().toJson(envelope), "UTF-8"));
		return response;
	}

	@Test
	public void cityListIsReadFromTheEnvelope() throws Exception {
		CityListAction action = new CityListAction("user", null);
		action.doResponse(response(0, "stamp", "[{\"id\":19,\"name\":\"上海\",\"abbr\":\"SH\"}]"));
		// Status and message are copied from the envelope unchanged, while d is unpacked and
		// parsed into a list of City.
		assertEquals(0, action.getS());
		assertEquals("stamp", action.getM());
		@SuppressWarnings("unchecked")
		List<City> cities = (List<City>) action.getResult();
		assertEquals("上海", cities.get(0).getName());
	}

	@Test
	public void failureWithoutMessageGetsTheNetworkMessage() throws Exception {
		CityListAction action = new CityListAction("user", null);
		action.doResponse(response(-1, null, null));
		assertEquals(-1, action.getS());
		// With s at -1 and no m, getM falls back to the network-error text with nothing after its
		// colon.
		assertEquals("网络连接错误: ", action.getM());
	}
}
