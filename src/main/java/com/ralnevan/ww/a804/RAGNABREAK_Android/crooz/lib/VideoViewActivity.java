/*
 * Full-screen player for a bundled splash video that closes itself when playback ends or the video
 * is touched. onCreate must call init first, since every later setup step dereferences the
 * VideoView that init looks up. play only registers a prepared listener, so playback begins once
 * the player is ready. stop releases the player and clears the field, which the prepared listener
 * checks before starting.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.ralnevan.ww.a804.RAGNABREAK_Android.R;
import com.ralnevan.ww.a804.RAGNABREAK_Android.utils.Log;

public class VideoViewActivity extends Activity {
	
	private static String TAG = "VideoViewActivity";
	private VideoView video = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "VideoViewActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie);
		
		init();         // 初期化
		setCallback();  // コールバックの設定
		setTouchListner();
		play();         // 再生
	}
	
	public void init(){
        Log.i(TAG, "VideoViewActivity init");
		video = (VideoView)findViewById(R.id.videoView1);

		String fileName = "android.resource://" + getPackageName() + "/" + R.raw.splash;
		video.setVideoPath(fileName);
	}
	
	public void play(){

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Skips starting if a touch or completion has already run stop and cleared the
				// field.
				if (video != null) {
					try {
						video.seekTo(0);
						video.start();
					}catch (Exception e) {}
				}
			}
		});
	}
	
	public void stop() {
		if (video != null) {
			try {
				video.stopPlayback();
			}catch (Exception e) {
			}finally {
				video = null;
			}
		}
	}
	
	public void setCallback() {

		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer player) {
				VideoViewActivity.this.stop();
				VideoViewActivity.this.finish();
			}
		});
	}
	
	public void setTouchListner() {
		video.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View view, MotionEvent mv) {
				VideoViewActivity.this.stop();
				VideoViewActivity.this.finish();
				// Returning false leaves the touch unconsumed; the activity is already finishing.
				return false;
			}
		});
	}
	
	/**
	 * True for null or zero-length strings, false otherwise.
	 */
	public Boolean isEmpty(String string){
		if (string == null || string.length() == 0) {
			return true;
		}
		
        return false;
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        if (video != null) {
            video = null;
        }
    }

}
