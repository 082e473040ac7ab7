/*
 * Shows a manga catalog as a list with three views (top, alphabetic with letter headers, and by
 * date with date headers) plus a title search, and opens MangaInfo for the tapped entry.
 * LoadInitialDataTask first shows the top, all and news JSON cached in private files, then fetches
 * the same three actions from the server, rewrites the cache and rebuilds the arrays in
 * processData before onPostExecute installs a new BusyAdapter. searchResult holds whichever array
 * is on screen so a click position maps to the right object. Lifecycle and connectivity callbacks
 * share loadingTask: a non-null value means a task is running or pending, and clearing it lets
 * onResume or networkAvailable start another.
 */
package com.ef.msreader;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogActivity
extends ListActivity implements NetworkStateReceiver.NetworkStateReceiverListener{

    // JSON Node names
	public static Context appContext;

    public static final String TAG_ID = "id";
    public static final String TAG_TITLE = "title";
    public static final String TAG_CATEGORY = "ctitle";
    public static final String TAG_SUBTITLES = "subs";
    
    public static final String TAG_DATE = "date";
    public static final String TAG_LANGUAGE = "lang";
    public static final String TAG_IMAGE = "image";
    
    private Boolean errorShown=false;
    
    public Boolean loadedFromDisk;
    
    private NetworkStateReceiver networkStateReceiver;
    JSONParser jsonParser = new JSONParser();

    // 0 = top, 1 = alphabetic, 2 = date
    int    selectedCategory=0;
    JSONArray data=null;
    /**
     * Arrays taken from the top, all and news responses; alphabeticArray and dateArray are built
     * from allArray and newsArray with section rows inserted.
     */
    JSONArray 	topArray=null;
    JSONArray   newsArray=null;
    JSONArray  	allArray=null;
    JSONArray   alphabeticArray=null;
    JSONArray   dateArray=null;
    
    private ProgressDialog pDialog;
    BusyAdapter adapter;
    
    ArrayList<HashMap<String, String>> dataArray;
    
    /**
     * While true, list taps are ignored; onCreate and the network callbacks set it to false.
     */
    Boolean accessRestricted;
    LoadInitialDataTask loadingTask;
    /**
     * Set when onPause cancels a running task, so that onResume starts a fresh one.
     */
    Boolean shouldReloadOnResume;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_list);
        loadedFromDisk=false;
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        // The receiver stays registered until onDestroy, which unregisters it.
        this.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shouldReloadOnResume=false;
        accessRestricted=false;
        CatalogActivity.appContext = getApplicationContext();
        
        //load earlier archives from disk:
        RecentActivity.load();
        FavoriteActivity.load();
        
        // Starting with empty arrays lets the adapter, the search and getDisplayedArray work
        // before any data has loaded.
        topArray=new JSONArray();
        allArray=new JSONArray();
        newsArray=new JSONArray();
        alphabeticArray=new JSONArray();
        dateArray=new JSONArray();
        
      dataArray = new ArrayList<HashMap<String, String>>();
      
      inputSearch = (EditText) findViewById(R.id.inputSearch);
      inputSearch.addTextChangedListener(new TextWatcher() {
		@SuppressLint("DefaultLocale")
		@Override
		public void afterTextChanged(Editable s) {
			// Filters the current category. An empty box shows it whole; otherwise rows whose
			// lowercased title contains the lowercased text are kept and section rows are dropped.
			// For example, "Na" matches "Naruto", while the header "N" is skipped.
			JSONArray searchIn = getDisplayedArray();
			String text = inputSearch.getText().toString();
			JSONArray tempResponse = new JSONArray();
			
			if (text == null || text.equals("")) {
				tempResponse = searchIn;
			} else {
				text = text.toLowerCase();
				int len = searchIn.length();
				for (int i=0; i<len; ++i) {
					try {
						JSONObject o = searchIn.getJSONObject(i);
						// getBoolean throws when isSection is missing, and the catch then skips
						// that row, which is why processData marks entries with false.
						if (o.getBoolean("isSection")) continue;
						String itemTitle = o.getString("title").toLowerCase();
						
						if (itemTitle.indexOf(text) > -1) {
							tempResponse.put(o);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The click handler indexes searchResult, so it must be the same array the adapter
			// shows.
			searchResult = tempResponse; 
			
			//and also set the list data
			BusyAdapter adapter = new BusyAdapter(
							CatalogActivity.this, tempResponse);
			
			setListAdapter(adapter);
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {


		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {


		}
	});
    // Get listview
    ListView lv = getListView();
    
 // when article gets selected
	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				if (!accessRestricted) {
					
					// Falls back to the current category when neither a search nor a load has set
					// searchResult yet.
					if (searchResult == null) searchResult = getDisplayedArray();
					JSONObject c = searchResult.getJSONObject(position);
					
					// The chosen object is handed to MangaInfo through a static field that is set
					// before the activity starts.
					MangaInfo.selectedManga = c;
										// Starting new intent
					Intent i = new Intent(
							CatalogActivity.this,
							MangaInfo.class);
					startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	});
	// With no connection nothing loads here; networkAvailable can start the task later.
	if (isNetworkAvailable()) {
	loadingTask = new LoadInitialDataTask();
	loadingTask.execute();

	}
	
	RadioGroup rg = (RadioGroup) findViewById(R.id.category);
	rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	        // The new adapter shows the whole category array, which the click handler indexes.
	        searchResult=null;
	        // Each button sets the index that getDisplayedArray maps. Any search text is not
	        // reapplied, so the full category shows until the text changes.
	        switch(checkedId) {
	        case R.id.popular:
	        	selectedCategory=0;
	        	BusyAdapter adapter = new BusyAdapter(
	        			CatalogActivity.this, topArray);
	        	setListAdapter(adapter);
	        break;
	               
	        case R.id.alphabetic:
	        	selectedCategory=1;
	        	adapter = new BusyAdapter(
	        			CatalogActivity.this, alphabeticArray);
	        	setListAdapter(adapter);
	          break;
	        case R.id.latest:
	        	selectedCategory=2;
	        	adapter = new BusyAdapter(
	        			CatalogActivity.this, dateArray);
	        	setListAdapter(adapter);
	          
	            break;
	         }
	     }
	 });
      
    }

    /**
     * Maps selectedCategory to its array. The alphabetic and date arrays stay empty until
     * processData has built them.
     */
    private JSONArray getDisplayedArray() {
    	// Any selectedCategory other than 0, 1 or 2 returns this new empty array.
    	JSONArray  resultArray=new JSONArray();
    	switch (selectedCategory) {
    	case 0:
    		resultArray = topArray;
    		break;
        case 1:
        	resultArray = alphabeticArray;
        	break;
        case 2:
        	resultArray = dateArray;
        	break;
    	
    	}
    	return resultArray;
	}

	/**
	 * The array currently shown; when it is null, the click handler uses getDisplayedArray.
	 */
	JSONArray searchResult=null; 
    // Loads the catalog when the activity starts
	class LoadInitialDataTask extends AsyncTask<String, String, String> {
		
		/**
		 * Parsed responses for top, all and news. Each is replaced only when its own cache read or
		 * fetch parses, so after a failed fetch processData still sees the last parsed object.
		 */
		JSONObject json=null;
	    JSONObject allJson=null;
	    JSONObject newsJson=null;
	    
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it stays until the disk path, onPostExecute,
			// onPause or networkUnavailable dismisses it.
			pDialog = new ProgressDialog(CatalogActivity.this);
			pDialog.setMessage(getResources()
					.getString(R.string.loading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		//the JSON is saved as "<name>.txt"
		private void writeToFile(String data, String files) {
	        OutputStreamWriter outputStreamWriter = null;
	        try {
	            outputStreamWriter = new OutputStreamWriter(openFileOutput(files+".txt", Context.MODE_PRIVATE));
	            outputStreamWriter.write(data);
	            outputStreamWriter.close();
	        }
	        catch (Exception e) {
	            Log.e("Exception", "File write failed: " + e.toString());
	            try { if (outputStreamWriter != null) outputStreamWriter.close(); } catch (Exception ignored) { }
	        } 
	    }
		 
		 /**
		  * Returns "" when the file is missing or cannot be read, which doInBackground treats as
		  * no cache. Lines are joined without separators, which JSON text tolerates.
		  */
		 private String readFromFile(String files) {		     
		     String ret = "";
		     File file = getFileStreamPath(files+".txt");
		     if (!file.exists()) {
		     	ret="";
		     	
		     } else {
		     InputStream inputStream = null;
		     try {
		         inputStream = openFileInput(files+".txt");
		      
		         if ( inputStream != null ) {
		             InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		             BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		             String receiveString = "";
		             StringBuilder stringBuilder = new StringBuilder();
		          
		             while ( (receiveString = bufferedReader.readLine()) != null ) {
		                 stringBuilder.append(receiveString);
		             }
		             inputStream.close();
		             ret = stringBuilder.toString();
		         }
		     }
		     catch (FileNotFoundException e) {
		         ret="";
		     }  catch (Exception e) {
		    	 ret="";
		    	 try { if (inputStream != null) inputStream.close(); } catch (Exception ignored) { }
		     } 
		     }
		      
		     return ret;
		 }
		/**
		 * Only clears loadingTask on the UI thread, so networkAvailable or onResume can start a
		 * new task.
		 */
		protected void showInternetConnectionError() {
			
			runOnUiThread(new Runnable() {
				public void run() {
					
					if (loadingTask != null) {
						
						loadingTask = null;
						
					}
				}
			});
			
		}
		
		public boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager 
			  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
		
		/**
		 * Requests the actions top, all and news in that order from Model's baseUrl, caching each
		 * raw response and parsing it into json, allJson and newsJson. An empty response counts as
		 * a connection failure and stops the sequence, so later actions keep their earlier values.
		 * isCancelled is checked between steps so that cancel(true) from onPause or
		 * networkUnavailable ends the work early.
		 */
		protected void loadFromServer() {
			// When offline, the three source arrays are emptied and the parsed objects are left as
			// they were.
			if (!isNetworkAvailable()) {
				topArray=new JSONArray();
				allArray=new JSONArray();
				newsArray=new JSONArray();
				return;
			}
			
			{
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
			    
			    String baseUrl = Model.sharedInstance().baseUrl;
			    params.add(new BasicNameValuePair("action", "top"));
			    JSONParser topParser = new JSONParser();
		        String s=topParser.makeHttpRequestToString(baseUrl, "GET", params);
		        if (isCancelled()) {
		        	return;
		        }
		        if (s.equalsIgnoreCase("")) {
					showInternetConnectionError();
					return;
		        }
		        try {
		        	json=new JSONObject(s);
		            
				} catch(Exception e) {
					Log.e("JSON Parser", "Error parsing data " + e.toString());
			    	CatalogActivity.this.runOnUiThread(new Runnable() {
					    public void run() {
					    	 Toast.makeText(CatalogActivity.this,"JSON parsing error (code:3)", Toast.LENGTH_LONG).show();
					    }
				    });
					return;
				}
	            	        
		        if (isCancelled()) {
		        	return;
		        }
		        // top is cached only after its response has parsed as JSON.
		        writeToFile(s, "top");
		        if (isCancelled()) {
		        	return;
		        }
		        
		        List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			    
		        
		        params1.add(new BasicNameValuePair("action", "all"));
			    JSONParser allParser = new JSONParser();
		        if (isCancelled()) {
		        	return;
		        }
		        
			     s=allParser.makeHttpRequestToString(baseUrl, "GET", params1);
			    
			     if (s.equalsIgnoreCase("")) {
		        	showInternetConnectionError();
		        	return;
		        }
			     if (isCancelled()) {
			        	return;
			     }
			     
			     writeToFile(s, "all");
			     if (isCancelled()) {
			        	return;
			     }
			     
			     try {
			        allJson=new JSONObject(s);
			            
					} catch(Exception e) {
						Log.e("JSON Parser", "Error parsing data " + e.toString());
						CatalogActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(CatalogActivity.this,"JSON parsing error (code:4)", Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
			     
				
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				    
			    
				params2.add(new BasicNameValuePair("action", "news"));
				JSONParser newsParser = new JSONParser();
			    if (isCancelled()) {
			       	return;
			    }  
			    s=newsParser.makeHttpRequestToString(baseUrl, "GET", params2);
			    if (isCancelled()) {
		        	return;
		        }
			    if (s.equalsIgnoreCase("")) {
		        	showInternetConnectionError();
		        	return;
		        }
			    if (isCancelled()) {
			        	return;
			     }
			     
			     writeToFile(s, "news");
			     if (isCancelled()) {
			        	return;
			     }
			        try {
			        	newsJson=new JSONObject(s);
			        } catch(Exception e) {
			        		Log.e("JSON Parser", "Error parsing data " + e.toString());
					        CatalogActivity.this.runOnUiThread(new Runnable() {
					        public void run() {
							     Toast.makeText(CatalogActivity.this,"JSON parsing error (code:5)", Toast.LENGTH_LONG).show();
							 }
					        });
				   } 
			       
			        
			    		
			}
			
		}
		
		@Override
		protected String doInBackground(String... args) {
			
			// Only the first run in this activity reads the cache. loadedFromDisk belongs to the
			// activity, so tasks started later by onResume or networkAvailable go straight to the
			// server.
			if (!loadedFromDisk) {
				loadedFromDisk = true;
				//read data from disk - if any
				String t  = readFromFile("top");
				if (isCancelled()) {
		        	return null;
		        }
				String a = readFromFile("all");
				if (isCancelled()) {
		        	return null;
		        }
				String n = readFromFile("news");
				if (isCancelled()) {
		        	return null;
		        }
				
				// The cache is used only when all three files have content.
				if (t!=null && !t.equals("") && a!=null && !a.equals("") &&
						n!=null && !n.equals("")) {
					//we have somethign from the disk!
					
					try {
				        json=null;
			        	json=new JSONObject(t);
			        	allJson=new JSONObject(a);
				        newsJson=new JSONObject(n);
				        
				        if (isCancelled()) {
				        	return null;
				        }
				        
				        // processData still requires a live connection here; otherwise it empties
				        // the source arrays.
				        processData(json, allJson, newsJson);
				        
				        if (isCancelled()) {
				        	return null;
				        }
				        
			      		// The cached lists show now; onPostExecute shows the server's once the fetch below ends.
			      		pDialog.dismiss();
			            pDialog = null;
				        
				        CatalogActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								searchResult = topArray;
								BusyAdapter adapter =   new BusyAdapter(CatalogActivity.this, topArray);
								setListAdapter(adapter);
							}
						});
				        
			        } catch(Exception e) {
			        		// A cache that does not parse shows code 1, then the server data is
			        		// loaded and processed here, returning before the common fetch below.
			        		CatalogActivity.this.runOnUiThread(new Runnable() {
				        	public void run() {
						     Toast.makeText(CatalogActivity.this,"JSON parsing error (code:1)", Toast.LENGTH_LONG).show();
						 }
			        });
			        
			        
			        	if (isCancelled()) {
			        		return null;
			        	}

			        	     loadFromServer();
			        	     if (isCancelled()) {
					        	return null;
					     }
			        	     processData(json, allJson, newsJson);
						     if (isCancelled()) {
						        	return null;
						     }
			        	     return "";
			        	
			        }
			        
				} 
			}
			if (isCancelled()) {
	        	return null;
	        }
			 // Also reached after a successful cache display, so the server data replaces the
			 // cached lists.
			 loadFromServer();
			 if (isCancelled()) {
		        	return null;
		     }
			 processData(json, allJson, newsJson);
			 return null;
		}
		
		
		/**
		 * Takes the data array from each response, marks top and all entries as items, and builds
		 * alphabeticArray and dateArray by inserting section rows. A null object or a lost
		 * connection empties topArray, allArray and newsArray instead, and a JSON error partway
		 * through shows code 2 and empties the same three arrays.
		 */
		protected void processData(JSONObject json, JSONObject allJson, JSONObject newsJson) {
			 if (isCancelled()) {
		        	return;
		     }
			if (json!=null && allJson!=null && newsJson!=null && isNetworkAvailable()) {
				
				 try {
					topArray = json.getJSONArray("data");
					 if (isCancelled()) {
						 return;
					 }
					 allArray=allJson.getJSONArray("data");
					 if (isCancelled()) {
						 return;
					 }
					 newsArray=newsJson.getJSONArray("data");
					 if (isCancelled()) {
						 return;
					 }
				 //mark the entries as regular items:
				 int i = 0;
				 int len = topArray.length();
				 for (; i<len; ++i) {
					 JSONObject o = topArray.getJSONObject(i);
					 if (isCancelled()) {
						 return;
					 }
					 o.put("isSection", false);
				 }
				 
				 
					 
					 
				 i = 0;
				 len = allArray.length();
				 alphabeticArray = new JSONArray();
				 // Tracks first letters that already have a header. A header is added only where a
				 // letter first appears, so grouping follows input order: the titles Air, Akira,
				 // Bleach give A, Air, Akira, B, Bleach.
				 HashMap<String, String> map = new HashMap<String, String>();
				 for (; i<len; ++i) {
						
					 	JSONObject o = allArray.getJSONObject(i);
					 	o.put("isSection", false);
						 if (isCancelled()) {
							 return;
						 }
						String title = o.optString("title");
						
						
						// An empty title becomes "unknown", so the entry falls under the header U
						// and substring never runs on an empty string.
						if (title == null || title.equals("")) title = "unknown";
						String c = title.substring(0, 1).toUpperCase();
						if (!map.containsKey(c)) {
							map.put(c, "true");
							JSONObject section = new JSONObject();
							section.put("isSection", true);
							section.put("title", c);
							alphabeticArray.put(section);
						}
						alphabeticArray.put(o);
					}
				 
				 i = 0;
				 len = newsArray.length();
				 dateArray = new JSONArray();
				 HashMap<String, String> map1 = new HashMap<String, String>();
				 // Each news entry adds a section row titled with its date, followed by its nested
				 // data items, each marked as an item. An entry without a data array adds only its
				 // header; for example, an entry with two items yields header, item, item.
				 for (; i<len && !isCancelled(); ++i) {
						
					 	JSONObject o = newsArray.getJSONObject(i);
					 	
					 	o.put("isSection", false);
						JSONArray items = o.optJSONArray("data");
						if (items == null) items = new JSONArray();
						String date = o.optString("date");
						
						
						if (date == null) date="01-01-1970";
						
						if (!map1.containsKey(date) && date!=null) {
							
							map.put(date, "true");
							JSONObject section = new JSONObject();
							section.put("isSection", true);
							section.put("title", date);
							dateArray.put(section);
							if (items != null) {
								int lenItems = items.length();
								for (int j=0; j<lenItems; ++j) {
									if (isCancelled()) return;
									JSONObject item = 
										items.getJSONObject(j);
									item.put("isSection", false);
									dateArray.put(item);
								}
							}
						}
						
						
						
					}		
				 } catch (Exception e) {
					 CatalogActivity.this.runOnUiThread(new Runnable() {
					        public void run() {
							     Toast.makeText(CatalogActivity.this,"JSON parsing error (code:2)", Toast.LENGTH_LONG).show();
							 }
					   });
				   topArray=new JSONArray();
				   allArray=new JSONArray();
				   newsArray=new JSONArray();
				 }
				 
			} else {
				topArray = new JSONArray();
				allArray = new JSONArray();
				newsArray = new JSONArray();
			}
		}

		/**
		 * Runs on the UI thread in place of onPostExecute after a cancel; clearing loadingTask
		 * lets a later task start.
		 */
		@Override
		protected void onCancelled() {
			
			loadingTask = null;
		} 
		
		protected void onCancelled(Boolean result) {
			loadingTask = null;
		} 
		
		// After completing background task Dismiss the progress dialog
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog after getting all products
			
			loadingTask = null;
			// The disk path may already have dismissed the dialog and set it to null, hence the
			// check.
			if (pDialog != null) {
				pDialog.dismiss();
			}
				
				// Resets searchResult together with the adapter so taps index topArray; any search
				// text is not reapplied.
				runOnUiThread(new Runnable() {
					public void run() {
						searchResult = topArray;
						BusyAdapter adapter =   new BusyAdapter(CatalogActivity.this, topArray);
						setListAdapter(adapter);
					}
				});
		}
	}

	/**
	 * Holds the pending delayed start from networkAvailable. It is cancelled in onDestroy, in
	 * networkUnavailable, and in onPause only when a task exists.
	 */
	private Timer timer;
	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard that the search box may have opened.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
		// An interrupted load is cancelled and flagged for onResume. The dialog must be dismissed
		// here because onPostExecute does not run for a cancelled task.
		if (loadingTask != null) {
			
			loadingTask.cancel(true);
			loadingTask = null;
			shouldReloadOnResume=true;
			if (pDialog != null) {
				pDialog.dismiss();
				pDialog=null;
			}
			if (timer != null) timer.cancel();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		 
		// Restarts only when onPause interrupted a load and no other task exists. The flag is
		// cleared even when offline, which leaves the start to networkAvailable.
		if (shouldReloadOnResume) {
			
			if (loadingTask == null) {
			shouldReloadOnResume = false;
			
			if (isNetworkAvailable()) {
				loadingTask = new LoadInitialDataTask();
				loadingTask.execute();
			}
			}
		}
		
	}
	
	/**
	 * True only for an active network that reports itself connected, the same test the task's own
	 * copy makes.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	
	@Override
	  public void networkAvailable() {
		// The task is created now but runs only after 5000 ms. A non-null loadingTask during the
		// wait blocks onResume and repeated callbacks. Cancelling the earlier timer leaves at most
		// one pending start.
		if (loadingTask == null) {
			
		loadingTask = new LoadInitialDataTask();
		if (timer != null ) timer.cancel();
		timer = new Timer();
		
		timer.schedule(new TimerTask() {
		  @Override
		  public void run() {
		    runOnUiThread(new Runnable() {
		      public void run() { 
		        
		    	  accessRestricted=false;    

		          if (loadingTask !=null) loadingTask.execute();
		    	  
		      }
		    });

		  }
		}, 5000);
		
		}
		
	  }

	  @Override
	  public void networkUnavailable() {
		  // Cancelling stops the task at its next isCancelled check, and clearing the field lets
		  // networkAvailable create a new one.
		  if (loadingTask != null) {
			  
			  loadingTask.cancel(true);
			  loadingTask = null;
			  
		  }
		  
		  if (pDialog != null) {
				pDialog.dismiss();
				pDialog=null;
				
		  }
		  
		  // Also drops a start still waiting on the timer; since loadingTask was cleared above, a
		  // later networkAvailable schedules a fresh one.
		  if (timer != null ) {
			  	timer.cancel();
			  	accessRestricted=false;
		  }
		 
	     
	  }
	  
	  @Override
	  public void onDestroy() {
		  super.onDestroy();
		  // Balances registerReceiver from onCreate, and cancelling the timer keeps a pending
		  // start from running against a destroyed activity.
		  unregisterReceiver(networkStateReceiver);
		  if (timer != null) timer.cancel();
	  }

	  /**
	   * Read by the text watcher, and its window token is used to hide the keyboard in onPause.
	   */
	  EditText	inputSearch;
}
