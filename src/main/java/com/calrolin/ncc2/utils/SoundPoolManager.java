package com.calrolin.ncc2.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.calrolin.ncc2.MainActivity;
import com.calrolin.ncc2lite.R;

import java.util.HashMap;
import java.util.Random;

/**
 * Singleton. createInstance must run before getInstance, which returns null until then. The
 * context must be a MainActivity, because it is cast to one when reading preferences.
 */
public class SoundPoolManager 
{
	private SoundPool soundPool;
	
	private HashMap<Integer, Integer> soundPoolMap;
	// Stream ids of the last playback of each sound, needed to stop it
	private HashMap<Integer, Integer> soundStreamMap = new HashMap<Integer, Integer>();
	private Context context;	
	
	private static SoundPoolManager instance = null;
		
	// Indexes of Sounds in the SoundPool
	private static int BUTTON_SOUND_INDEX = 2;
	private static int ALPHIE_WRONG_1_INDEX=3;
	private static int ALPHIE_WRONG_2_INDEX=4;
	private static int ALPHIE_WRONG_3_INDEX=5;
	private static int ALPHIE_GOOD_INDEX=6;
	private static int NEW_SHEET_INDEX=7;
	private static int TEN_SECS_INDEX=8;
	private static int TIMES_UP_INDEX=9;
	private static int VICTORY_SOUND_INDEX=10;
	private static int HOLE_SOUND_INDEX=11;
	
	private MediaPlayer mainThemeMediaPlayer;
	private MediaPlayer matchThemeMediaPlayer;
	
	
	private SoundPoolManager(Context context)
	{
		this.context = context;
		// At most 10 streams play at once, all on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);	

		soundPoolMap = new HashMap<Integer, Integer>();
		
		// Initialize the looping themes MediaPlayer
		mainThemeMediaPlayer=MediaPlayer.create(context, R.raw.main_theme);
		if ( mainThemeMediaPlayer!=null )
		{
			mainThemeMediaPlayer.setVolume(100, 100);
			mainThemeMediaPlayer.setLooping(true);
		}
		
		matchThemeMediaPlayer=MediaPlayer.create(context, R.raw.match_theme);
		if ( matchThemeMediaPlayer!=null )
		{			
			matchThemeMediaPlayer.setVolume(100, 100);
			matchThemeMediaPlayer.setLooping(true);
		}
		
		
		// Initialize the single sounds SoundPool
		soundPoolMap.put(BUTTON_SOUND_INDEX, soundPool.load(context, R.raw.button, 1));
		soundPoolMap.put(ALPHIE_WRONG_1_INDEX, soundPool.load(context, R.raw.no_1, 1));
		soundPoolMap.put(ALPHIE_WRONG_2_INDEX, soundPool.load(context, R.raw.no_2, 1));
		soundPoolMap.put(ALPHIE_WRONG_3_INDEX, soundPool.load(context, R.raw.no_3, 1));
		soundPoolMap.put(ALPHIE_GOOD_INDEX, soundPool.load(context, R.raw.ok, 1));
		soundPoolMap.put(NEW_SHEET_INDEX, soundPool.load(context, R.raw.new_sheet_on_table, 1));

		soundPoolMap.put(TEN_SECS_INDEX, soundPool.load(context, R.raw.alarm_ten_secs, 1));
		soundPoolMap.put(TIMES_UP_INDEX, soundPool.load(context, R.raw.alarm_times_up, 1));
		soundPoolMap.put(VICTORY_SOUND_INDEX, soundPool.load(context, R.raw.victory_fanfare_plus_applause, 1));
		
		soundPoolMap.put(HOLE_SOUND_INDEX, soundPool.load(context, R.raw.buco_foglio, 1));
	}
	
	
	public static SoundPoolManager createInstance(Context context)
	{
		// The first context wins; later calls ignore their argument.
		if(instance==null)
		{
			instance=new SoundPoolManager(context);
		}
		
		return instance;
	}
	
