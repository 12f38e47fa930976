/*
 * Plays a video in a box on top of the game view: command 18 creates or reuses a RelativeLayout
 * holding a VideoView and MediaController on the bridge root layout and starts the given url, and
 * command 19 removes that box. Playback pauses and restarts in this module's onPause and onResume.
 */
package com.raldetia.egret.sdk.core;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoOverlay extends BaseSdk	{
	private FrameLayout container = null;

	public VideoOverlay() {
		this.setSdkName("VIDEOVIEW");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (videoView != null)
		{
			videoView.pause();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (videoView != null)
		{
			videoView.start();
		}
	}
	
	private RelativeLayout videoLayer = null;
	private VideoView videoView = null;
	private MediaController mediaController = null;
	@Override
	public boolean initialize() {
		// Requires SdkManager's jsBridge to be set, which GameActivity does before registering
		// this module.
		container = SdkManager.getInstance().jsBridge.getRootLayout();
		
		return true;
	}
	
	public void removeVideo() {
		// Clears the box only when both exist; mediaController is kept and replaced on the next
		// play.
		if (videoLayer != null && videoView != null)
		{
			container.removeView(videoLayer);
			videoLayer = null;
			videoView = null;
		}
	}
	
	@Override
	public boolean handleCommand(int cmd, SDKBean bean) {
		
		switch (cmd)
		{
		case 18: // 开始播放视频
			JSONObject cmdJson = bean.getCmdJson();
			playVideo(cmdJson);
			break;
			
		case 19: // 移除视频
			removeVideo();
			break;
		}
		
		// Returns false for every command, including 18 and 19.
		return false;
	}
	
	public void playVideo(JSONObject cmdJson)
	{
		if (cmdJson == null)
			return;

		String urlPath = "";

		// 默认的视频位置和大小
		int x = 350;
		int y = 66;
		int width = 862;
		int height = 485; 
		try {
			urlPath = cmdJson.getString("url");
			x = cmdJson.getInt("x");
			y = cmdJson.getInt("y");
			width = cmdJson.getInt("width");
			height = cmdJson.getInt("height");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		final Activity act =SdkManager.getInstance().getMainActivity();
		
		//初始化视频  
		
		if (videoLayer == null)
		{
			videoLayer=new RelativeLayout(act);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
			lp.setMargins(x, y, 0, 0); 
			videoLayer.setLayoutParams(lp);
			container.addView(videoLayer);
		}
		
		if (videoView == null)
		{
			videoView=new VideoView(act);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			videoView.setLayoutParams(lp);
			videoLayer.addView(videoView);
	        
	        // 设置播放控制条
	        mediaController = new MediaController(act);
	        videoView.setMediaController(mediaController);
		}
        
        // 视频播放完成
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 监听视频播放完成
				@Override
				public void onCompletion(MediaPlayer mp) {
					// At the end the controls show for 10 seconds and playback rewinds to the
					// start without restarting.
					mediaController.show(10000);
					videoView.seekTo(0);
				}
			});

        // 为 VideoView 设置要播放的内容
        Uri uri=Uri.parse(urlPath);
        videoView.setVideoURI(uri);

        // 启动视频播放
        videoView.start();
	}
}
