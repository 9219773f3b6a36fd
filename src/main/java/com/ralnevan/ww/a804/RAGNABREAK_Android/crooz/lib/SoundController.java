/*
 * Routes sound commands from hook strings to the players. Background music and fanfares go to a
 * two-channel MediaPlayerController, and short effects go to a SoundPoolController. Each hook
 * names a soundInfo row by id, a player by channel and, for playback, a loop flag; the row gives
 * the raw resource and, for effects, the pool slot. m_channelSoundID and m_channelStatus remember
 * the row and play state of each player, so repeated music requests are skipped and resume can
 * restart music after pause. loadSeAll fills the pool that effect playback reads from.
 */
package com.ralnevan.ww.a804.RAGNABREAK_Android.crooz.lib;

import android.util.Log;

import com.ralnevan.ww.a804.RAGNABREAK_Android.R;
import com.ralnevan.ww.a804.RAGNABREAK_Android.WebGameFrameworkActivity;

public class SoundController {
	private static String TAG = "SoundController";
	
	private WebGameFrameworkActivity activity;
	
	/**
	 * A hook containing this text is a play request. The stop text does not contain it, so the two
	 * kinds of request are told apart.
	 */
	public final String PLAY_SOUND_KEY = "PLAY_SOUND_KEY";
	public final String STOP_SOUND_KEY = "PLAY_STOP_SOUND_KEY";

	/**
	 * Player ids index m_channelSoundID and m_channelStatus, and they are what the hook's channel
	 * parameter selects.
	 */
	public final int PLAYER_BGM     = 0;
	public final int PLAYER_SE      = 1;
	public final int PLAYER_FANFARE = 2;
	public final int PLAYER_MAX  = 3;

	
	private MediaPlayerController m_bgmPlayer;
	private SoundPoolController   m_sePlayer;
	
	final private static int PLAYER_STOP = 0;
	final private static int PLAYER_PLAY = 1;
	/**
	 * Holds the soundInfo row last started on each player, or INDEX_NONE. These arrays are static,
	 * so instances share them and each constructor resets them.
	 */
	private static int[] m_channelSoundID;
	private static int[] m_channelStatus;
	
	/**
	 * Column positions within each soundInfo row.
	 */
	private static final int INFO_TYPE        = 0; 
	private static final int INFO_RESDATA     = 1;
	private static final int INFO_INDEX       = 2;
	
	private static final int TYPE_BGM = 0;
	private static final int TYPE_SE  = 1;
	
	private static final int INDEX_NONE    = -1;
	private static final int INDEX_SE031   = 0;
	private static final int INDEX_SE032   = 1;
	private static final int INDEX_SE033   = 2;
	private static final int INDEX_SE034   = 3;
	private static final int INDEX_SE035   = 4;
	private static final int INDEX_SE036   = 5;
	private static final int INDEX_SE037   = 6;
	private static final int INDEX_SE038   = 7;
	private static final int INDEX_SE039   = 8;
	
	/**
	 * Pool size is one slot per TYPE_SE row, matching INDEX_SE031 to INDEX_SE039 as slots 0 to 8.
	 */
	private static final int SE_MAX = 9;
	
	// {type, raw resource, sound pool index}
	private static final int[][] soundInfo =  
	{
			{TYPE_BGM, R.raw.bgm001, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm002, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm003, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm004, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm005, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm006, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm007, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm008, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm009, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm010, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm011, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm012, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm013, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm014, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm015, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm016, INDEX_NONE},
			{TYPE_BGM, R.raw.bgm017, INDEX_NONE},
	
			{TYPE_BGM, R.raw.se018, INDEX_NONE},
			{TYPE_BGM, R.raw.se019, INDEX_NONE},
			{TYPE_BGM, R.raw.se020, INDEX_NONE},
			{TYPE_BGM, R.raw.se021, INDEX_NONE},
			{TYPE_BGM, R.raw.se022, INDEX_NONE},
			{TYPE_BGM, R.raw.se023, INDEX_NONE},
			{TYPE_BGM, R.raw.se024, INDEX_NONE},
			{TYPE_BGM, R.raw.se025, INDEX_NONE},
			{TYPE_BGM, R.raw.se026, INDEX_NONE},
			{TYPE_BGM, R.raw.se027, INDEX_NONE},
			{TYPE_BGM, R.raw.se028, INDEX_NONE},
			{TYPE_BGM, R.raw.se029, INDEX_NONE},
			{TYPE_BGM, R.raw.se030, INDEX_NONE},
	
			{TYPE_SE,  R.raw.se031, INDEX_SE031},
			{TYPE_SE,  R.raw.se032, INDEX_SE032},
			{TYPE_SE,  R.raw.se033, INDEX_SE033},
			{TYPE_SE,  R.raw.se034, INDEX_SE034},
			{TYPE_SE,  R.raw.se035, INDEX_SE035},
			{TYPE_SE,  R.raw.se036, INDEX_SE036},
			{TYPE_SE,  R.raw.se037, INDEX_SE037},
			{TYPE_SE,  R.raw.se038, INDEX_SE038},
			{TYPE_SE,  R.raw.se039, INDEX_SE039},
	
	};
	
