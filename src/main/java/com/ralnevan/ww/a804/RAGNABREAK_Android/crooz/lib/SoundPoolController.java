/*
 * Holds short effects in a SoundPool with one slot per sound number. load fills a slot, and play
 * starts it at the shared volume and keeps the stream id. stop and allStop end those streams, and
 * destroy unloads everything and releases the pool. A slot whose sound id is 0 counts as empty and
 * is skipped.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

public class SoundPoolController {
	private static String TAG = "SoundPoolController";
	private static final float DEFAULT_VOLUME = 1.0f;
	
    private SoundPool mSoundPool;
    private int[] mSoundID;
    private int[] mStreamID;

    private int mSoundMax;
    /**
     * Static, so one volume applies to every instance; setVolume replaces it.
     */
    private static float spVolume;

    public SoundPoolController(int soundMax) {
    	// The maximum number of streams equals the slot count, using the music stream with source
    	// quality 0.
    	mSoundPool = new SoundPool(soundMax, AudioManager.STREAM_MUSIC, 0);
    	mSoundID = new int[soundMax];
    	mStreamID = new int[soundMax];
        mSoundMax = soundMax;
        spVolume = DEFAULT_VOLUME;
        Log.i(TAG, "init max:" + soundMax);
    }

    public void setVolume(float vol) {
    	spVolume = vol;
    }
    /**
     * Negative slot numbers such as INDEX_NONE are ignored, and a load that throws leaves the slot
     * as it was.
     */
    public void load(int soundNo, Context context, int resId)
    {
        	
        	if ( soundNo >= 0 ) {
        		try {
            		mSoundID[soundNo] = mSoundPool.load(context, resId, 1);	
        		} catch (Exception e) {
        			Log.i(TAG, "load error resId" + resId);
        		}
         	}

    }
    
    public void play(int soundNo)
    {
    	Log.i(TAG, "SePlay:id:"+soundNo);
        if ( soundNo >= 0 && mSoundID[soundNo] != 0 ) {
            if (spVolume <= 0) {
            	return;
            }
        	try {
         		// Plays with priority 0, no looping and normal rate 1. Only the latest stream of
         		// each slot is kept for stop.
         		mStreamID[soundNo] = mSoundPool.play(mSoundID[soundNo], spVolume, spVolume, 0, 0, 1);
        	} catch (Exception e) {
    			Log.i(TAG, "play error id" + soundNo);
        	}
        }
    }
    
    public void stop(int soundNo)
    {
        if ( soundNo >= 0 && mSoundID[soundNo] != 0 )
        {
        	try {
                mSoundPool.stop(mStreamID[soundNo]);
        	} catch (Exception e) {
    			Log.i(TAG, "stop error id" + soundNo);
        	}
        }
    }
    
    public void allStop()
    {
    	for (int i = 0; i < mSoundMax; i++) {
    		stop(i);
    	}
    }
    
    public void destroy() {
    	int i;
    	
         for( i = 0; i < mSoundMax; i++ ) {
             if ( mSoundID[i] != 0 ) {

                 mSoundPool.stop(mStreamID[i]);
                 mSoundPool.unload(mSoundID[i]);
                 mSoundID[i] = 0;
                 
             }
         }
         // With the count at 0, later allStop and destroy calls loop over nothing.
         mSoundMax = 0;

         if (mSoundPool != null) {
         	mSoundPool.release();
         	mSoundPool = null;
         }

    }
    
}
