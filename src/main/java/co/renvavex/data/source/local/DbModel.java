/*
 * Describes SQLite tables as nested abstract classes, each holding column-name constants and a
 * CREATE TABLE IF NOT EXISTS statement built from them. DbHelper runs the statements of
 * Activities, TimerSessions and Events both on first creation and on upgrade, and the IF NOT
 * EXISTS guard keeps the upgrade path from failing on tables that already exist. The Old classes
 * describe tables named colors, imgs, activities, history and act_positions, with package-private
 * constants. Callers build queries and content values from the public constants of the three
 * current classes.
 */
package co.renvavex.data.source.local;

import android.provider.BaseColumns;

public class DbModel {

    /**
     * Each nested class implements BaseColumns, which only contributes the _ID and _COUNT name
     * constants; none of the CREATE statements here declares an _id column.
     */
    public static abstract class OldColors implements BaseColumns {

        static final String TABLE_COLORS = "colors";
        static final String COLOR_ID = "color_id";
        static final String COLOR_NAME = "color_name";
        static final String COLOR_HIDE = "hide_color";

        /**
         * Rows inserted without hide_color get 0 from the column default; color_id has no PRIMARY
         * KEY or UNIQUE constraint, so duplicate ids are accepted.
         */
        String CREATE_COLOR_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_COLORS + "(" +
                                    COLOR_ID + " INTEGER ," +
                                    COLOR_NAME + " TEXT ," +
                                    COLOR_HIDE + " INTEGER DEFAULT 0" +
                                    ")";
    }

    public static abstract class OldImages implements BaseColumns{

        static final String TABLE_IMGS = "imgs";
        static final String IMG_ID = "img_id";
        static final String IMG_REFERENCE = "img_reference";
        /**
         * IMG_TAGS is stored in the column named img_name.
         */
        static final String IMG_TAGS = "img_name";
        static final String HIDE_IMG = "hide_img";

        /**
         * As with colors, img_id carries no key constraint and hide_img defaults to 0 when an
         * insert leaves it out.
         */
        String CREATE_IMG_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_IMGS + "(" +
                                    IMG_ID + " INTEGER ," +
                                    IMG_REFERENCE + " TEXT ," +
                                    IMG_TAGS + " TEXT ," +
                                    HIDE_IMG + " INTEGER DEFAULT 0" +
                                    ")";
    }

    public static abstract class OldActivities implements BaseColumns{

        static final String TABLE_ACTIVITIES = "activities";
        static final String ACTIVITY_ID = "act_id";
        static final String ACTIVITY_NAME = "act_name";
        /**
         * The color reference lives in a column named img_color, and the image reference in
         * act_img.
         */
        static final String ACTIVITY_COLOR_ID = "img_color";
        static final String ACTIVITY_IMG_ID = "act_img";
        static final String ACTIVITY_DELETE_STATUS = "act_delete_status";
        static final String ACTIVITY_ASK_COMMENT = "ask_comment";
        /**
         * TABLE_IMGS and IMG_ID repeat the values of OldImages so this class can name the
         * referenced table and column on its own.
         */
        static final String TABLE_IMGS = "imgs";
        static final String IMG_ID = "img_id";

        /**
         * act_id is an AUTOINCREMENT primary key, so SQLite does not hand out an id again after
         * its row is deleted; act_name rejects NULL; the REFERENCES clause on act_img is only
         * checked on connections where SQLite foreign-key enforcement is turned on.
         */
        private static String CREATE_TABLE_ACTIVITIES = "CREATE TABLE IF NOT EXISTS " + TABLE_ACTIVITIES + "(" +
                                                        ACTIVITY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                        ACTIVITY_NAME + " TEXT not null," +
                                                        ACTIVITY_IMG_ID + " INTEGER " + " REFERENCES " + TABLE_IMGS + "(" + IMG_ID + ") ," +
                                                        ACTIVITY_COLOR_ID + " INTEGER " + "," +
                                                        ACTIVITY_ASK_COMMENT + " INTEGER ," +
                                                        ACTIVITY_DELETE_STATUS + " INTEGER" +
                                                        ")";
    }

    public static abstract class OldHistory implements BaseColumns{

        static final String TABLE_NAME = "history";
        static final String HISTORY_ID = "act_history_id";
        /**
         * The activity column uses the same name, act_id, as the old activities table's key, so
         * the two can be joined on act_id; no REFERENCES clause ties them.
         */
        static final String HISTORY_ACTIVITY_ID = "act_id";
        static final String HISTORY_COMMENT = "comment";
        static final String HISTORY_START_TIME = "start_time";
        static final String HISTORY_FINISH_TIME = "finish_time";
        static final String HISTORY_TOTAL_TIME = "total_time";

