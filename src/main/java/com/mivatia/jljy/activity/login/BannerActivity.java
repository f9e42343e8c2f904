/*
 * Guide screen where a ViewPager shows the PAGES images full size. The start button, which opens
 * LoginActivity and closes this screen, is made visible only when the last page is selected.
 */
package com.mivatia.jljy.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.mivatia.jljy.activity.R;

/**
 * 说明：第一次打开时的引导页，翻到最后一页进入登录
 */
public class BannerActivity extends Activity {

	/**
	 * The page count and the last-page test both come from this array's length, so adding an image
	 * needs no other change.
	 */
	private static final int[] PAGES = { R.drawable.banner1, R.drawable.banner2, R.drawable.banner3 };
	private Button btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner);
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish takes the guide off the back stack, so Back from login does not return
				// here.
				startActivity(new Intent(BannerActivity.this, LoginActivity.class));
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so an identity test
				// suffices.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(BannerActivity.this);
				// FIT_XY stretches each image to fill the page.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(PAGES[position]);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// ViewPager drops pages far from the current one, and instantiateItem rebuilds
				// them when they are needed again.
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages, only position 2 shows the button.
				btn_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
