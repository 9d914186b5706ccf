/*
 * Opens the TouchTime SQLite database at version 5 and creates the events, timer activities and
 * timer sessions tables from the statements in DbModel.
 */
package co.renvavex.data.source.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{

    public static final String DATABASE_NAME = "TouchTime";
    public static final int DATABASE_VERSION = 5;

    public DbHelper(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(DbModel.Events.CREATE_EVENT_TABLE);
        db.execSQL(DbModel.Activities.CREATE_ACTIVITIES_TABLE);
        db.execSQL(DbModel.TimerSessions.CREATE_TIMERSESSIONS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade from below 5 reruns the same three CREATE statements; IF NOT EXISTS skips
        // tables that already exist, and those keep their columns.
        if(oldVersion< 5){
            db.execSQL(DbModel.Events.CREATE_EVENT_TABLE);
            db.execSQL(DbModel.Activities.CREATE_ACTIVITIES_TABLE);
            db.execSQL(DbModel.TimerSessions.CREATE_TIMERSESSIONS_TABLE);
        }
    }
}
