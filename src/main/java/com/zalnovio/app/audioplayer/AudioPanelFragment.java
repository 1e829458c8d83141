/*
 * Shows the audio service's current track in a small panel and sends the panel's button taps back
 * to the service. While the fragment is resumed, a broadcast receiver listens for track-changed
 * and display broadcasts, and the service binder calls onAudioEvent; both routes, like onResume,
 * end in refresh. refresh reads the track and state from the binder and updates the panel's
 * visibility, name, cover and play/pause icon. getAudioBinder fetches the binder lazily and
 * registers this fragment as its listener whenever the binder changes; onDestroyView detaches it
 * again.
 */
package com.zalnovio.app.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.utils.ImageLoader;

/**
 * The mini player shown under the pages (added by AudioController into R.id.music_layout_container):
 * the current track of AudioService with previous, play/pause and next.
 * It shows while an audio page is attached (AudioService.AUDIO_SERVICE_DISPLAY) and, elsewhere,
 * while the player is loading, playing or paused.
 */
public class AudioPanelFragment extends Fragment implements AudioService.AudioEventListener {

	private AudioService.LocalBinder mBinder;
	/**
	 * Set only from the display broadcast. While true, the panel stays visible with a track even
	 * in MEDIA_NONE.
	 */
	private boolean mDisplayLocked = false;
	/**
	 * Track last written into the name and cover views. It is compared by reference, so the views
	 * reload only when the binder hands out a different Track object.
	 */
	private AudioService.Track mShownTrack;

	private View mRoot;
	private ImageView mImage;
	private TextView mName;
	private ImageView mPlayPause;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioService.AUDIO_SERVICE_DISPLAY.equals(intent.getAction())) {
				// A display broadcast without the extra turns the lock off.
				mDisplayLocked = intent.getBooleanExtra(AudioService.AUDIO_SERVICE_DISPLAY_KEY, false);
			}
			// Track-changed broadcasts also come here, leaving the lock as it was.
			refresh();
		}
	};

	public AudioPanelFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.audio_panel, container, false);
		mImage = (ImageView) mRoot.findViewById(R.id.audio_panel_image);
		mName = (TextView) mRoot.findViewById(R.id.audio_panel_track_name);
		mPlayPause = (ImageView) mRoot.findViewById(R.id.audio_panel_play_pause);

		mRoot.findViewById(R.id.audio_panel_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getAudioBinder may replace mBinder, so it must run before the field is used. It
				// is null while the service is not running, and then the tap does nothing.
				if (getAudioBinder() != null) {
					mBinder.prevTrack();
				}
			}
		});
		mRoot.findViewById(R.id.audio_panel_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getAudioBinder() != null) {
					mBinder.nextTrack();
				}
			}
		});
		mPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getAudioBinder() != null) {
					// Starting counts as playing, so a tap while a track is starting pauses it.
					if (isPlaying(mBinder.getState())) {
						mBinder.pause();
					} else {
						mBinder.resume();
					}
				}
			}
		});

		LayoutApplier.getInstance().applyColors(mRoot);
		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioService.INTENT_MUSIC_TRACK_CHANGED);
		filter.addAction(AudioService.AUDIO_SERVICE_DISPLAY);
		// The receiver is removed in onPause, so broadcasts sent while paused are missed; the
		// refresh below catches up on them.
		getActivity().registerReceiver(mReceiver, filter);
		refresh();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mReceiver);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (mBinder != null) {
			// Stops the service from calling back into a fragment whose views are gone.
			mBinder.registerEventListener(null);
			mBinder = null;
		}
		// Forgetting the track makes the next inflated views get their name and cover even if the
		// track has not changed.
		mShownTrack = null;
		super.onDestroyView();
	}

	@Override
	public void onAudioEvent(int event) {
		refresh();
	}

	/** The service's binder once the service runs (it is created when AudioController binds it) */
	private AudioService.LocalBinder getAudioBinder() {
		IBinder binder = AudioService.getBinder();
		// Registers only for a new LocalBinder. A null result from AudioService.getBinder keeps
		// the old mBinder.
		if (binder != mBinder && binder instanceof AudioService.LocalBinder) {
			mBinder = (AudioService.LocalBinder) binder;
			mBinder.registerEventListener(this);
		}
		return mBinder;
	}

	private static boolean isPlaying(int state) {
		return state == AudioService.MEDIA_RUNNING || state == AudioService.MEDIA_STARTING;
	}

	private void refresh() {
		// Events can arrive before onCreateView has inflated the views.
		if (mRoot == null) {
			return;
		}
		AudioService.LocalBinder binder = getAudioBinder();
		AudioService.Track track = binder != null ? binder.getCurrentTrack() : null;
		int state = binder != null ? binder.getState() : AudioService.MEDIA_NONE;

		// Example: with a track, MEDIA_NONE and the lock off, the panel is GONE; turning the lock
		// on makes it VISIBLE. Without a track, the panel is always GONE.
		boolean shown = track != null && (mDisplayLocked || state != AudioService.MEDIA_NONE);
		mRoot.setVisibility(shown ? View.VISIBLE : View.GONE);
		// With no track, the old name and cover stay in the hidden views.
		if (track != null && track != mShownTrack) {
			mShownTrack = track;
			mName.setText(track.name);
			ImageLoader.getInstance().loadImage(mImage, track.imageUrl, R.drawable.audio_track_default_cover);
		}
		mPlayPause.setImageResource(isPlaying(state)
				? R.drawable.notification_player_pauze : R.drawable.notification_player_play);
	}
}
