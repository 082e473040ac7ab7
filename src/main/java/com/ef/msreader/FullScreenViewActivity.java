/*
 * Shows the pages named in MangaInfo.selectedChapterImages in a swipeable pager, one inflated
 * image page per URL. It records MangaInfo.selectedManga among the recents as soon as the screen
 * is created. The pager builds pages when it asks for them and removes them when it releases them.
 * All images go through one ImageLoader, so a page shown again is served from its cache.
 */
package com.ef.msreader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the pages of MangaInfo.selectedChapterImages full screen, one pager page per image URL,
 * and adds the title being read to the recents.
 */
public class FullScreenViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);

		RecentActivity.add(MangaInfo.selectedManga);

		final ImageLoader imageLoader = new ImageLoader(this);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// This value is read on every call, so the page count follows the static array as
				// it is now.
				return MangaInfo.selectedChapterImages.length();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.layout_fullscreen_image, container, false);
				ImageView imgDisplay = (ImageView) page.findViewById(R.id.imgDisplay);
				imageLoader.displayImage(MangaInfo.selectedChapterImages.optString(position), imgDisplay);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
