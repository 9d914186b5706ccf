/*
 * Keeps one ongoing notification per running timer session, updated every second, and keeps the
 * service in the foreground while any timer runs. onStartCommand loads the running sessions from
 * Data, registers a receiver for SERVER_UPDATE, builds the notifications and starts a
 * self-reposting Runnable that refreshes each elapsed time. The notification buttons start the
 * pause, play and stop services, which change a session and broadcast SERVER_UPDATE. The receiver
 * then brings runningTimers and notifications in line with the store and rebuilds their buttons.
 * When no timer is left, the service stops at once or, with the inactivity alert on, waits ten
 * seconds, plays an alarm and stops.
 */
package co.renvavex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import co.renvavex.MainActivity;
import co.renvavex.R;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;
import co.renvavex.util.Logs;
import co.renvavex.util.Utils;

import java.util.ArrayList;

public class TimerService extends Service {
    /**
     * In milliseconds; used for the first post in onStartCommand and for every repost in
     * notificationUpdater.
     */
    public static int DELAY_TIME = 1000; //Every second refresh the notifications

    public static final String SERVER_UPDATE = "server_update_info";
    public static final String DEBUGING = "TimerService4123r2";

    /**
     * Kept parallel to notifications: entry i of one belongs to entry i of the other, so every add
     * and remove is done on both.
     */
    ArrayList<TimerSession> runningTimers = new ArrayList<>();
    /**
     * Created with the service, so it posts to the main thread's looper.
     */
    Handler timerHandler = new Handler();

    NotificationManager mNotifyMgr;
    Data data;

    MediaPlayer mp;
    ServerUpdatesReceiver receiver;


    /**
     * True once onStartCommand has loaded timers, so a repeated start command skips reloading;
     * onDestroy resets it.
     */
    boolean serverAlreadyRunning = false;
    /**
     * Stays empty below Android O; from O on it holds the id of the channel created in
     * onStartCommand.
     */
    String channelId = "";
    private ArrayList<NotificationCompat.Builder> notifications = new ArrayList<>();

    Runnable notificationUpdater = new Runnable() {
        @Override
        public void run() {
            // Index i of runningTimers is assumed to match index i of notifications; notifying
            // with the timer id replaces that timer's earlier notification instead of adding one.
            for(int i = 0; i < runningTimers.size(); i++){
                notifications.get(i).setContentText(Utils.getTimeInWords(runningTimers.get(i).getTotalTimer() ));
                mNotifyMgr.notify(runningTimers.get(i).getId(), notifications.get(i).build());
            }
            // Reposts itself, so the loop runs until onDestroy removes the callback.
            timerHandler.postDelayed(this, DELAY_TIME);
        }
    };

    /**
     ******************** BROADCAST RECEIVERS *****************************
     */

    /**
     * For when the server gets a new timer to the timer list
     */
    public class ServerUpdatesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.d(DEBUGING, "received a broadcast!!!!!!!   !!!!");
            // The store is the source of truth; the two lists below are brought in line with it.
            final ArrayList<TimerSession> tempTimers = data.getAllRunningTimerSessions();
            //Add new timers and refresh the ones already in the list
            for (int j = 0; j < tempTimers.size(); j++) {
                boolean added = false;
                for (int i = 0; i < runningTimers.size(); i++) {
                    if (!added && runningTimers.get(i).getId() == tempTimers.get(j).getId()) {
                        added = true;
                    }
                    if (runningTimers.get(i).getId() == tempTimers.get(j).getId()) {
                        // Every entry with a matching id takes the fresh session, so later
                        // rebuilds see its new status, while the builder at the same index is
                        // kept.
                        runningTimers.set(i, tempTimers.get(j));
                    }
                }
                // An untracked timer and its new builder are appended together, so both land at
                // the same index.
                if (!added) {
                    runningTimers.add(tempTimers.get(j));
                    NotificationCompat.Builder b = getBuilder();
                    // Built for the timer just appended, whatever the order of the two lists.
                    initBuilder(b, tempTimers.get(j));
                    notifications.add(b);
                }
            }
            //Drop the timers that are no longer running
            for (int i = 0; i < runningTimers.size(); i++) {
                boolean foundIT = false;
                for (int j = 0; j < tempTimers.size(); j++) {
                    if (tempTimers.get(j).getId() == runningTimers.get(i).getId()) {
                        foundIT = true;
                        break;
                    }
                }
                if (!foundIT) {
                    // Cancelled by timer id, the id each notification was posted under.
                    mNotifyMgr.cancel(runningTimers.get(i).getId());
                    notifications.remove(i);
                    runningTimers.remove(i);
                    // Removal shifts the next entry into index i, so i is stepped back to check
                    // that entry too.
                    i--;
                }
            }
            if(runningTimers.size() > 0){
                // Re-asserted on each broadcast because the previous foreground timer may just
                // have been removed; the first remaining timer takes its place.
                startForeground(runningTimers.get(0).getId(), notifications.get(0).build());
                foregroundTimerId = runningTimers.get(0).getId();
            }