        /**
         * LONG is not a built-in SQLite type; by the affinity rules a declared type containing
         * none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC affinity, so
         * whole-number times in these three columns are stored as integers.
         */
        private static String CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                                                        HISTORY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                        HISTORY_ACTIVITY_ID + " INTEGER " + "," +
                                                        HISTORY_COMMENT + " TEXT ," +
                                                        HISTORY_START_TIME + " LONG ," +
                                                        HISTORY_FINISH_TIME + " LONG ," +
                                                        HISTORY_TOTAL_TIME + " LONG" +
                                                        ")";
    }

    public static abstract class OldPositions implements BaseColumns{

        static final String TABLE_ACT_POSITIONS = "act_positions";
        static final String ACTIVITY_ID = "act_id";
        static final String GRID_POSITION = "grid_position";
        static final String GRID_ACTIVITY_ID = "grid_activity_id";

        /**
         * Maps a grid_position to an act_id with no key or uniqueness, so the same position or
         * activity can appear in several rows.
         */
        String CREATE_ACT_POSITIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ACT_POSITIONS + "(" +
                                            GRID_POSITION + " INTEGER " + "," +
                                            ACTIVITY_ID + " INTEGER" +
                                            ")";
    }

    /** Structure of the table where stores all the data related to timer activities. */
    public static abstract class Activities implements BaseColumns {

        /**
         * The table is named timer_activities, distinct from the old activities table, so both can
         * exist in one database file.
         */
        public static final String TABLE_NAME = "timer_activities";
        /**
         * The local key column is named id, while SERVER_ID holds a separate integer kept beside
         * it.
         */
        public static final String ID = "id";
        public static final String SERVER_ID = "server_id";
        public static final String TITLE = "title";
        public static final String COLOR = "color";
        public static final String COMMENT_TYPE = "comment_type";
        public static final String CATEGORY = "category";
        public static final String PRODUCTIVITY = "productivity";
        public static final String GRID_POSITION = "grid_position";
        public static final String HIDDEN = "hidden";
        /**
         * IMAGE_NAME maps to the column image_id, which is declared TEXT.
         */
        public static final String IMAGE_NAME = "image_id";
        public static final String PACKAGE_NAME = "package_name";

        /** Synced will be 0 on false and 1 on true */
        public static final String IS_SYNCED = "synced";

        /**
         * In the statement image_id comes right after title, unlike the constant order. Every
         * column but id is nullable with no default, so an insert that omits synced leaves NULL
         * there rather than 0.
         */
        public static String CREATE_ACTIVITIES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                                                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                                        SERVER_ID + " INTEGER ," +
                                                        TITLE + " TEXT ," +
                                                        IMAGE_NAME + " TEXT ," +
                                                        COLOR + " TEXT ," +
                                                        COMMENT_TYPE + " INTEGER ," +
                                                        CATEGORY + " TEXT ," +
                                                        PRODUCTIVITY + " INTEGER ," +
                                                        GRID_POSITION + " INTEGER ," +
                                                        HIDDEN + " INTEGER ," +
                                                        PACKAGE_NAME + " TEXT ," +
                                                        IS_SYNCED + " INTEGER" +
                                                        ")";
    }

    /** Structure of the table where stores all the data related to logged sessions. */
    public static abstract class TimerSessions implements BaseColumns {

        /**
         * TimerSessions.ID shares the column name id with Activities.ID, so a join between the two
         * tables needs table-qualified names.
         */
        public static final String TABLE_NAME = "timer_sessions";
        /** Key to obtain timer sessions id */
        public static final String ID = "id";
        /** Activity title of the timer session */
        public static final String ACTIVITY_TITLE = "activity_title";
        /** Type of the timer session */
        public static final String KIND = "session_kind";
        /** Timer session status, stored as an int code. */
        public static final String STATUS = "status";

        /**
         * Kind is stored as TEXT and status as INTEGER; no column holds an activity id, so a
         * session names its activity only by title text.
         */
        public static String CREATE_TIMERSESSIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                                                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                                        ACTIVITY_TITLE + " TEXT ," +
                                                        KIND + " TEXT ," +
                                                        STATUS + " INTEGER" +
                                                        ")";

    }

    /** Structure of the table where stores all the data related to calendar events */
    public static abstract class Events implements BaseColumns {

