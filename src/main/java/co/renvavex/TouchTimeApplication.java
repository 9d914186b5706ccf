package co.renvavex;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for LocalDataSource, which opens the database without a caller's
 * context.
 */
public class TouchTimeApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