            // Rebuilds buttons for the new statuses; e.g. a timer paused from its notification now
            // shows Start instead of Pause.
            updateTheNotificationDetails();

            if (runningTimers.size() < 1) {
                // With runningTimers empty this only cancels every notification and clears the
                // builders.
                initializeNotification(); //Get rid of all of them really
                if (data.isInactiveAlertEnables()) {
                    // The receiver runs on the main thread, so this Handler and its delayed check
                    // run there too; the wait is 10000 ms.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            // The store is read again, so a timer started during the wait counts.
                            if (data.getAllRunningTimerSessions().size() > 0) {
                                Logs.d(DEBUGING, "32423  tempTimes > 0!!!!");
                            } else {
                                Logs.d(DEBUGING, "32423  mp.start() called");
                                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Trudo: Start an activity!", Toast.LENGTH_LONG).show();
                                    }
                                });
                                mp.start();
                                // Cleared so a later start can put up a new foreground
                                // notification.
                                foregroundTimerId = 0;
                                // onDestroy stops the update loop and unregisters the receiver
                                // before the service stops.
                                onDestroy();
                                stopForeground(true);
                                stopSelf();
                            }
                        }
                    }, 10000);
                } else {
                    // Inactivity alert off: everything is cleared and the service stops at once.
                    serverAlreadyRunning = false;
                    foregroundTimerId = 0;
                    runningTimers.clear();
                    stopForeground(true);
                    onDestroy();
                    stopSelf();
                }
            } else {
                // A running timer means the alarm is not needed: it is stopped, released and
                // reloaded so it can play again next time.
                mp.stop();
                mp.reset();
                mp.release();
                mp = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
            }
        }
    }

    /**
     * 0 means no foreground notification is up; initializeNotification only starts the foreground
     * when it is 0.
     */
    int foregroundTimerId = 0; //Id of the timer shown in the foreground notification

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logs.d(DEBUGING, "OnStart Command Called() ... ");
        data = new Data(getApplicationContext());
        // CommentDialog's "On Start" comment for the timer session "itemId".
        if (intent != null && intent.hasExtra("commentText")) {
            data.getTimerSession(intent.getIntExtra("itemId", 0)).setComment(data, intent.getStringExtra("commentText"));
        }

        if (mp == null) {
            // Created once here; the receiver releases and recreates it whenever a timer is
            // running.
            mp = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
        }

        // One receiver at a time; onDestroy unregisters it and clears the field.
        if (receiver == null) {
            receiver = new ServerUpdatesReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SERVER_UPDATE);
            getApplicationContext().registerReceiver(receiver, intentFilter);
        }

        mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            channelId = "timer_service";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Timer background service", NotificationManager.IMPORTANCE_DEFAULT);
            // No sound, since each running timer's notification is re-posted every second.
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if(mNotifyMgr != null) {
                // Creating a channel whose id already exists does not add a second one, so
                // repeating this on each start still leaves one channel.
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
        }

        if (!serverAlreadyRunning) {
            Logs.d(DEBUGING, "Launched it first timer. ");
            // The list is replaced by the store's running sessions on each first start.
            runningTimers = data.getAllRunningTimerSessions();
            // With nothing running, teardown runs at once, the service stops and it is not
            // restarted by the system.
            if (runningTimers.size() < 1) {
                onDestroy();
                stopSelf();
                return START_NOT_STICKY;
            }
            // Posted before the notifications are built, but with the 1000 ms delay on the same
            // thread, initializeNotification fills the list before the first run.
            timerHandler.postDelayed(notificationUpdater, DELAY_TIME);
            initializeNotification();

        } else {
            Logs.d(DEBUGING, "Skipped restarting it. Test");
        }

        // START_STICKY asks the system to recreate the service if it is killed while timers run.
        serverAlreadyRunning = true;
        return START_STICKY;
    }

    /**
     * Rebuilds the notification of every running timer
     */
    public void updateTheNotificationDetails() {
        for (int l = 0; l < runningTimers.size(); l++) {
            // addAction appends, so the old buttons are cleared first; without this each broadcast
            // would add another set.
            notifications.get(l).mActions.clear();
            initBuilder(notifications.get(l), runningTimers.get(l));
            mNotifyMgr.notify(runningTimers.get(l).getId(), notifications.get(l).build());
        }
    }

    public NotificationCompat.Builder getBuilder(){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.diamond);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        // Ongoing keeps the user from swiping it away; alert-once keeps the per-second updates
        // from sounding or vibrating again.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        return builder;
    }

    public void initializeNotification() {
        // cancelAll removes every notification this app has posted; each running timer then gets a
        // fresh builder in list order.
        mNotifyMgr.cancelAll();
        notifications.clear();
        for (int j = 0; j < runningTimers.size(); j++) {
            NotificationCompat.Builder builder = getBuilder();
            initBuilder(builder, runningTimers.get(j));
            notifications.add(builder);
            mNotifyMgr.notify(runningTimers.get(j).getId(), builder.build());
            //Only start it for the first one.
            if (foregroundTimerId == 0) {
                startForeground(runningTimers.get(j).getId(), builder.build());
                foregroundTimerId = runningTimers.get(j).getId();
            }
        }
    }

    public void initBuilder(NotificationCompat.Builder builder, TimerSession timerSession) {
        builder.setContentTitle(timerSession.getTitle());
        builder.setContentText(Utils.getTimeInWords(timerSession.getTotalTimer() ));
        builder.setShowWhen(false);

        final Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources() ,  Utils.getImgScr(timerSession.getImageName(), getApplicationContext()));
        // The decoded bitmap is copied as a mutable ARGB_8888 bitmap so a Canvas can draw on it.
        final Bitmap bmCopy = bm.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        // SRC_IN paints the session colour over every non-transparent pixel and keeps its alpha;
        // e.g. colour code #FF0000 turns the shape red. parseColor throws for a code it can't
        // parse.
        ColorFilter filter = new PorterDuffColorFilter(Color.parseColor(timerSession.getColorCode()), PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        Canvas myCanvas = new Canvas(bmCopy);
        myCanvas.drawBitmap(bmCopy, 0, 0, paint);
        builder.setLargeIcon(bmCopy);
        builder.setSmallIcon(R.drawable.diamond);

        int timerId = timerSession.getId();
        Intent stopIntent = new Intent(getApplicationContext(), NotificationStopBtnService.class);
        stopIntent.putExtra("timer_id", timerId);
        // The timer id is the request code. PendingIntent equality ignores extras, so without a
        // distinct code every timer's Stop would share one PendingIntent. With flags 0, that
        // shared one would keep its first timer_id.
        PendingIntent stopPendingIntent = PendingIntent.getService(getApplicationContext(), timerId, stopIntent, 0);
        // Each status hides its own button: a running timer shows Stop and Pause, a paused one
        // Stop and Start, and a stopped one Pause and Start.
        if (timerSession.getStatus() != TimerSession.TIMER_IS_STOPPED) { //not stopped
            builder.addAction(R.drawable.notif_stop, "Stop", stopPendingIntent);
        }

        Intent pauseIntent = new Intent(getApplicationContext(), NotificationPauseBtnService.class);
        pauseIntent.putExtra("timer_id", timerId);
        PendingIntent pausePendingIntent = PendingIntent.getService(getApplicationContext(), timerId, pauseIntent, 0);
        if (timerSession.getStatus() != TimerSession.TIMER_IS_PAUSED) { //not paused
            builder.addAction(R.drawable.notif_pause, "Pause", pausePendingIntent);
        }

        Intent playIntent = new Intent(getApplicationContext(), NotificationPlayService.class);
        playIntent.putExtra("timer_id", timerId);
        PendingIntent playPendingIntent = PendingIntent.getService(getApplicationContext(), timerId, playIntent, 0);
        if (timerSession.getStatus() != TimerSession.TIMER_IS_RUNNING) { //not playing
            builder.addAction(R.drawable.notif_play, "Start", playPendingIntent);
        }

        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // All timers share this tap action, so one request code with FLAG_UPDATE_CURRENT is
        // enough.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        getApplicationContext(),
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setContentIntent(resultPendingIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the per-second loop; this runs on a real destroy and also when called directly
        // from this class, ahead of its stopSelf.
        timerHandler.removeCallbacks(notificationUpdater);
        // Reset so the next start command reloads the timers and restarts the loop.
        serverAlreadyRunning = false;
        Logs.d(DEBUGING, "SERVER STOPPED!!!!");
        // The field is cleared whether or not unregistering throws, so the next start registers a
        // fresh receiver.
        if (receiver != null) {
            try {
                getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            }catch (Exception e){
                e.printStackTrace();
                receiver = null;
            }
        }
    }
}
