/*
 * Shows a swipeable set of images whose addresses come in the launching intent, starting at a
 * given page, with a "current/total" label kept in step. onCreate reads the extras, then installs
 * an inner PagerAdapter that builds one ImageView per page on demand and loads it through the
 * shared ImageLoader. It also adds a page listener that rewrites the label. The url list is read
 * before the adapter is installed because getCount, instantiateItem and showIndicator all read it.
 */
package com.mivatia.jljy.activity.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.tools.ExitApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 多张图片左右滑动浏览：extra "image_urls" 为图片地址，"image_index" 为先显示的那张
 */
public class ImagePagerActivity extends Activity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_image_pager);
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// With no "image_index" extra the pager opens on the first image.
		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// ViewPager clamps an out-of-range index to the last page, e.g. index 5 with 3 urls lands
		// on item 2.
		mPager.setCurrentItem(pagerPosition);
		// ViewPager does not call onPageSelected when the item does not change (the usual case for
		// index 0), so the label is set here from the clamped current item.
		showIndicator(mPager.getCurrentItem());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(this);
	}

	private void showIndicator(int position) {
		// Positions are 0-based, so page 0 of 4 urls shows "1/4".
		indicator.setText((position + 1) + "/" + urls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by the ImageView that instantiateItem returned, so the view and
			// the key object are the same.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh ImageView is built for each page shown; ViewPager keeps only nearby pages
			// and calls destroyItem for the rest, which removes the view again.
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(urls.get(position), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