	public static SoundPoolManager getInstance()
	{
		return instance; 
	}
	
	
	public void startMainTheme()
	{				
		// We start only if music is set as on and the MediaPlayer was initialized correctly
		if (((MainActivity)context).prefManager.isMusicOn() && mainThemeMediaPlayer!=null )
		{															
			// Starting the main theme also stops the match theme and rewinds it.
			mainThemeMediaPlayer.start();
			
			// We stop the possible gameTheme if was active
			fadeMatchTheme();			
		}
	}
	
	
	public void pauseMainTheme()
	{
		// We pause the theme only if was active and its MediaPlayer was instantiated correctly
		if ( mainThemeMediaPlayer!=null && mainThemeMediaPlayer.isPlaying() )
		{		
			mainThemeMediaPlayer.pause();
		}
	}
	
	
	public void fadeMainTheme()
	{
		if ( mainThemeMediaPlayer!=null )
		{			
			// Stops at once rather than fading. Re-preparing lets the next start begin from the
			// top.
			mainThemeMediaPlayer.stop();
	        try
	        {
	        	mainThemeMediaPlayer.prepare();
	        }
	        catch ( Exception e ) { ; }		// In order to restart it from the beginning, it is first necessary to stop() and then prepare()
		}
	}
	
	
	public void startMatchTheme()
	{	
		// We start only if music is set as on and the MediaPlayer was initialized correctly
		if (((MainActivity)context).prefManager.isMusicOn() && matchThemeMediaPlayer!=null )
		{
			matchThemeMediaPlayer.start();
		}
	}
	
	
	public void fadeMatchTheme()
	{
		if ( matchThemeMediaPlayer!=null )
		{			
			matchThemeMediaPlayer.stop();
	        try
	        {
	        	matchThemeMediaPlayer.prepare();
	        }
	        catch ( Exception e ) { ; }		// In order to restart it from the beginning, it is first necessary to stop() and then prepare()
		}
	}
				
	
	public void startButtonSound()
	{		
		playSound(BUTTON_SOUND_INDEX, false);
	}
	
	public void startHoleSound()
	{	
		playSound(HOLE_SOUND_INDEX, false);
	}
	
	public void startWrongWordSound()
	{
		Random rand=new Random();
		
    	// nextInt(3) + 1 gives 1 to 3 with equal chance, one per wrong-word sound.
    	int sound=rand.nextInt(3) + 1;
    	
    	if (sound==1)
    		playSound(ALPHIE_WRONG_1_INDEX, false);
    	else if (sound==2)
    		playSound(ALPHIE_WRONG_2_INDEX, false);
    	else if (sound==3)
    		playSound(ALPHIE_WRONG_3_INDEX, false);
	}
	
	public void startGoodWordSound()
	{	
		playSound(ALPHIE_GOOD_INDEX, false);
	}
	
	public void startTenSecsSound()
	{
		playSound(TEN_SECS_INDEX, false);
	}
	
	public void stopTenSecsSound()
	{
		stopSound(TEN_SECS_INDEX);
	}
	
	public void startTimesUpAlarmSound()
	{
		playSound(TIMES_UP_INDEX, false);
	}
	
	public void startNewSheetSound()
	{
		playSound(NEW_SHEET_INDEX, false);
	}
	
	public void startVictorySound()
	{
		playSound(VICTORY_SOUND_INDEX, false);
	}
	
	
	private void playSound(int index, boolean isMusic)
	{
		// We start only if music is set to on or effects are
		if ( isMusic && ((MainActivity)context).prefManager.isMusicOn() || !isMusic && ((MainActivity)context).prefManager.isEffectsOn() )
		{
		    AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		    
		    float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		    float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		    // Fraction of the current music volume, e.g. 7 / 15 ≈ 0.47, applied to both channels.
		    float volume = streamVolumeCurrent / streamVolumeMax;

			// index must be a key loaded in the constructor. Priority 1, loop 0 plays once, and
			// rate 1f is normal speed.
			int streamId = soundPool.play(soundPoolMap.get(index), volume, volume, 1, 0, 1f);
			// Only the latest stream per sound is kept. An earlier overlapping playback cannot be
			// stopped through stopSound.
			soundStreamMap.put(index, streamId);
		}
	}

	
	private void stopSound(int index)
	{
		// Does nothing if the sound was never played. The id stays in the map after stopping.
		Integer streamId = soundStreamMap.get(index);
		if (streamId != null)
		{
			soundPool.stop(streamId);
		}
	}
}
