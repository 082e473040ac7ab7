/*
 * Checks the app's top-level screens under Robolectric: the four tabs with their labels and
 * activities, the Info tab's asset page, and the ConnectionError screen. That screen must ignore
 * Back and clear its static instance when destroyed.
 */
package com.ef.msreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppTest extends AppTestBase {

	@Test
	public void startShowsFourTabsEachOpeningItsActivity() {
		MainActivity main = startApp();
		TabWidget tabs = main.getTabHost().getTabWidget();
		assertEquals(4, tabs.getTabCount());
		List<String> labels = Arrays.asList("Catalog", "Favorites", "Recent", "Info");
		List<Class<?>> screens = Arrays.<Class<?>>asList(CatalogActivity.class, FavoriteActivity.class,
				RecentActivity.class, InfoActivity.class);
		// Labels and activity classes are both checked by position, so the order of the tabs
		// matters as much as their names.
		for (int i = 0; i < 4; i++) {
			TextView label = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(labels.get(i), label.getText().toString());
			assertEquals(screens.get(i), openTab(main, i).getClass());
		}
	}

	@Test
	public void infoTabShowsTheAboutPage() throws Exception {
		InfoActivity info = (InfoActivity) openTab(startApp(), 3);
		WebView web = (WebView) info.findViewById(R.id.webView1);
		// The shadow records the URL instead of rendering it, so the asset is also opened directly
		// to prove the file exists and holds the expected heading.
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/about.html", url);
		InputStream page = info.getAssets().open("about.html");
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h1>MS Reader</h1>"));
	}

	@Test
	public void connectionErrorHoldsTheScreen() {
		ActivityController<ConnectionError> controller = Robolectric.buildActivity(ConnectionError.class).setup();
		ConnectionError screen = controller.get();
		assertSame(screen, ConnectionError.instance);
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		TextView text = (TextView) content.getChildAt(0);
		assertEquals(screen.getString(R.string.connection_error_display), text.getText().toString());
		// Both halves of a Back press are sent, and the screen must still not be finishing
		// afterwards, so it does not close on Back.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		// Destroying through the controller runs onDestroy, and the static instance must be null
		// after that.
		controller.destroy();
		assertNull(ConnectionError.instance);
	}
}
