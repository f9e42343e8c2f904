/*
 * Lets a user write a post with a title, a type and some content, send it to the server, and then
 * upload the images or video chosen in an embedded picker fragment against the id the server
 * returns. At creation a background thread fetches the type list that later fills the type context
 * menu. The chosen type is saved through SystemTool, restored in onResume while no type is set,
 * and cleared in onDestroy. Publishing runs in two stages on worker threads: MyThread posts the
 * text, handler starts the attachment upload on success, and uploadHandler reports the result and
 * finishes the activity. The fragment's isSending flag stays set through both stages and blocks
 * every click until one fails or the upload ends.
 */
package com.mivatia.jljy.activity.service.showhome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceShowHomeWriteActivity extends FragmentActivity implements View.OnClickListener{

    private Context context;
    private Button nav_left;
    private TextView tv_header;
    private TextView tv_right;
    /**
     * Holds the last response parsed by either worker thread, the type-list fetch or the publish
     * request.
     */
    private JSONObject jsonObject;
    private UserBean userBean;
    /**
     * Progress dialog for the running request; it is replaced at each stage and dismissed by the
     * handlers and in onDestroy.
     */
    private Dialog mDialog=null;

    private EditText title_input;
    private TextView type_input;
    private EditText content_input;
    private ImageButton attach_button;

    /**
     * Request code that onActivityResult matches against.
     */
    private static final int PHOTO_UPLOAD = 5;//照片选择界面 requestCode


    /**
     * Types from the server in menu order; a context menu item id is an index into this list, so
     * the list must not change between building the menu and handling the selection.
     */
    private List<ShowHomeTypeBean> lst=new ArrayList<ShowHomeTypeBean>();
    /**
     * type holds the t_id of the chosen type and stays null until onResume or the menu sets it;
     * object_id comes from the publish response and identifies where attachments are uploaded.
     */
    private String title,type,content,object_id;//标题 类型 内容

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_show_home_write);

        context=this;
        // Registers with ExitApplication; finishActivity in onDestroy is the matching removal.
        ExitApplication.getInstance().addActivity(this);

        userBean = SystemTool.getParam(context);
        tv_header=(TextView)findViewById(R.id.tv_header);
        tv_header.setText("发布秀我秀家");
        nav_left=(Button)findViewById(R.id.nav_left);
        nav_left.setOnClickListener(this);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("发布");
        tv_right.setOnClickListener(this);

        title_input= (EditText) findViewById(R.id.title_input);
        type_input= (TextView) findViewById(R.id.type_input);
        content_input= (EditText) findViewById(R.id.content_input);
        // Needed so openContextMenu in onClick shows the menu built in onCreateContextMenu.
        registerForContextMenu(type_input);

        attach_button= (ImageButton) findViewById(R.id.attach_button);
        attach_button.setVisibility(View.GONE);//隐藏附件
        FragmentManager fgm = getSupportFragmentManager();
        // The fragment holds the selected file paths, the video path and the isSending flag that
        // the rest of this class reads and writes.
        selectFragment = SelectImageOrVideoFragment.newInstance(true,true,true);
        fgm.beginTransaction().replace(R.id.fragment_container,selectFragment).commit();


        type_input.setOnClickListener(this);
        content_input.setOnClickListener(this);
        attach_button.setOnClickListener(this);

        // Until this fetch returns, lst is empty and tapping the type field does nothing.
        new Thread(runnable).start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs only while no type is set, so a choice made from the menu survives a pause;
        // otherwise the saved name and id from SystemTool.getHomeInfo are loaded.
        if(type==null){
            SendInfo sendInfo = SystemTool.getHomeInfo(context);
            type_input.setText(sendInfo.getReceiverName());
            type=sendInfo.getReceiverId();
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
     * The back key finishes the activity at key-down and consumes the event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
        Log.i("onDestroy", "onDestroy");
        // Clears the saved type with empty strings; a later instance then gets type "" in
        // onResume, which the publish check rejects until a type is picked from the menu.
        SystemTool.saveHomeInfo(context, "", "");
        ExitApplication.getInstance().finishActivity(this);
    }

    private SelectImageOrVideoFragment selectFragment;
    @Override
    public void onClick(View v) {

        // While an upload stage runs, every click is refused, including the back button in the
        // header.
        if(selectFragment.isSending) {
            ToastUtil.showToast(context, getString(R.string.text_loading_upload));
            return;
        }
        switch (v.getId()) {
            case R.id.nav_left:
                SystemTool.hideKeyboard(v);//隐藏键盘
                finish();
                break;

            case R.id.tv_right://发布
                title=title_input.getText().toString();
                content=content_input.getText().toString();
                // Only an exactly empty title is refused, so a title of spaces passes.
                if("".equals(title)){
                    ToastUtil.showToast(context,"请输入标题");
                    return;
                }
                // Catches the "" type left by the cleared saved info.
                if("".equals(type)){
                    ToastUtil.showToast(context,"请选择类型");
                    return;
                }
                if("".equals(content)){
                    ToastUtil.showToast(context,"内容不能为空");
                    return;
                }
                mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading));

                // Set before the thread starts so that a second tap on publish hits the guard at
                // the top of onClick.
                selectFragment.isSending = true;
                new MyThread().start();//提交终端
                break;

            case R.id.type_input:
                // The menu opens only after the type list has loaded.
                if(lst.size()>0){
                    openContextMenu(v);
                }
                break;

            case R.id.attach_button:
                SystemTool.hideKeyboard(attach_button);//隐藏键盘
                if(selectFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(selectFragment).commit();
                }else {
                    getSupportFragmentManager().beginTransaction().hide(selectFragment).commit();
                }
                break;
        }

    }

    /**
     * Posts the text fields; ApiKey is the lowercase MD5 of the ApiKey constant followed by user
     * id, type, title and content, the same order as Param1 to Param4.
     */
    private class MyThread extends Thread{
        @Override
        public void run() {
            super.run();
            MD5 md5 = new MD5();
            Map<String, String> params = new HashMap<String, String>();
            params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userBean.getUserid()+type+title+content).toLowerCase());
            params.put("Param1",userBean.getUserid());
            params.put("Param2",type);
            params.put("Param3",title);
            params.put("Param4",content);

            Log.i("params", params + "'");
            try {
                String jsonString = RequestJson.getJson(RequestJson.WEB_HOST+"post_swsj.json", params,RequestJson.HttpMethod.POST);
                if (jsonString!= null) {
                    jsonString = jsonString.trim();
                    jsonObject = new JSONObject(jsonString);
                    Integer status = jsonObject.getJSONObject("head").getInt("status");
                    // object_id is read whatever the status is; a head without it throws, and the
                    // catch turns that into JSON_DATA_ERR.
                    object_id=jsonObject.getJSONObject("head").getString("object_id");
                    if (status == 0) {
                        handler.sendEmptyMessage(SUCCESS);
                    }else {
                        handler.sendEmptyMessage(JSON_DATA_ERR);
                    }
                }else{
                    handler.sendEmptyMessage(FAILED_NO_DATA);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(JSON_DATA_ERR);
            }
        }
    }
    /**
     * Message codes shared by both handlers: handler receives SUCCESS, FAILED_NO_DATA or
     * JSON_DATA_ERR from MyThread, and uploadHandler receives SUCCESS or FAILED from the upload
     * thread.
     */
    private static final int SUCCESS =1;
    private static final int FAILED =2;
    private static final int FAILED_NO_DATA =3;
    private static final int JSON_DATA_ERR =4;
    /**
     * Created on the main thread, so handleMessage runs on the UI thread and may touch dialogs,
     * toasts and views.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The publish dialog is dismissed before either branch runs.
            mDialog.dismiss();
            switch (msg.what) {
                case SUCCESS:
                    mDialog = CusDialogFactory.showRequestDialog(context, getString(R.string.text_loading_upload));
                    selectFragment.isSending = true;
                    // Second stage: uploads the selected files against the object_id just
                    // returned.
                    new Thread(){
                        @Override
                        public void run() {
                            FileUpload uploader=new FileUpload(RequestJson.WEB_HOST+"uploadAttach.json");
                            // Once a video is chosen, the endpoint on WEB_HOST3 replaces the
                            // attachment endpoint, and every selected file goes to that one
                            // uploader.
                            if(!TextUtils.isEmpty(selectFragment.videoPath)){
                                uploader=new FileUpload(RequestJson.WEB_HOST3+"uploadVideo.json");
                            }
                            for(String path:selectFragment.selectedDataList) {
                                // Only the video path is sent as is; every other path is replaced
                                // by the file compressImage returns.
                                if (path.equals(selectFragment.videoPath))
                                    uploader.addFile(new File(path));
                                else
                                    uploader.addFile(selectFragment.compressImage(path));
                            }
                            try{
                                Map<String, String> params = new HashMap<String, String>();
                                MD5 md5 = new MD5();
                                String userid = userBean.getUserid();
                                // The signature covers user id, "1" and object_id, matching Param1
                                // to Param3.
                                params.put("ApiKey",md5.getMD5ofStr(RequestJson.ApiKey + userid+"1"+object_id).toLowerCase());
                                params.put("Param1",userid);
                                params.put("Param2","1");
                                params.put("Param3",object_id);
                                uploader.upload(params);
                                uploadHandler.sendEmptyMessage(SUCCESS);
                            }catch (Exception e){
                                e.printStackTrace();
                                // Any exception from compression setup or upload is reported as
                                // FAILED.
                                uploadHandler.sendEmptyMessage(FAILED);
                            }
                        }
                    }.start();
                    break;
                case FAILED:
                case FAILED_NO_DATA:
                case JSON_DATA_ERR:
                    // Clearing the flag lets the user retry; the activity stays open with the
                    // input kept.
                    selectFragment.isSending = false;
                    ToastUtil.showToast(context, "提交失败");
                    break;
            }
        }
    };
    /**
     * Final stage: the activity finishes on both outcomes, but only success sets RESULT_OK with
     * flag true, so the caller can tell the post went through.
     */
    private Handler uploadHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the upload dialog shown in handler's SUCCESS branch.
            mDialog.dismiss();
            selectFragment.isSending= false;
            switch (msg.what) {
                case SUCCESS:
                    ToastUtil.showToast(context, "提交成功");
                    Intent intent=new Intent();
                    intent.putExtra("flag",true);
                    ServiceShowHomeWriteActivity.this.setResult(RESULT_OK,intent);
                    break;
                case FAILED:
                    ToastUtil.showToast(context, "附件上传失败");
                    break;
            }
            finish();
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a PHOTO_UPLOAD result, copies objectname into the title field and toasts the id and
        // name together.
        if (requestCode == PHOTO_UPLOAD&&data!=null) {
            Bundle bundle = data.getExtras();
            String objectid = bundle.getString("objectid");
            String objectname = bundle.getString("objectname");
            title_input.setText(objectname);
            Toast.makeText(context, objectid + " " + objectname, Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("选择类型");
        // Each item id is its index, so the third type gets id 2 and onContextItemSelected maps it
        // back with lst.get(2).
        for (int i = 0; i < lst.size(); i++) {
            menu.add(Menu.NONE, i, Menu.NONE, lst.get(i).getTitle());
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //得到当被选中的item信息
        String t_id = lst.get(item.getItemId()).getT_id();
        // This t_id is later sent as Param2 and signed into the ApiKey.
        type=t_id;
        type_input.setText(item.getTitle());

        // Persists the choice in the same storage onResume reads while type is null; onDestroy
        // clears it again.
        SystemTool.saveHomeInfo(context,type,item.getTitle().toString());
        return super.onContextItemSelected(item);
    }

    /**
     * Fetches page 1 with up to 100 types sorted by createDate descending; lst is replaced only on
     * status 0.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            MD5 md5 = new MD5();
            String userid = userBean.getUserid();
            Map<String, String> params = new HashMap<String, String>();
            params.put("ApiKey", md5.getMD5ofStr(RequestJson.ApiKey + userid).toLowerCase());
            params.put("Param1",userid);
            params.put("page","1");
            params.put("rows","100");
            params.put("sort","createDate");
            params.put("order","desc");
            Log.i("params", "" + params);
            try {
                String jsonString = RequestJson.getJson(RequestJson.WEB_HOST+"xwxj_type_list.json", params,RequestJson.HttpMethod.POST);
                if (jsonString!= null) {
                    jsonString = jsonString.trim();
                    jsonObject = new JSONObject(jsonString);
                    Integer status = jsonObject.getJSONObject("head").getInt("status");
                    if (status == 0) {
                        WrapObjectBean wob = new WrapObjectBean();
                        lst = wob.wrapDataShowHomeType(jsonString);
                    }
                }
            } catch (Exception e) {
                // On failure the list stays empty and nothing is shown to the user; the type field
                // then never opens a menu.
                e.printStackTrace();
            }
        }
    };


}
