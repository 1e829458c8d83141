/*
 * Singleton that routes a message. If it has an in-app part and an activity is registered as in
 * front, an AlertDialog is shown on that activity; otherwise the notification-center part goes to
 * DownloadNotificationImages. displayCenterNotification builds the status-bar notification from a
 * center part and any images keyed by URL. Both paths turn button actions into an intent for
 * ConduitFragAct that carries the action list. One counter supplies both notification ids and
 * pending-intent request codes.
 */
package com.zalnovio.app.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.webkit.WebView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows a push or geofence message: its in-app part over the app when the app is in front, its notification
 * center part in the status bar. Tapping either runs its actions in the main activity.
 */
public class NotificationHandler {

	/** The actions (Notification.Action) the main activity runs when it is opened from a message */
	public static final String EXTRA_ACTIONS = "notification_actions";

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static NotificationHandler sInstance;

	private Activity mForegroundActivity;
	/**
	 * Incremented for every notification and every PendingIntent. Distinct request codes stop
	 * FLAG_UPDATE_CURRENT from overwriting an earlier pending intent's extras, so each tap keeps
	 * its own actions.
	 */
	private int mNotificationId = 0;

	private NotificationHandler() {
	}

	public static synchronized NotificationHandler getInstance() {
		if (sInstance == null) {
			sInstance = new NotificationHandler();
		}
		return sInstance;
	}

	/** The activity in front of the user, null when the app is not in front */
	public void setForegroundActivity(Activity activity) {
		mForegroundActivity = activity;
	}

	public void handleNotification(Context ctx, Notification.NotificationCenter center, Notification.InApp inApp) {
		// The in-app part wins whenever an activity is in front, and the center part is then not
		// shown. An in-app message with no activity in front falls back to the center part; if
		// that is null too, nothing is shown.
		if (inApp != null && mForegroundActivity != null) {
			showInApp(mForegroundActivity, inApp);
		} else if (center != null) {
			new DownloadNotificationImages(ctx).execute(center);
		}
	}

	private void showInApp(final Activity activity, Notification.InApp inApp) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(inApp.getTitle());
		// HTML, when present, replaces the plain text and is loaded with no base URL.
		if (!Utils.Strings.isBlankString(inApp.getHtml())) {
			WebView html = new WebView(activity);
			html.loadDataWithBaseURL(null, inApp.getHtml(), "text/html", "UTF-8", null);
			dialog.setView(html);
		} else {
			dialog.setMessage(inApp.getText());
		}
		// A message without buttons still gets an OK button, which only closes the dialog.
		if (inApp.getButtonsCount() == 0) {
			dialog.setPositiveButton(R.string.ok, null);
		}
		// The dialog has three button slots: the first button is positive, the second negative,
		// the third neutral. Any further buttons are dropped.
		for (int i = 0; i < inApp.getButtonsCount() && i < 3; i++) {
			final Notification.Button button = inApp.getButton(i);
			DialogInterface.OnClickListener run = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// A button without actions only closes the dialog.
					if (button.getActions() != null) {
						activity.startActivity(actionsIntent(activity, button.getActions()));
					}
				}
			};
			if (i == 0) {
				dialog.setPositiveButton(button.getTitle(), run);
			} else if (i == 1) {
				dialog.setNegativeButton(button.getTitle(), run);
			} else {
				dialog.setNeutralButton(button.getTitle(), run);
			}
		}
		dialog.show();
	}

	public void displayCenterNotification(Context ctx, Notification.NotificationCenter data, Map<String, Bitmap> images) {
		if (ctx == null || data == null) {
			return;
		}
		// A blank title falls back to the application label.
		String title = !Utils.Strings.isBlankString(data.getTitle()) ? data.getTitle()
				: Injector.getInstance().inject(IAppData.class).getApplicationLabel();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(title)
				.setContentText(data.getText())
				.setTicker(data.getText())
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent(ctx, data.getDefaultAction()));
		// The big picture is the image downloaded for the message's image URL. The large icon
		// comes from the thumbnail entry and is set only alongside it.
		Bitmap picture = images != null ? images.get(data.getImageUrl()) : null;
		if (picture != null) {
			builder.setLargeIcon(images.get(DownloadNotificationImages.KEY_NOTIFICATION_IMAGE_THUMBNAIL));
			builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(data.getText()));
		} else if (!Utils.Strings.isBlankString(data.getLongText())) {
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.getLongText()));
		}
		for (int i = 0; i < data.getButtonsCount(); i++) {
			Notification.Button button = data.getButton(i);
			// Buttons without actions get no notification action, and unlike the dialog there is
			// no limit of three.
			if (button.getActions() != null) {
				builder.addAction(0, button.getTitle(), pendingIntent(ctx, button.getActions()));
			}
		}
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pre-increment, after the pending intents have taken their own values. E.g. from 0, with
		// a default action and one button, the content intent gets 1, the button 2, and the
		// notification id is 3.
		manager.notify(++mNotificationId, builder.build());
	}

	private PendingIntent pendingIntent(Context ctx, ArrayList<Notification.Action> actions) {
		return PendingIntent.getActivity(ctx, ++mNotificationId, actionsIntent(ctx, actions), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static Intent actionsIntent(Context ctx, ArrayList<Notification.Action> actions) {
		Intent intent = new Intent(ctx, ConduitFragAct.class);
		// NEW_TASK allows starting from a non-activity context. CLEAR_TOP with SINGLE_TOP reuses a
		// running ConduitFragAct, delivering the intent to its onNewIntent instead of creating a
		// new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putParcelableArrayListExtra(EXTRA_ACTIONS, actions);
		return intent;
	}
}
