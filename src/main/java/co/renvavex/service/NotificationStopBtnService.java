package co.renvavex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;
import co.renvavex.fragment.ClockFragment;

/**
 * Started from a timer notification's Stop action; stops one timer and tells the rest of the app.
 */
public class NotificationStopBtnService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Only acts when extras are present; a missing timer_id reads as 0.
        if(intent.getExtras() != null) {
            int timerId = intent.getIntExtra("timer_id", 0);

            Data data = new Data(getApplicationContext());
            // An unknown id gives null and no stop happens, yet both broadcasts are still sent.
            TimerSession timerSession = data.getTimerSession(timerId);
            if (timerSession != null) {
                timerSession.stop(data);
                data.updateTimerSession(timerSession);
            }
            //Tell the timer service that a timer was stopped
            Intent serviceUpdate = new Intent();
            // TimerService then drops this timer if Data no longer lists it as running.
            serviceUpdate.setAction(TimerService.SERVER_UPDATE);
            getApplicationContext().sendBroadcast(serviceUpdate);

            //Also send out a signal to update the UI if its open
            Intent clockUpdate = new Intent();
            clockUpdate.setAction(ClockFragment.CLOCK_UPDATE);
            if (getApplicationContext() != null) {
                getApplicationContext().sendBroadcast(clockUpdate);
            }
        }
        // onDestroy runs the teardown at once; stopSelf then ends the service.
        onDestroy();
        stopSelf();
        return START_NOT_STICKY;
    }
}
