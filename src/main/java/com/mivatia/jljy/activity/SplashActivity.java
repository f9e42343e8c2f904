/*
 * Fetches launch-screen settings on a background thread, shows a remote image or a local drawable,
 * then routes to the next screen. The worker posts to a launch-screen endpoint and writes image
 * URLs, a date window, a delay and a color into fields. It then sends SUCCESS or FAILED to
 * actionHandler on the main thread, which reads those fields and picks the image. Both outcomes
 * call startAnim. After afterDelay seconds, startAnim opens BannerActivity on the first launch,
 * otherwise TabHostActivity or LoginActivity by the autologin flag, and bumps a launch counter.
 */
package com.mivatia.jljy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.login.BannerActivity;
import com.mivatia.jljy.activity.login.LoginActivity;
import com.mivatia.jljy.activity.main.TabHostActivity;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.ShortCutTool;
import com.mivatia.jljy.tools.SystemTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**说明：启动页
 * SplashActivity.java：
 */
public class SplashActivity extends InstrumentedActivity{
	
	private static final String WEB_SITE = RequestJson.WEB_SITE + "/police-portal";
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private Context context;
	private ImageView iv_logo;
	public String launchImage1;
	public String launchImage2;
	public String launchImage3;
	public String launchImage4;
	public String launchImage5;
	public String launchImage6;
	/**
	 * now is fixed when the activity is built. begin and end default to that same instant, so
	 * canLoadLaunchImage stays false until the server supplies a real window.
	 */
	private Date now = new Date();
	public Date beginDate = now;
	public Date endDate = now;
	/**
	 * Delay before routing, in seconds.
	 */
	public float afterDelay = 2;
	public int backgroundColor = Color.BLACK;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash1);
        context = this;
		iv_logo = (ImageView)findViewById(R.id.iv_logo);
		iv_logo.setBackgroundColor(backgroundColor);
		iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
    	//异步加载启动界面
    	new Thread(runnableLaunchScreen).start();
    	
    	 ExitApplication.getInstance().addActivity(this);
    }

	// JPush，极光推送
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	// JPush
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
    
    @Override
    public void onBackPressed(){
    	super.onBackPressed();
    }
    
	/**
	 * 重写onKeyDown方法
	 */
	@Override 
	public boolean onKeyDown(int keyCode,KeyEvent event){
		 // Returning true consumes the back key after finishing, so the default handling does not
		 // also run.
		 if(keyCode==KeyEvent.KEYCODE_BACK) {
			 finish();
			 return true;
		 }else {
			 return super.onKeyDown(keyCode, event);
		 }
		 
	}  
    
    public void createShortCut(){
    	ShortCutTool shortCutTool = new ShortCutTool();
    	String shortcutName = getString(R.string.app_name);
    	shortCutTool.addSelfShortcut(this, shortcutName, R.drawable.ic_launcher);
    }

    private void startAnim() {
		// The cast binds before the multiply, so fractional seconds are dropped: an afterDelay of
		// 2.5 becomes 2, giving 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//创建Sharedpreference对象，试用了一个名为count得Sharedpreference文件
				SharedPreferences preferences= getSharedPreferences("count", MODE_PRIVATE);
				//取出文件中的值
				int count = preferences.getInt("count", 0);
				// A missing value reads as 0, so only a launch with no stored count shows the
				// guide pages.
				if (count == 0) {
					//第一次打开，进入引导页面
					Intent mainIntent = new Intent(context, BannerActivity.class);
					context.startActivity(mainIntent);
				}else {
					SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
					Boolean autologin = sp.getBoolean("autologin", false);
				if (autologin) {
					SystemTool.setCurrentTab(context, 0);
					//跳转到主页面
					Intent mainIntent = new Intent(context, TabHostActivity.class);
					mainIntent.putExtra("index", 0);
					context.startActivity(mainIntent);
				}else{
					//跳转到登录页面
					Intent loginActivity = new Intent(context, LoginActivity.class);
					context.startActivity(loginActivity);
				}
				}
				// The counter rises on every launch, so every later launch skips the guide.
				SharedPreferences.Editor editor = preferences.edit();
				//存入数据
				editor.putInt("count", ++count);
				//提交修改
				editor.commit();	
				
			}
		},(long)afterDelay*1000);
		
	}
	
	/**
	 * Built with no Looper argument while the activity is constructed, so it runs on the main
	 * thread and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler actionHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				String url = getLaunchImageUrl();
				// The remote image is used only when the URL for this screen size is non-empty and
				// now lies strictly inside the server's date window.
				if((!TextUtils.isEmpty(url)) && canLoadLaunchImage()) {
					iv_logo.setBackgroundColor(backgroundColor);

					// On load failure the local splash1 drawable is shown. Images are cached on
					// disk only, and RGB_565 uses two bytes per pixel.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnFail(R.drawable.splash1)
							.cacheInMemory(false)
							.cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();

					ImageLoader.getInstance().displayImage(url, iv_logo, options);
				}else{
					iv_logo.setImageResource(R.drawable.splash1);
				}
				break;
			case FAILED:
				iv_logo.setImageResource(R.drawable.splash1);
				break;
			default:
				break;
			}
			// Runs after both outcomes, so navigation follows any message the worker sends.
			startAnim();
		};
	};

	private Runnable runnableLaunchScreen = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// Sends platform as "1" and the package name as bundleID.
			params.put("platform", String.valueOf(1));
			params.put("bundleID", context.getPackageName());
			try {
				String response = RequestJson.getJson(
						WEB_SITE + "/app/LaunchScreen",
						params,
						RequestJson.HttpMethod.POST);

				if (response != null) {
					response = response.trim();

					JSONObject obj = new JSONObject(response);
					// getBoolean throws on a missing or non-boolean key, which the catch turns
					// into FAILED.
					boolean success = obj.getBoolean("SUCCESS");
					if (success) {
						JSONObject data = obj.getJSONObject("DATA");
						beginDate = createDateTime24(data.optString("beginDate"));
						endDate = createDateTime24(data.optString("endDate"));
						afterDelay = (float)data.optDouble("afterDelay", 2);
						// parseColor throws on an empty or malformed string, so the image URLs
						// below stay unset and FAILED is sent. The dates and delay already stored
						// above keep their new values.
						backgroundColor = Color.parseColor(data.optString("backgroundColor"));
						// optString gives an empty string for a missing key, and an empty URL
						// makes the handler fall back to the local drawable.
						launchImage1 = data.optString("launchImage1");
						launchImage2 = data.optString("launchImage2");
						launchImage3 = data.optString("launchImage3");
						launchImage4 = data.optString("launchImage4");
						launchImage5 = data.optString("launchImage5");
						launchImage6 = data.optString("launchImage6");
						
						actionHandler.sendEmptyMessage(SUCCESS);
					} else {
						actionHandler.sendEmptyMessage(FAILED);
					}
				} else {
					actionHandler.sendEmptyMessage(FAILED);
				}
			} catch (Exception e) {
				e.printStackTrace();
				actionHandler.sendEmptyMessage(FAILED);
			}
		}

	};

	@SuppressLint("SimpleDateFormat")
	private Date createDateTime24(String str) {
		// Empty or unparseable input falls back to a fixed past date. That fallback string parses,
		// so the recursion ends after one more call.
		if (!TextUtils.isEmpty(str)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				return dateFormat.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return createDateTime24("1111-11-11 11:11:11");
	}
	
	private boolean canLoadLaunchImage() {
		// With both dates at the fallback past date, now is after the end, so this is false.
		return now.after(beginDate) && now.before(endDate);
	}
	
	private String getLaunchImageUrl() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The swap makes width the shorter side and height the longer, so orientation does not
		// change the choice.
		if (width > height) {
			width = dm.heightPixels;
			height = dm.widthPixels;
		}

		// For example, 720x1280 gives launchImage4, 640x1136 gives launchImage3, 1080x1920 gives
		// launchImage5, and a shorter side above 1536 gives an empty string.
		if(width <= 480) {
			return launchImage1;
		} else if(width <= 640) {
			if(height <= 960) {
				return launchImage2;
			} else {
				return launchImage3;
			}
		} else if(width <= 800) {
			return launchImage4;
		} else if(width <= 1080) {
			return launchImage5;
		} else if(width <= 1536) {
			return launchImage6;
		} else {
			return "";
		}
	}
}
