/*
 * Broadcast receiver that works on any intent whose action is non-null, whatever its value. It
 * initializes AppUtils with the application context, clears a pending notification if there is
 * one, and reschedules notifications only while they are enabled. The isRemember preference is
 * passed as a boolean, and any nonzero value counts as true.
 */
package jallara.sermons.kwnfvsuck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.bible.db.AppUtils;

import jallara.sermons.StreetProphe;

public class ConsumThere extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if (action != null)
        {
            AppUtils helper = AppUtils.INSTANCE;
            helper.initialize(StreetProphe.getAppContext());
            // Clearing runs before rescheduling, so the cleared notification is not carried over
            // into the new schedule.
            if (helper.hasPendingNotification(context))
            {
                helper.clearPendingNotification(context);
            }
            if (helper.isNotificationEnabled(context))
            {
                SharedPreferences preferences = helper.getPreferences(context);
                boolean remember = preferences.getInt("isRemember", 0) != 0;

                helper.scheduleNotifications(context, remember);
            }
        }
    }
}
