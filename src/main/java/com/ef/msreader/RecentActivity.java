/*
 * Keeps a list of recently opened entries, held as JSON objects in static state shared across the
 * app, and shows it on a list screen. The id-keyed map recents and the ordered recentsArray hold
 * the same entries; add and remove change both, save writes the array to the "recents"
 * preferences, and load rebuilds both from what was stored. CatalogActivity.appContext must be set
 * before save or load runs. Each time the screen resumes it builds a new adapter over
 * recentsArray, and tapping a row hands that entry to MangaInfo.
 */
package com.ef.msreader;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentActivity extends ListActivity {

	ArrayList<HashMap<String, String>> dataArray;
	JSONParser jsonParser = new JSONParser();
	BusyAdapter adapter;
	private ProgressDialog pDialog;
	
	public static JSONArray data = null;
	
	// JSON node names
	public static final String TAG_DATE = "date";
	public static final String TAG_ID = "id";
	public static final String TAG_TITLE = "title";
	public static final String TAG_IMAGE = "image";
	public static final String TAG_CATEGORY = "ctitle";
	public static final String TAG_SUBTITLES = "subs";
	public static final String TAG_LANGUAGE = "lang";
	
	/**
	 * Looks the entry up by its id in the map; returns null when the id is absent or when obj has
	 * no id, since that exception is caught.
	 */
	public static JSONObject has(JSONObject obj){
		JSONObject ret = null;
		try {
			ret = recents.get(obj.getString(TAG_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	
	/**
	 * Does nothing for an id already present. Example: with 50 stored entries the loop drops index
	 * 49, then the new entry goes in at index 0, leaving 50.
	 */
	public static void add(JSONObject obj){
		if (has(obj) == null) {
			// keep the list at no more than 50 entries
			while(recentsArray.length()>=50)
				try {
					// Passes false so no save and load happen per dropped entry; the save after
					// the insert writes the trimmed list.
					remove(recentsArray.getJSONObject(recentsArray.length()-1), false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			try {
				
				if(has(obj)==null){
					recents.put(obj.getString(TAG_ID), obj);
					// newest first, so the trim above drops the oldest
					JSONArray newest = new JSONArray().put(obj);
					for (int i=0, len=recentsArray.length(); i<len; i++)
						newest.put(recentsArray.get(i));
					recentsArray = newest;
					// Saving and then loading rebuilds the map and array from the stored string,
					// so memory matches storage.
					save();
					load();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the first array slot with a matching id is removed. With reloadData false, storage
	 * keeps the old list until the next save.
	 */
	public static void remove(JSONObject obj, Boolean reloadData){
		JSONObject ret = has(obj);
		try {
			if (ret != null) {
				recents.remove(obj.getString(TAG_ID));
				int ii = -1;
				for (int i=0, len=recentsArray.length(); i<len; i++) {
					String id = recentsArray.getJSONObject(i).getString(TAG_ID);
					if(id.equals(obj.getString(TAG_ID))){
						ii = i;
						break;
					}
				}
				if(ii>-1){
					recentsArray.remove(ii);
				}
				if(reloadData){
					save();
					load();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static final HashMap<String, JSONObject> recents = new HashMap<String, JSONObject>();
	
	static JSONArray recentsArray = new JSONArray();
	
	
	public static void load(){
		SharedPreferences sp = CatalogActivity.appContext.getSharedPreferences("recents", MODE_PRIVATE);
		// The stored value has no brackets, so it is wrapped here to parse; an empty value gives
		// "{data:[]}" and zero entries.
		String jsonStr = "{data:[" + sp.getString("data", "") + "]}";
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// data keeps the raw stored list, duplicates included.
			data = jsonObj.getJSONArray("data");
			
			recents.clear();
			recentsArray = new JSONArray();
			// stored entries are read back in their saved order, newest first, skipping duplicate ids
			for(int i=0; i<data.length(); i++){
				JSONObject obj = data.getJSONObject(i);
				if(recents.get(obj.getString(TAG_ID))==null){
					recentsArray.put(obj);
					recents.put(obj.getString(TAG_ID), obj);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins each entry's text with commas and no brackets, the form load wraps back up; two
	 * entries give "{...},{...}".
	 */
	public static void save(){
		String data = "";
		for(int i=0, len=recentsArray.length(); i<len; i++){
			JSONObject obj;
			try {
				obj = recentsArray.getJSONObject(i);
				
				data += obj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(i<len-1)
				data += ",";
		}
		
		SharedPreferences sp = CatalogActivity.appContext.getSharedPreferences("recents", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("data", data);
		ed.commit();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.latest_list);
        
        dataArray = new ArrayList<HashMap<String, String>>();
	    
	    ListView lv = getListView();
	    
	    // on selecting an entry, open its info screen
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> parent,
		                 View view, int position, long id) {
	    		
	    		JSONObject obj;
				try {
					// The row position indexes recentsArray directly, which matches because the
					// adapter is built over that same array.
					obj = recentsArray.getJSONObject(position);
					MangaInfo.selectedManga = obj;
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		
	    		Intent in = new Intent(RecentActivity.this, MangaInfo.class);
	    		
	    		startActivity(in);
	    	}
	    });
	    
    }
    
    @Override
	public void onStart() {
		super.onStart();
	}
    
	@Override
    public void onResume() {
        super.onResume();
		loadData();
	}
	
	/**
	 * A new adapter is made on each resume so entries added or removed elsewhere show up; it
	 * always returns null.
	 */
	protected String loadData() {
		adapter = new BusyAdapter(RecentActivity.this, recentsArray);
		setListAdapter(adapter);
	    return null;
	}
	
	/**
	 * Runs save and then load off the main thread.
	 */
	class SaveLoadTask extends AsyncTask<String, String, String> {
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

		protected String doInBackground(String... args) {
			
	        save();
	        load();

            return null;
		}
	
		@Override
	    protected void onPostExecute(String result) {
	    }

	}
}