    public SoundController(WebGameFrameworkActivity activity) {

        this.activity = activity;
        
        m_bgmPlayer = new MediaPlayerController();
        m_sePlayer  = new SoundPoolController(SE_MAX);

        m_channelSoundID = new int[PLAYER_MAX];
        m_channelStatus  = new int[PLAYER_MAX];
        
        for (int i = 0; i < PLAYER_MAX; i++) {
        	m_channelSoundID[i] = INDEX_NONE;
        	m_channelStatus[i]  = PLAYER_STOP;
        }
        Log.i(TAG, "initEnd");
    }

    /**
     * Out-of-range rows give 0, which is also the value of TYPE_BGM.
     */
    private int getSoundInfoType(int index) {
    	int resId = 0;
        if (0 <= index && soundInfo.length > index) {
        	resId = soundInfo[index][INFO_TYPE];
        }
        return resId; 
    }

    /**
     * Out-of-range rows give resource 0.
     */
    private int getSoundInfoResId(int index) {
    	int resId = 0;
        if (0 <= index && soundInfo.length > index) {
        	resId = soundInfo[index][INFO_RESDATA];
        }
        return resId; 
    }

    /**
     * Rows typed TYPE_BGM and out-of-range rows give INDEX_NONE, which SoundPoolController
     * ignores. For example, row 30 gives slot 0 and row 0 gives -1.
     */
    private int getSoundInfoIndex(int index) {
    	int resIndex = INDEX_NONE;
    	Log.i(TAG,"getSoundInfoIndex="+index);
        if (0 <= index && soundInfo.length > index) {
        	Log.i(TAG,"getSoundInfoIndex:INFO_INDEX" + soundInfo[index][INFO_INDEX]);
        	resIndex = soundInfo[index][INFO_INDEX];
        }
        return resIndex; 
    }
    
    /**
     * Loads every TYPE_SE row into its pool slot. The rows named se018 to se030 are typed
     * TYPE_BGM, so they play through MediaPlayer instead.
     */
    public void loadSeAll() {
    	for(int i = 0; i < soundInfo.length; i++) {
    		if (getSoundInfoType(i) == TYPE_SE) {
    			m_sePlayer.load(getSoundInfoIndex(i), this.activity, getSoundInfoResId(i));
    		}
    	}
    }

