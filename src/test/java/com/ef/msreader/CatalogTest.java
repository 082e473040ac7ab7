/*
 * Drives the Catalog tab against the stub server and against servers built inside the tests. It
 * covers file caching, the popular, alphabetic and latest views, search, going offline and back,
 * leaving during a load, and missing or malformed answers. Rows are compared as shown text, so
 * each expected list fixes the sort order and the header rows mixed in among the titles.
 */
package com.ef.msreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CatalogTest extends AppTestBase {

	/**
	 * The popular view's order as served, which is not alphabetical.
	 */
	static final List<String> TOP = Arrays.asList("Ashen Crown", "Blade of Dawn", "Dune Walker", "Crab Tales",
			"Bamboo Road");
	/**
	 * The alphabetic view puts a one-letter header before each group. The lower-case title sits
	 * among the Cs, so grouping and sorting ignore case.
	 */
	static final List<String> ALPHABETIC = Arrays.asList("A", "Ashen Crown", "Azure Tide", "B", "Bamboo Road",
			"Blade of Dawn", "C", "city of Glass", "Crab Tales", "D", "Dune Walker");

	private static void choose(CatalogActivity catalog, int category) {
		((RadioButton) catalog.findViewById(category)).performClick();
	}

	@Test
	public void loadsCachesAndReadsBackFromDisk() throws Exception {
		CatalogActivity catalog = (CatalogActivity) currentTab(startApp());
		assertEquals(TOP, rows(catalog.getListView()));
		// Each of the three category answers must have been written to its own file in the app's
		// files directory.
		for (String name : new String[] { "top", "all", "news" })
			assertTrue(name, new File(catalog.getFilesDir(), name + ".txt").length() > 0);

		// Next start: the server is gone, so the rows can only come from the cache.
		server.stop();
		CatalogActivity again = (CatalogActivity) currentTab(startApp());
		assertTrue(again.loadedFromDisk);
		assertEquals(TOP, rows(again.getListView()));

		// A slow server: the cache shows first, then the server's answer replaces it.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The server is created but not started, so the app's request waits with no answer while
		// the cached rows are shown.
		answerAll(slow, "{\"data\":[{\"id\":\"9\",\"title\":\"New\"}]}");
		Model.sharedInstance().baseUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/api.php";
		ListView list = ((CatalogActivity) currentTab(Robolectric.buildActivity(MainActivity.class).setup().get()))
				.getListView();
		// The paused executor runs on its own thread because its request blocks until the server
		// starts. Meanwhile the main thread idles the looper, so the rows read from disk can
		// appear.
		Thread load = new Thread(executor::runAll);
		load.start();
		// Polls for up to about five seconds (500 × 10 ms) for the cached rows.
		for (int i = 0; i < 500 && !rows(list).equals(TOP); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(TOP, rows(list));
		slow.start();
		load.join();
		settle();
		slow.stop(0);
		assertEquals(Arrays.asList("New"), rows(list));
	}

	@Test
	public void showsPopularAlphabeticAndLatest() {
		CatalogActivity catalog = (CatalogActivity) currentTab(startApp());
		ListView list = catalog.getListView();
		// Row 1 of the popular view is the second entry of TOP.
		assertEquals("Blade of Dawn", open(list, 1));

		choose(catalog, R.id.alphabetic);
		assertEquals(ALPHABETIC, rows(list));
		// The tap indexes the view now shown, not the one tapped before.
		assertEquals("Ashen Crown", open(list, 1));

		choose(catalog, R.id.latest);
		// In the latest view, a date header row comes first, followed by that date's titles in
		// alphabetical order.
		assertEquals(Arrays.asList("2026-12-01", "Ashen Crown", "Azure Tide", "Blade of Dawn", "2026-11-20",
				"Bamboo Road", "city of Glass", "2026-11-02", "Crab Tales", "Dune Walker"), rows(list));
		choose(catalog, R.id.popular);
		assertEquals(TOP, rows(list));
	}

	@Test
	public void searchFiltersTheShownView() {
		CatalogActivity catalog = (CatalogActivity) currentTab(startApp());
		ListView list = catalog.getListView();
		choose(catalog, R.id.alphabetic);
		EditText search = (EditText) catalog.findViewById(R.id.inputSearch);
		// Search ignores case and matches anywhere in a title, and header rows drop out of the
		// filtered result.
		search.setText("CR");
		assertEquals(Arrays.asList("Ashen Crown", "Crab Tales"), rows(list));
		// Taps index the filtered rows, so row 1 is the second match.
		assertEquals("Crab Tales", open(list, 1));
		search.setText("");
		assertEquals(ALPHABETIC, rows(list));
	}

	@Test
	public void goesOfflineAndComesBack() throws Exception {
		// The first load is still queued when the network goes.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CatalogActivity catalog = (CatalogActivity) currentTab(main);
		NetworkInfo online = catalog.getSystemService(android.net.ConnectivityManager.class).getActiveNetworkInfo();

		// Losing the network hides the tab content, shows the error message and drops the queued
		// first load. Running the executor afterwards therefore fills nothing.
		setOnline(null);
		assertEquals(View.GONE, main.findViewById(R.id.mainContent).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.errorMessage).getVisibility());
		assertNull(catalog.loadingTask);
		settle();
		assertEquals(Collections.emptyList(), rows(catalog.getListView()));

		setOnline(online);
		// The sleeps straddle the app's timers. After about 4.3 s the content is visible again but
		// still empty, and about 1.5 s later the reload has been queued for settle() to run.
		Thread.sleep(4300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainContent).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.errorMessage).getVisibility());
		assertEquals(Collections.emptyList(), rows(catalog.getListView()));
		Thread.sleep(1500);
		settle();
		assertEquals(TOP, rows(catalog.getListView()));
	}

	@Test
	public void leavingDuringALoadRestartsItOnce() throws Exception {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		CatalogActivity catalog = (CatalogActivity) currentTab(app.get());
		ListView list = catalog.getListView();
		// Pausing and resuming while the first load is queued must still give one full load and
		// leave no loading dialog showing.
		app.pause().resume();
		settle();
		assertEquals(TOP, rows(list));
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());

		// Searched, then the connection comes back and the screen is left and resumed before the
		// reload's timer fires.
		((EditText) catalog.findViewById(R.id.inputSearch)).setText("dawn");
		NetworkInfo online = catalog.getSystemService(android.net.ConnectivityManager.class).getActiveNetworkInfo();
		setOnline(null);
		setOnline(online);
		app.pause();
		shadowOf(Looper.getMainLooper()).idle();
		app.resume();
		// Waits past the reload delay. The unfiltered TOP rows, and row 2 opening the third
		// popular title, show that the reload replaced the searched view.
		Thread.sleep(5300);
		settle();
		assertEquals(TOP, rows(list));
		assertEquals("Dune Walker", open(list, 2));
	}

	@Test
	public void badAnswersLeaveEmptyViews() throws Exception {
		// No answer: nothing listens at the address.
		server.stop();
		CatalogActivity catalog = (CatalogActivity) currentTab(startApp());
		// With no server, every view, including a switch back to popular, stays empty instead of
		// failing.
		for (int category : new int[] { R.id.alphabetic, R.id.latest, R.id.popular }) {
			choose(catalog, category);
			assertEquals(Collections.emptyList(), rows(catalog.getListView()));
		}

		HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixed.start();
		Model.sharedInstance().baseUrl = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/api.php";
		try {
			// A body that is not JSON parses to nothing, so the view is empty.
			answerAll(fixed, "<html>not json</html>");
			catalog = (CatalogActivity) currentTab(startApp());
			choose(catalog, R.id.alphabetic);
			assertEquals(Collections.emptyList(), rows(catalog.getListView()));

			// An entry whose title is empty still gets a row, after the header the app gives it.
			answerAll(fixed, "{\"data\":[{\"id\":\"9\",\"title\":\"\",\"date\":\"2026-12-02\"}]}");
			catalog = (CatalogActivity) currentTab(startApp());
			choose(catalog, R.id.alphabetic);
			assertEquals(Arrays.asList("U", ""), rows(catalog.getListView()));
		} finally {
			fixed.stop(0);
		}
	}

	/** Answers every request with the same body. */
	private static void answerAll(HttpServer fixed, String body) {
		try {
			// createContext refuses a path that is already taken, so any earlier handler is
			// removed first. On the first call there is none, and the exception is ignored.
			fixed.removeContext("/");
		} catch (IllegalArgumentException none) {
		}
		fixed.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			// The exact body length is sent, so the client reads a body of fixed size.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}
}
