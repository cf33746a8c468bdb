/*
 * Handles taps on push notifications from the Rong push library by opening ChatListActivity with
 * the extra "pos" set to 1, and returns false when a notification arrives.
 */
package com.telterix.receiver;

import android.content.Context;
import android.content.Intent;

import com.telterix.activity.ChatListActivity;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class ImNotificationReceiver extends PushMessageReceiver {

	@Override
	public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
		 return false;
	}

	@Override
	public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
		// Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and
		// returning true reports the click as handled here.
		Intent intent = new Intent(context, ChatListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pos",1);
        context.startActivity(intent);
        return true;
	}

}
