/*
 * Broadcast receiver whose onReceive is empty, so every broadcast it gets is ignored.
 */
package co.renvavex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationClicksListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
