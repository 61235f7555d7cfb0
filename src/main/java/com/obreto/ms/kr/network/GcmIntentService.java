/*
 * Handles push intents from Google Cloud Messaging on the IntentService worker thread. A
 * message-type intent with a non-empty check extra has its payload parsed as JSON into a code and
 * a message. Code 100 becomes a notification, and other codes go to PushHandler.handlePush. A
 * notification is posted only when a stored file allows it and GameView.uiManager is null, and the
 * ignore and normal paths both end with completeWakefulIntent.
 */
package com.obreto.ms.kr.network;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obreto.ms.battle.GCMBroadcastReceiver;
import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MainActivity;
import com.obreto.ms.battle.MathUtil;
import com.obreto.ms.battle.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Calendar;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	static GoogleCloudMessaging gcm;

	static final Handler handler = new Handler();

	public GcmIntentService() {
		// IntentService uses this name for its worker thread.
		super(StringTable.get("GcmIntentService.0"));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				String checkExtra = intent.getStringExtra(StringTable.get("GcmIntentService.1"));
				if (isNullOrEmpty(checkExtra)) {
					// pushes without this extra are ignored
					GCMBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}

				String payload = intent.getStringExtra(StringTable.get("GcmIntentService.2"));
				dispatchMessage(payload);

			}
		}
		// Release the wake lock held for this intent.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	private boolean isNullOrEmpty(final String data) {
		return data == null || data.length() <= 0;
	}

	private void dispatchMessage(String payload) {
		try {
			// Any parse failure, missing key or handler exception is printed, and the push is
			// dropped.
			JSONObject jo = new JSONObject(payload);
			final int code = jo.getInt(StringTable.get("GcmIntentService.3"));
			final String message = jo.getString(StringTable.get("GcmIntentService.4"));
			switch (code) {
			case 100:
				showNotification(message);
				break;
			default:
				PushHandler.handlePush(code, message, this);
				break;
			}
		} catch (Exception ex) {
			System.err.println(ex);
		}
	}

	/**
	 * Reads the whole file and takes the ints at byte offsets 16 and 20. The first must be 1; if
	 * the second is also 1, any hour is allowed, and otherwise only device hours 8 to 20. Any
	 * exception, such as a missing or short file, gives false.
	 */
	private boolean canNotifyNow() {
		FileInputStream fis = null;
		try {
			fis = openFileInput(StringTable.get("GcmIntentService.5"));
			byte[] buf = new byte[fis.available()];
			BufferedInputStream bis = new BufferedInputStream(fis);
			bis.read(buf);
			bis.close();
			fis.close();
			fis = null;
			int pushEnabled = MathUtil.readInt(buf, 16);
			int anyHourAllowed = MathUtil.readInt(buf, 20);
			if (pushEnabled == 1) {
				if (anyHourAllowed == 1) {
					return true;
				}
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				if (hour >= 8 && hour < 21) {
					return true;
				}
			}
		} catch (Exception e) {
			System.err
					.println(StringTable.get("GcmIntentService.6"));
		} finally {
			// Closes the stream only if an exception left it open.
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
			} catch (Exception ee) {
			}

		}
		return false;
	}

	// Put the message into a notification and post it.
	public void showNotification(final String message) {
		StringTable.get("GcmIntentService.7");
		if (!canNotifyNow()) {
			return;
		}
		// Nothing is posted while GameView.uiManager is set.
		if (GameView.uiManager != null) {
			return;
		}

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(StringTable.get("GcmIntentService.8"), message);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gcm_notification_large_icon);
		
		// FLAG_UPDATE_CURRENT with request code 0 replaces the message extra of an earlier pending
		// intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = StringTable.get("GcmIntentService.9");
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.gcm_notification_icon).setLargeIcon(bitmap)
				.setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true).setVibrate(new long[] { 0, 500 });
		// This replaces the pattern set above: wait 1000 ms, then vibrate for 1000 ms.
		mBuilder.setVibrate(new long[] { 1000, 1000 });
		mBuilder.setContentIntent(contentIntent);
		// Id 1 makes each new notification replace the previous one.
		mNotificationManager.notify(1, mBuilder.build());
	}
}
