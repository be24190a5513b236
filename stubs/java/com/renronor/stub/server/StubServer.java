/*
 * A stand-in for the app's server (which cannot be had): a small HTTP server on port 6603 of this
 * machine that serves every action of action/outer and action/inner under /ids, in the app's
 * envelope {"s":0,"m":...,"d":...} with d = Util.zipEncrypt(json), from the data file
 * stubs/server-data.json. Runs point www.server.example and api.example at it with
 * -Djdk.net.hosts.file=stubs/hosts. The answers are computed in StubActions.
 */
package com.renronor.stub.server;

import com.google.gson.JsonObject;
import com.renronor.util.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer
{
	public static final int PORT = 6603;
	public static final String DATA_FILE = "stubs/server-data.json";

	/** The host the operator actions (action/inner) call; the others go to the end-user host. */
	private static final String INNER_HOST = "api.example";

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

	/** A request the stand-in refuses: answered with status s and the message. */
	static class Refusal extends Exception
	{
		final int s;

		Refusal(int s, String message)
		{
			super(message);
			this.s = s;
		}
	}

	/** One action: takes the request's parameters, answers {m, json of d}. */
	interface Handler
	{
		String[] answer(Map<String, String> params, Map<String, byte[]> files) throws Refusal;
	}

	/**
	 * Starts the stand-in once per JVM on this machine's loopback address; later calls do
	 * nothing, also from another class loader (each Robolectric sandbox has its own), so the
	 * mark is a system property. The data file is stubs/server-data.json under the working
	 * folder, or the one the system property stub.server.data names.
	 */
	public static void start() throws IOException
	{
		synchronized (System.class)
		{
			if (System.getProperty("stub.server.started") != null)
				return;

			StubActions actions = new StubActions(System.getProperty("stub.server.data", DATA_FILE));
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			server.createContext("/ids/", exchange -> serve(exchange, actions));
			server.start();
			System.setProperty("stub.server.started", "true");
		}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length > 0)
			System.setProperty("stub.server.data", args[0]);
		start();
		System.out.println("Server stand-in listening on port " + PORT + " under /ids");
	}

	private static void serve(HttpExchange exchange, StubActions actions) throws IOException
	{
		String name = exchange.getRequestURI().getPath().substring("/ids/".length());
		String host = exchange.getRequestHeaders().getFirst("Host");
		boolean inner = host != null && host.startsWith(INNER_HOST);
		Handler handler = (inner ? actions.inner : actions.outer).get(name);

		JsonObject envelope = new JsonObject();
		if (handler == null)
		{
			envelope.addProperty("s", -1);
			envelope.addProperty("m", "未知的请求: " + name);
		}
		else
		{
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			try
			{
				readForm(exchange, params, files);
				// The server's one dispatcher thread runs the handlers, one request at a time.
				String[] answer = handler.answer(params, files);
				envelope.addProperty("s", 0);
				envelope.addProperty("m", answer[0]);
				envelope.addProperty("d", Util.zipEncrypt(answer[1]));
			}
			catch (Refusal r)
			{
				envelope.addProperty("s", r.s);
				envelope.addProperty("m", r.getMessage());
			}
			catch (RuntimeException e)
			{
				envelope.addProperty("s", -1);
				envelope.addProperty("m", "请求无效: " + e);
			}
		}

		byte[] body = envelope.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/** Reads an url-encoded form or a multipart form (UploadFileAction) into params and files. */
	private static void readForm(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException
	{
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");

		if (type != null && type.startsWith("multipart/form-data"))
		{
			Matcher boundary = BOUNDARY.matcher(type);
			boundary.find();
			// ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned
			// back into the same bytes.
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote("--" + boundary.group(1))))
			{
				int headEnd = part.indexOf("\r\n\r\n");
				if (headEnd < 0)
					continue;
				String head = part.substring(0, headEnd);
				byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				Matcher name = NAME.matcher(head);
				if (!name.find())
					continue;
				if (FILENAME.matcher(head).find())
					files.put(name.group(1), content);
				else
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
		else if (body.length > 0)
		{
			for (String pair : new String(body, StandardCharsets.US_ASCII).split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
