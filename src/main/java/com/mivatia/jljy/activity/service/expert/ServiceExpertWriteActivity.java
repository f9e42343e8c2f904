/*
 * Lets a user write a consultation question with a title, content and category, and post it to an
 * expert. On creation, a background runnable fetches the category list into lst, which fills the
 * context menu on the type field. The chosen category is stored through SystemTool and read back
 * in onResume when no type is set yet. Tapping the publish text checks the inputs, shows a
 * progress dialog, sets the fragment's isSending flag and starts MyThread. MyThread posts the
 * question and reports its outcome to handler, which runs on the main thread, clears the flag and
 * closes the screen on success.
 */
package com.mivatia.jljy.activity.service.expert;

import android.annotation.SuppressLint;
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

//咨询专家提问界面
public class ServiceExpertWriteActivity extends FragmentActivity implements View.OnClickListener{
    
    private UserBean userBean;
    private Context context;
    private Button nav_left;
    private TextView tv_header,tv_right,type_input;
    private Dialog mDialog = null;
    private EditText title_input,content_input;
    private ImageButton attach_button;
    private View bottom_layout;
    private SelectImageOrVideoFragment selectFragment;
    private JSONObject jsonObject;
    /**
     * title and content are copied from the inputs on the UI thread just before MyThread starts,
     * and MyThread reads them from its own thread.
     */
    private String title,content,type,object_id,expertId;
    /**
     * Starts empty and is replaced as a whole by the background runnable, so until that load
     * succeeds the type menu has no items and tapping the type field does nothing.
     */
    private List<ShowHomeTypeBean> lst = new ArrayList<ShowHomeTypeBean>();
    //上传成功
    private final static int SUCCESS = 1; 
    //上传错误
    private final static int FAILED = 2; 
    //无返回数据
    private final static int FAILED_NO_DATA = 3;
    //json数据错误
    private final static int JSON_DATA_ERR = 4;
    //图片上传完成
    private final static int PHOTO_UPLOAD = 5;
  
