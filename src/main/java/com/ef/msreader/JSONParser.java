/*
 * Builds a query string from name/value pairs and reads the whole answer body as UTF-8 text, and
 * can parse that text as one JSON object. Both methods catch every failure and return an empty
 * result. To a caller, a failed request, an unreachable server and an answer that is not JSON all
 * look the same.
 */
package com.ef.msreader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the API and returns its answer. Every caller uses GET, so the parameters go
 * URL-encoded in the query string.
 */
public class JSONParser {

	/**
	 * Returns the body of the answer, or "" when the request fails.
	 */
	public String makeHttpRequestToString(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair param : params) {
				// The first pair opens the query with "?" and the others join with "&". For
				// example, pairs (id, 3) and (page, 1) give "?id=3&page=1", and an empty list
				// leaves the URL unchanged.
				query.append(query.length() == 0 ? "?" : "&")
						.append(URLEncoder.encode(param.getName(), "UTF-8")).append("=")
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
			connection.setRequestMethod(method);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line gets a newline after it, including the last one; JSON parsing ignores
				// these.
				body.append(line).append('\n');
			}
			reader.close();
			connection.disconnect();
			return body.toString();
		} catch (Exception e) {
			Log.e("JSONParser", "Request failed " + e.toString());
			return "";
		}
	}

	/**
	 * Returns the answer parsed, or an empty object when the request or the parse fails; never
	 * null.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			// The empty body returned by a failed request makes this constructor throw, so that
			// case also ends in the catch below.
			return new JSONObject(makeHttpRequestToString(url, method, params));
		} catch (JSONException e) {
			Log.e("JSONParser", "Error parsing data " + e.toString());
			return new JSONObject();
		}
	}
}
