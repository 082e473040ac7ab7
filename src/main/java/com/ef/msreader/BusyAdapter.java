/*
 * Adapts a JSONArray of catalog rows to a ListView, inflating one catalog_list_item per element
 * and showing its title. Rows whose isSection flag is true are drawn as smaller gray header rows,
 * and all others as larger light items on a transparent background. getItem and getItemId both
 * return the position, so callers read the row object from their own array, as CatalogActivity
 * does with searchResult.
 */
package com.ef.msreader;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class BusyAdapter extends BaseAdapter {

    private Activity activity;
    public ImageLoader imageLoader; 
    /**
     * Static, so every adapter shares the inflater that the most recent constructor assigned.
     */
    private static LayoutInflater inflater = null;

    
    //this is my data array from the server
    //since I handle different arrays on the same activity
    //different json data structures will be passed, 
    //and adapted depending on different displays
    private JSONArray data;

    /**
     * The array is kept by reference, so the caller's JSONArray is what getCount and getView read.
     */
    public BusyAdapter(Activity this_activity, JSONArray jsonArray) {
        activity = this_activity;
        data = jsonArray;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.length();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null) {
            vi = inflater.inflate(R.layout.catalog_list_item, null);
        }
        
        if (position >= data.length()) return null;
        
        // A missing or non-boolean isSection makes getBoolean throw; the catch leaves false, so
        // the row renders as an item.
        Boolean isSection = false;
    	try {
        	isSection = data.getJSONObject(position).getBoolean("isSection");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
        
        TextView t = (TextView)vi.findViewById(R.id.title);
        // Both branches set every style because a recycled convertView may still carry the other
        // kind's colors and size. Colors are ARGB and text sizes are in scaled pixels.
        if (isSection) {
        	vi.setBackgroundColor(0xff333333);
        	t.setTextColor(0xffa0a0a0);
        	t.setTextSize(16);
        } else {
        	vi.setBackgroundColor(0);
        	t.setTextSize(20);
        	t.setTextColor(0xfff0f0f0);
        }
        
        try {
			// optString gives an empty title instead of throwing when the key is absent.
			t.setText(data.getJSONObject(position)
					.optString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return vi;
    }
}
