/*
 * Builds a four-tab screen and swaps between an error message and the tab content as connectivity
 * changes. It listens for changes through a NetworkStateReceiver and also checks directly in
 * onResume. networkAvailable reveals the content only after a delay on a Timer, while
 * networkUnavailable hides it at once, so the shared timer must be cancelled whenever the state
 * flips or the activity is destroyed.
 */
package com.ef.msreader;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity implements
		NetworkStateReceiver.NetworkStateReceiverListener {
	private NetworkStateReceiver networkStateReceiver;
	/**
	 * Holds the only pending reveal task and is replaced on each networkAvailable call.
	 */
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		networkStateReceiver = new NetworkStateReceiver();
		networkStateReceiver.addListener(this);
		// From here the receiver gets connectivity broadcasts and can notify this activity as its
		// listener.
		this.registerReceiver(networkStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		
		setContentView(R.layout.main);

		TextView error = (TextView) findViewById(R.id.errorMessage);
		error.setVisibility(View.GONE);

		// get the TabHost that holds the tabs
		TabHost tabHost = getTabHost();

		TabHost.TabSpec catalogSpec = null;
		Intent intent = null;
		String label = getResources().getString(R.string.catalog);
		catalogSpec = tabHost.newTabSpec(label);
		catalogSpec.setIndicator(label, getResources().getDrawable(
				R.drawable.icon_catalog));
		intent = new Intent(this, CatalogActivity.class);
		catalogSpec.setContent(intent);

		TabHost.TabSpec favoriteSpec = null;
		label = getResources().getString(R.string.favorites);
		favoriteSpec = tabHost.newTabSpec(label);
		favoriteSpec.setIndicator(label, getResources().getDrawable(
				R.drawable.icon_favorite));
		intent = new Intent(this, FavoriteActivity.class);
		favoriteSpec.setContent(intent);

		TabHost.TabSpec recentSpec = null;
		label = getResources().getString(R.string.recent);
		recentSpec = tabHost.newTabSpec(label);
		recentSpec.setIndicator(label, getResources().getDrawable(
				R.drawable.icon_recent));
		intent = new Intent(this, RecentActivity.class);
		recentSpec.setContent(intent);

		TabHost.TabSpec infoSpec = null;
		label = getResources().getString(R.string.info);
		infoSpec = tabHost.newTabSpec(label);
		infoSpec.setIndicator(label, getResources().getDrawable(
				R.drawable.icon_info));
		intent = new Intent(this, InfoActivity.class);
		infoSpec.setContent(intent);

		// Tabs appear in the order added, and the first one added, the catalog, is the one shown
		// at start.
		tabHost.addTab(catalogSpec);
		tabHost.addTab(favoriteSpec);
		tabHost.addTab(recentSpec);
		tabHost.addTab(infoSpec);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the connectivity state each time the screen returns, rather than waiting for a
		// broadcast.
		if (!isNetworkAvailable()){
			 networkUnavailable();
		} else {
			networkAvailable();
		}
	}
	
	public void networkAvailable() {
		// A cancelled Timer cannot schedule again, so the old one is stopped and a new one is
		// built, which also drops any reveal already pending.
		if(timer != null) timer.cancel();
		timer = new Timer();
		// The content is shown only after a 4000 ms delay, and the error stays up until then.
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				// Timer tasks run on the timer's own thread, so the view changes are posted to the
				// UI thread.
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run(){
						TextView error = (TextView) findViewById(R.id.errorMessage);
						error.setVisibility(View.GONE);
						LinearLayout contentLayout = (LinearLayout) findViewById(R.id.mainContent);
						contentLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		}, 4000L);
	}

	public void networkUnavailable() {
		// Cancels any pending reveal so that it cannot hide this error a moment later.
		if(timer != null) timer.cancel();
		TextView error = (TextView) findViewById(R.id.errorMessage);
		error.setVisibility(View.VISIBLE);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.mainContent);
		contentLayout.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkStateReceiver);
		// Stops the timer so that no delayed task touches the views after the activity is gone.
		if(timer != null) timer.cancel();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// False both when there is no active network and when one exists but is not yet connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