    public void playerSetVolume(int playerId, int vol) {

    	// Converts a 0 to 100 percentage to a 0.0 to 1.0 gain; for example, 50 becomes 0.5f. The
    	// new level applies from the next load or play.
    	float setVol = (float)vol/(float)100;
    	Log.i(TAG, "playerSetVolume player:" + playerId + " vol:"+setVol);
    	if (playerId == PLAYER_BGM) {
    		m_bgmPlayer.setVolume(m_bgmPlayer.CHANNEL_BGM, setVol);
    	} else if (playerId == PLAYER_SE) {
    		m_sePlayer.setVolume(setVol);
    	} else if (playerId == PLAYER_FANFARE) {
    		m_bgmPlayer.setVolume(m_bgmPlayer.CHANNEL_FANFARE, setVol);
    	}    	    
    }
    public void playController(String hook) {
    	
    	int ch;
    	boolean loopF;
    	Log.i(TAG, "playController hook:" + hook);
    	// The play and stop checks are independent, so a hook containing both texts runs the
    	// playback first and then the stop.
    	if (hook.indexOf(PLAY_SOUND_KEY) != -1) {
          	int resId  = activity.getIntHookParam(hook, "id=" , "&"); 
          	ch         = activity.getIntHookParam(hook, "channel=" , "&");
          	loopF = false;
          	if (activity.getIntHookParam(hook, "loop=", "&") == 1) {
           	 loopF = true;
          	}     
          	if (ch == PLAYER_BGM) {
          	    // Requesting the row already recorded for background music does nothing, so the
          	    // track is not restarted. After a stop hook the record is INDEX_NONE, so the same
          	    // row plays again.
          	    if (m_channelSoundID[ch] != resId) {
              		// Both MediaPlayer channels are stopped, which also clears the fanfare's
              		// completion listener, so a pending fanfare cannot restart the old background
              		// track over the new one.
              		m_bgmPlayer.stop(m_bgmPlayer.CHANNEL_BGM);
              		m_channelStatus[ch] = PLAYER_STOP;
              		m_bgmPlayer.stop(m_bgmPlayer.CHANNEL_FANFARE);
              		m_channelStatus[PLAYER_FANFARE] = PLAYER_STOP;

              		m_bgmPlayer.load(this.activity, m_bgmPlayer.CHANNEL_BGM, getSoundInfoResId(resId));
              		m_bgmPlayer.play(m_bgmPlayer.CHANNEL_BGM, loopF);
              		m_channelSoundID[ch] = resId;
              		m_channelStatus[ch] = PLAYER_PLAY;
          	    }
          	} else if (ch == PLAYER_SE) {
          		// Only one effect stream is tracked, so the previous effect is stopped before the
          		// new one starts.
          		if (m_channelSoundID[ch] >= 0 ) {
          			m_sePlayer.stop(getSoundInfoIndex(m_channelSoundID[ch]));
              		m_channelSoundID[ch] = INDEX_NONE;
              		m_channelStatus[ch]  = PLAYER_STOP;
          		}
          		// The row is recorded even when it has no pool slot; a later stop then passes
          		// INDEX_NONE, which the pool ignores.
          		m_sePlayer.play(getSoundInfoIndex(resId));
          		m_channelSoundID[ch] = resId;
          		m_channelStatus[ch] = PLAYER_PLAY;
        	 } else if (ch == PLAYER_FANFARE) {
        		 // A fanfare silences background music and any effect, then plays alone. When the
        		 // fanfare ends, MediaPlayerController restarts the background channel by itself.
        		 m_bgmPlayer.stop(m_bgmPlayer.CHANNEL_BGM);
           		m_channelStatus[PLAYER_BGM] = PLAYER_STOP;
        		m_bgmPlayer.stop(m_bgmPlayer.CHANNEL_FANFARE);
           		m_channelStatus[ch] = PLAYER_STOP;

          		if (m_channelSoundID[PLAYER_SE] >= 0 ) {
              		m_sePlayer.stop(getSoundInfoIndex(m_channelSoundID[PLAYER_SE]));
              		m_channelSoundID[PLAYER_SE] = INDEX_NONE;
              		m_channelStatus[PLAYER_SE]  = PLAYER_STOP;
          		}
        		
          		m_bgmPlayer.load(this.activity, m_bgmPlayer.CHANNEL_FANFARE, getSoundInfoResId(resId));
          		m_bgmPlayer.play(m_bgmPlayer.CHANNEL_FANFARE, loopF);
          		m_channelSoundID[ch] = resId;
          		m_channelStatus[ch] = PLAYER_PLAY;
        	 }
         }
        if (hook.indexOf(STOP_SOUND_KEY) != -1) {
           	ch = activity.getIntHookParam(hook, "channel=" , "&");
          	if (ch == PLAYER_BGM) {
           		m_bgmPlayer.stop(m_bgmPlayer.CHANNEL_BGM);
           		m_channelStatus[ch] = PLAYER_STOP;
          		m_channelSoundID[ch] = INDEX_NONE;
          		// Releasing the player and clearing the row make the next play request reload its
          		// resource.
          		m_bgmPlayer.release(m_bgmPlayer.CHANNEL_BGM);
          	} else if (ch == PLAYER_SE) {
          		if (m_channelSoundID[ch] >= 0 ) {
          			m_sePlayer.stop(getSoundInfoIndex(m_channelSoundID[ch]));
              		m_channelSoundID[ch] = INDEX_NONE;
              		m_channelStatus[ch]  = PLAYER_STOP;
          		}
            } else if (ch == PLAYER_FANFARE) {
        		m_bgmPlayer.stop(m_bgmPlayer.CHANNEL_FANFARE);
           		m_channelStatus[ch] = PLAYER_STOP;
          		m_channelSoundID[ch] = INDEX_NONE;
          		m_bgmPlayer.release(m_bgmPlayer.CHANNEL_FANFARE);
            }
        }
    }

    /**
     * Stops playback without changing m_channelStatus, so resume can tell which background track
     * was playing.
     */
    public void pause() {
    	Log.i(TAG, "onPause called");
    	if (m_bgmPlayer != null) {
    		m_bgmPlayer.stop(m_bgmPlayer.CHANNEL_BGM);
    		m_bgmPlayer.stop(m_bgmPlayer.CHANNEL_FANFARE);
    	}
    	if (m_sePlayer != null) {
    		m_sePlayer.allStop();
    	}
    }

    public void resume() {
    	Log.i(TAG, "onResume called");
    	if (m_bgmPlayer != null) {
    		// The player arrays are indexed with CHANNEL_BGM, which equals PLAYER_BGM (both 0).
    		// Inside MediaPlayerController, load is skipped when the same resource is still
    		// loaded, and its resume restarts the background channel with the loop flag from the
    		// last play.
    		if (m_channelStatus[m_bgmPlayer.CHANNEL_BGM] == PLAYER_PLAY) {
        		if (m_channelSoundID[m_bgmPlayer.CHANNEL_BGM] >= 0) {
        			m_bgmPlayer.load(this.activity, m_bgmPlayer.CHANNEL_BGM, getSoundInfoResId(m_channelSoundID[m_bgmPlayer.CHANNEL_BGM]));
        		}
        		m_bgmPlayer.resume();    			
    		}
    	}
    }
    
    public void destroy()
    {
    	Log.i(TAG, "onDestroy called"); 
    	if (m_bgmPlayer != null) {
    		m_bgmPlayer.destroy();
    	}
    	if (m_sePlayer != null) {
    		m_sePlayer.destroy();
    	}
    }
}
