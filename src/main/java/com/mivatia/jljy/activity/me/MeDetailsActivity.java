/*
 * Profile screen that shows the UserBean saved by SystemTool and lets each editable field be
 * changed in another screen. Text and date fields open MeDetailsUpdateActivity; sex and marital
 * status open MeDetailsUpdateChooseActivity with a fixed list of choices. Each is started for a
 * result with the field number as request code, and the returned "item" extra is written into the
 * bean, its TextView and local storage, so every field follows one path keyed by that number.
 * Avatar, name, account and company are only displayed.
 */
package com.mivatia.jljy.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;

import java.util.ArrayList;

/**
 * 个人详情：显示登录用户的资料，点击一项进入修改页面，修改成功后保存到本地并刷新显示
 */
public class MeDetailsActivity extends Activity implements View.OnClickListener {

	// 字段编号，修改页面作为 update_userinfo.json 的 Param2 提交，也作为 requestCode
	private static final int NO_SEX = 1;
	private static final int NO_BIRTHDAY = 2;
	private static final int NO_MARRY = 3;
	private static final int NO_TELEPHONE = 4;
	private static final int NO_QQ = 5;
	private static final int NO_WEIXIN = 6;
	private static final int NO_EMAIL = 7;
	private static final int NO_DESC = 8;

	// 修改成功时的返回码，300 时修改页面按日期处理
	private static final int RESULT_TEXT = 100;
	/**
	 * RESULT_CHOOSE goes only to the choice screen, while RESULT_TEXT and RESULT_DATE go to the
	 * edit screen.
	 */
	private static final int RESULT_CHOOSE = 200;
	private static final int RESULT_DATE = 300;

	private Context context;
	/**
	 * Loaded once in onCreate, then changed in place by onActivityResult before each save.
	 */
	private UserBean userBean;

