/*
 * Lets the user pick message recipients from a tree of departments and their people, then returns
 * the choice to the caller. onCreate empties the local node tables, shows a loading dialog and
 * starts MyThread, which posts the user id to WEB_HOST plus the "method" extra and stores each
 * returned department through DataHelper.insert. handler then rebuilds the tree from the database
 * rows. Tapping a department starts MySecondSingleThread, which fetches that department's people
 * via the "nextmethod" extra, stores them under 警员 and 家属 group nodes, and signals handlerSecond
 * to rebuild the tree. Check changes fill receiverIds and receiverNames, and 确认 trims and returns
 * them as extras str1 and str2.
 */
package com.mivatia.jljy.activity.service.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.customtreeview.MyTreeListViewAdapter;
import com.mivatia.jljy.customtreeview.bean.MyNodeBean;
import com.mivatia.jljy.customtreeview.tree.Node;
import com.mivatia.jljy.customtreeview.tree.TreeListViewAdapter.OnTreeNodeClickListener;
import com.mivatia.jljy.db.DataHelper;
import com.mivatia.jljy.db.DatabaseHelper;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择发送人
 */
public class ServiceNoticeWritesPersonsActivity extends Activity implements
		OnClickListener {

	// 树形结构
	private MyTreeListViewAdapter<MyNodeBean> adapter;
	/**
	 * Department nodes whose ids are their database row ids. The first tree looks them up by click
	 * position; the second tree matches them by desc (dept_id).
	 */
	private List<MyNodeBean> treeRootlist = new ArrayList<MyNodeBean>();
	/**
	 * After MyThread succeeds this is the same list object as treeRootlist, so people added here
	 * by the person threads also appear in treeRootlist.
	 */
	private List<MyNodeBean> mDatas = new ArrayList<MyNodeBean>();
	private Map<Integer, Boolean> loadMap = new HashMap<Integer, Boolean>();
	
	// 本地数据
	private List<MyNodeBean> treeDbDatas = new ArrayList<MyNodeBean>();

	private ListView treeLv;

	private Button checkSwitchBtn;

	private TextView tv_header; // 标题
	private Button nav_left; // 返回
	private TextView tv_right; // 确认

	private JSONObject jsonObject;

	private Context context;

	private static final int SUCCESS = 1;
	private static final int FAILED = 2;

	private String userId;
	private View load_view;
	private Dialog mDialog = null;
	private UserBean userBean;
	private String method;
	private String nextmethod;

	/**
	 * Passed to the adapter and to updateView. handler sets it to true after departments load, and
	 * handlerSecond sets it to false after people load.
	 */
	private boolean isHide = true;

	/**
	 * 添 加　人员 的ＩＤ和名字
	 */
	StringBuilder receiverIds = new StringBuilder("");
	/**
	 * Kept in step with receiverIds. Both hold comma-terminated lists, e.g. ids "7,9," and names
	 * "A,B,". onClick removes the final comma.
	 */
	StringBuilder receiverNames = new StringBuilder("");

	/**
	 * Receives MyThread's result on the main thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				mDialog.dismiss();
				isHide = true;
				try {
					// Reads the rows back from the database rather than using treeRootlist, so
					// tree node ids match the stored row ids.
					treeDbDatas = DataHelper
							.getMyNodeBeanListInfo(context);
					adapter = new MyTreeListViewAdapter<MyNodeBean>(treeLv,
							context, treeDbDatas, 1, isHide);
					adapter.setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
						@Override
						public void onClick(Node node, int position) {
							// Only a department row fetches people. position indexes treeRootlist
							// directly.
							if (node.isRoot()) {
								load_view.setVisibility(View.VISIBLE);
								new MySecondSingleThread(
										treeRootlist.get(position)).start();
							}
						}

						@Override
						public void onCheckChange(Node node, int position,
								List<Node> checkedNodes) {
							StringBuffer sb = new StringBuffer();
							for (Node n : checkedNodes) {
								// Turns a node id into a list index, e.g. node id 3 reads
								// treeDbDatas.get(2).
								int pos = n.getId() - 1;
								MyNodeBean myNodeBean = treeDbDatas.get(pos);
								sb.append(myNodeBean.getName()).append("---")
										.append(myNodeBean.getDesc())
										.append("---").append(pos + 1)
										.append(";");
								// Departments are stored with pid 0, so only rows below a
								// department are added. The builders are not cleared in this
								// listener.
								if (myNodeBean.getPid() > 0) {
									receiverIds.append(myNodeBean.getDesc()
											+ ",");
									receiverNames.append(myNodeBean.getName()
											+ ",");
								}
							}
						}
					});
					treeLv.setAdapter(adapter);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;

			// Shown when the request failed, the status was not 0, or no departments came back.
			case FAILED:
				mDialog.dismiss();
				ToastUtil.showToast(context, "获取信息失败");
			}
		}

	};

	/**
	 * Receives person-list results. The dialog is dismissed for every message, but only SUCCESS
	 * rebuilds the tree.
	 */
	private Handler handlerSecond = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				isHide = false;
				try {
					treeDbDatas = DataHelper.getMyNodeBeanListInfo(context);
					// Selections are cleared whenever the tree is rebuilt.
					receiverIds = new StringBuilder("");
					receiverNames = new StringBuilder("");
					adapter = new MyTreeListViewAdapter<MyNodeBean>(treeLv,
							context, treeDbDatas, 1, isHide);
					adapter.setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
						@Override
						public void onClick(Node node, int position) {
							// Fetches only for a department that has no loaded children yet. It
							// finds the department in treeRootlist by matching desc (dept_id)
							// instead of by position.
							if (node.isRoot()&&node.getChildrenNodes().size()==0) {
								load_view.setVisibility(View.VISIBLE);
								for (MyNodeBean myNodeBean : treeRootlist) {
									if (myNodeBean.getDesc().equals(
											node.getDesc())) {
										new MySecondSingleThread(myNodeBean)
												.start();

									}
								}
								return;
							}
						}

						@Override
						public void onCheckChange(Node node, int position,
								List<Node> checkedNodes) {
							// Selecting a node whose name equals the current username only shows a
							// toast. The recipient lists are then left unchanged.
							if (userBean.getUsername().equals(node.getName())){
								ToastUtil.showToast(context, "不能自己选择自己");
							}else{
							StringBuffer sb = new StringBuffer();
							// Both lists are rebuilt from checkedNodes on every change, so they
							// mirror the current checks.
							receiverIds = new StringBuilder("");
							receiverNames = new StringBuilder("");
							for (Node n : checkedNodes) {
								int pos = n.getId() - 1;
								MyNodeBean myNodeBean = treeDbDatas.get(pos);
								sb.append(myNodeBean.getName()).append("---")
										.append(myNodeBean.getDesc())
										.append("---").append(pos + 1)
										.append(";");
								// Only leaves are recipients. A group node keeps its label as
								// desc, so an empty 警员 or 家属 group, though a leaf, adds nothing.
								if (n.isLeaf() && !n.isRoot() && !n.getDesc().equals(n.getName())) {
									receiverIds.append(myNodeBean.getDesc()
											+ ",");
									if (myNodeBean.getName() != null) {
										// Removes the family suffix added in wrapDataPerson, e.g.
										// "A(B的家属)" becomes "A".
										if (myNodeBean.getName().contains("(")) {
											receiverNames.append(myNodeBean
													.getName().substring(
															0,
															myNodeBean
																	.getName()
																	.indexOf(
																			"("))
													+ ",");
										} else {
											receiverNames.append(myNodeBean
													.getName() + ",");
										}
									}
								}
							}
							}
						}
					});
					treeLv.setAdapter(adapter);
					// Hides the loading view that a department tap made visible.
					load_view.setVisibility(View.GONE);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_treeview);
		context = ServiceNoticeWritesPersonsActivity.this;
		ExitApplication.getInstance().addActivity(this);
		userBean = SystemTool.getParam(context);
		userId = userBean.getUserid();
		// The launching intent must carry extras "method" and "nextmethod", the endpoint names
		// appended to WEB_HOST.
		Bundle bundle = this.getIntent().getExtras();
		method = bundle.getString("method");
		nextmethod = bundle.getString("nextmethod");

		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("请选择");
		nav_left = (Button) findViewById(R.id.nav_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("确认");
		tv_right.setOnClickListener(this);
		nav_left.setOnClickListener(this);
		load_view = findViewById(R.id.load_view);

		treeLv = (ListView) findViewById(R.id.tree_lv);
		checkSwitchBtn = (Button) findViewById(R.id.check_switch_btn);
		// The switch button is hidden, so isHide changes only through the two handlers.
		isHide = false;
		checkSwitchBtn.setVisibility(View.GONE);
		checkSwitchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHide) {
					isHide = false;
				} else {
					isHide = true;
				}
				adapter.updateView(isHide);
			}
		});

		DatabaseHelper dbHelper = new DatabaseHelper(context);
		// Empties the local tables before loading, so the tree shows only nodes fetched in this
		// session.
		DataHelper.truncateAll(dbHelper);
		
		// Stays up until handler or handlerSecond dismisses it.
		mDialog = CusDialogFactory.showRequestDialog(context,
				getString(R.string.text_loading));
		new MyThread().start();

	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			// 返回
			finish();
			break;
		case R.id.tv_right:
			// Empty when no qualifying node is checked. An alert is shown and the activity stays
			// open.
			if (receiverIds.length() == 0) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
				builder1.setMessage("没有选中任何记录");
				builder1.show();
			} else {
				// Drops the trailing comma, e.g. "7,9," becomes "7,9". The same is done to the
				// names.
				String receiverId = receiverIds.substring(0,
						receiverIds.length() - 1);
				String receiverName = receiverNames.substring(0,
						receiverNames.length() - 1);
				SystemTool.saveSendInfo(context, receiverId, receiverName);
				// The launching intent is reused as the result carrier.
				Intent intent = getIntent();
				intent.putExtra("str1", receiverId);
				intent.putExtra("str2", receiverName);
				// -1 is the value of Activity.RESULT_OK.
				setResult(-1, intent);
				finish();
			}
			break;
		}
	}

	// 单位请求线程
	private class MyThread extends Thread {
		public MyThread() {
		}

		@Override
		public void run() {
			super.run();
			// The key is the MD5 of RequestJson.ApiKey followed by the user id, lowercased.
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			params.put("Param1", userId);
			params.put("ApiKey",
					md5.getMD5ofStr(RequestJson.ApiKey + userId).toLowerCase());
			Log.i("params", "" + params.get("Param1"));
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST
						+ method, params, RequestJson.HttpMethod.POST);
				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");
					// Only status 0 with at least one department posts SUCCESS. A null reply, any
					// other status, an empty list or any exception posts FAILED.
					if (status == 0) {
						List<MyNodeBean> lst = wrapDataDept(jsonStr);
						if (lst.size() > 0) {
							// Both fields point to the same list object.
							treeRootlist = lst;
							mDatas = lst;
							handler.sendEmptyMessage(SUCCESS);
						} else {
							handler.sendEmptyMessage(FAILED);
						}
					} else {
						handler.sendEmptyMessage(FAILED);
					}
				} else {
					handler.sendEmptyMessage(FAILED);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAILED);
			}
		}
	}

	// 人员请求线程
	private class MySecondThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Requests each department in turn and sends one message per department.
			for (int i = 0; i < treeRootlist.size(); i++) {
				MD5 md5 = new MD5();
				Map<String, String> params = new HashMap<String, String>();
				MyNodeBean bean = treeRootlist.get(i);
				// desc holds the dept_id sent to the server. id is the row id that becomes the
				// parent of the new group nodes.
				String deptId = bean.getDesc();
				int parentId = bean.getId();
				params.put("Param1", deptId);
				params.put(
						"ApiKey",
						md5.getMD5ofStr(RequestJson.ApiKey + deptId)
								.toLowerCase());
				Log.i("flag", treeRootlist.size() + " " + params.get("Param1"));
				try {
					String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST
							+ nextmethod, params, RequestJson.HttpMethod.POST);
					if (jsonStr != null) {
						jsonStr = jsonStr.trim();
						jsonObject = new JSONObject(jsonStr);
						Integer status = jsonObject.getJSONObject("head").getInt("status");
						if (status == 0) {
							List<MyNodeBean> lst = wrapDataPerson(jsonStr,
									parentId);
							if (lst.size() > 0) {
								// SUCCESS is sent before addAll, so handlerSecond may run first.
								// This works because the handler reads rows from the database, and
								// wrapDataPerson has already written them there.
								handlerSecond.sendEmptyMessage(SUCCESS);
								mDatas.addAll(lst);
							} else {
								Log.i("flag1", "flag1");
								handlerSecond.sendEmptyMessage(FAILED);
							}
						} else {
							Log.i("flag2", "flag2");
							handlerSecond.sendEmptyMessage(FAILED);
						}
					} else {
						Log.i("flag3", "flag3");
						handlerSecond.sendEmptyMessage(FAILED);
					}
				} catch (Exception e) {
					Log.i("flag4", "flag4");
					e.printStackTrace();
					handlerSecond.sendEmptyMessage(FAILED);
				}
			}
		}
	}

	// 单个单位的人员请求线程
	private class MySecondSingleThread extends Thread {
		private MyNodeBean bean;

		public MySecondSingleThread(MyNodeBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			super.run();
			MD5 md5 = new MD5();
			Map<String, String> params = new HashMap<String, String>();
			// Same request as one iteration of MySecondThread, but for the single department that
			// was tapped.
			String deptId = bean.getDesc();
			int parentId = bean.getId();
			params.put("Param1", deptId);
			params.put(
					"ApiKey",
					md5.getMD5ofStr(RequestJson.ApiKey + deptId).toLowerCase());
			try {
				String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST
						+ nextmethod, params, RequestJson.HttpMethod.POST);

				if (jsonStr != null) {
					jsonStr = jsonStr.trim();
					jsonObject = new JSONObject(jsonStr);
					Integer status = jsonObject.getJSONObject("head").getInt(
							"status");
					if (status == 0) {
						List<MyNodeBean> lst = wrapDataPerson(jsonStr,
								parentId);
						if (lst.size() > 0) {
							// As in MySecondThread, the handler rebuilds from database rows that
							// are already inserted.
							handlerSecond.sendEmptyMessage(SUCCESS);
							mDatas.addAll(lst);
						} else {
							Log.i("flag1", "flag1");
							handlerSecond.sendEmptyMessage(FAILED);
						}
					} else {
						Log.i("flag2", "flag2");
						handlerSecond.sendEmptyMessage(FAILED);
					}
				} else {
					Log.i("flag3", "flag3");
					handlerSecond.sendEmptyMessage(FAILED);
				}
			} catch (Exception e) {
				Log.i("flag4", "flag4");
				e.printStackTrace();
				handlerSecond.sendEmptyMessage(FAILED);
			}
		}
	}

	/**
	 * 将json数据转成本地集合(单位)
	 */
	public List<MyNodeBean> wrapDataDept(String jsonStr) throws JSONException {
		// Each department is stored with pid 0, which marks it as a root. The row id returned by
		// insert, cast to int, becomes its node id.
		List<MyNodeBean> lst = new ArrayList<MyNodeBean>();
		JSONArray jsonArray = new JSONObject(jsonStr).getJSONObject("body").getJSONArray(
				"resultlist");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonInfo = jsonArray.getJSONObject(i);
			MyNodeBean obj = new MyNodeBean();
			obj.setPid(0);
			obj.setName(jsonInfo.getString("name"));
			obj.setDesc(jsonInfo.getString("dept_id"));
			int id = (int) DataHelper.insert(context, obj);
			obj.setId(id);
			lst.add(obj);
			Log.i("root", obj.getDesc() + obj.getName());
		}
		return lst;
	}

	/**
	 * 将json数据转成本地集合(单人)
	 */
	public List<MyNodeBean> wrapDataPerson(String jsonStr, int parentId)
			throws JSONException {
		List<MyNodeBean> lst = new ArrayList<MyNodeBean>();
		// 父节点
		MyNodeBean obj = new MyNodeBean();
		// Two group nodes are inserted on every call, even when userList is empty. Their desc
		// equals their name, which is how onCheckChange recognises them.
		obj.setPid(parentId);
		obj.setName("警员");
		obj.setDesc("警员");
		long police_id = DataHelper.insert(context, obj);

		MyNodeBean obj1 = new MyNodeBean();
		obj1.setPid(parentId);
		obj1.setName("家属");
		obj1.setDesc("家属");
		long home_id = DataHelper.insert(context, obj1);

		JSONArray jsonUserArray = new JSONObject(jsonStr).getJSONObject("body").getJSONArray(
				"userList");
		for (int i = 0; i < jsonUserArray.length(); i++) {
			JSONObject jsonInfo = jsonUserArray.getJSONObject(i);
			String isfamily = jsonInfo.getString("isfamily");// 0--警员
																// 1--家属
			MyNodeBean obj2 = new MyNodeBean();
			// The current user is left out of their own department's list.
			if (userBean.getUsername().equals(jsonInfo.getString("name"))) {
				continue;
			} else {
				// isfamily "0" puts the person under 警员. "1" puts them under 家属 with the name of
				// the user they belong to appended.
				if ("0".equals(isfamily)) {
					obj2.setPid((int) police_id);
					obj2.setName(jsonInfo.getString("name"));
				} else if ("1".equals(isfamily)) {
					obj2.setPid((int) home_id);
					obj2.setName(jsonInfo.getString("name") + "("
							+ jsonInfo.getString("belongUser") + "的家属)");
				}
			}
			obj2.setDesc(jsonInfo.getString("userid"));
			obj2.setIsfamily(jsonInfo.getString("isfamily"));
			lst.add(obj2);
			// Each person is inserted after being added to the returned list. The person's row id
			// is not kept.
			DataHelper.insert(context, obj2);
		}
		return lst;
	}

	/**
	 * 将json数据转成本地集合(单人)
	 */
	public List<MyNodeBean> wrapDataPersonOld(String jsonStr, int parentId)
			throws JSONException {
		// Builds a deeper tree. Users go directly under parentId, and each entry of "resultlist"
		// becomes a sub-department with its own 警员 and 家属 groups holding its inner userList.
		List<MyNodeBean> lst = new ArrayList<MyNodeBean>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONArray jsonUserArray = jsonObject.getJSONObject("body").getJSONArray(
				"userList");
		for (int i = 0; i < jsonUserArray.length(); i++) {
			JSONObject jsonInfo = jsonUserArray.getJSONObject(i);
			MyNodeBean obj = new MyNodeBean();
			obj.setPid(parentId);
			obj.setName(jsonInfo.getString("name"));
			obj.setDesc(jsonInfo.getString("userid"));
			obj.setIsfamily(jsonInfo.getString("isfamily"));
			lst.add(obj);
			DataHelper.insert(context, obj);
		}

		JSONArray jsonResultArray = jsonObject.getJSONObject("body")
				.getJSONArray("resultlist");
		for (int j = 0; j < jsonResultArray.length(); j++) {
			JSONObject jsonInfo = jsonResultArray.getJSONObject(j);
			MyNodeBean obj = new MyNodeBean();
			obj.setPid(parentId);
			obj.setName(jsonInfo.getString("deptname"));
			obj.setDesc(jsonInfo.getString("deptid"));
			lst.add(obj);
			long uid = DataHelper.insert(context, obj);

			// 父节点
			MyNodeBean obj1 = new MyNodeBean();
			// The group nodes hang from the sub-department's own row id, not from parentId.
			obj1.setPid((int) uid);
			obj1.setName("警员");
			obj1.setDesc("警员");
			long police_id = DataHelper.insert(context, obj1);

			MyNodeBean obj2 = new MyNodeBean();
			obj2.setPid((int) uid);
			obj2.setName("家属");
			obj2.setDesc("家属");
			long home_id = DataHelper.insert(context, obj2);

			JSONArray jsonInnerUserArray = jsonInfo.getJSONArray("userList");

			for (int k = 0; k < jsonInnerUserArray.length(); k++) {
				JSONObject jsonInnerInfo = jsonInnerUserArray.getJSONObject(k);
				String isfamily = jsonInnerInfo.getString("isfamily");// 0--警员
																		// 1--家属
				MyNodeBean obj3 = new MyNodeBean();

				if ("0".equals(isfamily)) {
					obj3.setPid((int) police_id);
				} else if ("1".equals(isfamily)) {
					obj3.setPid((int) home_id);
				}

				obj3.setName(jsonInnerInfo.getString("name"));
				obj3.setDesc(jsonInnerInfo.getString("userid"));
				obj3.setIsfamily(jsonInnerInfo.getString("isfamily"));
				lst.add(obj3);
				DataHelper.insert(context, obj3);
			}

		}
		return lst;
	}

}
