/*
 * Displays the connection_error layout, ignores the back key so the screen cannot be left that
 * way, and keeps the running instance in a static field that onDestroy clears.
 */
package com.ef.msreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class ConnectionError extends Activity {

	public static Activity instance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_error);
		instance = this;	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

}
