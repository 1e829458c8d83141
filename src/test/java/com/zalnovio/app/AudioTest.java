/*
 * Drives the music pages from the album list to a playing track, then checks that the panel's
 * buttons and then the notification's buttons each pause, resume, skip forward and skip back.
 * Before launch it registers the service's own binder for the app's bind and gives Robolectric's
 * MediaPlayer the three track sources, so playback can really start. press sends a notification
 * action, and waitForPlayer polls the binder that AudioService hands out statically until the
 * player's state, its current track and the panel's text all agree. Every press is followed by
 * such a wait, so each step starts from a settled player.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.audioplayer.AudioService;
import com.zalnovio.app.host.AndroidHost;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class AudioTest extends AppTestCase {

	/**
	 * Indices into the actions of the first posted notification; press relies on the player's
	 * notification listing its buttons in this order.
	 */
	private static final int PREVIOUS = 0, PLAY_PAUSE = 1, NEXT = 2; // the notification's buttons

	@Test
	public void playsATrackOfAnAlbumWithThePanelAndTheNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Android creates the service that the app binds; Robolectric hands over the binder it is given
		AudioService service = Robolectric.setupService(AudioService.class);
		// This must happen before launch: when the app binds AudioService it then receives this
		// service's binder, so the test and the app talk to the same instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioService.class),
				new ComponentName(app, AudioService.class), service.onBind(null));
		// Robolectric's MediaPlayer plays the sources it is told about
		for (String track : new String[] {"first-light", "steam-wand-waltz", "cardamom-morning"}) {
			// Each source gets a 1000 ms duration and a 0 ms preparation delay; the shadow player
			// refuses a data source it was not told about, so a fourth track would need its own
			// entry here.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8765/media/audio/" + track + ".wav"),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}

		ConduitFragAct activity = AndroidHost.launch();
		tap(activity, "Music");
		waitForText(activity, "Harbour Evenings");
		// Opening the album; the two checks after it confirm its track list and artist have loaded
		// before a track is chosen.
		tap(activity, "Morning Roast");
		waitForText(activity, "Steam Wand Waltz");
		assertTrue(screenText(activity).contains("The Harbour Trio"));

		tap(activity, "First Light");
		waitForText(activity, "Track 01");
		String screen = screenText(activity);
		// the track's own image (96 px), not the album's cover (160 px)
		ImageView cover = (ImageView) activity.findViewById(R.id.audio_page_details_page_album_image);
		// The image arrives after the page shows, so the width is read only once a BitmapDrawable
		// is set, which also keeps the cast below from failing.
		AndroidHost.waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable);
		assertEquals(96, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		assertTrue(screen, screen.contains("Written at the roaster before opening time."));
		assertTrue(screen, screen.contains("Writers"));
		assertTrue(screen, screen.contains("The Harbour Trio"));
		// Opening the track is enough to start it; no play press comes first.
		waitForPlayer(activity, AudioService.MEDIA_RUNNING, "First Light");

		activity.findViewById(R.id.audio_panel_play_pause).performClick();
		waitForPlayer(activity, AudioService.MEDIA_PAUSED, "First Light");
		activity.findViewById(R.id.audio_panel_play_pause).performClick();
		waitForPlayer(activity, AudioService.MEDIA_RUNNING, "First Light");
		activity.findViewById(R.id.audio_panel_next).performClick();
		waitForPlayer(activity, AudioService.MEDIA_RUNNING, "Steam Wand Waltz");
		activity.findViewById(R.id.audio_panel_prev).performClick();
		waitForPlayer(activity, AudioService.MEDIA_RUNNING, "First Light");

		// The same four steps again, now through the notification's actions instead of the panel.
		press(app, PLAY_PAUSE);
		waitForPlayer(activity, AudioService.MEDIA_PAUSED, "First Light");
		press(app, PLAY_PAUSE);
		waitForPlayer(activity, AudioService.MEDIA_RUNNING, "First Light");
		press(app, NEXT);
		waitForPlayer(activity, AudioService.MEDIA_RUNNING, "Steam Wand Waltz");
		press(app, PREVIOUS);
		waitForPlayer(activity, AudioService.MEDIA_RUNNING, "First Light");
	}

	/** Presses a button of the player's notification */
	private static void press(Context context, int button) throws Exception {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Always takes the first notification, so this holds only while the player's notification
		// is the first one posted; sending its PendingIntent is what a tap on that button does.
		shadowOf(manager).getAllNotifications().get(0).actions[button].actionIntent.send();
	}

	/** Waits until the player is in that state with that track, and the panel shows the track */
	private static void waitForPlayer(final ConduitFragAct activity, final int state, final String track) {
		final AudioService.LocalBinder player = (AudioService.LocalBinder) AudioService.getBinder();
		AndroidHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView panel = (TextView) activity.findViewById(R.id.audio_panel_track_name);
				// Both sides must match, so a step cannot pass while the service has moved on but
				// the panel still shows the previous track, or the other way round.
				return player.getState() == state && track.equals(player.getCurrentTrack().name)
						&& panel.isShown() && track.contentEquals(panel.getText());
			}
		});
	}
}
