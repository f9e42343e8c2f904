/*
 * Shows one image full screen from the URL passed in the "imgUrl" extra and closes on any touch.
 * create builds and starts the intent. onCreate registers the activity with ExitApplication and
 * loads the image through the ImageLoader singleton, which must already be initialized. onDestroy
 * unregisters it.
 */
package com.mivatia.jljy.activity.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.tools.ExitApplication;

public class ImageShowActivity extends Activity {
	private ImageView imgView;
	private String imgUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_image_show);
		imgView = (ImageView) findViewById(R.id.imageView);
		imgUrl = getIntent().getStringExtra("imgUrl");
		// The options from ImageTools replace the application-wide default display options for
		// this one load.
		ImageLoader.getInstance().displayImage(imgUrl, imgView,
				ImageTools.getDefaultAvatarDisplayImageOptions());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event finishes the screen, starting with the first ACTION_DOWN, and returning
		// true consumes it.
		this.finish();
		return true;
	}
	
	/**
	 * The URL travels only as the "imgUrl" extra, the same key onCreate reads back.
	 */
	public static void create(Context mContext, String imgUrl) {
		Intent intent = new Intent();
		intent.putExtra("imgUrl", imgUrl);
		intent.setClass(mContext, ImageShowActivity.class);
		mContext.startActivity(intent);
	}
}
