/*
 * Lets the user write a suggestion with a title, body text, a type picked from a server list and
 * optional image attachments, then posts it and uploads the attachments. onCreate starts a
 * background load that fills lst with the types. The 发布 click checks the input and starts
 * MyThread. MyThread reports to handler, and on success handler starts an upload thread keyed by
 * the returned object_id. uploadHandler then reports the outcome, opens MeSuggestionActivity and
 * finishes. selectFragment.isSending is the shared busy flag that blocks clicks while a request
 * runs, and the chosen type is kept through SystemTool's home info.
 */
package com.mivatia.jljy.activity.me.remark;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.other.SelectImageOrVideoFragment;
import com.mivatia.jljy.activity.upload.FileUpload;
import com.mivatia.jljy.model.SendInfo;
import com.mivatia.jljy.model.ShowHomeTypeBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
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

import org.json.JSONObject;

public class MeSuggestionWriteActivity extends FragmentActivity implements View.OnClickListener {
    private Context context;
    private Button nav_left;
    private TextView tv_header;
    private TextView tv_right;
    private EditText title_input;
    private TextView type_input;
    private EditText content_input;
    private SelectImageOrVideoFragment selectFragment;
    private ImageButton attach_button;
    private String title;
    private String content;
    private Dialog mDialog = null;
    private UserBean userBean;
    private JSONObject jsonObject;
    /**
     * SUCCESS and FAILED are read by both handlers, FAILED_NO_DATA and JSON_DATA_ERR only by
     * handler, and PHOTO_UPLOAD is the request code that onActivityResult checks.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int FAILED_NO_DATA = 3;
    private static final int JSON_DATA_ERR = 4;
    private static final int PHOTO_UPLOAD = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_suggestion_write);
        context = this;
        // Registers with ExitApplication; onDestroy makes the matching finishActivity call.
        ExitApplication.getInstance().addActivity(this);
        userBean = SystemTool.getParam(context); //得到用户帐号
        // 得到页面头的控件
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("发布建议");
        nav_left = (Button) findViewById(R.id.nav_left);
        nav_left.setOnClickListener(this);
        // 得到右边菜单
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("发布");
        tv_right.setOnClickListener(this);
        // 初始化界面数据
        title_input = (EditText) findViewById(R.id.title_input);
        type_input = (TextView) findViewById(R.id.type_input);
        content_input = (EditText) findViewById(R.id.content_input);
        // Registering type_input lets openContextMenu in onClick build the menu from lst through
        // onCreateContextMenu.
        registerForContextMenu(type_input);
        attach_button = (ImageButton) findViewById(R.id.attach_button);
        attach_button.setVisibility(View.GONE);
        // The activity later reads this fragment's selectedDataList, compressImage and isSending,
        // so it must exist before any click is handled.
        selectFragment = SelectImageOrVideoFragment.newInstance(true, true, false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, selectFragment)
                .commit();
        type_input.setOnClickListener(this);
        content_input.setOnClickListener(this);
        attach_button.setOnClickListener(this);
        // Loads the type list off the main thread; until it finishes, lst is empty and the type
        // menu will not open.
        new Thread(runnable).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // type is null only until this instance restores or picks one, so later resumes keep the
        // user's choice instead of re-reading the stored receiver.
        if (type == null) {
            SendInfo sendInfo = SystemTool.getHomeInfo(context);
            type_input.setText(sendInfo.getReceiverName());
            type = sendInfo.getReceiverId();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes directly and consumes the back key.
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here avoids a dialog window outliving its activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
        Log.i("onDestroy", "onDestroy");
        // Clears the stored receiver so the type saved by onContextItemSelected is not restored by
        // a later instance.
        SystemTool.saveHomeInfo(context,"","");
        ExitApplication.getInstance().finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        // While an upload or post is in progress every click, including the back button in the
        // header, only shows a toast.
        if (selectFragment.isSending) {
            ToastUtil.showToast(context, getString(R.string.text_loading_upload));
        } else {
            switch (v.getId()) {
                case R.id.nav_left:
                    SystemTool.hideKeyboard(v);
                    finish();
                    break;
                case R.id.tv_right:
                    title = title_input.getText().toString();
                    content = content_input.getText().toString();
                    // Only exactly empty text is rejected; a title of a single space passes and is
                    // sent.
                    if ("".equals(title)) {
                        ToastUtil.showToast(context, "请输入标题");
                    } else if ("".equals(content)) {
                        ToastUtil.showToast(context, "内容不能为空");
                    } else {
                        // The dialog and busy flag are set before the thread starts, so a second
                        // tap on 发布 hits the isSending guard instead of posting twice.
                        mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
                        selectFragment.isSending = true;
                        new MyThread().start();
                    }
                    break;
                case R.id.type_input:
                    // The menu opens only after the type load has returned at least one type.
                    if (lst.size() > 0) {
                        openContextMenu(v);
                    }
                    break;
                case R.id.attach_button:
                    SystemTool.hideKeyboard(attach_button);
                    if (selectFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(selectFragment).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().hide(selectFragment).commit();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created on the main thread, so it runs MyThread's results there; it first dismisses the
     * posting dialog opened in onClick.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            mDialog.dismiss();
            switch (msg.what) {
                case SUCCESS:
                    // 处理消息
                    mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading_upload));
                    selectFragment.isSending = true;
                    new Thread(){
                        @Override
                        public void run() {
                            FileUpload upload = new FileUpload(RequestJson.WEB_HOST + "uploadAttach.json");
                            // Each selected path is added as a compressed file; with nothing
                            // selected the loop adds nothing and upload still sends the
                            // parameters.
                            for (String imgPath : selectFragment.selectedDataList) {
                                upload.addFile(selectFragment.compressImage(imgPath));
                            }
                            try {
                                Map<String, String> params = new HashMap<String, String>();
                                MD5 md5= new MD5();
                                // This local type shadows the field, so the upload always sends
                                // "4" as Param2, not the selected suggestion type.
                                String type = "4";
                                String userid = userBean.getUserid();
                                // The key is the lowercased MD5 of ApiKey, userid, "4" and
                                // object_id joined with no separators; for userid "u1" and
                                // object_id "9" the hashed text ends in "u149".
                                params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userid + type + object_id).toLowerCase());
                                params.put("Param1", userid);
                                params.put("Param2", type);
                                params.put("Param3", object_id);
                                upload.upload(params);
                                uploadHandler.sendEmptyMessage(SUCCESS);
                            } catch (Exception e) {
                                e.printStackTrace();
                                uploadHandler.sendEmptyMessage(FAILED);
                            }
                        }
                    }.start();
                    break;
                // The dialog was already dismissed above; clearing the flag lets the user edit and
                // tap 发布 again, since the activity stays open.
                case FAILED:
                case FAILED_NO_DATA:
                case JSON_DATA_ERR:
                    selectFragment.isSending = false;
                    ToastUtil.showToast(context, "提交失败");
                    break;
            }

        }
    };

    /**
     * Both outcomes open MeSuggestionActivity and finish, because the suggestion itself is already
     * posted even when only the attachment upload failed.
     */
    private Handler uploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            mDialog.dismiss();
            selectFragment.isSending = false;
            switch (msg.what) {
                case SUCCESS:
                    // 处理消息
                    setResult(RESULT_OK, getIntent().putExtra("flag", true));
                    ToastUtil.showToast(context, "提交成功");
                    break;
                case FAILED:
                    ToastUtil.showToast(context, "附件上传失败");
                    break;
            }
            Intent intent = new Intent(context, MeSuggestionActivity.class);
            context.startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the picker returns without a result, so that case is skipped.
        if (requestCode == PHOTO_UPLOAD && data != null) {
            Bundle bundle = data.getExtras();
            String objectid = bundle.getString("objectid");
            String objectname = bundle.getString("objectname");
            title_input.setText(objectname);
            Toast.makeText(context, objectid + " " + objectname, Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            MD5 md5 = new MD5();
            Map<String, String> params = new HashMap<String, String>();
            // The hash covers userid, type, title and content in the same order as Param1 to
            // Param4; changing either side alone breaks the key.
            params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userBean.getUserid() + type + title + content).toLowerCase());
            params.put("Param1", userBean.getUserid());
            params.put("Param2", type);
            params.put("Param3", title);
            params.put("Param4", content);
            Log.i("params", params + "'");
            try {
                String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2 + "post_yjjy.json", params, RequestJson.HttpMethod.POST);
                if (jsonStr != null) {
                    jsonStr = jsonStr.trim();
                    jsonObject = new JSONObject(jsonStr);
                    Integer status = jsonObject.getJSONObject("head").getInt("status");
                    // object_id is read before the status check; if the head has no object_id,
                    // getString throws and the catch reports JSON_DATA_ERR.
                    object_id = jsonObject.getJSONObject("head").getString("object_id");
                    // Status 0 leads to the attachment upload; any other status becomes
                    // JSON_DATA_ERR.
                    if (status == 0) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        handler.sendEmptyMessage(JSON_DATA_ERR);
                    }
                } else {
                    // A null response becomes FAILED_NO_DATA, which handler treats like the other
                    // failures.
                    handler.sendEmptyMessage(FAILED_NO_DATA);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(JSON_DATA_ERR);
            }
        }
    }

    /**
     * The loader replaces this list as a whole, and context menu item ids are indexes into it.
     */
    private List<ShowHomeTypeBean> lst = new ArrayList<ShowHomeTypeBean>();
    private String type;
    /**
     * Set from the post response in MyThread and sent as Param3 of the attachment upload.
     */
    private String object_id;
    /**
     * Requests page 1 with up to 100 types, newest createDate first; on a non-zero status or any
     * exception lst stays empty.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            MD5 md5 = new MD5();
            String userid = userBean.getUserid();
            Map<String, String> params = new HashMap<String, String>();
            params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userid).toLowerCase());
            params.put("Param1", userid);
            params.put("page", "1");
            params.put("rows", "100");
            params.put("sort", "createDate");
            params.put("order", "desc");
            Log.i("params", "" + params);
            try {
                String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST2 + "yjjy_type_list.json", params, RequestJson.HttpMethod.POST);
                if (jsonStr != null) {
                    jsonStr = jsonStr.trim();
                    jsonObject = new JSONObject(jsonStr);
                    Integer status = jsonObject.getJSONObject("head").getInt("status");
                    if (status == 0) {
                        // 执行json数据解析
                        WrapObjectBean wob = new WrapObjectBean();
                        lst = wob.wrapDataShowHomeType(jsonStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("选择类型");//标题
        // The item id is the list index, so the third type gets id 2 and onContextItemSelected
        // maps it back with lst.get(2).
        for (int i = 0; i < lst.size(); i++) {
            menu.add(0, i, 0, lst.get(i).getTitle());//组ID，条目id，
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String t_id = lst.get(item.getItemId()).getT_id();
        type = t_id;
        type_input.setText(item.getTitle());
        // Stores the id and title through SystemTool; onResume reads them back while type is null,
        // and onDestroy clears them.
        SystemTool.saveHomeInfo(context,type,item.getTitle().toString());
        return super.onContextItemSelected(item);
    }
    
}
