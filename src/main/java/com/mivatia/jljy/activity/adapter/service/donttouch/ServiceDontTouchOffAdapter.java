/*
 * Fills each list row of a feed of DontTouchOffBean posts with an avatar, text fields, an image
 * grid or video thumbnail, like and reply counters, and up to five comments. getView reads the
 * row's bean from list by position and overlays counts kept in likeNumMap and replyNumMap, keyed
 * by that same position. A like tap posts to the server on a worker thread, and the listener's
 * Handler records the result and refreshes the list through updateListView. Inline video playback
 * is driven by currentIndex, playPosition, isPaused and isPlaying, shared across every row with
 * one VideoView reference. A reply tap hands off to the hosting ServiceDontTouchOffActivity.
 */
package com.mivatia.jljy.activity.adapter.service.donttouch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.adapter.ListReplyAdapter;
import com.mivatia.jljy.activity.other.ImagePagerActivity;
import com.mivatia.jljy.activity.other.NoScrollGridAdapter;
import com.mivatia.jljy.activity.other.NoScrollGridView;
import com.mivatia.jljy.activity.other.UserInfoDetailActivity;
import com.mivatia.jljy.activity.service.donttouch.ServiceDontTouchOffActivity;
import com.mivatia.jljy.activity.tool.ImageTools;
import com.mivatia.jljy.activity.video.WebViewVideoActivity;
import com.mivatia.jljy.circleimageview.CircularImage;
import com.mivatia.jljy.custom.CustomMyListView;
import com.mivatia.jljy.model.AttachBean;
import com.mivatia.jljy.model.CommentBean;
import com.mivatia.jljy.model.DontTouchOffBean;
import com.mivatia.jljy.model.UserBean;
import com.mivatia.jljy.tools.CusDialogFactory;
import com.mivatia.jljy.tools.MD5;
import com.mivatia.jljy.tools.RequestJson;
import com.mivatia.jljy.tools.SystemTool;
import com.mivatia.jljy.tools.ToastUtil;
import com.mivatia.jljy.tools.asyn.ImageDownLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceDontTouchOffAdapter extends BaseAdapter
{
    /**
     * Used to inflate rows and start activities, and cast to ServiceDontTouchOffActivity by the
     * reply listener, so it must be that activity for reply taps to work.
     */
    private Context mContext = null;
    /**
     * One progress dialog shared by all like listeners: set when a request starts and dismissed by
     * the listener's handler when the reply arrives.
     */
    private Dialog mDialog = null;

    /**
     * Read by position on every getView and click, so replacing it changes what already-bound
     * listeners resolve to at the same index.
     */
    public List<DontTouchOffBean> list = null;
 
    /**
     * Computed once by SystemTool.getWidthAndHeight(mContext, 0) and used both as the square size
     * of video thumbnails and as the ImageDownLoader size.
     */
    private Integer videoImageHeight = null;
    private ImageDownLoader imageLoader = null; // 图片异步加载类

    /**
     * The one VideoView currently bound to the playing row; getView reassigns it from whichever
     * row view matches currentIndex.
     */
    private VideoView mVideoView = null;
    private MediaController mMediaCtrl;

    /**
     * Position of the row that shows the inline player; -1 matches no row, and the completion
     * listener sets it back to -1.
     */
    private int currentIndex = -1;

    /**
     * -1 means no saved playback position; a value above 0 together with isPaused makes getView
     * resume instead of loading the path again.
     */
    private int playPosition = -1;

    private boolean isPaused = false;

    private boolean isPlaying = false;

    /**
     * Set by the like handler just before it stores the count under this position.
     */
    private Integer curPosition1;// 点赞当前position
    private Integer curPosition2;

    //存储点赞后的赞数
    private Map<Integer, String> likeNumMap = new HashMap<Integer, String>();
    /**
     * Position to server comment count; getView shows the stored value plus one instead of the
     * bean's count.
     */
    public Map<Integer, String> replyNumMap = new HashMap<Integer, String>();

    /**
     * Replaced with a fresh ListReplyAdapter for each row that has comments, so it only refers to
     * the last such row bound.
     */
    private ListReplyAdapter adapter;

    public ServiceDontTouchOffAdapter(Context mContext, List<DontTouchOffBean> list)
    {
        this.mContext = mContext;
        this.list = list;
        videoImageHeight = SystemTool.getWidthAndHeight(mContext, 0);
        // The loader gets the same size used for the thumbnail layout params in getView.
        imageLoader = new ImageDownLoader(mContext, videoImageHeight);
    }

    /**
     * 更新列表
     *
     * @param list
     */
    public void updateListView(List<DontTouchOffBean> list)
    {
        // Rows are rebuilt from the new list, but likeNumMap and replyNumMap stay keyed by old
        // positions.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Redraws with the current list so map overlays and video state are applied; called after a
     * like succeeds and after a video completes.
     */
    public void updateListView()
    {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list yields zero rows, so getView is never called for it.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2)
    {
        // Both URLs are HOST plus a relative path; a null video path becomes an empty string,
        // leaving videoUrl equal to HOST alone.
        final String mImageUrl = RequestJson.HOST + list.get(position).getUseravatar();
        final String videoUrl = RequestJson.HOST + SystemTool.null2Str(list.get(position).getVideo_url());
        final ViewHolder viewHolder;
        // Views are inflated only when no recycled view is offered; otherwise the holder stored in
        // the tag is reused and every field below must be reset.
        if (view == null)
        {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.service_donttouch_hand_off_item, null);

            viewHolder.avatar = (CircularImage) view.findViewById(R.id.avatar);
            viewHolder.head = (ImageView) view.findViewById(R.id.head);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.sub_title = (TextView) view.findViewById(R.id.sub_title);
            viewHolder.desc = (TextView) view.findViewById(R.id.desc);

            viewHolder.video_view_layput = view.findViewById(R.id.video_view_layput);
            viewHolder.videoImage = (ImageView) view.findViewById(R.id.video_image);
            viewHolder.videoNameText = (TextView) view.findViewById(R.id.video_name_text);
            viewHolder.videoPlayBtn = (ImageButton) view.findViewById(R.id.video_play_btn);
            viewHolder.mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);

            // Thumbnail is square: width and height both videoImageHeight.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    videoImageHeight, videoImageHeight);
            viewHolder.videoImage.setLayoutParams(layoutParams);

            viewHolder.gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
            viewHolder.gridview3 = (NoScrollGridView) view.findViewById(R.id.gridview3);
            viewHolder.button_like_nums = (TextView) view.findViewById(R.id.button_like_nums);
            viewHolder.button_reply_nums = (TextView) view.findViewById(R.id.button_reply_nums);
            viewHolder.replyContent = view.findViewById(R.id.reply_content);
            viewHolder.replyList = (CustomMyListView) view.findViewById(R.id.reply_list);
            viewHolder.reply_more = view.findViewById(R.id.reply_more);
            // Tag is set only at inflation, so a recycled row keeps the URL of the row it was
            // first built for.
            viewHolder.avatar.setTag(mImageUrl);
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Shows the loading icon while fetching and a fixed avatar on failure; RGB_565 stores two
        // bytes per pixel, half of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading)
                .showImageOnFail(R.drawable.xwxj_avatar1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(mImageUrl, viewHolder.avatar, options);
        viewHolder.avatar.setVisibility(View.VISIBLE);
        viewHolder.head.setVisibility(View.GONE);
        viewHolder.avatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // position is captured per bind, and the list is read at click time, so the user
                // id comes from the current list entry at that index.
                UserInfoDetailActivity.create(mContext, list.get(position).getUserid());
            }
        });

        final List<AttachBean> itemEntity = list.get(position).getAttach_list();
        // Absolute attachment URLs in attachment order; a tapped grid cell's index selects the
        // matching URL in the image browser.
        final ArrayList<String> urls = new ArrayList<String>();
        if (itemEntity != null && itemEntity.size() > 0)
        {
            for (AttachBean attachBean : itemEntity)
            {
                urls.add(RequestJson.HOST + attachBean.getContent_url());
            }
        }
        // Empty or null video path means image mode: exactly one attachment uses gridview, any
        // other count uses gridview3.
        if ("".equals(SystemTool.null2Str(list.get(position).getVideo_url())))
        {
            viewHolder.video_view_layput.setVisibility(View.GONE);
            if (itemEntity.size() == 1)
            {
                viewHolder.gridview3.setVisibility(View.GONE);
                viewHolder.gridview.setVisibility(View.VISIBLE);
                viewHolder.gridview.setAdapter(new NoScrollGridAdapter(mContext, itemEntity, 0));
                viewHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // This position is the tapped cell index, shadowing the row position.
                        ImageTools.imageBrower(mContext, position, urls);
                    }
                });
            }
            else
            {
                viewHolder.gridview.setVisibility(View.GONE);
                viewHolder.gridview3.setVisibility(View.VISIBLE);
                viewHolder.gridview3.setAdapter(new NoScrollGridAdapter(mContext, itemEntity, 0));
                viewHolder.gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        ImageTools.imageBrower(mContext, position, urls);
                    }
                });
            }
        }
        else
        {
            viewHolder.video_view_layput.setVisibility(View.VISIBLE);
            viewHolder.gridview.setVisibility(View.GONE);
            viewHolder.gridview3.setVisibility(View.GONE);
            viewHolder.videoImage.setTag(videoUrl);
            Bitmap bitmap = imageLoader.showCacheBitmap(videoUrl.replaceAll("[^\\w]", ""));
            Log.i("url bitmap", "" + bitmap);
            if (bitmap != null)
            {
                Log.i("url bitmap exist", "" + bitmap);
                viewHolder.videoImage.setImageBitmap(bitmap);
            }
            else
            {
                viewHolder.videoImage
                        .setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_thumbnail));
                imageLoader.downloadImage(videoUrl, new ImageDownLoader.onImageLoaderListener()
                {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String url)
                    {
                        // The tag check drops a late download when the recycled row now shows a
                        // different video URL.
                        if (bitmap != null && videoUrl.equals(viewHolder.videoImage.getTag()))
                        {
                            viewHolder.videoImage.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
        // Reset the overlay to its idle state before deciding whether this row is the playing one.
        viewHolder.videoNameText.setText("");
        viewHolder.videoPlayBtn.setVisibility(View.VISIBLE);
        viewHolder.videoImage.setVisibility(View.VISIBLE);
        viewHolder.videoNameText.setVisibility(View.VISIBLE);

        // A new controller is created on every bind, even for rows that never play.
        mMediaCtrl = new MediaController(mContext, false);
        if (currentIndex == position)
        {
            viewHolder.videoPlayBtn.setVisibility(View.INVISIBLE);
            viewHolder.videoImage.setVisibility(View.INVISIBLE);
            viewHolder.videoNameText.setVisibility(View.INVISIBLE);

            // Parsed as (!isPlaying && playPosition != -1) || mVideoView == null: only then is the
            // row's VideoView taken directly; otherwise the previous one is hidden and stopped
            // first.
            if (!isPlaying && playPosition != -1 || mVideoView == null)
            {
                mVideoView = (VideoView) view.findViewById(R.id.videoview);
            }
            else
            {
                mVideoView.setVisibility(View.GONE);
                mVideoView.stopPlayback();
                viewHolder.mProgressBar.setVisibility(View.GONE);

                mVideoView = (VideoView) view.findViewById(R.id.videoview);
            }
            mVideoView.setVisibility(View.VISIBLE);
            mMediaCtrl.setAnchorView(mVideoView);
            mMediaCtrl.setMediaPlayer(mVideoView);
            mVideoView.setMediaController(mMediaCtrl);
            mVideoView.requestFocus();
            viewHolder.mProgressBar.setVisibility(View.VISIBLE);
            // Resume only when paused past position 0; otherwise load videoUrl and rely on the
            // prepared listener to start it.
            if (playPosition > 0 && isPaused)
            {
                mVideoView.start();
                isPaused = false;
                isPlaying = true;
                viewHolder.mProgressBar.setVisibility(View.GONE);
            }
            else
            {
                mVideoView.setVideoPath(videoUrl);
                isPaused = false;
                isPlaying = true;
                System.out.println("播放新的视频");
            }
            // On completion, rewind, stop, clear the playing row and flags, then refresh so the
            // row returns to its thumbnail.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    if (mVideoView != null)
                    {
                        mVideoView.seekTo(0);
                        mVideoView.stopPlayback();
                        currentIndex = -1;
                        isPaused = false;
                        isPlaying = false;
                        viewHolder.mProgressBar.setVisibility(View.GONE);
                        updateListView();
                    }
                }
            });
            // Playback starts only once prepared, which is when the progress bar shown above is
            // hidden.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    viewHolder.mProgressBar.setVisibility(View.GONE);
                    mVideoView.start();

                }
            });
        }
        else
        {
            viewHolder.videoPlayBtn.setVisibility(View.VISIBLE);
            viewHolder.videoImage.setVisibility(View.VISIBLE);
            viewHolder.videoNameText.setVisibility(View.VISIBLE);
            viewHolder.mProgressBar.setVisibility(View.GONE);
        }

        // The play button always opens WebViewVideoActivity with videoUrl, independent of inline
        // playback state.
        viewHolder.videoPlayBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, WebViewVideoActivity.class);
                intent.putExtra("videoUrl", videoUrl);
                mContext.startActivity(intent);
            }
        });

        viewHolder.title.setText(list.get(position).getName());
        viewHolder.time.setText(list.get(position).getPost_time());
        viewHolder.sub_title.setText("脱光对象：" + list.get(position).getObjectname());
        viewHolder.desc.setText(list.get(position).getDesc());
        // These counts are overwritten below when the maps hold an entry for this position.
        viewHolder.button_like_nums.setText(list.get(position).getLike_num());
        viewHolder.button_reply_nums.setText(list.get(position).getComment_num());

        // The current user's id goes to the like request, with object type "4" for every row.
        UserBean userBean = SystemTool.getParam(mContext);
        viewHolder.button_like_nums.setOnClickListener(new ButtonLikeClickListener(
                userBean.getUserid(), list.get(position), "4", position));
        // Captures the count text as set from the bean just above, before the replyNumMap overlay
        // is applied.
        viewHolder.button_reply_nums.setOnClickListener(new ButtonReplyListener(list.get(position),
                position, viewHolder.button_reply_nums.getText().toString()));
        //设置点赞数
        if (likeNumMap != null && likeNumMap.containsKey(position)) {
            // Shows stored count plus one: a stored "12" displays 13; a non-numeric value makes
            // parseInt throw NumberFormatException.
            viewHolder.button_like_nums.setText((Integer.parseInt(likeNumMap.get(position)) + 1) + "");
        } else {
            viewHolder.button_like_nums.setText(list.get(position).getLike_num());
        }

        //回复数
        if (replyNumMap != null && replyNumMap.containsKey(position)) {
            // Same rule as likes: stored "3" displays 4.
            viewHolder.button_reply_nums.setText((Integer.parseInt(replyNumMap.get(position)) + 1) + "");
        } else {
            viewHolder.button_reply_nums.setText(list.get(position).getComment_num());
        }

        //设置回复容器是否可见
        List<CommentBean> commentEntity = list.get(position).getComment_list();
        // At most five comments are shown: 8 comments give subList(0, 5), 3 give subList(0, 3);
        // subList is a view of the bean's list.
        int cmSize = commentEntity.size();
        if (cmSize > 0) {
            //显示部分回复数据
            commentEntity = commentEntity.subList(0, cmSize >= 5 ? 5 : cmSize);
            viewHolder.replyContent.setVisibility(View.VISIBLE);
            // A fresh adapter per bind so recycled rows never keep another post's comments.
            adapter = new ListReplyAdapter(mContext);
            adapter.setData(commentEntity);
            viewHolder.replyList.setAdapter(adapter);
        } else {
            viewHolder.replyContent.setVisibility(View.GONE);
        }
        return view;
    }



    /**
     * Opens ImagePagerActivity with the URL list under "image_urls" and the start index under
     * "image_index".
     */
    protected void imageBrower(int position, ArrayList<String> urls2)
    {
        Log.i("urls2 ", urls2.toString());
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    /**
     * 点赞
     */
    private class ButtonLikeClickListener implements View.OnClickListener
    {

        /**
         * Bean, user id, object type and row position are fixed when getView builds the listener.
         */
        private DontTouchOffBean bean;
        private String userId;

        private String objecttype;
        // 被点击条目的位置
        private Integer position;

        public ButtonLikeClickListener(String userId, DontTouchOffBean bean, String objecttype,
                                       Integer position)
        {
            this.userId = userId;
            this.bean = bean;
            this.objecttype = objecttype;
            this.position = position;
        }

        /**
         * A like is refused if this position already has a local entry or the server marked the
         * bean with is_like "1"; only otherwise is a request sent.
         */
        @Override
        public void onClick(final View v)
        {
            Log.i("off_l", bean.getObjectid());
            if (likeNumMap != null && likeNumMap.containsKey(position))
            {
                ToastUtil.showToast(mContext, "您已经赞过了");
            }
            else if (bean.getIs_like().equals("1"))
            {
                ToastUtil.showToast(mContext, "您已经赞过了");
            }
            else
            {
                // Dialog is shown before the thread starts; the handler dismisses it on every
                // outcome.
                mDialog = CusDialogFactory.showRequestDialog(mContext,
                        mContext.getString(R.string.text_loading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is sent in finally, so exactly one result reaches the
                        // handler even when the request or parsing throws.
                        Message mess = handler
                                .obtainMessage();
                        MD5 md5 = new MD5();
                        Map<String, String> params = new HashMap<String, String>();
                        // ApiKey is the lowercase MD5 of RequestJson.ApiKey + userId + t_id +
                        // objecttype, the same values sent as Param1 to Param3 in that order.
                        params.put("ApiKey", md5.getMD5ofStr(
                                RequestJson.ApiKey + userId + bean.getT_id() + objecttype)
                                .toLowerCase());
                        params.put("Param1", userId);
                        params.put("Param2", bean.getT_id());
                        params.put("Param3", objecttype);
                        String method = "upnotice.json";
                        try {
                            String jsonStr = RequestJson.getJson(
                                    RequestJson.WEB_HOST + method, params,
                                    RequestJson.HttpMethod.POST);
                            // A null response skips trim; new JSONObject(null) then throws and is
                            // reported as case 3.
                            if (jsonStr != null) {
                                jsonStr = jsonStr.trim();
                            }
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            Integer status = jsonObject.getJSONObject("head")
                                    .getInt("status");
                            String Msg = jsonObject.getJSONObject("head")
                                    .getString("msg");
                            // head.status 0 maps to what 1 (success), any other status to what 2;
                            // both carry head.msg for the toast.
                            if (status.intValue() == 0) {
                                mess.what = 1;
                                mess.obj = Msg;
                            }  else {
                                mess.what = 2;
                                mess.obj = Msg;
                            }
                        } catch (Exception e) {
                            // Any exception, including missing head fields, yields what 3 with a
                            // fixed message.
                            mess.what = 3;
                            mess.obj = "服务端返回空值";

                        } finally {
                            handler.sendMessage(mess);
                        }
                    }
                }).start();
            }


        }

        /**
         * Created without a Looper argument, so it binds to the thread that builds the listener,
         * the one running getView, and handleMessage runs there.
         */
        private Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Dismisses the shared dialog, which is the last one any like click opened.
                mDialog.dismiss();
                switch (msg.what)
                {
                    // Success stores the bean's original like_num under this position; getView
                    // then displays it plus one.
                    case 1:
                        ToastUtil.showToast(mContext, (String) msg.obj);
                        //将点赞后的数据存起来，通过position
                        curPosition1 = position;
                        //获取此条微博赞数+1,在getViews中显示
                        likeNumMap.put(curPosition1, bean.getLike_num());
                        updateListView();
                        break;

                    case 2:
                    case 3:
                        ToastUtil.showToast(mContext, (String) msg.obj);
                        break;
                }
            }

        };
    }

    /**
     * 回复监听
     */
    private class ButtonReplyListener implements View.OnClickListener {

        /**
         * Bean, row position and the displayed reply count are passed unchanged to the activity on
         * tap.
         */
        private DontTouchOffBean bean;
        private int curPostion;
        private String reply_nums;

        public ButtonReplyListener(DontTouchOffBean bean, int curPostion, String reply_nums) {
            this.bean = bean;
            this.curPostion = curPostion;
            this.reply_nums = reply_nums;
        }

        /**
         * Requires mContext to be a ServiceDontTouchOffActivity; any other context throws
         * ClassCastException here.
         */
        @Override
        public void onClick(View v) {
            ((ServiceDontTouchOffActivity) mContext).showSendMsgView(bean, curPostion, reply_nums);

        }
    }

    /**
     * Holds the row's child views in the row's tag so recycled rows skip findViewById.
     */
    final static class ViewHolder
    {

        private CircularImage avatar;
        private ImageView head;
        private TextView title;
        private TextView time;
        private TextView sub_title;
        private TextView desc;

        private View video_view_layput;
        private ImageView videoImage;
        private TextView videoNameText;
        private ImageButton videoPlayBtn;

        private ProgressBar mProgressBar;

        private NoScrollGridView gridview;

        /**
         * Used for any attachment count other than one; gridview handles exactly one.
         */
        private NoScrollGridView gridview3;// 九宫格

        private TextView button_like_nums;

        private TextView button_reply_nums;
        //回复数据用的item
        private View replyContent;
        /**
         * Gets a new ListReplyAdapter with up to five comments whenever replyContent is shown.
         */
        private CustomMyListView replyList;
        private View reply_more;

    }

}
