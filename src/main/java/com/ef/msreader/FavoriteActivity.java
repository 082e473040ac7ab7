/*
 * Keeps the favorites in two static structures that must change together: a map from id to entry,
 * used for lookups, and a JSON array that fixes the list order, backs the on-screen list and is
 * the form that gets stored. add and remove update both structures and then call save, which
 * writes the whole array as one string. load rebuilds both from that string, so it needs
 * CatalogActivity.appContext to be set first. The screen lists the array and passes a tapped entry
 * on to MangaInfo through a static field.
 */
package com.ef.msreader;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The favorite titles, kept by id and saved in the "favorites" preferences as a JSON array.
 */
public class FavoriteActivity extends ListActivity {

	public static final String TAG_ID = "id";

	/**
	 * Shared by the whole process and holding the same objects as favoritesArray, so a change to
	 * one must be mirrored in the other.
	 */
	public static final HashMap<String, JSONObject> favorites = new HashMap<String, JSONObject>();

	static JSONArray favoritesArray = new JSONArray();

	/**
	 * Looks the entry up by id only; returns null when absent or when the object has no id.
	 */
	public static JSONObject has(JSONObject obj){
		return favorites.get(obj.optString(TAG_ID));
	}

	public static void add(JSONObject obj){
		try {
			// A second add with an id already stored changes nothing and writes nothing.
			if (has(obj) == null) {
				// An object without an id makes getString throw before anything is stored, so both
				// structures stay unchanged.
				favorites.put(obj.getString(TAG_ID), obj);
				favoritesArray.put(obj);
				save();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With reloadData false, nothing is persisted and the caller must save.
	 */
	public static void remove(JSONObject obj, Boolean reloadData){
		try {
			if (has(obj) != null) {
				String id = obj.getString(TAG_ID);
				favorites.remove(id);
				// JSONArray has no lookup by key, so the array is scanned for the first entry with
				// the same id; the break stops the scan right after the array shrinks.
				for (int i=0, len=favoritesArray.length(); i<len; i++) {
					if (favoritesArray.getJSONObject(i).getString(TAG_ID).equals(id)) {
						favoritesArray.remove(i);
						break;
					}
				}
				if (reloadData)
					save();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void load(){
		SharedPreferences sp = CatalogActivity.appContext.getSharedPreferences("favorites", MODE_PRIVATE);
		favorites.clear();
		favoritesArray = new JSONArray();
		try {
			// A missing key reads as an empty array, so the first run starts with no favorites.
			JSONArray data = new JSONArray(sp.getString("data", "[]"));
			for (int i=0; i<data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				favorites.put(obj.getString(TAG_ID), obj);
				favoritesArray.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void save(){
		SharedPreferences sp = CatalogActivity.appContext.getSharedPreferences("favorites", MODE_PRIVATE);
		sp.edit().putString("data", favoritesArray.toString()).commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list);

		ListView lv = getListView();
		// on selecting an entry, open its info screen
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				try {
					// The position indexes favoritesArray directly, because the adapter set in
					// onResume shows that array in its own order.
					MangaInfo.selectedManga = favoritesArray.getJSONObject(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(FavoriteActivity.this, MangaInfo.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume so titles added on other screens appear.
		setListAdapter(new BusyAdapter(FavoriteActivity.this, favoritesArray));
	}
}
