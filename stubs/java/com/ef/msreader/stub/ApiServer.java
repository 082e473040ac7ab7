/*
 * Stand-in for the reader's web API, which can't be had here: a small HTTP server on 127.0.0.1
 * that computes every answer from its data file (stubs/titles.json) and the request, and draws
 * the pages it names as PNG images. Tests and the start run it and point
 * Model.sharedInstance().baseUrl at url().
 */
package com.ef.msreader.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the JSON array of titles once, then serves two contexts on a free port: /api.php puts the
 * result of answer under data, or under error when answer returns null, and /page draws a white
 * image with an inset rectangle whose hue follows the page number. Actions top, all and news need
 * no id: top lists titles by numeric ranking, at most five, all sorts by lowercase title, and news
 * groups titles by date string in descending order. Topic and chapter look up the id first, and
 * chapter returns one /page URL per page that carries the window size along.
 */
public class ApiServer {
	private static final int TOP_SIZE = 5;

	private final HttpServer server;
	private final List<JSONObject> titles = new ArrayList<JSONObject>();

	private ApiServer(File data) throws IOException, JSONException {
		JSONArray array = new JSONArray(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		for (int i = 0; i < array.length(); i++)
			titles.add(array.getJSONObject(i));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api.php", this::api);
		server.createContext("/page", this::page);
		server.start();
	}

	/** Starts the server on a free port with the data file stubs/titles.json. */
	public static ApiServer start() throws IOException, JSONException {
		return new ApiServer(new File("stubs/titles.json"));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
	}

	public void stop() {
		server.stop(0);
	}

	private void api(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		JSONObject answer = new JSONObject();
		try {
			Object data = answer(query);
			if (data == null)
				answer.put("error", "unknown request " + exchange.getRequestURI().getQuery());
			else
				answer.put("data", data);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The data of the answer, or null when the action or the id is unknown. */
	private Object answer(Map<String, String> query) throws JSONException {
		String action = String.valueOf(query.get("action"));
		if (action.equals("top")) {
			List<JSONObject> ranked = new ArrayList<JSONObject>();
			for (JSONObject title : titles)
				if (!title.isNull("ranking"))
					ranked.add(title);
			ranked.sort(Comparator.comparingInt(t -> Integer.parseInt(t.optString("ranking"))));
			return summaries(ranked.subList(0, Math.min(TOP_SIZE, ranked.size())));
		}
		if (action.equals("all"))
			return summaries(byTitle(titles));
		if (action.equals("news")) {
			TreeMap<String, List<JSONObject>> byDate = new TreeMap<String, List<JSONObject>>(Comparator.reverseOrder());
			for (JSONObject title : titles)
				byDate.computeIfAbsent(title.getString("date"), d -> new ArrayList<JSONObject>()).add(title);
			JSONArray news = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> entry : byDate.entrySet())
				news.put(new JSONObject().put("date", entry.getKey()).put("data", summaries(byTitle(entry.getValue()))));
			return news;
		}
		JSONObject title = find(query.get("id"));
		if (title == null)
			return null;
		if (action.equals("topic"))
			return new JSONObject().put("totalchapters", title.getInt("totalchapters"))
					.put("chapters", title.getJSONObject("chapters"));
		if (action.equals("chapter")) {
			int chapter = Integer.parseInt(query.getOrDefault("chapter", "0"));
			if (chapter < 1 || chapter > title.getInt("totalchapters"))
				return null;
			String base = url().replace("/api.php", "/page");
			JSONArray pages = new JSONArray();
			for (int page = 1; page <= title.getInt("pages"); page++)
				pages.put(base + "?id=" + title.getString("id") + "&chapter=" + chapter + "&page=" + page
						+ "&width=" + query.get("windowWidth") + "&height=" + query.get("windowHeight"));
			return pages;
		}
		return null;
	}

	/** Draws the page that the URL names, at the width and height it names. */
	private void page(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		int width = Integer.parseInt(query.get("width"));
		int height = Integer.parseInt(query.get("height"));
		int page = Integer.parseInt(query.get("page"));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.getHSBColor(page / 7f, 0.6f, 0.8f));
		g.fillRect(width / 10, height / 10, width * 8 / 10, height * 8 / 10);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, "image/png", png.toByteArray());
	}

	private JSONObject find(String id) {
		for (JSONObject title : titles)
			if (title.optString("id").equals(id))
				return title;
		return null;
	}

	private static List<JSONObject> byTitle(List<JSONObject> list) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(list);
		sorted.sort(Comparator.comparing(t -> t.optString("title").toLowerCase()));
		return sorted;
	}

	/** A title as the API lists it: id, title, author, status and ranking. */
	private static JSONArray summaries(List<JSONObject> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject title : list) {
			JSONObject summary = new JSONObject();
			for (String key : new String[] { "id", "title", "author", "status", "ranking" })
				summary.put(key, title.opt(key));
			array.put(summary);
		}
		return array;
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		return query;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