    /**
     * Built as a field initializer on the main thread, so handleMessage runs on the UI thread and
     * may show toasts and call finish; mDialog was created in onClick before MyThread started, so
     * it is not null here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mDialog.dismiss();
            switch (msg.what) {
            case SUCCESS:
                ToastUtil.showToast(context, "提交成功");
                selectFragment.isSending = false;
                finish();
                break;
            // FAILED_NO_DATA and FAILED have no break and fall through to JSON_DATA_ERR, so all
            // three clear the busy flag and show the same failure toast while the screen stays
            // open for another try.
            case FAILED_NO_DATA:
            
            case FAILED:
            
            case JSON_DATA_ERR:
                selectFragment.isSending = false;
                ToastUtil.showToast(context, "提交失败");
                break;
            default:
                break;
            }
        }
    };
    
    private Handler uploadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mDialog.dismiss();
            // The busy flag is cleared before the switch, so every outcome unblocks clicks, and
            // finish runs after the switch whatever the message was.
            selectFragment.isSending = false;
            switch (msg.what) {
            case SUCCESS:
                setResult(RESULT_OK, getIntent().putExtra("flag", true));
                ToastUtil.showToast(context, "提交成功");
                break;
            case FAILED:
                ToastUtil.showToast(context, "附件上传失败");
                break;

            default:
                break;
            }
            
            finish();
        }
    };
  
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_expert_write);
        context = this;
        ExitApplication.getInstance().addActivity(this);
        userBean = SystemTool.getParam(context);
        // The activity must be started with extras holding "expertId"; getExtras returning null
        // would throw here.
        expertId = this.getIntent().getExtras().getString("expertId");
 
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("咨询专家");
        nav_left = (Button) findViewById(R.id.nav_left);
        nav_left.setOnClickListener(this);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("发布");
        tv_right.setOnClickListener(this);
        title_input = (EditText) findViewById(R.id.title_input);
        type_input = (TextView) findViewById(R.id.type_input);
        content_input = (EditText) findViewById(R.id.content_input);
        // The type field opens its context menu through openContextMenu in onClick and only once
        // categories have loaded.
        registerForContextMenu(type_input);
        attach_button = (ImageButton) findViewById(R.id.attach_button);
        bottom_layout = findViewById(R.id.fragment_container);
        // The fragment goes into fragment_container, the same view held in bottom_layout, so
        // hiding that layout also hides the attachment picker.
        selectFragment = SelectImageOrVideoFragment.newInstance(true, true,true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectFragment).commit();
        
        type_input.setOnClickListener(this);
        content_input.setOnClickListener(this);
        attach_button.setOnClickListener(this);
        
        // Loads the category list off the UI thread; the runnable writes lst and jsonObject
        // without posting back to the main thread.
        new Thread(runnable).start();
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume with no type chosen reads the saved receiver id and name, so a
        // menu choice made later is not overwritten on return to this screen.
        if (type==null) {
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
    
    /**
     * 处理按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
        // Back finishes at once and returns true, so the key event is consumed and later key
        // handling does not see it.
        case KeyEvent.KEYCODE_BACK:
            finish();
            flag = true;
            break;
        default:
            flag = super.onKeyDown(keyCode, event);
            break;
        }
        return flag;
    }
    
    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
        Log.i("onDestroy", "onDestroy");
        // Resets the stored receiver id and name to empty strings, so a later instance reads those
        // in onResume instead of this screen's choice.
        SystemTool.saveHomeInfo(context,"","");
        ExitApplication.getInstance().finishActivity(this);
    }
    
    @Override
    @SuppressLint("Recycle")
    public void onClick(View v) {
        // While a post is in flight every click only shows the loading toast, which stops a second
        // submit or leaving the screen before handler clears the flag.
        if (selectFragment.isSending) {
            ToastUtil.showToast(context, getString(R.string.text_loading_upload));
        } else {
        
            switch (v.getId()) {
            case R.id.attach_button:
                SystemTool.hideKeyboard(attach_button);
                // Toggles the attachment area: shown becomes GONE, hidden becomes VISIBLE.
                if (bottom_layout.isShown()) {
                    bottom_layout.setVisibility(View.GONE);
                } else {
                    bottom_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.nav_left:
                SystemTool.hideKeyboard(v);
                finish();
                break;
            case R.id.title_input:
            
            case R.id.content_input:
                bottom_layout.setVisibility(View.GONE);
                break;
            case R.id.tv_right:
                title = title_input.getText().toString();
                content = content_input.getText().toString();
                // Title is checked before content, so with both empty only the title prompt is
                // shown; text made only of spaces passes both checks.
                if ("".equals(title)) {
                    ToastUtil.showToast(context, "请输入标题");
                } else if("".equals(content)) {
                    ToastUtil.showToast(context, "内容不能为空");
                } else {
                    // The dialog and flag are set before the thread starts so the handler can
                    // dismiss the dialog and clear the flag whichever way the post ends.
                    mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));
                    selectFragment.isSending = true;
                    new MyThread().start();
                }
                break;
            case R.id.type_input:
                bottom_layout.setVisibility(View.GONE);
                if (lst.size() > 0) {
                    openContextMenu(v);
                }
                break;

            default:
                break;
            }
        }
       
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to request code 5 with data; it puts objectname into the title field and
        // toasts id and name joined by one space.
        if (requestCode == 5&& data !=null) {
                      Bundle bundle = data.getExtras();
                      String objectid = bundle.getString("objectid");
                      String objectname = bundle.getString("objectname");
                      title_input.setText(objectname);
                      Toast.makeText(context, new StringBuilder().append(objectid).append(" ").append(objectname).toString(), Toast.LENGTH_LONG).show();
          }
       super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("选择类型");

        for (int i = 0; i < lst.size(); i++) {
            // Each menu item's id is its index in lst, which onContextItemSelected uses to find
            // the matching category.
            menu.add(0, i, 0, lst.get(i).getTitle());
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Maps the item id back into lst, so picking the item added with id 2 reads
        // lst.get(2).getT_id(); lst must not have been replaced by a shorter list since the menu
        // was built.
        String t_id = lst.get(item.getItemId()).getT_id();
        type = t_id;
        type_input.setText(item.getTitle());
        // Saves the id and title so onResume of another instance can restore this category before
        // onDestroy resets it.
        SystemTool.saveHomeInfo(context,type,item.getTitle().toString());
        return super.onContextItemSelected(item);
    }
    
   
    
    private Runnable runnable = new Runnable() {
        public void run() {
            MD5 md5 = new MD5();
            String userId = userBean.getUserid();
            Map<String, String> params = new HashMap<String, String>();
            // The key is the lowercase MD5 of ApiKey followed directly by the user id, with no
            // separator.
            params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userId).toLowerCase());
            params.put("Param1", userId);
            // Asks for the first page of 100 rows, newest by createDate first.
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
                    
                    // On a non-zero status, a missing response or any exception, lst keeps its
                    // earlier value and no message is sent, so the UI gets no notice of the
                    // failure.
                    if (status == 0) {
                        WrapObjectBean wob = new WrapObjectBean();
                        lst = wob.wrapDataShowHomeType(jsonStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    private class MyThread extends Thread {

        @Override
        public void run() {
            super.run();
            MD5 md5 = new MD5();
            Map<String, String> params = new HashMap<String, String>();
            // The key hashes ApiKey, user id, expert id, title and content joined in that order,
            // so changing any of those values or their order changes the key sent.
            params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey+userBean.getUserid()+expertId+title+content).toLowerCase());
            params.put("Param1", userBean.getUserid());
            params.put("Param2", expertId);
            params.put("Param3", title);
            params.put("Param4", content);
            Log.i("params", params + "'");
            try {
              String jsonStr = RequestJson.getJson(RequestJson.WEB_HOST3 + "post_consult.json", params, RequestJson.HttpMethod.POST);
              if (jsonStr != null) {
                  jsonStr = jsonStr.trim();
                  jsonObject = new JSONObject(jsonStr);
                  Integer status = jsonObject.getJSONObject("head").getInt("status");
                  // object_id is read whatever the status; optString gives an empty string when
                  // the head has no object_id.
                  object_id = jsonObject.getJSONObject("head").optString("object_id");
                // Status 0 means success; any other status, like a parse error below, is reported
                // as JSON_DATA_ERR.
                if (status == 0) {
                    handler.sendEmptyMessage(SUCCESS);
                  } else {
                    handler.sendEmptyMessage(JSON_DATA_ERR);
                  }
              } else {
                  // A null response goes to FAILED_NO_DATA, which the handler treats the same as
                  // the other failures.
                  handler.sendEmptyMessage(FAILED_NO_DATA);
              }
            } catch (Exception e) {
              e.printStackTrace();
              handler.sendEmptyMessage(JSON_DATA_ERR);
            }
        }
      }
        
}
