/*
 * Shows an expert's detail screen: a pull-to-refresh scroll view around a fragment container
 * holding a ListViewFragment for the object id passed in the launching intent, plus two radio
 * groups that choose between fragment type 1 and type 2. A check change in either group replaces
 * the fragment and sets curTab to 0 or 1, and button clicks also set curTab. Scrolling past 300 dp
 * reveals the tab bar mTabTop and re-checks the button that matches curTab. Refresh and load-more
 * gestures only report completion after a five-second delay.
 */
package com.mivatia.jljy.activity.service.expert;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.service.expert.details.ListViewFragment;
import com.mivatia.jljy.activity.service.expert.details.ObservableScrollView;
import com.mivatia.jljy.pulltorefreshandload.PullToRefreshLayout;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.SystemTool;

public class ServiceExpertDetailsFrameActivity extends Activity implements View.OnClickListener
{

	private Context context;
	private String objectid;
	private String userId;
	private boolean first=true;
	/**
	 * Selected tab index: 0 goes with fragment type 1 and 1 with type 2; onCreate sets it to 0
	 * before any listener can read it.
	 */
	private int curTab=-1;
	private ObservableScrollView mScrollView = null;

	private LinearLayout mTabTop = null;

	private RadioGroup mRadioGroup = null;
	private RadioButton mTabButton1 = null;
	private RadioButton mTabButton2 = null;

	private RadioGroup mRadioGroupBottom = null;
	private RadioButton mTabButtonTop1 = null;
	private RadioButton mTabButtonTop2 = null;

	/**
	 * Shared by every tab listener, so each selection swaps the same container.
	 */
	FragmentManager fragmentManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_expert_details_frame);
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		sp.edit().putString("wxp", "original").commit();
		curTab=0;
		context=this;
		ExitApplication.getInstance().addActivity(this);
		// The launching intent must carry extras with an "objectid" string, since getExtras() is
		// dereferenced directly; every ListViewFragment this screen creates gets this id.
		objectid=getIntent().getExtras().getString("objectid");
		userId=SystemTool.getParam(context).getUserid();
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new MyListener());
		mScrollView = (ObservableScrollView) findViewById(R.id.id_scrollview);
		mTabTop = (LinearLayout) findViewById(R.id.id_tab_rl);

		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mTabButton1 = (RadioButton) findViewById(R.id.id_tab1);
		mTabButton2 = (RadioButton) findViewById(R.id.id_tab2);

		mRadioGroupBottom = (RadioGroup) findViewById(R.id.radio_group_bottom);
		mTabButtonTop1 = (RadioButton) findViewById(R.id.id_tab_top1);
		mTabButtonTop2 = (RadioButton) findViewById(R.id.id_tab_top2);

		mTabButton1.setOnClickListener(this);
		mTabButton2.setOnClickListener(this);

		mTabButtonTop1.setOnClickListener(this);
		mTabButtonTop2.setOnClickListener(this);

		// 默认情况下显示第一个Fragment
		fragmentManager = getFragmentManager();
		// Type 1 is shown first, matching curTab 0.
		fragmentManager.beginTransaction().replace(R.id.id_fragment_container, ListViewFragment.newInstance(1,objectid)).commit();

		mScrollView.setOnScrollListener(new ObservableScrollView.OnScrollChangedListener()
		{
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt)
			{
				// dpToPx scales by display density, so on a density-2.0 screen the bar appears
				// once the scroll offset reaches 600 px.
				if (t >= dpToPx(300))
				{
					mTabTop.setVisibility(View.VISIBLE);
				}
				else
				{
					mTabTop.setVisibility(View.GONE);
				}
				// Runs on every scroll event to keep mTabButton1 and mTabButton2 in step with
				// curTab, which either group's listener may have changed; checking a button that
				// is already checked fires no change callback.
				if(curTab==0)
				{
					mTabButton1.setChecked(true);
				}
				else if(1==curTab)
				{
					mTabButton2.setChecked(true);
				}
			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
			{
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				// 根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				rb.getText().toString();
				// Only these two ids switch content; any other checked id leaves both the fragment
				// and curTab unchanged.
				switch (radioButtonId)
				{
				case R.id.id_tab_top1:
					fragmentManager.beginTransaction().replace(R.id.id_fragment_container, ListViewFragment.newInstance(1,objectid)).commit();
					curTab=0;
					break;
				case R.id.id_tab_top2:
					fragmentManager.beginTransaction().replace(R.id.id_fragment_container, ListViewFragment.newInstance(2,objectid)).commit();
					curTab=1;
					break;
				default:
					break;
				}
			}
		});

		mRadioGroupBottom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
			{
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				// 根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				rb.getText().toString();
				// Mirrors the other group's listener for this group's ids, so in both groups the
				// first button maps to type 1 and the second to type 2.
				switch (radioButtonId)
				{
				case R.id.id_tab1:
					fragmentManager.beginTransaction().replace(R.id.id_fragment_container, ListViewFragment.newInstance(1,objectid)).commit();
					curTab=0;
					break;

				case R.id.id_tab2:
					fragmentManager.beginTransaction().replace(R.id.id_fragment_container, ListViewFragment.newInstance(2,objectid)).commit();
					curTab=1;
					break;
				default:
					break;
				}
			}
		});

	}

	public float pxToDp(float pxValue)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxValue, getResources().getDisplayMetrics());
	}

	/**
	 * Converts dp to pixels with the display metrics, e.g. 300 dp at density 1.5 gives 450 px.
	 */
	public float dpToPx(float dpValue)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v)
	{
		// Clicks only record the tab index; the fragment itself is swapped by the check-change
		// listeners.
		switch (v.getId())
		{
		case R.id.id_tab_top1:
			curTab=0;
			break;
		case R.id.id_tab_top2:
			curTab=1;
			break;
		case R.id.id_tab1:
			curTab=0;
			break;
		case R.id.id_tab2:
			curTab=1;
			break;

		default:
			break;
		}
	}

	/**
	 * 上拉、下拉刷新监听器
	 *
	 */
	private class MyListener implements PullToRefreshLayout.OnRefreshListener
	{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
		{
			// 下拉刷新操作
			new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					pullToRefreshLayout.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 5000);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
		{
			// 加载操作
			new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 5000);
		}
	}
	
}
