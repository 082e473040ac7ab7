/*
 * Starts the app against the stub server and prints the Catalog rows. It then lays the window out
 * at 480 by 800 and draws it into a bitmap that is saved as a PNG. It is written as a test so that
 * it gets the same Robolectric setup as the real tests.
 */
package com.ef.msreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not one of the tests: runs the app in Robolectric against the stub API server,
 * prints the rows that the Catalog tab shows and writes a screenshot of the window to
 * target/start.png. Run it with `mvn test -Dtest=Start`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void run() throws Exception {
		MainActivity main = startApp();
		CatalogActivity catalog = (CatalogActivity) currentTab(main);
		System.out.println("Catalog tab (" + server.url() + "):");
		for (String row : rows(catalog.getListView()))
			System.out.println("  " + row);

		View window = main.getWindow().getDecorView();
		// Measuring and laying out by hand gives the window a definite size that matches the
		// bitmap it is drawn into.
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap screenshot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}
}
