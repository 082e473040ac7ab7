/*
 * Covers the title details screen and what it feeds: the details text and chapter list, the
 * favorite toggle and its persistence, the Favorites and Recent tabs, the full-screen reader, and
 * FavoriteActivity's add and remove rules. Titles are opened by tapping Catalog rows. restart()
 * clears the static lists, so only what the app wrote to preferences carries into the next start.
 */
package com.ef.msreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DetailsTest extends AppTestBase {

	private static String text(MangaInfo info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	private static ListView chapters(MangaInfo info) {
		return (ListView) info.findViewById(R.id.list);
	}

	private MangaInfo openTitle(MainActivity main, int row) {
		main.getTabHost().setCurrentTab(0);
		// Switches to the Catalog tab first, because the tap needs that tab's list.
		return tap(((CatalogActivity) currentTab(main)).getListView(), row, MangaInfo.class);
	}

	/** A new start that keeps only what the app saved. */
	private MainActivity restart() {
		// Static lists outlive activities within a test, so they are cleared by hand to act like a
		// new process. The next start has to refill them from what was saved.
		FavoriteActivity.favorites.clear();
		FavoriteActivity.favoritesArray = new JSONArray();
		RecentActivity.recents.clear();
		RecentActivity.recentsArray = new JSONArray();
		return startApp();
	}

	@Test
	public void showsTitleDetailsAndChapters() {
		MainActivity main = startApp();
		MangaInfo info = openTitle(main, 1);
		assertEquals("Blade of Dawn", text(info, R.id.title));
		// The details are one text block with a labelled line each, and every line ends in a
		// newline.
		assertEquals("Author: Kei Aoi\nChapters: 5\nStatus: Ongoing\nRank: 2\n", text(info, R.id.manga_text));
		assertEquals(Arrays.asList("The Oath", "Chapter 2", "Night March", "Chapter 4", "Chapter 5"),
				rows(chapters(info)));
		info = openTitle(main, 4);
		assertEquals("Author: --\nChapters: 3\nStatus: Completed\nRank: 5\n", text(info, R.id.manga_text));

		// Going offline shows the error on the open details screen. Opening another title then
		// brings up a Connection error dialog.
		setOnline(null);
		assertEquals(View.VISIBLE, info.findViewById(R.id.errorMessage).getVisibility());
		openTitle(main, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Connection error", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void favoriteToggleLastsAcrossRestarts() throws Exception {
		ToggleButton toggle = (ToggleButton) openTitle(startApp(), 0).findViewById(R.id.toggle_btn);
		assertFalse(toggle.isChecked());
		// Checking the toggle adds the title and saves it at once, so the next start shows the
		// toggle checked.
		toggle.performClick();

		toggle = (ToggleButton) openTitle(restart(), 0).findViewById(R.id.toggle_btn);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// Unchecking removes the entry from the map right away. The empty array after the next
		// restart shows the removal was saved too.
		assertNull(FavoriteActivity.has(new JSONObject().put("id", "3")));

		restart();
		assertEquals(0, FavoriteActivity.favoritesArray.length());
	}

	@Test
	public void favoritesTabListsThemOnResume() {
		MainActivity main = startApp();
		FavoriteActivity favorites = (FavoriteActivity) openTab(main, 1);
		// The adapter is rebuilt in onResume, so new favorites appear only after returning to the
		// tab, listed in the order they were added.
		assertEquals(Collections.emptyList(), rows(favorites.getListView()));
		openTitle(main, 0).findViewById(R.id.toggle_btn).performClick();
		openTitle(main, 1).findViewById(R.id.toggle_btn).performClick();

		openTab(main, 1);
		assertEquals(Arrays.asList("Ashen Crown", "Blade of Dawn"), rows(favorites.getListView()));
		assertEquals("Blade of Dawn", open(favorites.getListView(), 1));
	}

	@Test
	public void chapterPagesShowFullScreen() throws Exception {
		MangaInfo info = openTitle(startApp(), 1);
		// Opening a chapter fills selectedChapterImages. Row 1 is the second chapter, hence
		// chapter=2 in the URL, which also carries the display size.
		FullScreenViewActivity reader = tap(chapters(info), 1, FullScreenViewActivity.class);
		Display display = info.getWindowManager().getDefaultDisplay();
		JSONArray pages = MangaInfo.selectedChapterImages;
		assertEquals(4, pages.length());
		assertTrue(pages.getString(0), pages.getString(0).endsWith("?id=1&chapter=2&page=1&width="
				+ display.getWidth() + "&height=" + display.getHeight()));

		ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		ImageView page = (ImageView) pager.getChildAt(0).findViewById(R.id.imgDisplay);
		// Images load on ImageLoader's own threads, not on the paused executor, so this polls for
		// up to about five seconds (100 × 50 ms).
		for (int i = 0; i < 100 && page.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap image = ((BitmapDrawable) page.getDrawable()).getBitmap();
		// A bitmap that matches the display shows that the width and height passed in the URL took
		// effect.
		assertEquals(display.getWidth(), image.getWidth());
		assertEquals(display.getHeight(), image.getHeight());
	}

	@Test
	public void readTitlesShowInRecentTab() throws Exception {
		// Opening the reader is what records a recent, so a tap on one chapter is enough.
		tap(chapters(openTitle(startApp(), 1)), 0, FullScreenViewActivity.class);
		MainActivity main = restart();
		RecentActivity recent = (RecentActivity) openTab(main, 2);
		assertEquals(Arrays.asList("Blade of Dawn"), rows(recent.getListView()));
		assertEquals("Blade of Dawn", open(recent.getListView(), 0));

		// Adds sixty when only fifty are kept: newest first, with entries 0 to 9 dropped.
		for (int i = 0; i < 60; i++)
			RecentActivity.add(new JSONObject().put("id", "r" + i).put("title", "Read " + i));
		// Newest first, the oldest dropped, in that order after a restart too.
		List<String> shown = rows(((RecentActivity) openTab(restart(), 2)).getListView());
		assertEquals(50, shown.size());
		assertEquals("Read 59", shown.get(0));
		assertEquals("Read 10", shown.get(49));
	}

	@Test
	public void detailRules() throws Exception {
		startApp();
		// startApp runs first so that save has an appContext to write through.
		FavoriteActivity.add(new JSONObject().put("id", "3").put("title", "Ashen Crown"));
		assertNotNull(FavoriteActivity.has(new JSONObject().put("id", "3")));
		// Removing an id that is not stored changes nothing, and the one entry stays.
		FavoriteActivity.remove(new JSONObject().put("id", "99"), true);
		assertEquals(1, FavoriteActivity.favoritesArray.length());

		// The topic request fails: no chapters.
		server.stop();
		JSONObject title = new JSONObject("{\"id\":\"3\",\"title\":\"Ashen Crown\",\"author\":\"Rin Mori\","
				+ "\"status\":\"Ongoing\",\"ranking\":\"1\"}");
		MangaInfo.selectedManga = title;
		// With the server gone, the chapter request fails. The chapter count reads 0 and the list
		// is empty, while the other fields still come from the title object.
		MangaInfo info = Robolectric.buildActivity(MangaInfo.class).setup().get();
		settle();
		assertEquals("Author: Rin Mori\nChapters: 0\nStatus: Ongoing\nRank: 1\n", text(info, R.id.manga_text));
		assertEquals(Collections.emptyList(), rows(chapters(info)));

		// Without an id no chapter request is made.
		title.remove("id");
		Robolectric.buildActivity(MangaInfo.class).setup();
		// An empty queue means no chapter request was made for a title without an id.
		assertFalse(executor.hasQueuedTasks());

		// Leaving the screen lets its connectivity receiver go.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		// Create and destroy must leave the registered receiver count where it started.
		Robolectric.buildActivity(MangaInfo.class).setup().destroy();
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}
}
