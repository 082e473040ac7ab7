/*
 * Turns each connectivity broadcast into an available or unavailable call on every registered
 * listener. The state is read from ConnectivityManager at that moment, not from the broadcast's
 * extras.
 */
package com.ef.msreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION. Each broadcast tells every listener
 * whether a network is connected now, so a listener may hear the same state more than once.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	public interface NetworkStateReceiverListener {
		public void networkAvailable();

		public void networkUnavailable();
	}

	/**
	 * No method removes a listener, so each one stays registered for as long as this receiver
	 * lives.
	 */
	private List<NetworkStateReceiverListener> listeners = new ArrayList<NetworkStateReceiverListener>();

	/**
	 * Only adds: no listener is called until the next broadcast.
	 */
	public void addListener(NetworkStateReceiverListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as unavailable.
		boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		for (NetworkStateReceiverListener listener : listeners) {
			if (connected)
				listener.networkAvailable();
			else
				listener.networkUnavailable();
		}
	}
}
