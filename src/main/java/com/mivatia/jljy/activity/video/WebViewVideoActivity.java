package com.mivatia.jljy.activity.video;

/**
 * 列表、详情中的视频播放（extra videoUrl），与PublicVideoPlayActivity同一个播放界面
 */
public class WebViewVideoActivity extends PublicVideoPlayActivity {
}
