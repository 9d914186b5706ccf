/*
 * Started from a timer notification's Pause button with a "timer_id" extra. It pauses that session
 * and saves it through Data. It then broadcasts SERVER_UPDATE and CLOCK_UPDATE so the notification
 * service and the clock screen refresh, and stops itself.
 */
package co.renvavex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;
import co.renvavex.fragment.ClockFragment;
import co.renvavex.util.Logs;

public class NotificationPauseBtnService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if(intent.getExtras() != null){
            // A missing "timer_id" extra reads as 0.
            int timerId = intent.getIntExtra("timer_id", 0 );
            Logs.d("fdsjfds32145dfsdf2", timerId + " number pause button");

            Data data = new Data(getApplicationContext());
            TimerSession timerSession = data.getTimerSession(timerId);
            // When no session is found the pause is skipped, but both broadcasts are still sent.
            if(timerSession != null){
                timerSession.pause(data);
                data.updateTimerSession(timerSession);
            }
            //Tell the timer service that a timer was paused
            Intent serviceUpdate = new Intent();
            serviceUpdate.setAction(TimerService.SERVER_UPDATE);
            getApplicationContext().sendBroadcast(serviceUpdate);

            //Also send out a signal to update the UI if its open
            Intent clockUpdate = new Intent();
            clockUpdate.setAction(ClockFragment.CLOCK_UPDATE);
            if(getApplicationContext() != null){
                getApplicationContext().sendBroadcast(clockUpdate);
            }
        }
        // onDestroy runs the teardown at once; stopSelf then ends the service.
        onDestroy();
        stopSelf();
        // Not recreated by the system if killed, since each start carries its own one-off request.
        return START_NOT_STICKY;
    }
}
