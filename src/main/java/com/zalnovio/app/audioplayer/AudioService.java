/*
 * Plays a list of tracks through one MediaPlayer, driven by a small state machine in which the
 * current AudioState object decides what play, pause, resume, stop and seek mean in that state.
 * Bound clients call LocalBinder, which forwards to the private service methods; notification
 * buttons, media keys, phone-state broadcasts and audio-focus callbacks use the same entry points.
 * The private function* helpers do the work: functionPlay sets a data source and starts async
 * preparation in the loading state, and onPrepared then either pauses or resumes, where resuming
 * requests focus, seeks to mCurrentPosition and starts. setState tells the registered listener of
 * each change unless music is paused for a call, and for any state but MEDIA_NONE posts the
 * notification and broadcasts the track-changed intent. All states share mPlayer, mCurrentTrack,
 * mCurrentPosition and mIsPrepareOnly.
 */
package com.zalnovio.app.audioplayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.zalnovio.app.ConduitApplication;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;

import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The service is its own focus, prepared, error and completion listener; functionGetPlayer
 * attaches it to every MediaPlayer it creates.
 */
public class AudioService extends Service implements AudioManager.OnAudioFocusChangeListener,
        OnPreparedListener, OnErrorListener, OnCompletionListener {
    
	/**
	 * Broadcast by notify(Track) with the index, path and state extras below.
	 */
	public static final String INTENT_MUSIC_TRACK_CHANGED = "como.music.track.changed";
	/**
	 * Extra set to true on the activity intent opened from the notification.
	 */
	public static final String MUSIC_INTENT = "some";
    /**
     * Every notification button intent is built with this action before addAction replaces it with
     * a button-specific action.
     */
    public static final String AUDIO_SERVICE_CONTROLS = "como.audio.control.press";
    
    /**
     * custom actions for notification.
     */
    private static final String AUDIO_SERVICE_CONTROLS_PLAY = "como.audio.control.press.play";
    /**
     * These, plus the private play action, are the button actions; mControlsListener dispatches on
     * the key code in the extra, so the action only has to match the control filter.
     */
    public static final String AUDIO_SERVICE_CONTROLS_PAUSE = "como.audio.control.press.pause";
    public static final String AUDIO_SERVICE_CONTROLS_NEXT = "como.audio.control.press.next";
    public static final String AUDIO_SERVICE_CONTROLS_PREVIOUS = "como.audio.control.press.prev";

    /**
     * Only checked for and logged in onStartCommand.
     */
    public static final String AUDIO_SERVICE_TRACKS_DATA = "como.audio.service.tracks.data";
    /**
     * Value is findCurrentPosition()+1, so it is one-based and 0 means the current track is not in
     * the list.
     */
    public static final String MUSIC_TRACK_CHANGED_INDEX = "como.music.track.changed.index";
    
    public static final String MUSIC_TRACK_CHANGED_PATH = "como.music.track.changed.path";
    public static final String MUSIC_TRACK_CHANGED_STATE = "como.music.track.changed.state";
    
    public static final String AUDIO_SERVICE_DISPLAY = "como.audio.display.lock";
    public static final String AUDIO_SERVICE_DISPLAY_KEY = "como.audio.display.lock.on";
    
    /**
     * Returned for duration and position by the idle, loading and error states, where no prepared
     * player exists.
     */
    public static final int VALUE_NOT_SET = -1;
    
    /**
     * Set when pause is called during loading; onPrepared reads and clears it to choose between
     * pausing and starting. functionResume and the restarting play paths clear it.
     */
    private boolean mIsPrepareOnly = false; // only prepare, stay paused once prepared
    
    private AudioManager mAudioManager;
    private NotificationManager mNotificationManager;
    
    /**
     * Single listener; registering another replaces it.
     */
    private AudioEventListener mListener;
    
    /**
     * Playlist used by play(int) and by next/previous navigation.
     */
    private Track[] mTracks;
    
    private static final String TAG = "AudioService";
    private static final int NOTIFICATION_ID = 1;
    
    /**
     * State codes returned by AudioState.getState and passed to the listener and the track-changed
     * broadcast.
     */
    public static final int MEDIA_NONE = 0;
    public static final int MEDIA_STARTING = 1;
    public static final int MEDIA_RUNNING = 2;
    public static final int MEDIA_PAUSED = 3;
    public static final int MEDIA_STOPPED = 4;
    public static final int MEDIA_ERROR = 5;
    
    /**
     * Created lazily by functionGetPlayer and set to null by functionDestroyPlayer, so it can be
     * null in any state.
     */
    private MediaPlayer mPlayer;
    /**
     * Playback position in milliseconds, saved on pause, focus loss and destroy; functionResume
     * seeks to it before starting, and functionPlay resets it to 0 for a new track.
     */
    private long mCurrentPosition;
    /**
     * Compared by reference in functionPlay and in the loading and paused play methods, but with
     * equals in the playing state and findCurrentPosition.
     */
    private Track mCurrentTrack;
    private ComponentName mRemoteAudioReceiverComponent;
    
    /**
     * The event is one of the MEDIA_* codes of the new state.
     */
    public interface AudioEventListener{
    	public void onAudioEvent(int event);	
    };
    
    /**
     * One implementation per playback state; the boolean methods report whether the request
     * succeeded.
     */
    private interface AudioState {
        long getCurrentPosition();

        long getDuration();

        int getState();

        boolean pause();

        boolean play(Track audioTrack);

        boolean resume();

        boolean seekTo(long posInMillis);

        boolean stop();
    }
   
    /**
     * Playlist entry passed between processes as a Parcelable.
     */
    public static class Track implements Parcelable{
		
		public String url;
		public String imageUrl;
		public String name;
		
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

            public Track createFromParcel(Parcel in) {
                return new Track(in);
            }

            public Track[] newArray(int size) {
                return new Track[size];
            }
        };
		
		 
        /**
         * Reads name, url, imageUrl in the same order writeToParcel writes them; changing one
         * order requires changing the other.
         */
        public Track(Parcel in) {
        	name = in.readString();
        	url = in.readString();
        	imageUrl = in.readString();
        }
		
		public Track(){};
		
		/**
		 * Equality uses name and url only, so two tracks differing only in imageUrl are equal.
		 */
		@Override
		public boolean equals(Object o) 
		{
			if(o == this)
			{
				return true;
			}
			else if(o != null && o instanceof Track)
			{
				Track sTrackSecond = (Track) o;
				boolean isEqual=true;
				// The &= form runs both comparisons and ANDs the results.
				isEqual &= compareStrings(name, sTrackSecond.name);
				isEqual &= compareStrings(url, sTrackSecond.url);		
				return isEqual;
			}
			else 
				return super.equals(o);
		}
		
		/**
		 * Null-safe comparison: null equals only null, so ("a", null) gives false and (null, null)
		 * gives true.
		 */
		private boolean compareStrings(String first, String second)
		{
			boolean result=true;
			if(first == null)
			{
				result &= (second == null);
			}
			else
			{
				result &= first.equals(second);
			}
			return result;
		}
		
		public int describeContents() {
            return 0;
        }

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(url);
			dest.writeString(imageUrl);	
		}
	}
	
    /**
     * After a failure only play and stop do anything; play tears down the old player and starts
     * the track from scratch.
     */
    private class AudioStateError implements AudioState {

        public int getState() {
            return MEDIA_ERROR;
        }

        public boolean play(Track audioTrack) {
            functionStop();
            // Cleared so the new preparation ends in playback rather than a pause.
            mIsPrepareOnly = false;
            return functionPlay(audioTrack);
        }

        public boolean pause() {
            return false;
        }

        public boolean resume() {
            return false;
        }

        public boolean stop() {
            return functionStop();
        }

        public long getDuration() {
            return VALUE_NOT_SET;
        }

        public long getCurrentPosition() {
            return VALUE_NOT_SET;
        }

        public boolean seekTo(long posInMillis) {
            return false;
        }
    }
	
	/**
	 * Active playback; queries and seeks go straight to the player.
	 */
	private class AudioStatePlaying implements AudioState{
		
		public int getState() {		
			return MEDIA_RUNNING;
		}

		public boolean play(Track audioTrack) {
			boolean result = false;
            if(audioTrack != null)
            {
                // A track equal to the current one keeps playing and reports success; a different
                // one restarts from a fresh player.
                if(!audioTrack.equals(mCurrentTrack)){
                    functionStop();            
                    mIsPrepareOnly = false;			
                    result = functionPlay(audioTrack);
                }
                else{
                    result = true;
                }
            }
			return result;
		}

		public boolean pause() {
			return functionPause();
		}

		/**
		 * Already playing, so resume succeeds without action.
		 */
		public boolean resume() {
			//do nothing
			return true;
		}

		public boolean stop() {
			return functionStop();
		}

		/**
		 * functionGetPlayer creates a player if none exists, so this never dereferences null.
		 */
		public long getDuration() {
			return functionGetPlayer().getDuration();
		}

		public long getCurrentPosition() {
			return functionGetPlayer().getCurrentPosition();
		}

		public boolean seekTo(long posInMillis) {
			// MediaPlayer.seekTo takes int milliseconds, hence the narrowing cast.
			functionGetPlayer().seekTo((int) posInMillis);
			return true;
	    	
		}	
	}
	
	/**
	 * prepareAsync is pending; pause and resume only flip mIsPrepareOnly, which onPrepared reads
	 * when preparation ends.
	 */
	private class AudioStateLoading implements AudioState{
		
		public int getState() {		
			return MEDIA_STARTING;
		}
		
	    public boolean play(Track audioTrack) {
			boolean result = true;
			
			// Reference comparison: only another Track instance replaces the loading one.
			if(audioTrack != mCurrentTrack)
			{
				// The player being prepared is abandoned: its three callbacks are swapped for ones
				// that release it, so its late events never reach the service handlers.
				mPlayer.setOnErrorListener(new OnErrorListener(){

					public boolean onError(MediaPlayer mp, int what, int extra) {
					    destroyPlayer(mp);
						return false;
					}});
				mPlayer.setOnCompletionListener(new OnCompletionListener(){

					public void onCompletion(MediaPlayer mp) {
					    destroyPlayer(mp);					    
					}});
				mPlayer.setOnPreparedListener(new OnPreparedListener(){

					public void onPrepared(MediaPlayer mp) {
					    destroyPlayer(mp);					    
					}});	
				
				// Dropping the reference first means the functionStop inside functionPlay finds no
				// player to stop, and functionGetPlayer builds a new one.
				mPlayer = null;
				
				result = functionPlay(audioTrack);
			}
			return result;
		}

		public boolean pause() {

			// Preparation continues, but onPrepared will pause instead of starting.
			mIsPrepareOnly = true;
			return true;
		}

		public boolean resume() {

			mIsPrepareOnly = false;
			return true;
		}

		public boolean stop() {

			// Reports success whatever functionStop does.
			functionStop();
			return true;
		}

		public long getDuration() {
			return VALUE_NOT_SET;
		}

		public long getCurrentPosition() {
			return VALUE_NOT_SET;
		}

		public boolean seekTo(long posInMillis) {
			
			return false;
		}
		
	}
	
	/**
	 * Player prepared and paused at mCurrentPosition.
	 */
	private class AudioStatePaused implements AudioState{
		
		public int getState() {		
			return MEDIA_PAUSED;
		}

		public boolean play(Track audioTrack) {
			boolean result = true;
			
			// The same instance resumes from the saved position; any other reference stops and
			// loads the new track.
			if(audioTrack != mCurrentTrack)
			{
				functionStop();
					
				mIsPrepareOnly = false;
				result = functionPlay(audioTrack);
			}
			else
			{		
				result = functionResume();
			}
			return result;
		}

		public boolean pause() {
			//do nothing
			return true;
		}

		public boolean resume() {
			return functionResume();
		}

		public boolean stop() {
			return functionStop();
		}

		public long getDuration() {
			return functionGetPlayer().getDuration();
		}

		public long getCurrentPosition() {
			return functionGetPlayer().getCurrentPosition();
		}

		public boolean seekTo(long posInMillis) {
			functionGetPlayer().seekTo((int) posInMillis);
			return true;
	    	
		}	
		
	}
	
	/**
	 * No player and no loaded track.
	 */
	private class AudioStateIdle implements AudioState{
		
		public int getState() {		
			return MEDIA_NONE;
		}

		public boolean play(Track audioTrack) {
			// Goes straight to functionPlay without clearing mIsPrepareOnly.
			return functionPlay(audioTrack);
		}

		public boolean pause() {
			//do nothing
			return true;
		}

		public boolean resume() {
			
			return false;
		}

		public boolean stop() {
			
			return true;
		}

		public long getDuration() {
			return VALUE_NOT_SET;
		}

		public long getCurrentPosition() {
			return VALUE_NOT_SET;
		}

		public boolean seekTo(long posInMillis) {
			return false;
		}	
	}	
	
	/**
	 * Binder handed to clients by onBind; each call forwards to the matching private service
	 * method.
	 */
	public class LocalBinder extends Binder{
		
	    /**
	     * The binder keeps the last array it was given so validateTracks can put it back on the
	     * service.
	     */
	    private Track[] mTracks=null;
	    
	    /**
	     * Reapplies the binder's last array when the service has none; that array may itself be
	     * null.
	     */
	    private void validateTracks()
	    {
	        if(AudioService.this.mTracks == null)
	        {
	            setTracks(mTracks);
	        }
	    }
	    
	    /**
	     * Replaces any earlier listener.
	     */
	    public void registerEventListener(AudioEventListener listener)
	    {
	    	AudioService.this.mListener = listener;
	    }
	    
		public void setTracks(Track[] tracks)
		{
			this.mTracks = tracks;
			AudioService.this.setTracks(tracks);
		}
		/**
		 * Only play, resume, prevTrack and nextTrack restore the track list first, as they are the
		 * calls that read it.
		 */
		public boolean play(int index)
		{
		    validateTracks();
			return AudioService.this.play(index);
		}
		
		public boolean resume()
		{
	        validateTracks();
			return AudioService.this.resume();
		}
		
		public boolean pause()
		{
			return AudioService.this.pause();
		}
				
		public int getState()
		{
			return AudioService.this.getState();
		}
		
		public Track getCurrentTrack()
		{
			return AudioService.this.getCurrentTrack();
		}
		
		public long getCurrentTrackPosition()
		{
			return AudioService.this.getCurrentTrackPosition();
		}
		
		public boolean setCurrentTrackPosition(long posInMillis)
		{
			return AudioService.this.setCurrentTrackPosition(posInMillis);
		}
		
		public long getCurrentTrackDuration()
		{
			return AudioService.this.getCurrentTrackDuration();
		}
		
		public boolean prevTrack()
		{
		    validateTracks();
            return AudioService.this.prevTrack();
		}
		
		public boolean nextTrack()
		{
		    validateTracks();
			return AudioService.this.nextTrack();
		}
		
		public void stop()
		{
			AudioService.this.stop();
		}
	}
	
	/**
	 * Static, so it holds the binder of the most recently created service and is null until the
	 * first onCreate.
	 */
	private static IBinder mBinder;
	
	public static IBinder getBinder()
	{
		return mBinder;
	}
    
    /**
     * Handles control broadcasts and any intent carrying a key event, dispatching on the event's
     * key code.
     */
    private BroadcastReceiver mControlsListener = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                if (AUDIO_SERVICE_CONTROLS.equals(intent.getAction()) || intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
                    	// play(Track) does nothing when mCurrentTrack is null.
                    	play(mCurrentTrack);
                    } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
                        pause();
                    } else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()) {
                        int state = getState();
                        // Loading counts as playing, so a toggle during loading pauses, which
                        // there only marks the track to stay paused once prepared.
                        boolean isPlaying = state == MEDIA_RUNNING || state == MEDIA_STARTING ;
                        if (isPlaying) {
                            pause();
                        } else {
                        	play(mCurrentTrack);
                        }
                    } else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) {
                        
                        nextTrack();
                    } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) {
                    	
                        prevTrack();
                    } else if (KeyEvent.KEYCODE_MEDIA_STOP == event.getKeyCode()) {
                          
                        stop();
                    }
                }
            }
        }
    };
    
	/**
	 * FSM implementation's
	 */
    
    private AudioState mCurrentState = null;
    
	@Override
	public void onCreate() {	
		super.onCreate();
		// Replaces the static binder handed out by getBinder.
		mBinder = new LocalBinder();
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Wraps the existing default handler so a crash on any thread first cancels the
		// notification, then passes on to that handler.
		final UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        
        UncaughtExceptionHandler sUncaughtExceptionHandler = new UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                if (mNotificationManager != null) {
                	
                	AudioService.dismissNotification(mNotificationManager);
                }
                defaultHandler.uncaughtException(thread, ex);
            }
        };
        
        Thread.setDefaultUncaughtExceptionHandler(sUncaughtExceptionHandler);
        
		// Starts idle with no track.
		initState();
		
		// Target for media-button registration on versions before Lollipop.
		mRemoteAudioReceiverComponent = new ComponentName(getPackageName(),
		        RemoteAudioControlReceiver.class.getName());
		
        // Phone-state broadcasts let playback pause for calls.
        IntentFilter filterComingCall = new IntentFilter();
        filterComingCall.addAction(INCOMING_CALL_ACTION);
        registerReceiver(mCallReceiver, filterComingCall);
        
        // The control actions include each button action from addAction, so notification buttons
        // reach mControlsListener.
        IntentFilter controlFilter = new IntentFilter();
        controlFilter.addAction(AUDIO_SERVICE_CONTROLS);
        controlFilter.addAction(AUDIO_SERVICE_CONTROLS_PREVIOUS);
        controlFilter.addAction(AUDIO_SERVICE_CONTROLS_PLAY);
        controlFilter.addAction(AUDIO_SERVICE_CONTROLS_PAUSE);
        controlFilter.addAction(AUDIO_SERVICE_CONTROLS_NEXT);
        
        registerReceiver(mControlsListener, controlFilter);	
	}
	
	/**
	 * START_STICKY asks the system to recreate the service after it is killed; track data in the
	 * intent is only logged.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
        if (intent.hasExtra(AUDIO_SERVICE_TRACKS_DATA)) {
            Utils.Log.i(TAG, "hasData");
	    	}
	    }
	    return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mCallReceiver);
		unregisterReceiver(mControlsListener);
		
		// Uses mAudioManager, so it must run before that field is nulled.
		unregisterMediaReceivers();
		
		dismissNotification(mNotificationManager);
		
		mAudioManager = null;
		mNotificationManager = null;
        // Releases the player last; functionDestroyPlayer does not use the cleared managers.
        functionDestroyPlayer();
	}
	
	public static void dismissNotification(NotificationManager mNotificationManager) {
		if (mNotificationManager != null) {
			// the notification is posted with TAG, so it must be cancelled with it
			mNotificationManager.cancel(TAG, NOTIFICATION_ID);
		}
	}
	
	/**
	 * Lets code without a NotificationManager cancel the notification.
	 */
	public static void dismissNotification(Context context) {
		dismissNotification((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}


    public IBinder onBind(Intent arg0) {
        return mBinder;
    }
        
    /**
     * Media-button unregistration applies only before Lollipop; audio focus is abandoned on every
     * version.
     */
    private void unregisterMediaReceivers()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mAudioManager.unregisterMediaButtonEventReceiver(mRemoteAudioReceiverComponent);
        }
        mAudioManager.abandonAudioFocus(this);
    }
    
    /**
     * Registration only before Lollipop; focus is requested separately in functionResume.
     */
    private void registerMediaReceivers() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mAudioManager.registerMediaButtonEventReceiver(mRemoteAudioReceiverComponent);
        }
    }
    
    /**
     * Scans from the end, so with duplicates the last equal entry wins: for [A, B, A] and current
     * A it returns 2. Gives -1 for no track, no list or no match.
     */
    private int findCurrentPosition()
    {
    	int result = -1;

    	if((mCurrentTrack != null)&&(mTracks!=null))
    	{
    		for(result = mTracks.length - 1; result > -1; result--)
    		{
    			if(mCurrentTrack.equals(mTracks[result]))
    			{
    				break;
    			}
    		}
    	}
    	return result;
    }	
    
	private void initState(){
		
		mCurrentTrack = null;
		mCurrentState = new AudioStateIdle();
	}
	
	private void notify(String text) {
        // Uses the application's resume activity when it is a ConduitApplication and supplies one,
        // otherwise ConduitFragAct.
        Class<?> activity = null;
        try {
            final Application app = getApplication();
            if (app instanceof ConduitApplication) {
                activity = ((ConduitApplication) app).getAudioResumeActivityClass();
            }
        } catch(NullPointerException e) {
            // do nothing
        }
        if (activity == null) {
            activity = ConduitFragAct.class;
        }
        // Decides both the pause-or-play button and whether the notification can be cleared.
        final boolean isRunning =  MEDIA_RUNNING == getState();
        
        Intent notificationIntent = new Intent(this, activity);
        
        notificationIntent.putExtra(MUSIC_INTENT, true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
        // Request code 0 and no flags, so an existing matching PendingIntent is reused.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        
        final String contentTitle = Injector.getInstance().inject(IAppData.class).getApplicationLabel();
        
        // Icon looked up by resource name in this package.
        final int icon = getResources().getIdentifier("drawable/icon", null, getPackageName());
        
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                                .setContentTitle(contentTitle)
                                .setContentText(text)
                                .setSmallIcon(icon)
                                .setContentIntent(pendingIntent)
                                .setWhen(System.currentTimeMillis());
        
        // Button order is previous, then pause or play, then next.
        addAction(builder, this, AUDIO_SERVICE_CONTROLS_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS, R.drawable.notification_player_back);
        if (isRunning) {
            addAction(builder, this, AUDIO_SERVICE_CONTROLS_PAUSE, KeyEvent.KEYCODE_MEDIA_PAUSE, R.drawable.notification_player_pauze);
        } else {
            addAction(builder, this, AUDIO_SERVICE_CONTROLS_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY, R.drawable.notification_player_play);
        }
        addAction(builder, this, AUDIO_SERVICE_CONTROLS_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT, R.drawable.notification_player_forward);
        
        builder.setTicker(text);
        
        Notification notif = builder.build();

        if (isRunning) {
            // While playing, the notification cannot be swiped away.
            notif.flags |= Notification.FLAG_NO_CLEAR;
        }
        // A failure to post is logged and does not interrupt playback.
        try {
            mNotificationManager.notify(TAG, NOTIFICATION_ID, notif);
        } catch (Exception ex) {
            Utils.Log.i(TAG, "Fail: ", ex);
        }
    }
	
	/**
	 * Each button fires a broadcast carrying an ACTION_DOWN key event for its key code. Intent
	 * matching ignores extras, so the distinct actions keep the request-code-0 PendingIntents
	 * apart; with one shared action, FLAG_UPDATE_CURRENT would give every button the last key
	 * event.
	 */
	private static void addAction(
	        NotificationCompat.Builder builder,
	        Context context,
	        String action,
	        int keyCode,
	        final int resource
	) {
	    final KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        Intent playIntent = new Intent(AUDIO_SERVICE_CONTROLS);
        playIntent.putExtra(Intent.EXTRA_KEY_EVENT, event);
        playIntent.setAction(action);
        final PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 0, playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Icon-only button with a null title.
        builder.addAction(resource, null, playPausePendingIntent);
	}
	
	/**
	 * Replaces the list without touching the current track or state.
	 */
	public void setTracks(Track []tracks)
	{
		mTracks = tracks;
	}
	
	/**
	 * Only on API levels up to ECLAIR_MR1 and for URLs containing that path: opens the URL without
	 * following redirects and uses the Location header if present. An IOException leaves the URL
	 * unchanged.
	 */
	private static String resolveSoundCloudUrl(String url)
	{
		if((Build.VERSION.SDK_INT<=Build.VERSION_CODES.ECLAIR_MR1)&&(url.contains("soundcloud/transformStream")))
		{
			try
			{
				//Some workaround for android 2.1 and soundcloud
				URL urlToOpen = new URL(url);	
				HttpURLConnection ucon = (HttpURLConnection) urlToOpen.openConnection();
				ucon.setInstanceFollowRedirects(false);
				String lastLocation = ucon.getHeaderField("Location");
				if(lastLocation != null)
				{
					url = lastLocation;
				}
				//On that moment we read new url of file
			}
			catch (IOException e) {}
		} // for android 2.1 and soundcloud
		return url;
	}	
	
	/**
	 * Matches the scheme anywhere in the string, not just at the start.
	 */
	private static boolean isStreaming(String url)
	{
		return url.contains("http://")||url.contains("https://");
	}
	
	/**
	 * An index outside the list returns false without changing state.
	 */
	private boolean play(int index)
	{
		boolean result = false;
		if((mTracks != null)&&
				(index >= 0)&&
				(index < mTracks.length))
		{
			result = play(mTracks[index]);
		}
		return result;
	}
	
	/**
	 * A null track is ignored; otherwise the current state decides what play means.
	 */
	private boolean play(Track toPlay)
	{
		boolean result = false;
		if(toPlay != null)
		{
		    if (mCurrentState != null) {
		        result = mCurrentState.play(toPlay);
		    }
		}
		return result;
	}
	
	private boolean pause()
	{
		boolean result = false;
		if (mCurrentState != null) {
		    result = mCurrentState.pause();
		}
		return result;
	}
	
	private boolean resume()
	{
		boolean result = false;
		if (mCurrentState != null) {
		    result = mCurrentState.resume();
		}
		return result;
	}
	
	/**
	 * Stop results are discarded.
	 */
	private void stop()
	{
	    if (mCurrentState != null) {
	        mCurrentState.stop();
	    }
	}

	private long getCurrentTrackDuration()
	{
		long result = VALUE_NOT_SET;
		if (mCurrentState != null) {
		    result = mCurrentState.getDuration();
		}
		return result;
	}
	
	private boolean setCurrentTrackPosition(long posInMillis)
	{
		boolean result = false;
		if (mCurrentState != null) {
		    result = mCurrentState.seekTo(posInMillis);
		}
		return result;

	}
	
	private long getCurrentTrackPosition()
	{
		long result = VALUE_NOT_SET;
		if (mCurrentState != null) {
		    result = mCurrentState.getCurrentPosition();
		}
		return result;
	}
	
	private Track getCurrentTrack()
	{
		return mCurrentTrack;
	}	
	
	/**
	 * Relies on onCreate having set mCurrentState.
	 */
	private int getState()
	{
		return mCurrentState.getState();
	}
	
	/**
	 * The listener is not told while playback is paused for a call; the notification and broadcast
	 * are skipped for MEDIA_NONE or when no track is set.
	 */
	private void setState(AudioState state)
	{
		mCurrentState = state;
		if ((mListener != null)&&
				(!isMusicPausedForCall)) {
		    int event = MEDIA_NONE;
		    if (mCurrentState != null) {
		        event = mCurrentState.getState();
		    }
			mListener.onAudioEvent(event);
		}
		
		if((state != null)&&
		        (state.getState()!=MEDIA_NONE)) {
            notify(mCurrentTrack);
        }
	}
	
	/**
	 * Wraps backwards: with 3 tracks and index 0, (3 + 0 - 1) % 3 = 2. Adding length keeps the
	 * operand non-negative.
	 */
	private boolean prevTrack()
	{
		int currentIndex = findCurrentPosition();
		
		if(-1 == currentIndex)
		{
			return false;
		}		
		return play((mTracks.length + currentIndex - 1) 
				% mTracks.length);
	}
	
	/**
	 * Wraps forward: with 3 tracks and index 2, (3 + 2 + 1) % 3 = 0.
	 */
	private boolean nextTrack()
	{
		int currentIndex = findCurrentPosition();
		
		if(-1 == currentIndex)
		{
			return false;
		}
		
		return play((mTracks.length + currentIndex + 1) 
				% mTracks.length);
	}
	
	/**
	 * Transient losses pause while keeping focus, GAIN resumes, and a permanent loss pauses and
	 * gives up focus and media buttons.
	 */
	public void onAudioFocusChange(int focusChange) {
		Utils.Log.i(TAG, "onAudioFocusChange to: " + focusChange);
		if ((AudioManager.AUDIOFOCUS_LOSS_TRANSIENT == focusChange)
				||(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK == focusChange)) {
			if ((MEDIA_RUNNING == getState()) && (mPlayer != null)) {
				// keep the focus request so that GAIN is delivered later
				if (mPlayer.isPlaying()) {
					mCurrentPosition = mPlayer.getCurrentPosition();
					mPlayer.pause();
				}
				// Sets the paused state directly instead of calling functionPause, which would
				// abandon focus.
				setState(new AudioStatePaused());
			} else {
				pause();
			}
		} else if (AudioManager.AUDIOFOCUS_GAIN == focusChange) {
			resume();
		} else if(AudioManager.AUDIOFOCUS_LOSS == focusChange)
		{
			pause();
			unregisterMediaReceivers();;
		}
	}
	
	
	/**
	 * Release runs on a new thread so the caller does not wait for it.
	 */
	private void destroyPlayer(final MediaPlayer player)
	{
	    if (player != null) {
    	    Thread thread = new Thread(new Runnable() {
    	        public void run() {
    	            player.release();
    	        }
    	    });
    	    thread.start();       
	    }
	}
	
	/**
	 * Synchronized on the service with functionGetPlayer; saves the position before stopping so a
	 * later resume can seek back.
	 */
	private synchronized void functionDestroyPlayer()
	{
		if(mPlayer != null)
		{
			mCurrentPosition = mPlayer.getCurrentPosition();
			mPlayer.stop();
	    	destroyPlayer(mPlayer);
	    	mPlayer = null;
		}	
	}
	
	/**
	 * Lazily creates and wires a player; a freshly created player is reset before the listeners
	 * are set.
	 */
	private synchronized MediaPlayer functionGetPlayer()
	{
	    if (mPlayer == null) {        
	        mPlayer = new MediaPlayer();
            mPlayer.reset();
            mPlayer.setOnPreparedListener(this);        
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnCompletionListener(this);
	    }	
	    return mPlayer;
	}
	
	
	/**
	 * A different Track reference loads it from the start; the same reference resumes.
	 */
	private boolean functionPlay(Track toPlay)
	{
		boolean result = false;
		
		if(toPlay != mCurrentTrack)
		{
		    mCurrentTrack = toPlay;
			functionStop();
			
			functionGetPlayer();
			// A new track starts at the beginning.
			mCurrentPosition = 0;
			
			String url = resolveSoundCloudUrl(toPlay.url);	
			try
			{
			    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if(isStreaming(url))
                {
                    mPlayer.setDataSource(url);
                }
                else if(url.startsWith("/android_asset/"))
                {
                    // Strips the 15-character prefix, so "/android_asset/a.mp3" opens asset
                    // "a.mp3".
                    url = url.substring(15);
                    AssetFileDescriptor descriptor = getAssets().openFd(url);
                    mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());                
                }
                else
                {
                    // Any other URL is taken as a path under external storage, so it is expected
                    // to begin with "/".
                    mPlayer.setDataSource(Environment.getExternalStorageDirectory().getPath() + url);
                }				
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Preparation runs in the background; onPrepared continues the flow.
				mPlayer.prepareAsync();
				// Set after prepareAsync, so pause or resume during preparation reach the loading
				// state.
				setState(new AudioStateLoading());
				result = true;
				
			}
			catch (IOException e) {
			    
			    // Only an IOException is caught; the player stays allocated until the next stop or
			    // play.
			    setState(new AudioStateError());
			}			
		}
		else
		{
			result = functionResume();
		}
		
		return result;
	}
	
	
	
	/**
	 * Enters the paused state even with no player, returning false in that case.
	 */
	private boolean functionPause()
	{
		boolean result = false;
		
		if(mPlayer != null)
		{
			if(mPlayer.isPlaying())
			{
				mCurrentPosition = mPlayer.getCurrentPosition();
				mPlayer.pause();
			}
			
			// Gives up focus and media-button registration while paused.
			unregisterMediaReceivers();;	
			result = true;
		}
		setState(new AudioStatePaused());
		return result;		
	}
	
	/**
	 * With a player, starts it after gaining focus; without one, reloads the current track and
	 * keeps the saved position.
	 */
	private boolean functionResume()
	{
		mIsPrepareOnly = false;
		boolean result = false;
		
		if(mPlayer != null)
		{
			// If focus is denied, the method returns false and the state is unchanged.
			int sResult = mAudioManager.requestAudioFocus(this,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			if(sResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			{
				registerMediaReceivers();;
				// The playing state must be set before the seek, since the loading state's seekTo
				// does nothing.
				setState(new AudioStatePlaying());
				mCurrentState.seekTo(mCurrentPosition);
				
				mPlayer.start();
				result = true;
			}
		}
		else
		{
			// The track is cleared so functionPlay sees a different reference and loads it instead
			// of resuming again. The position is restored after functionPlay zeroes it, so the
			// resume in onPrepared seeks back. This branch returns false.
			long oldPosition = mCurrentPosition;
			Track tempTrack = mCurrentTrack;
			
			mCurrentTrack = null;
			functionPlay(tempTrack);
			mCurrentPosition = oldPosition;
		}
		return result;
	}
	
	/**
	 * Posts the notification, then broadcasts the one-based index, URL and state of the track.
	 */
	private void notify(Track currentTrack) {
	    if (null != currentTrack) {
    		notify(currentTrack.name);
    		Intent playingTrack = new Intent(INTENT_MUSIC_TRACK_CHANGED);
    		playingTrack.putExtra(MUSIC_TRACK_CHANGED_INDEX, findCurrentPosition()+1);
    		playingTrack.putExtra(MUSIC_TRACK_CHANGED_PATH, currentTrack.url);
    		playingTrack.putExtra(MUSIC_TRACK_CHANGED_STATE, getState());
    		sendBroadcast(playingTrack);
	    }
	}
	
	
	/**
	 * Always goes to idle and reports success.
	 */
	private boolean functionStop()
	{	
		functionDestroyPlayer();
		
		setState(new AudioStateIdle());
		
		return true;
	}
	
	/**
	 * Ends preparation: a pause during loading leaves the track paused at the start, otherwise
	 * playback begins.
	 */
	public void onPrepared(MediaPlayer mp) {	    
		if(mIsPrepareOnly)
		{
			mIsPrepareOnly = false;
			functionPause();
		}
		else
	    {
			functionResume();
		}
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
        functionStop();
        // functionStop has already reported idle, so the listener sees idle and then error.
        setState(new AudioStateError());
		return false;
	}
	
	/**
	 * Advances automatically, wrapping from the last track to the first.
	 */
	public void onCompletion(MediaPlayer mp) {
		nextTrack();
	}

    /**
     * System broadcast carrying the phone state.
     */
    private static final String INCOMING_CALL_ACTION = "android.intent.action.PHONE_STATE";
    
    /**
     * True only when a call interrupted playback; while set, setState does not notify the
     * listener.
     */
    private boolean isMusicPausedForCall;

    private BroadcastReceiver mCallReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            final String event = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (event != null) {
                Utils.Log.i(TAG, "Phone State: " + event + "/n" + "Pause for call: " + isMusicPausedForCall);
                // Ringing or off-hook pauses only running or loading playback; idle resumes only
                // playback this receiver paused.
                if (event.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                        || event.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    final int audioState = getState();
                    boolean isPlaying = (audioState == AudioService.MEDIA_RUNNING)
                            || (audioState == AudioService.MEDIA_STARTING);
                    if (isPlaying) {
                        isMusicPausedForCall = true;
                        pause();
                    }
                } else if (event.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    if (isMusicPausedForCall) {
                        isMusicPausedForCall = false;
                        resume();
                    }
                }

            }
        }
    };
    
}