	private Button nav_left;
	private TextView tv_header;
	private ImageView avatar;
	private TextView sex_text, birthday_text, marry_text, telephone_text, qq_text,
			weixin_text, email_text, desc_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_details);
		context = this;
		// Joins ExitApplication's list, and onDestroy takes it off again.
		ExitApplication.getInstance().addActivity(this);
		userBean = SystemTool.getParam(context);

		nav_left = (Button) findViewById(R.id.nav_left);
		nav_left.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("个人资料");

		avatar = (ImageView) findViewById(R.id.avatar);
		// The stored avatar path is relative to RequestJson.HOST and is loaded with the global
		// Universal-Image-Loader.
		ImageLoader.getInstance().displayImage(RequestJson.HOST + userBean.getAvatar(), avatar);
		((TextView) findViewById(R.id.username_text)).setText(userBean.getUsername());
		((TextView) findViewById(R.id.account_text)).setText(userBean.getAccount());
		((TextView) findViewById(R.id.corpname_text)).setText(userBean.getCorpname());

		sex_text = (TextView) findViewById(R.id.sex_text);
		birthday_text = (TextView) findViewById(R.id.birthday_text);
		marry_text = (TextView) findViewById(R.id.marry_text);
		telephone_text = (TextView) findViewById(R.id.telephone_text);
		qq_text = (TextView) findViewById(R.id.qq_text);
		weixin_text = (TextView) findViewById(R.id.weixin_text);
		email_text = (TextView) findViewById(R.id.email_text);
		desc_text = (TextView) findViewById(R.id.desc_text);

		// These eight fields are the ones onActivityResult rewrites; the three above have no edit
		// path.
		sex_text.setText(userBean.getSex());
		birthday_text.setText(userBean.getBirthday());
		marry_text.setText(userBean.getMarry());
		telephone_text.setText(userBean.getTelephone());
		qq_text.setText(userBean.getQq());
		weixin_text.setText(userBean.getWeixin());
		email_text.setText(userBean.getEmail());
		desc_text.setText(userBean.getDesc());

		findViewById(R.id.sex_view).setOnClickListener(this);
		findViewById(R.id.birthday_view).setOnClickListener(this);
		findViewById(R.id.marry_view).setOnClickListener(this);
		findViewById(R.id.telephone_view).setOnClickListener(this);
		findViewById(R.id.qq_view).setOnClickListener(this);
		findViewById(R.id.weixin_view).setOnClickListener(this);
		findViewById(R.id.email_view).setOnClickListener(this);
		findViewById(R.id.desc_view).setOnClickListener(this);
		// The password screen is started without a result, so it never changes userBean here.
		findViewById(R.id.update_pwd_view).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			finish();
			break;
		case R.id.sex_view:
			// Choices are rebuilt on each tap, as an ArrayList because putStringArrayListExtra
			// requires one.
			ArrayList<String> sexList = new ArrayList<String>();
			sexList.add("男");
			sexList.add("女");
			toChoose(NO_SEX, "性别", userBean.getSex(), sexList);
			break;
		case R.id.marry_view:
			ArrayList<String> marryList = new ArrayList<String>();
			marryList.add("已婚");
			marryList.add("未婚");
			toChoose(NO_MARRY, "婚姻状况", userBean.getMarry(), marryList);
			break;
		case R.id.birthday_view:
			// Birthday is the only field that passes RESULT_DATE.
			toEdit(NO_BIRTHDAY, RESULT_DATE, "生日", "请选择生日", userBean.getBirthday());
			break;
		case R.id.telephone_view:
			toEdit(NO_TELEPHONE, RESULT_TEXT, "手机", "请输入手机号码", userBean.getTelephone());
			break;
		case R.id.qq_view:
			toEdit(NO_QQ, RESULT_TEXT, "QQ", "请输入QQ号码", userBean.getQq());
			break;
		case R.id.weixin_view:
			toEdit(NO_WEIXIN, RESULT_TEXT, "微信", "请输入微信号", userBean.getWeixin());
			break;
		case R.id.email_view:
			toEdit(NO_EMAIL, RESULT_TEXT, "邮箱", "请输入邮箱", userBean.getEmail());
			break;
		case R.id.desc_view:
			toEdit(NO_DESC, RESULT_TEXT, "个人简介", "请输入个人简介", userBean.getDesc());
			break;
		case R.id.update_pwd_view:
			startActivity(new Intent(context, MeUpdatePwdActivity.class));
			break;
		}
	}

	// 文字或日期字段
	private void toEdit(int valueNo, int resultCode, String title, String hint, String value) {
		Intent intent = new Intent(context, MeDetailsUpdateActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("hint", hint);
		intent.putExtra("value", value);
		intent.putExtra("resultCode", resultCode);
		intent.putExtra("valueNo", valueNo);
		// valueNo goes both as an extra and as the request code, and onActivityResult switches on
		// the request code, so the two must stay equal. Example: the QQ row sends 5, and a result
		// for 5 updates qq_text.
		startActivityForResult(intent, valueNo);
	}

	// 从列表中选择的字段
	private void toChoose(int valueNo, String title, String curData, ArrayList<String> list) {
		Intent intent = new Intent(context, MeDetailsUpdateChooseActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("resultCode", RESULT_CHOOSE);
		intent.putExtra("valueNo", valueNo);
		intent.putExtra("curData", curData);
		intent.putStringArrayListExtra("list", list);
		// Same path as toEdit, with RESULT_CHOOSE and the current value passed as curData.
		startActivityForResult(intent, valueNo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回键关闭修改页面时为 RESULT_CANCELED，没有修改
		if (resultCode == RESULT_CANCELED || data == null) {
			return;
		}
		// The result code is not compared with 100, 200 or 300; any result that is not cancelled
		// and carries data is applied.
		String item = data.getStringExtra("item");
		switch (requestCode) {
		case NO_SEX:
			userBean.setSex(item);
			sex_text.setText(item);
			break;
		case NO_BIRTHDAY:
			userBean.setBirthday(item);
			birthday_text.setText(item);
			break;
		case NO_MARRY:
			userBean.setMarry(item);
			marry_text.setText(item);
			break;
		case NO_TELEPHONE:
			userBean.setTelephone(item);
			telephone_text.setText(item);
			break;
		case NO_QQ:
			userBean.setQq(item);
			qq_text.setText(item);
			break;
		case NO_WEIXIN:
			userBean.setWeixin(item);
			weixin_text.setText(item);
			break;
		case NO_EMAIL:
			userBean.setEmail(item);
			email_text.setText(item);
			break;
		case NO_DESC:
			userBean.setDesc(item);
			desc_text.setText(item);
			break;
		default:
			// An unknown request code returns before the save, so nothing is written.
			return;
		}
		// 保存到本地，“我”页面和其他页面读取的是本地用户信息
		SystemTool.saveParam(context, userBean);
	}
}
