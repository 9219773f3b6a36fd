/*
 * Plays longer audio through two MediaPlayer channels, background music and a fanfare, each
 * created from a raw resource id. Callers load a resource into a channel and then play it. The
 * stored volume and loop flag of that channel are applied at play time, and a volume of zero or
 * less makes both load and play return early. When the fanfare channel finishes, the completion
 * callback starts the background channel again with its last loop flag.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class MediaPlayerController implements MediaPlayer.OnCompletionListener{
	private static String TAG = "MediaPlayerController";
	private static final float DEFAULT_VOLUME = 1.0f;
	
	public final int CHANNEL_BGM     = 0;
	public final int CHANNEL_FANFARE = 1;
    public final int CHANNEL_MAX = 2;
    
    /**
     * One player per channel index, null when nothing is loaded. The three arrays below are
     * static, so every instance shares them and each constructor resets them.
     */
    private MediaPlayer[] mp;
    private static int[] mpLoadResId;
    private static float[] mpVolume;
    private static boolean[] mpLoop;
    
    public MediaPlayerController() {
    	mp = new MediaPlayer[CHANNEL_MAX];
    	mpLoadResId = new int[CHANNEL_MAX];
    	mpVolume = new float[CHANNEL_MAX];
    	mpLoop   = new boolean[CHANNEL_MAX];
        for (int i = 0; i < CHANNEL_MAX; i++) {
        	mpLoadResId[i] = 0;
        	mpVolume[i] = DEFAULT_VOLUME;
        	mpLoop[i] = false;
        }
        Log.i(TAG, "init");
    }
    
	/**
	 * Only stores the value; it takes effect on the next play call.
	 */
	public void setVolume(int channel, float vol) {
		mpVolume[channel] = vol;
	}
	
    public void load(Context context, int channel, int resId) {
        // A resource already loaded in this channel is not reloaded, so repeated loads of the same
        // id keep the existing player. release sets the id back to 0, so the next load builds a
        // new player.
        if (mpLoadResId[channel] != resId) {
            if (mpVolume[channel] <= 0 ) {
        		Log.i(TAG, "load volume 0" );
        		return;
            }
            
        	try {
        		release(channel);
    			mp[channel] = MediaPlayer.create(context, resId);
    			mpLoadResId[channel] = resId;
    			Log.i(TAG, "load channel:"+ channel);
        	} catch (Exception e) {
    			Log.i(TAG, "load error channel:" + channel + " file:"+resId);
        	}
        }
    }
    
    public void release(int channel) {
        if (mp[channel] != null) {
        	stop(channel);
        	mp[channel].reset();
        	mp[channel].release();
            mp[channel] = null;
            mpLoadResId[channel] = 0;
        }
    }
    

    public void play(int channel, boolean loop) {
        if (mp[channel]!= null) {
        	// The loop flag is recorded even when the volume is zero, so onCompletion and resume
        	// later use the requested setting.
        	mpLoop[channel] = loop;
            if (mpVolume[channel] <= 0 ) {
            	return;
            }         	
        	try {
                // Stopping and preparing again lets a player that has already run start over. Only
                // the fanfare channel gets the completion listener that hands control back to
                // background music.
                mp[channel].stop();
        		mp[channel].setLooping(loop);
        		mp[channel].setVolume(mpVolume[channel], mpVolume[channel]);
            	mp[channel].prepare();
            	if (channel == CHANNEL_FANFARE) {
            		Log.i(TAG, "setOnComplete" );
            		mp[channel].setOnCompletionListener(this);
            	}
                mp[channel].start(); 
            	mpLoop[channel] = loop;
            	Log.i(TAG, "play channel:"+ channel);           		
        	} catch (Exception e) {
    			Log.i(TAG, "play error channel:" + channel);
        	}
        }
    }
    
    // After the fanfare finishes, the BGM channel is played again
    public void onCompletion(MediaPlayer mp) {
    	play(CHANNEL_BGM, mpLoop[CHANNEL_BGM]);
    	Log.i(TAG, "onCompletion");
    }
    
    public void stop(int channel) {
        if (mp[channel] != null) {
			try {
				mp[channel].stop();
				// Clearing the listener keeps a stopped fanfare from restarting the background
				// channel; prepare leaves the player ready for the next play.
				mp[channel].setOnCompletionListener(null);
	        	mp[channel].prepare();				
			} catch (Exception e) {
    			Log.i(TAG, "stop error channel" + channel);
			}
    	}
    }
    
    public void resume() {
    	play(CHANNEL_BGM, mpLoop[CHANNEL_BGM]);
    }

    public void destroy() {
    	for (int i = 0; i < CHANNEL_MAX; i++) {
            if (mp[i] != null) {
            	stop(i);
            	mp[i].release();
                mp[i] = null;
                mpLoadResId[i] = 0;
            }
    	}
    }
}
