/*
 * Loads one of two server lists into this fragment's ListView, chosen by an index argument.
 * newInstance stores the index and object id as arguments, and onCreate reads them and starts a
 * background request: index 1 runs runnableComment for talk entries, index 2 runs MyThread for
 * answer entries, and any other index loads nothing. Each worker posts signed parameters, checks
 * the JSON head status, stores the parsed list in a field and then sends a code to its Handler.
 * That Handler builds the adapter or shows a toast.
 */
package com.mivatia.jljy.activity.service.expert.details;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.me.talk.MeSolveTalkAdapter;
import com.mivatia.jljy.activity.adapter.service.expert.ExpertTalkAdapter;
import com.mivatia.jljy.model.ExpertAnswerBean;
import com.mivatia.jljy.model.ExpertTalkBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ListViewFragment extends Fragment {

	/**
	 * Read from the arguments in onCreate; it stays 0 when no arguments were set, so no request
	 * starts.
	 */
	private int mFragmentIndex;
	private ListView mListView;
	private ListAdapter mAdapter;

	private MeSolveTalkAdapter adapter;
	private Context context;
	private String objectid;
	private Activity activity;

	private List<ExpertAnswerBean> list;
	private List<ExpertTalkBean> talkLst;
	/**
	 * Message codes shared by both handlers; the workers send only SUCCESS, FAILED_NO_DATA and
	 * JSON_DATA_ERR.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FAILED_NO_DATA = 3;
	private static final int JSON_DATA_ERR = 4;

	/**
	 * Created without a Looper, so it handles messages on the thread that constructs the fragment;
	 * SUCCESS reads list, which MyThread assigns before sending the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Each success builds a fresh adapter that replaces the one shown before.
				adapter = new MeSolveTalkAdapter(context, list, false);
				mListView.setAdapter(adapter);
				break;
			case FAILED:
				ToastUtil.showToast(context, "没有更多的数据");
				break;
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, "没有更多的数据");
				break;
			case JSON_DATA_ERR:
				ToastUtil.showToast(context, "获取信息失败");
				break;
			}
		};
	};

	/**
	 * Create a new instance of ListViewFragment, providing "num" as the index
	 * argument together with the object id.
	 */
	public static ListViewFragment newInstance(int num, String objectid) {
		ListViewFragment f = new ListViewFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		// These keys must match the ones onCreate reads.
		args.putInt("index", num);
		args.putString("objectid", objectid);
		f.setArguments(args);

		return f;
	}

	/**
	 * Empty constructor, required as per Fragment docs
	 */
	public ListViewFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context = getActivity();
		Bundle args = getArguments();
		if (args != null) {
			mFragmentIndex = args.getInt("index", 0);
			objectid = args.getString("objectid");
		}

		switch (mFragmentIndex) {
		case 1:
			new Thread(runnableComment).start();

			break;
		case 2:
			new MyThread("").start();
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.profile_fragment_list_view, container, false);
		mListView = (ListView) v.findViewById(android.R.id.list);
		// The empty view shows until an adapter with items is set.
		mListView.setEmptyView(v.findViewById(android.R.id.empty));

		return v;
	}

	private class MyThread extends Thread {
		private String keyWord = "";

		public MyThread(String keyWord) {
			this.keyWord = keyWord;
		}

		@Override
		public void run() {
			super.run();

			// Relative path, appended to WEB_HOST3 in the request below.
			String url = "my_consult_list.json";
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// The hash input is the API key, then objectid, then keyWord; onCreate passes "", so
			// it equals the input runnableComment signs.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + objectid + keyWord).toLowerCase());
			params.put("Param1", objectid);
			params.put("Param2", keyWord);
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", params + "");
			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST3 + url, params, RequestJson.HttpMethod.POST);

				if (json != null) {
					json = json.trim();
					JSONObject obj = new JSONObject(json);
					JSONObject objHead = obj.getJSONObject("head");
					Integer status = objHead.getInt("status");

					// Only status 0 is treated as success; any other value is reported as a data
					// error.
					if (status == 0) {

						// 解析Json并包装数据
						WrapObjectBean wob = new WrapObjectBean();
						List<ExpertAnswerBean> lst = wob.wrapDataExpertAnswerBean(json);
						// An empty result leaves list unchanged and reports no data instead.
						if (lst.size() > 0) {
							list = lst;
							handler.sendEmptyMessage(SUCCESS);
						} else {
							handler.sendEmptyMessage(FAILED_NO_DATA);
						}
					} else {
						handler.sendEmptyMessage(JSON_DATA_ERR);
					}

				} else {
					handler.sendEmptyMessage(FAILED_NO_DATA);
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(JSON_DATA_ERR);
			}
		}
	}

	private Runnable runnableComment = new Runnable() {

		@Override
		public void run() {

			String url = "myht_list.json";
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// Signed over the API key and objectid only, with Param2 sent empty.
			params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + objectid).toLowerCase());
			params.put("Param1", objectid);
			params.put("Param2", "");
			params.put("sort", "createDate");
			params.put("order", "desc");
			Log.i("params", params + "'");
			try {
				String json = RequestJson.getJson(RequestJson.WEB_HOST3 + url, params, RequestJson.HttpMethod.POST);

				if (json != null) {
					json = json.trim();
					JSONObject obj = new JSONObject(json);
					JSONObject objHead = obj.getJSONObject("head");
					Integer status = objHead.getInt("status");

					if (status == 0) {

						// 解析Json并包装数据
						WrapObjectBean wob = new WrapObjectBean();
						// There is no size check here, so an empty list still counts as SUCCESS
						// and leaves the empty view showing.
						talkLst = wob.wrapDataExpertTalkBean(json);
						handlerComment.sendEmptyMessage(SUCCESS);
					} else {
						handlerComment.sendEmptyMessage(JSON_DATA_ERR);
					}
				} else {
					// A null response is reported as no data, while parse failures go to the catch
					// below.
					handlerComment.sendEmptyMessage(FAILED_NO_DATA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handlerComment.sendEmptyMessage(JSON_DATA_ERR);
			}

		}

	};
	
	/**
	 * Uses the same codes as handler, but every failure code shows the same toast.
	 */
	private Handler handlerComment = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// The literal "tab2" goes to the adapter as given.
				mAdapter = new ExpertTalkAdapter(context, activity, talkLst, "tab2");
				mListView.setAdapter(mAdapter);
				break;
			case FAILED:
				ToastUtil.showToast(context, "获取话题失败");
				break;
			case FAILED_NO_DATA:
				ToastUtil.showToast(context, "获取话题失败");
				break;
			case JSON_DATA_ERR:
				ToastUtil.showToast(context, "获取话题失败");
				break;
			}
		};
	};
}
