/*
 * Base for the app's Robolectric tests. Before each test, a fresh stub API server starts and Model
 * points at it. Every AsyncTask the app starts is then held on a paused executor, so a test
 * decides exactly when network work runs. The helpers drive the app as a user would: start
 * MainActivity and let its loads finish, switch tabs, read list rows by their title views, tap
 * rows and follow the intent that starts, and switch connectivity through a broadcast.
 */
package com.ef.msreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ef.msreader.stub.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Runs the app as its user does: the stub API server on 127.0.0.1, MainActivity with the real
 * TabHost, and the app's AsyncTasks on an executor that settle() runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.RealTabActivity.class, AppTestBase.RealTabHost.class,
		AppTestBase.RealTabSpec.class, AppTestBase.NoSdkSandbox.class })
public abstract class AppTestBase {

	// These shadows are listed in @Config and define no behaviour of their own for the tab
	// classes. The tests depend on this when a tab switch opens the tab's real child activity.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Answers no for every intent, so activity starts in the tests never take the SDK sandbox
		 * path.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	protected ApiServer server;
	protected PausedExecutorService executor;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
		Model.sharedInstance().baseUrl = server.url();
		executor = new PausedExecutorService();
		// From here on, each AsyncTask is queued on this executor instead of running, until
		// settle() or a test runs it.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void stopServer() {
		ShadowPausedAsyncTask.overrideExecutor(null);
		server.stop();
	}

	/** Runs the queued background tasks and what they post to the UI thread until none is left. */
	protected void settle() {
		// A background task can post UI work that starts another task. So the loop alternates
		// between idling the main looper and running tasks until a pass finds none. The last idle
		// handles whatever the final tasks posted.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected MainActivity startApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	protected static Activity currentTab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	protected static Activity openTab(MainActivity main, int index) {
		main.getTabHost().setCurrentTab(index);
		// Idling runs the tab switch's pending main-thread work, so the chosen tab's activity is
		// current before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return currentTab(main);
	}

	/** The titles of the rows a list shows. */
	protected static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A fresh row view is built from the adapter rather than read from on-screen children,
			// so rows count even when the list was never laid out.
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.title);
			titles.add(title.getText().toString());
		}
		return titles;
	}

	/** Taps a row and starts the activity that the tap asked for. */
	protected <T extends Activity> T tap(ListView list, int position, Class<T> expected) {
		list.performItemClick(null, position, position);
		settle();
		// Robolectric records startActivity instead of launching, so the recorded intent is taken
		// here and built into a real activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		settle();
		return activity;
	}

	/** Taps a row and returns the title of the MangaInfo that the tap opens. */
	protected static String open(ListView list, int position) {
		list.performItemClick(null, position, position);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MangaInfo.class.getName(), started.getComponent().getClassName());
		// The tapped entry reaches MangaInfo through the static selectedManga, not through the
		// intent, so its title is read from there.
		return MangaInfo.selectedManga.optString("title");
	}

	protected static void setOnline(NetworkInfo network) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network);
		// The shadow only changes what getActiveNetworkInfo returns; the broadcast is what makes
		// receivers react, and the idle that follows delivers it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
