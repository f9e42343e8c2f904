/*
 * Shows the detail page for one item, identified by the "objectid" extra, and runs a per-second
 * countdown. The item's data and its comment list are fetched on two background threads,
 * `runnable` and `runnableComment`, whose results come back to the main thread through `handler`
 * and `handlerComment`. Loading begins when the window first gets focus, again on each later
 * `onResume` and on each pull-down refresh. The shared field `bean` is written by the detail
 * thread before its message is sent, then read by the handlers, the countdown tick and the buy
 * checks. The buy button checks stock, the user's role and a per-person limit, then opens order
 * submission for a result; a `RESULT_OK` from it closes this page.
 */
package com.mivatia.jljy.activity.service.life;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.ReplyLifeAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.tool.DensityUtil;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.LifeExpressBean;
import com.mivatia.jljy.model.ReplyBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.model.WrapObjectBean;
import com.mivatia.jljy.pulltorefreshandload.PullToRefreshLayout;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.ExitApplication;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.StringTools;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ServiceLifeExpressDetailsActivity extends Activity implements
        View.OnClickListener {
    /**
     * Codes carried in `msg.what` by both request threads. The countdown tick uses the literal 1
     * on its own handler, `mHandler`, so it never reaches the switch in `handler`.
     */
    private static final int SUCCESS = 1;
    private static final int FAILED = 2;
    private static final int FAILED_NO_DATA = 3;
    private static final int JSON_DATA_ERR = 4;
    private Context context;
    /**
     * The loading dialog. It is replaced on each load, dismissed by `handler` when the detail
     * result arrives, and dismissed again in `onDestroy`.
     */
    private Dialog mDialog = null;
    /**
     * Item id read from the launching intent. It is sent as Param2 and is also part of the ApiKey
     * hash in both requests.
     */
    private String objectid;
    private Button nav_left;
    private TextView tv_header;
    private Bundle bundle;
    /**
     * Parsed item detail. It stays null until the first successful detail response; the countdown,
     * `roleCanBuy`, `showBuyPermission` and the buy click all dereference it.
     */
    private LifeExpressBean bean;
    private WebView web_details;
    private String userId;
    private ViewGroup imageViewGroup;
    private ViewPager imageViewPager;
    /**
     * One pager page and one indicator dot per image URL. `setImageViewPage` rebuilds both arrays
     * on each successful load.
     */
    private ImageView[] mImageViews;
    private ImageView[] tips;
    private PullToRefreshLayout ptrl;
    private TextView saler_content;
    private TextView shop_content;
    private TextView product_content;
    private TextView product_look;
    private TextView saler_look;
    private TextView shop_look;
    private Button button_buy;
    private Button button_lock;
    private TextView sale_count;
    private View last_time_view;
    private TextView last_time_tips;
    private TextView remain_count;
    private RatingBar ratingBar;
    private TextView ratingBarText;
    private TextView ratingBarTextDesc;
    private ListView listView;
    private ListView contentView;
    private NoScrollGridView gridView;
    private NoScrollGridView gridView3;
    /**
     * CSS prepended to the item's HTML in the WebView, so embedded images are scaled to the screen
     * width.
     */
    private String webViewStyle;
    private UserBean user;
    /**
     * Raw parsed responses. They are assigned on the worker threads, not on the main thread.
     */
    private JSONObject jsonObject;
    private JSONObject jsonReplyObject;
    private TextView last_time;
    private TextView last_time_hour;
    private TextView last_time_min;
    private TextView last_time_sec;
    private TextView end_date;
    private TextView last_price;
    private TextView price;
    private TextView pic_desc;

    /**
     * Comment list, set by the comment thread just before it sends SUCCESS to `handlerComment`.
     */
    private List<ReplyBean> replyLst;
    /**
     * Scroll target used after comments load. It is set to 0 in `onCreate` and nothing in the
     * shown code changes it.
     */
    private int position;
    private ReplyLifeAdapter adapter;
    private View topListView;
    private TextView txt_permission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_life_express_details);
        context = this;
        ExitApplication.getInstance().addActivity(this);

        position = 0;

        // The extras must be non-null and carry "objectid"; otherwise the next line fails.
        bundle = this.getIntent().getExtras();
        objectid = bundle.getString("objectid");// 获取传递参数
        // `userId` is taken once here for the detail request; the comment thread reads it again
        // from stored params each time it runs.
        user = SystemTool.getParam(context);
        userId = user.getUserid();

        nav_left = (Button) findViewById(R.id.nav_left);
        nav_left.setOnClickListener(this);
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("\u751f\u6d3b\u5feb\u8f66\u8be6\u60c5");

        listView = (ListView) findViewById(R.id.listView);
        // The header is inflated without a parent. It is then given `AbsListView` layout params so
        // the list measures it like a row, full width and wrapped height.
        topListView = getLayoutInflater().inflate(
                R.layout.service_life_express_details_top, null);
        topListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // The header goes only to the list that shows (listView stays gone): a view has one parent.
        contentView = (ListView) findViewById(R.id.content_view);
        // The false flag makes the header non-selectable, so taps on it are not treated as list
        // item clicks.
        contentView.addHeaderView(topListView, null, false);

        gridView = (NoScrollGridView) findViewById(R.id.gridview);
        gridView3 = (NoScrollGridView) findViewById(R.id.gridview3);

        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MyListener());

        pic_desc = (TextView) findViewById(R.id.pic_desc);
        last_price = (TextView) findViewById(R.id.last_price);
        price = (TextView) findViewById(R.id.price);
        sale_count = (TextView) findViewById(R.id.sale_count);
        remain_count = (TextView) findViewById(R.id.remain_count);

        end_date = (TextView) findViewById(R.id.end_date);

        last_time = (TextView) findViewById(R.id.last_time);
        last_time_view = findViewById(R.id.last_time_view);
        last_time_tips = (TextView) findViewById(R.id.last_time_tips);
        last_time_hour = (TextView) findViewById(R.id.last_time_hour);
        last_time_min = (TextView) findViewById(R.id.last_time_min);
        last_time_sec = (TextView) findViewById(R.id.last_time_sec);

        product_content = (TextView) findViewById(R.id.product_content);
        saler_content = (TextView) findViewById(R.id.saler_content);
        shop_content = (TextView) findViewById(R.id.shop_content);

        product_look = (TextView) findViewById(R.id.product_look);
        saler_look = (TextView) findViewById(R.id.saler_look);
        shop_look = (TextView) findViewById(R.id.shop_look);

        // The "look" toggles start hidden. `handler` decides whether to show them after the text
        // is set and laid out.
        product_look.setVisibility(View.GONE);
        saler_look.setVisibility(View.GONE);
        shop_look.setVisibility(View.GONE);
        product_look.setOnClickListener(this);
        saler_look.setOnClickListener(this);
        shop_look.setOnClickListener(this);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBarText = (TextView) findViewById(R.id.ratingBarText);
        ratingBarTextDesc = (TextView) findViewById(R.id.ratingBarTextDesc);

        button_buy = (Button) findViewById(R.id.button_buy);
        button_lock = (Button) findViewById(R.id.button_lock);
        txt_permission = (TextView) findViewById(R.id.txt_permission);

        button_buy.setOnClickListener(this);

        web_details = (WebView) findViewById(R.id.webView_goods_details);
        // Any link tapped in the detail HTML is handed to an external VIEW intent. Returning true
        // stops the WebView from navigating itself.
        web_details.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 声明点击链接时触发的动作
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                return true;
            }
        });

        WebSettings webSettings = web_details.getSettings();
        // `SINGLE_COLUMN` layout makes the HTML fit the view width instead of requiring sideways
        // scrolling.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Screen width converted to dp. For example, if `px2dip` yields 360, the style below caps
        // images at 350px with auto height.
        int maxWidth = DensityUtil.px2dip(context, getResources()
                .getDisplayMetrics().widthPixels);
        webViewStyle = String
                .format("<style>img{max-width: %dpx;height: auto;} body{color:#999999; font-style:normal; font-size:16px; line-height: 20px}</style> ",
                        maxWidth - 10);

        imageViewGroup = (ViewGroup) findViewById(R.id.viewGroup);
        imageViewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // This switches on `resultCode`. Only the order page is started for a result here, with
        // request code 0. On `RESULT_OK` its "flag" extra is copied onto this page's own result,
        // and the page closes at once.
        switch (resultCode) {
        case RESULT_OK:
            boolean flag = data.getExtras().getBoolean("flag");
            this.setResult(RESULT_OK, this.getIntent().putExtra("flag", flag));// 消费流程结束，立即返回
            finish();
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // `isFirstIn` starts true, so only the first focus gain triggers `autoRefresh`. Later
        // loads come from `onResume`, which skips the first resume for exactly this reason.
        if (isFirstIn) {
            ptrl.autoRefresh();
            isFirstIn = false;
        }
    }

    // 重写onResume方法，用来刷新数据
    @Override
    protected void onResume() {
        super.onResume();
        // On later resumes any earlier dialog is dismissed before a new one is shown, so none is
        // left on screen. Both threads are then restarted so the data reflects changes made
        // elsewhere, such as after an order.
        if (!isFirstIn) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = CusDialogFactory.showRequestDialog(context,
                    getString(R.string.text_loading));
            new Thread(runnable).start();// 重新刷新数据
            new Thread(runnableComment).start();
        }
    }

    /**
     * Pull-down starts both loads and calls `refreshFinish(0)` right away, without waiting for the
     * threads. Load-more fetches nothing and only finishes.
     */
    private class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            mDialog = CusDialogFactory.showRequestDialog(context,
                    getString(R.string.text_loading));
            new Thread(runnable).start();
            new Thread(runnableComment).start();
            pullToRefreshLayout.refreshFinish(0);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefreshLayout.refreshFinish(0);
        }
    }

    private boolean isFirstIn = true;

    /**
     * A single Timer serves the whole page. `timerTask` holds the current tick task and is
     * replaced on each successful detail load.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;

    // 每秒把服务器时间推进一秒并刷新倒计时
    private Handler mHandler = new Handler() {
        // Runs on the main thread for each timer tick. It advances the stored server time by
        // exactly one second, then redraws the countdown. For example, a server time of 12:00:00
        // becomes 12:00:01, and a remaining time of 90 s shows as 89 s.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                long milli = StringTools.getSpecilMillis(bean.getServerTime());
                milli = milli + 1000;
                bean.setServerTime(StringTools.makeDateTime(StringTools.getDateTime(milli)));
                updateLastTime();
            }
        }
    };

    // 请求数据函数
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // The message is obtained before the request so the finally block can always send one,
            // even when parsing throws.
            Message message = handler.obtainMessage();

            MD5 md5 = new MD5();

            Map<String, String> params = new HashMap<String, String>();
            // ApiKey is the lowercase MD5 of the `RequestJson.ApiKey` constant followed by
            // `userId` and `objectid`. The comment request builds the same key.
            params.put("ApiKey",
                    md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid)
                            .toLowerCase());
            params.put("Param1", userId);
            params.put("Param2", objectid);

            try {
                String url = RequestJson.WEB_HOST3 + "shkc_detail.json";
                String result = RequestJson.getJson(url, params,
                        RequestJson.HttpMethod.POST);
                // A null result gives `FAILED_NO_DATA`; a head status other than 0 gives
                // `JSON_DATA_ERR`; any exception while parsing also gives `JSON_DATA_ERR`.
                if (result != null) {
                    result = result.trim();

                    jsonObject = new JSONObject(result);// 返回数据
                    Integer status = jsonObject.getJSONObject("head").getInt(
                            "status"); // status=0为成功

                    if (status == 0) {
                        WrapObjectBean wob = new WrapObjectBean();
                        // `bean` is assigned here on the worker thread before the SUCCESS message
                        // is queued, so the handler sees it filled. `message.obj` also carries the
                        // body, but the handler reads `bean` instead.
                        bean = wob.wrapDataLifeExpressDetail(result);

                        JSONObject jsonInfo = jsonObject.getJSONObject("body");

                        message.what = SUCCESS;

                        message.obj = jsonInfo;
                    } else {
                        message.what = JSON_DATA_ERR;
                    }
                } else {
                    message.what = FAILED_NO_DATA;
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = JSON_DATA_ERR;
            } finally {
                handler.sendMessage(message);
            }

        }
    };

    // handler，处理请求结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Any exception while filling the views is caught and ignored. The views set
                // before the failing line keep their new values, and the rest keep their old ones.
                try {

                    setImageViewPage(bean.getGoods_pic());

                    pic_desc.setText(bean.getProduct_name());
                    last_price.setText(bean.getDiscount_price());
                    price.setText("\u539f\u4ef7\uff1a\u00a5" + bean.getPrice());
                    sale_count.setText("\u5df2\u552e" + bean.getSaled_num() + "\u4ef6");
                    remain_count.setText("\u5269\u4f59" + bean.getLeave_num() + "\u4ef6");

                    end_date.setText("\u7ed3\u675f\u65e5\u671f" + bean.getEnd_date());
                    // The countdown is drawn once now, so the first value appears without waiting
                    // the timer's one-second delay.
                    updateLastTime();

                    // The previous tick task is cancelled first, so repeated loads never leave
                    // several tasks running. Two live tasks would push the server time forward 2 s
                    // per real second.
                    if (timerTask != null) {
                        timerTask.cancel();
                    }
                    timerTask = new TimerTask() {
                        public void run() {
                            Message message = Message.obtain();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    };
                    // The first tick comes after 1000 ms, then one tick every 1000 ms until
                    // cancelled.
                    timer.schedule(timerTask, 1000, 1000);

                    product_content.setText(bean.getContent());
                    saler_content.setText(bean.getSeller_content());
                    shop_content.setText(bean.getBuy_tip());

                    // The HTML is loaded with a null base URL, with `webViewStyle` in front so its
                    // image and font rules apply.
                    web_details
                            .loadDataWithBaseURL(
                                    null,
                                    webViewStyle
                                            + bean.getGoods_details(),
                                    "text/html", "utf-8", null);

                    // Right after `setText`, the layout may not exist yet, and `getLineCount` then
                    // returns 0. This chain can make at most one toggle visible; the posted checks
                    // below then settle each toggle once layout has run.
                    if (product_content.getLineCount() == 0) {
                        product_look.setVisibility(View.VISIBLE);
                    } else if (saler_content.getLineCount() == 0) {
                        saler_look.setVisibility(View.VISIBLE);
                    } else if (shop_content.getLineCount() == 0) {
                        shop_look.setVisibility(View.VISIBLE);
                    }

                    // Posted so it runs after the text is laid out. For example, 7 lines shows the
                    // toggle and 3 lines hides it. The same rule is repeated for the seller and
                    // shop texts.
                    product_content.post(new Runnable() {
                        public void run() {
                            if (product_content.getLineCount() > 5) {
                                product_look.setVisibility(View.VISIBLE);
                            } else {
                                product_look.setVisibility(View.GONE);
                            }
                        }
                    });
                    saler_content.post(new Runnable() {
                        public void run() {
                            if (saler_content.getLineCount() > 5) {
                                saler_look.setVisibility(View.VISIBLE);
                            } else {
                                saler_look.setVisibility(View.GONE);
                            }
                        }
                    });
                    shop_content.post(new Runnable() {
                        public void run() {
                            if (shop_content.getLineCount() > 5) {
                                shop_look.setVisibility(View.VISIBLE);
                            } else {
                                shop_look.setVisibility(View.GONE);
                            }
                        }
                    });

                    ratingBar.setVisibility(View.VISIBLE);
                    // The average level string is converted to a float for the stars, and shown as
                    // the raw string beside them.
                    ratingBar.setRating(StringTools.str2Float(bean
                            .getAvg_level()));
                    ratingBarText.setText(bean.getAvg_level());
                    ratingBarTextDesc.setText(bean.getComment_num() + "\u4eba\u5df2\u8bc4\u4ef7");

                    // Full URLs are built as `HOST` plus each attachment's `content_url`, in list
                    // order. A grid click position therefore indexes the matching URL for the
                    // image browser.
                    final List<AttachBean> imageLst = bean.getAttach_list();
                    final ArrayList<String> urls = new ArrayList<String>();
                    for (AttachBean attachBean : imageLst) {
                        urls.add(RequestJson.HOST + attachBean.getContent_url());
                    }
                    // Exactly one attachment shows in `gridView`. Zero or several attachments show
                    // in `gridView3`. Both get the same adapter arguments and the same click
                    // handling.
                    if (imageLst.size() == 1) {
                        gridView3.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setAdapter(new NoScrollGridAdapter(context,
                                imageLst, 1));
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                ImageTools.imageBrower(context, position, urls);
                            }
                        });
                    } else {
                        gridView.setVisibility(View.GONE);
                        gridView3.setVisibility(View.VISIBLE);
                        gridView3.setAdapter(new NoScrollGridAdapter(context,
                                imageLst, 1));
                        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                ImageTools.imageBrower(context, position, urls);
                            }
                        });
                    }

                } catch (Exception e) {

                }
                break;
            case FAILED:
            case FAILED_NO_DATA:
            case JSON_DATA_ERR:
                mDialog.dismiss();
                ToastUtil.showToast(context, "\u83b7\u53d6\u4fe1\u606f\u5931\u8d25");
                break;
            }
        }

    };

    private Runnable runnableComment = new Runnable() {

        @Override
        public void run() {
            MD5 md5 = new MD5();

            // This overwrites the `userId` field that the detail thread also reads, with a fresh
            // value from stored params.
            userId = SystemTool.getParam(context).getUserid();

            Map<String, String> params = new HashMap<String, String>();
            params.put("ApiKey",
                    md5.getMD5ofStr(RequestJson.ApiKey + userId + objectid)
                            .toLowerCase());
            params.put("Param1", userId);
            params.put("Param2", objectid);
            // Comments are requested sorted by `createDate`, newest first.
            params.put("sort", "createDate");
            params.put("order", "desc");

            Log.i("params", params + "'");
            try {
                String url = RequestJson.WEB_HOST3 + "getShkcComments.json";
                String result = RequestJson.getJson(url, params,
                        RequestJson.HttpMethod.POST);
                if (result != null) {
                    result = result.trim();
                    jsonReplyObject = new JSONObject(result);
                    Integer status = jsonReplyObject.getJSONObject("head")
                            .getInt("status"); // head中的status=0为成功
                    if (status == 0) {
                        WrapObjectBean wob = new WrapObjectBean();
                        replyLst = wob.wrapReplyLifeDetail(result);
                        // `replyLst` is set before the message is sent, so `handlerComment` reads
                        // the new list.
                        handlerComment.sendEmptyMessage(SUCCESS);
                    } else {
                        handlerComment.sendEmptyMessage(JSON_DATA_ERR);
                    }
                } else {
                    handlerComment.sendEmptyMessage(FAILED_NO_DATA);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handlerComment.sendEmptyMessage(JSON_DATA_ERR);
            }
        }
    };

    // handler，处理请求结果
    private Handler handlerComment = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS:
                // The same adapter is set on both lists; only contentView has the header. Both
                // are scrolled to position, which starts at 0.
                adapter = new ReplyLifeAdapter(context, replyLst);
                listView.setAdapter(adapter);
                listView.setSelection(position);
                contentView.setAdapter(adapter);
                contentView.setSelection(position);
                break;
            case FAILED:
            case FAILED_NO_DATA:
            case JSON_DATA_ERR:
                ToastUtil.showToast(context, "\u83b7\u53d6\u8bc4\u8bba\u4fe1\u606f\u5931\u8d25");
                break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 拦截用户的key——Down事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The back key closes the page and returns true to consume the event. Every other key gets
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
        // Cancelling the timer stops further ticks. Removing queued messages with what 1 keeps
        // `mHandler` from running a tick after the page is destroyed.
        timer.cancel();
        mHandler.removeMessages(1);
        Log.i("onDestroy", "onDestroy");
        ExitApplication.getInstance().finishActivity(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_buy:
            // Stock comes as a string and is parsed here; a non-numeric value throws
            // `NumberFormatException`. A stock of 0 or less shows the sold-out alert.
            if (Integer.parseInt(bean.getLeave_num()) > 0) {
                if (roleCanBuy()) {
                    // A positive limit allows buying only while the bought count is below it; a
                    // limit of 0 or less means no limit. For example, limit 2 with 1 bought is
                    // allowed; limit 2 with 2 bought shows the alert with 2 and 2; limit 0 is
                    // always allowed.
                    if (bean.getBuyLimitNum() > 0 && bean.getBuyed_num() < bean.getBuyLimitNum() || bean.getBuyLimitNum() <= 0) {
                        Intent intent = new Intent(context,
                                MeOrderSubmitActivity.class);
                        intent.putExtra("objectid", bean.getS_id()); // 商品id
                        intent.putExtra("objectname", bean.getProduct_name());// 商品名称
                        intent.putExtra("objectprice", bean.getDiscount_price());// 商品产品特价
                        intent.putExtra("paytype", bean.getPay_type());// 支付方式
                        intent.putExtra("salenum", bean.getSaled_num()); // 已售
                        intent.putExtra("leavenum", bean.getLeave_num()); // 库存
                        intent.putExtra("pay_desc", bean.getPay_desc()); // 购买说明
                        intent.putExtra("address", bean.getAddress()); // 地址
                        intent.putExtra("telephone", bean.getTelephone()); // 电话
                        intent.putExtra("buylimitnum", bean.getBuyLimitNum()); // 限购数量
                        intent.putExtra("buyednum", bean.getBuyed_num()); // 已购数量
                        // Request code 0; the result is handled in `onActivityResult`, which
                        // closes this page on `RESULT_OK`.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 0); // 跳转到订单提交页面
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else if (bean.getBuyLimitNum() > 0) {
                            ToastUtil.showAlertDialog(
                                    context,
                                    String.format(
                                            "\u6bcf\u4eba\u9650\u8d2d%1$d\u4e2a\uff0c\u4f60\u5df2\u8d2d\u4e70%2$d\u4e2a\u3002\u4e0d\u80fd\u518d\u8d2d\u4e70\u4e86\u3002",
                                            bean.getBuyLimitNum(),
                                            bean.getBuyed_num()));
                        }

                } else {
                    ToastUtil.showAlertDialog(context, "\u60a8\u6ca1\u6709\u6743\u9650\u8d2d\u4e70");
                }
            } else {
                ToastUtil.showAlertDialog(context, "\u5df2\u7ecf\u552e\u5b8c");
            }
            break;
        case R.id.product_look:
            // Each tap switches between 5 and 100 maximum lines. Any value other than 100,
            // including the layout's starting value, expands the text to 100 lines.
            if (product_content.getMaxLines() == 100) {
                product_content.setMaxLines(5); // 设置最大行数
            } else {
                product_content.setMaxLines(100);
            }
            break;
        case R.id.shop_look:
            if (shop_content.getMaxLines() == 100) {
                shop_content.setMaxLines(5); // 设置最大行数
            } else {
                shop_content.setMaxLines(100);
            }
            break;
        case R.id.saler_look:
            if (saler_content.getMaxLines() == 100) {
                saler_content.setMaxLines(5); // 设置最大行数
            } else {
                saler_content.setMaxLines(100);
            }
            break;
        // The keyboard is hidden before closing, so it does not stay on screen over the previous
        // page.
        case R.id.nav_left:
            SystemTool.hideKeyboard(v);
            finish();
            break;
        default:
            break;
        }
    }

    boolean roleCanBuy() {
        // The family flag is checked first, so a user flagged as both is judged only on whether
        // the item allows family buyers. A user with neither flag can never buy.
        if (user.isFamily()) {
            return bean.isFamily();
        } else if (user.isPolice()) {
            return bean.isPolice();
        } else {
            return false;
        }
    }

    private void setImageViewPage(List<String> imgUrl) {

        // The indicator dots are rebuilt from scratch: old ones are removed, and one 8x8 px dot
        // with 3 px side margins is added per URL. The first dot starts focused.
        tips = new ImageView[imgUrl.size()];

        imageViewGroup.removeAllViewsInLayout();
        for (int i = 0; i < tips.length; i++) {
            tips[i] = new ImageView(this);
            tips[i].setLayoutParams(new ViewGroup.LayoutParams(8, 8));
            if (i == 0) {
                tips[i].setImageResource(R.drawable.dot_focused);
            } else {
                tips[i].setImageResource(R.drawable.dot_normal);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    tips[i].getLayoutParams());
            layoutParams.leftMargin = 3;
            layoutParams.rightMargin = 3;
            imageViewGroup.addView(tips[i], layoutParams);
        }

        // One full-bleed page is created per URL, and its image is loaded through `ImageTools`.
        mImageViews = new ImageView[imgUrl.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = new ImageView(this);
            mImageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
            ImageTools.showGoodsImage(mImageViews[i], imgUrl.get(i));
        }

        // Each page's `ImageView` is itself the key object. `instantiateItem` adds it to the
        // container and returns it, and `isViewFromObject` compares by identity.
        imageViewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return mImageViews.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                container.removeView(mImageViews[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mImageViews[position], 0);
                return mImageViews[position];
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

        });

        imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is always below the page count, so the modulo leaves it unchanged;
                // for example, page 2 of 3 focuses dot 2.
                setImageBackground(position % mImageViews.length);
            }
        });

    }

    private void setImageBackground(int selectItems) {
        // Exactly one dot, the selected one, gets the focused drawable; all others get the normal
        // one.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setImageResource(R.drawable.dot_focused);
            } else {
                tips[i].setImageResource(R.drawable.dot_normal);
            }
        }
    }

    /**
     * This is only called when the current user cannot buy. If the item allows both roles, one
     * role, or neither, it shows the matching hint, or hides the text and leaves it empty.
     */
    private void showBuyPermission() {
        boolean isShow = false;
        String hint = "";
        if (bean.isFamily() && bean.isPolice()) {
            isShow = true;
            hint = "\u8b66\u5458\u3001\u5bb6\u5c5e\u53ef\u8d2d\u4e70";
        } else if (bean.isFamily()) {
            isShow = true;
            hint = "\u5bb6\u5c5e\u53ef\u8d2d\u4e70";
        } else if (bean.isPolice()) {
            isShow = true;
            hint = "\u8b66\u5458\u53ef\u8d2d\u4e70";
        }
        txt_permission.setVisibility(isShow ? View.VISIBLE : View.GONE);
        txt_permission.setText(hint);
    }

    /**
     * The phase is chosen by comparing the server time with the begin and end dates, both
     * inclusive for the "in progress" phase. For example, with begin 10:00 and end 12:00: server
     * 09:59:30 gives the pre-start phase with 30 s left; 11:00 gives in progress with 1 h left;
     * 12:00:01 gives ended.
     */
    private void updateLastTime() {
        long beginTime = StringTools.getSpecilMillis(bean.getBegin_date());
        long endTime = StringTools.getSpecilMillis(bean.getEnd_date());
        long serverTime = StringTools.getSpecilMillis(bean.getServerTime());
        String tips;
        if (serverTime < beginTime) {  // 开始之前
            button_lock.setVisibility(View.VISIBLE);
            // The remaining time is formatted twice: once as a single string for `last_time`, and
            // once split into the hour, minute and second views.
            tips = StringTools.formatDuring(beginTime - serverTime);
            last_time.setText("\u8ddd\u79bb\u5f00\u59cb:" + tips);
            last_time_tips.setText("\u8ddd\u79bb\u5f00\u59cb:");
            StringTools.formatDuring(beginTime - serverTime, last_time_view,
                    last_time_hour, last_time_min, last_time_sec);
            button_buy.setVisibility(View.GONE);
            // Before the start, eligible users see a green lock button; others see no button, only
            // the permission hint.
            if (roleCanBuy()) {
                button_lock.setVisibility(View.VISIBLE);
                button_lock.setText("\u5373\u5c06\u5f00\u59cb");
                button_lock.setBackgroundColor(Color.rgb(148, 195, 86)); // 正常：#94c356
            } else {
                button_lock.setVisibility(View.GONE);
                showBuyPermission();
            }
        } else if (serverTime >= beginTime && serverTime <= endTime) {  // 进行中
            tips = StringTools.formatDuring(endTime - serverTime);
            last_time.setText("\u8ddd\u79bb\u7ed3\u675f:" + tips);
            last_time_tips.setText("\u8ddd\u79bb\u7ed3\u675f:");
            StringTools.formatDuring(endTime - serverTime, last_time_view,
                    last_time_hour, last_time_min, last_time_sec);
            // While the sale runs, eligible users with stock left get the buy button. When stock
            // is sold out, the countdown is hidden and a gray lock button is shown instead.
            if (Integer.parseInt(bean.getLeave_num()) > 0) { // 还有库存
                button_lock.setVisibility(View.GONE);
                if (roleCanBuy()) {
                    button_buy.setVisibility(View.VISIBLE);
                } else {
                    button_buy.setVisibility(View.GONE);
                    showBuyPermission();
                }
            } else {
                last_time_view.setVisibility(View.GONE);
                button_buy.setVisibility(View.GONE);
                button_lock.setVisibility(View.VISIBLE); // 按钮显示：已结束
                button_lock.setText("\u5df2\u7ed3\u675f");
                button_lock.setBackgroundResource(R.color.dark_gray);
            }
        } else {  // 已结束
            // After the end date, the countdown is hidden and only the gray lock button remains,
            // whatever the stock or role.
            last_time.setText("\u5df2\u7ed3\u675f");
            last_time_view.setVisibility(View.GONE);
            button_buy.setVisibility(View.GONE);
            button_lock.setVisibility(View.VISIBLE); 
            button_lock.setText("\u5df2\u7ed3\u675f");
            button_lock.setBackgroundResource(R.color.dark_gray);
        }
    }
}