        /**
         * Column names carry an event_ prefix, except app_package_name, all_recur_events and
         * timer_sesssion_id, which keeps most of them distinct from the id and title columns of
         * the other tables in a join.
         */
        public static final String TABLE_NAME = "events_table";
        public static final String ID = "event_id";
        /**
         * SERVER_ID and RECURRING_ID are TEXT here, unlike the INTEGER server_id of
         * timer_activities, so event server ids are kept as strings.
         */
        public static final String SERVER_ID = "event_server_id";
        public static final String RECURRING_ID = "event_recur_id";
        /**
         * CALENDAR_SERVER_ID is an INTEGER column, matching the int server calendar id that
         * UserInfo stores with a default of 0.
         */
        public static final String CALENDAR_ID = "event_cal_id";
        public static final String CALENDAR_SERVER_ID = "event_cal_server_id";
        public static final String KIND = "event_kind";
        public static final String TITLE = "event_title";
        public static final String APP_PACKAGE_NAME = "app_package_name";
        public static final String DESCRIPTION = "event_descr";
        /**
         * COLOR_ID is the column event_color, declared INTEGER, whereas the timer_activities color
         * column is TEXT.
         */
        public static final String COLOR_ID = "event_color";
        /**
         * START_TIME and END_TIME are INTEGER columns, so SQLite compares and sorts them
         * numerically; the statement sets no rule that end comes after start.
         */
        public static final String START_TIME = "event_start_time";
        public static final String END_TIME = "event_end_time";
        /**
         * ALL_DAY is an INTEGER column, while PART_STATUS, STATUS and RECURRING below are TEXT.
         */
        public static final String ALL_DAY = "event_all_day";
        public static final String LOC_DESC = "event_loc_descr";
        public static final String LOC_ADDRESS = "event_loc_address";
        /**
         * Latitude and longitude are REAL, the only floating-point columns among these tables.
         */
        public static final String LOC_LAT = "event_loc_lat";
        public static final String LOC_LONG = "event_loc_long";
        public static final String CATEGORY = "event_category";
        public static final String PRODUCTIVITY = "event_productivity";
        public static final String PART_STATUS = "event_part_status";
        public static final String STATUS = "event_status";
        public static final String RECURRING = "event_recurring";
        /** Used when an event is part of a recurring event */
        public static final String ALL_RECUR_EVENTS = "all_recur_events";
        public static final String CREATOR_DISPLAY_NAME = "event_creator_display_name";
        public static final String CREATOR_EMAIL = "event_creator_email";
        /** Synced will be 0 on false and 1 on true */
        public static final String IS_SYNCED = "event_is_synced";
        /** Marks the event as deleted */
        public static final String IS_DELETED = "event_is_deleted";
        /**
         * Rows inserted without a platform value get 'touchtime' from the column default; no other
         * column of the events table has a default.
         */
        public static final String PLATFORM = "event_platform";
        /**
         * CREATED and UPDATED are INTEGER columns with no default, so they stay NULL unless an
         * insert sets them.
         */
        public static final String CREATED = "event_created";
        public static final String UPDATED = "event_updated";
        /** Id of the related timer session, see {@link TimerSessions#ID} **/
        public static final String TIMER_SESSION_ID = "timer_sesssion_id";

        /**
         * Column positions follow this statement, not the constant order: all_recur_events is the
         * last column and timer_sesssion_id comes just before it. As with the other current
         * tables, IF NOT EXISTS lets DbHelper run it from onUpgrade on a database that already has
         * the table.
         */
        public static String CREATE_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                                                        ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                                                        SERVER_ID + " TEXT ," +
                                                        RECURRING_ID + " TEXT ," +
                                                        CALENDAR_ID + " INTEGER ," +
                                                        CALENDAR_SERVER_ID + " INTEGER ," +
                                                        KIND + " TEXT ," +
                                                        TITLE + " TEXT ," +
                                                        APP_PACKAGE_NAME + " TEXT ," +
                                                        DESCRIPTION + " TEXT ," +
                                                        COLOR_ID + " INTEGER ," +
                                                        START_TIME + " INTEGER ," +
                                                        END_TIME + " INTEGER ," +
                                                        ALL_DAY + " INTEGER ," +
                                                        LOC_DESC + " TEXT ," +
                                                        LOC_ADDRESS + " TEXT ," +
                                                        LOC_LAT + " REAL ," +
                                                        LOC_LONG + " REAL ," +
                                                        CATEGORY + " TEXT ," +
                                                        PRODUCTIVITY + " INTEGER ," +
                                                        PART_STATUS + " TEXT ," +
                                                        STATUS + " TEXT ," +
                                                        RECURRING + " TEXT ," +
                                                        CREATOR_DISPLAY_NAME + " TEXT ," +
                                                        CREATOR_EMAIL + " TEXT" + ", " +
                                                        IS_SYNCED + " INTEGER ," +
                                                        IS_DELETED + " INTEGER ," +
                                                        PLATFORM + "  TEXT" + " DEFAULT 'touchtime'," +
                                                        CREATED + " INTEGER ," +
                                                        UPDATED + " INTEGER ," +
                                                        TIMER_SESSION_ID + " INTEGER ," +
                                                        ALL_RECUR_EVENTS +  " INTEGER" +
                                                        ")";
    }

}
