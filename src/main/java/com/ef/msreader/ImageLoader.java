/*
 * displayImage sets a bitmap from this loader's own cache straight away when it has one. Otherwise
 * it queues a download on the shared executor and posts the decoded bitmap back through a Handler
 * on the main looper, because views may only be changed on that thread.
 */
package com.ef.msreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image URL into an ImageView: fetched off the UI thread, set on it, and kept for the
 * next time the same URL is shown. All loaders share one small pool of threads.
 */
public class ImageLoader {

	/**
	 * This executor is static, so at most two downloads run at once across all loaders, and the
	 * rest wait in its queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void displayImage(final String url, final ImageView imageView) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// BitmapFactory returns null for data it cannot decode; nothing is then cached
					// or shown, so a later call for the same URL tries again.
					if (bitmap == null) return;
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("ImageLoader", "Image load failed " + e.toString());
				}
			}
		});
	}
}
