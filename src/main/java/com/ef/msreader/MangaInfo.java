/*
 * Shows one manga's details and chapter list, lets the user mark it as a favorite, and opens a
 * chapter's images. Other code must set the static selectedManga before this activity starts.
 * onCreate reads its fields and id, then PerformGetChapters fetches the topic in the background,
 * fills chaptersArray and rebuilds the info text and the list. Tapping a row runs
 * LoadChapterImages, which stores the reply in the static selectedChapterImages and starts
 * FullScreenViewActivity. Connectivity broadcasts only toggle the error message.
 */
package com.ef.msreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MangaInfo extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener  {
	/**
	 * Created before each image load and dismissed once it completes.
	 */
	ProgressDialog pDialog;
	private String cid;
	private ListView chapterList;
	private NetworkStateReceiver networkStateReceiver;
	// Creating JSON Parser object
	JSONParser jsonParser = new JSONParser();

	/**
	 * Must be set before the activity starts, because onCreate dereferences it without a null
	 * check.
	 */
	public static JSONObject selectedManga;
	private String selectedChapter;
	private String selectedChapterId;
	/**
	 * Filled by LoadChapterImages just before FullScreenViewActivity is started; the Intent itself
	 * carries no extras.
	 */
	public static JSONArray selectedChapterImages;

	JSONArray data = null;
	/**
	 * Rebuilt by each PerformGetChapters run and used as the list adapter's data.
	 */
	JSONArray chaptersArray = null;

	// Adapter for ListView
	BusyAdapter adapter;
	EditText inputSearch;
	ArrayList<HashMap<String, String>> inboxList;
	ArrayList<HashMap<String, String>> dataArray;
	
	public void networkAvailable() {
		TextView error = (TextView) findViewById(R.id.errorMessage);
		error.setVisibility(View.GONE);
	}

	public void networkUnavailable() {
		TextView error = (TextView) findViewById(R.id.errorMessage);
		error.setVisibility(View.VISIBLE);
	}
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkStateReceiver);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manga_info);

		networkStateReceiver = new NetworkStateReceiver();
		networkStateReceiver.addListener(this);
		this.registerReceiver(networkStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		ToggleButton fav = (ToggleButton) findViewById(R.id.toggle_btn);
		// The toggle starts checked when FavoriteActivity.has finds this manga, and the manga
		// object rides in the tag for the click handler.
		fav.setChecked(FavoriteActivity.has(selectedManga) != null);
		fav.setTag(selectedManga);
		fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToggleButton f = (ToggleButton) v;
				// isChecked already reflects the new state when the click arrives, so checked
				// means add.
				if (f.isChecked()) {
					FavoriteActivity.add((JSONObject) f.getTag());
				} else {
					FavoriteActivity.remove((JSONObject) f.getTag(), true);
				}
			}
		});

		TextView titleView = (TextView) findViewById(R.id.title);

		chapterList = (ListView) findViewById(R.id.list);
		try {
			// getString throws for a missing key, which skips the rest of this block and leaves
			// cid null, so no chapters are requested.
			String title = selectedManga.getString("title");
			titleView.setText(title);

			String text = "";
			String author = selectedManga.getString("author");
			// A JSON null comes back from getString as the text null, and it is shown as --.
			if (author == "null" || author == null
					|| author.equalsIgnoreCase("null"))
				text += getString(R.string.author) + " --\n";
			else
				text += getString(R.string.author) + " " + author + "\n";
			// The count is a placeholder 0 until PerformGetChapters rebuilds this text with the
			// real number.
			text += getString(R.string.totalchapters) + " 0\n";

			String status = selectedManga.getString("status");
			if (status == "null" || status == null
					|| status.equalsIgnoreCase("null"))
				text += getString(R.string.status) + " --\n";
			else
				text += getString(R.string.status) + " " + status + "\n";

			String ranking = selectedManga.getString("ranking");
			if (ranking == "null" || ranking == null
					|| ranking.equalsIgnoreCase("null"))
				text += getString(R.string.rank) + " --\n";
			else
				text += getString(R.string.rank) + " " + ranking + "\n";

			TextView infoText = (TextView) findViewById(R.id.manga_text);
			infoText.setText(text);

			cid = selectedManga.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Nothing is fetched without a usable id, for example when the id field is JSON null.
		if (cid != null && !cid.equals("null")) {
			System.out.println("cid: " + cid);

			// When offline, a dialog is shown and the method returns early, which also leaves the
			// chapter list without a click listener.
			if (!isNetworkAvailable()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(
						getResources().getString(R.string.connection_error))
						.setMessage(
								getResources().getString(
										R.string.connection_error_text))
						.setCancelable(false)
						.setNegativeButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								});
				final AlertDialog alert = builder.create();

				alert.show();
				return;
			}

			new PerformGetChapters().execute();
		}

		chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Rows are 0-based but the server's chapter numbers are 1-based, so row 0 requests
				// chapter 1.
				selectedChapter = Integer.toString(position + 1);
				try {
					// The id sent is the manga's own id; the chapter is picked by the number
					// above.
					selectedChapterId = MangaInfo.selectedManga
							.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new LoadChapterImages().execute();
			}
		});
	}

	class LoadChapterImages extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MangaInfo.this);
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the chapter's image list
		 * */
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			Model m = Model.sharedInstance();

			// Request: action chapter, the manga id, the 1-based chapter number, and the screen
			// size in pixels.
			String searchUrl = m.baseUrl;
			// Getting JSON from searchURL
			params.add(new BasicNameValuePair("action", "chapter"));
			params.add(new BasicNameValuePair("id", selectedChapterId));
			params.add(new BasicNameValuePair("chapter", selectedChapter));

			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();

			params.add(new BasicNameValuePair("windowWidth", Integer
					.toString(width)));
			params.add(new BasicNameValuePair("windowHeight", Integer
					.toString(height)));
			JSONObject json = new JSONParser().makeHttpRequest(searchUrl, "GET",
					params);

			// Starts empty so that if the reply has no data array, the viewer gets an empty list
			// rather than the previous chapter's images.
			selectedChapterImages = new JSONArray();
			try {
				selectedChapterImages = json.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, and the dialog is closed before the viewer
		 * opens.
		 */
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					/**
					 * Opening the full screen image viewer
					 * */
					Intent i = new Intent(MangaInfo.this,
							FullScreenViewActivity.class);
					MangaInfo.this.startActivity(i);
				}
			});
		}
	}

	class PerformGetChapters extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset on the UI thread before the background fetch so that a repeated load does not
			// append to old rows.
			chaptersArray = new JSONArray();
		}

		/**
		 * getting the chapter list
		 * */
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			Model m = Model.sharedInstance();

			// Request: action topic and the manga id taken from selectedManga in onCreate.
			String searchUrl = m.baseUrl;
			// Getting JSON from searchURL
			params.add(new BasicNameValuePair("action", "topic"));
			params.add(new BasicNameValuePair("id", cid));
			JSONObject json = new JSONParser().makeHttpRequest(searchUrl, "GET",
					params);

			try {
				JSONObject topic = json.getJSONObject("data");
				// The reply must hold data.totalchapters and data.chapters; a missing one throws
				// and leaves chaptersArray with the rows filled so far.
				int totalChapters = topic.getInt("totalchapters");
				JSONObject chapters = topic.getJSONObject("chapters");
				// Builds one row per chapter number from 1 to totalchapters, using the server
				// title when present and a generated one otherwise; for example, totalchapters 3
				// with chapters holding only key 1 titled Intro gives Intro, Chapter 2, Chapter 3.
				for (int i = 0; i < totalChapters; i++) {
					JSONObject o1 = new JSONObject();
					o1.put("isSection", false);
					// optString with a null fallback tests for the key without throwing, unlike
					// getString.
					if (chapters.optString(Integer.toString(i + 1), null) != null) {
						o1.put("title",
								chapters.getString(Integer.toString(i + 1)));
					} else
						o1.put("title", "Chapter " + Integer.toString(i + 1));
					chaptersArray.put(o1);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * */
					try {
						String text = "";
						String author = selectedManga.getString("author");
						if (author == "null" || author == null
								|| author.equalsIgnoreCase("null"))
							text += getString(R.string.author) + " --\n";
						else
							text += getString(R.string.author) + " " + author
									+ "\n";
						// Same text as in onCreate, but the count is now the number of rows built.
						text += getString(R.string.totalchapters) + " "
								+ Integer.toString(chaptersArray.length())
								+ "\n";

						String status = selectedManga.getString("status");
						if (status == "null" || status == null
								|| status.equalsIgnoreCase("null"))
							text += getString(R.string.status) + " --\n";
						else
							text += getString(R.string.status) + " " + status
									+ "\n";

						String ranking = selectedManga.getString("ranking");
						if (ranking == "null" || ranking == null
								|| ranking.equalsIgnoreCase("null"))
							text += getString(R.string.rank) + " --\n";
						else
							text += getString(R.string.rank) + " " + ranking
									+ "\n";

						TextView infoText = (TextView) findViewById(R.id.manga_text);
						infoText.setText(text);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A new adapter over the rebuilt array replaces any previous one.
					BusyAdapter adapter = new BusyAdapter(MangaInfo.this, chaptersArray);
					chapterList.setAdapter(adapter);
				}
			});
		}
	}

}
