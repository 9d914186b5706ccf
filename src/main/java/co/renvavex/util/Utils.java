/*
 * Static helpers for the app: network and input checks, server and colour constants, conversions
 * between epoch milliseconds, zone-shifted values and formatted date strings, event sorting and
 * trimming, image metadata loading, and keyboard hiding. Image data takes two steps:
 * getAllImagesJsonArray reads the raw JSON resource, and convertJsonArrayToImages turns it into
 * ImageModel objects with a colour from the palette. No method writes to a shared field, and each
 * date formatter is built inside its call, so no formatter is shared between threads.
 */
package co.renvavex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.renvavex.R;
import co.renvavex.data.EventModel;
import co.renvavex.data.ImageModel;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000, the divisor in millisToDaysSinceEpoc.
     */
    public static final int ONE_DAY_IN_MILLISECONDS = 86400000;
    public static final String S3_IMAGE_HOST = "https://images.example/";
    public static final String DEBUG_SERVER = "http://203.0.113.10/";

    /**
     * This is the value getBaseDomain returns.
     */
    private static final String PRODUCTION_SERVER = "https://server.example/";


    /**
     * Forty-two colours, assigned to images by list index modulo the length. For example, the
     * image at index 43 gets index 1, "#C62828".
     */
    public static final String[] IMAGE_COLOR_CODES =
            {
                    "#f44336","#C62828","#E91E63","#AD1457","#9C27B0",
                    "#6A1B9A","#673AB7", "#4527A0", "#3F51B5","#283593",
                    "#2196F3","#1565C0","#03A9F4", "#0277BD", "#00BCD4",
                    "#00838F", "#009688", "#00695C", "#4CAF50",   "#2E7D32",
                    "#8BC34A", "#558B2F", "#CDDC39", "#9E9D24", "#FDD835",
                    "#F9A825", "#FFC107", "#FF8F00", "#D1A827", "#FF9800",
                    "#EF6C00", "#FF7043", "#D84315", "#795548",
                    "#4E342E", "#8E5B1F",  "#998a5b", "#9E9E9E", "#424242",
                    "#607D8B", "#37474F", "#000000"
            };

    /**
     * Nineteen colour codes.
     */
    public static final String[] COLORS_CODES =
            {
                    "#f44336", "#E91E63", "#9C27B0", "#673AB7",
                    "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4",
                    "#009688", "#2E7D32", "#8BC34A", "#CDDC39",
                    "#F4C20D", "#FF8F00", "#EF6C00", "#FF5722",
                    "#795548", "#9E9E9E", "#607D8B"
            };


    /**
     * The same nineteen codes as COLORS_CODES, in a different order.
     */
    public static final String[] RANDOMIZED_COLORS_CODES =
            {
                    "#f44336", "#3F51B5", "#FF8F00", "#8BC34A",
                    "#E91E63", "#2E7D32", "#795548", "#F4C20D",
                    "#607D8B", "#FF5722", "#2196F3", "#03A9F4",
                    "#00BCD4", "#009688", "#CDDC39", "#EF6C00",
                    "#673AB7", "#9C27B0", "#9E9E9E"
            };

    /**
     * Twelve names of the kind getImgScr resolves to drawable ids.
     */
    public static final String[] RANDOM_IMAGE_NAMES =
            {
                    "empty_circle_icon", "shape_four_icon", "shape_orbital_icon",
                    "shape_six_icon", "shape_three_icon", "shape_two_icon",
                    "mountain_shape_icon", "door_shape_icon", "dialog_shapes_icon",
                    "different_shapes_icon", "four_squares_icon", "form_one_icon"
            };




    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or when one
     * exists but is not connected. It is true only for a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Checks whether the string is a valid email or not.
     * @param email
     * @return true or false
     */
    public static boolean isEmailValid(String email) {
        if (email == null || email.equals("")) return false;
        String regex = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Checks whether the string is a valid password or not.
     * @param password
     * @return true or false
     */
    public static boolean isPasswordValid(String password) {
        // Only the length is checked: "abcdef" passes and "abcde" fails.
        if (password == null) return false;
        if (password.length() < 6 ) {
            return false;
        }
        return true;
    }

    public static String getBaseDomain() {
        return PRODUCTION_SERVER;

    }



    /**
     * To get the drawable's id.
     * @param name
     * @param ctx
     * @return
     */
    public static int getImgScr(String name, Context ctx) {
        // Returns 0 for null input. Resources.getIdentifier also returns 0 when no drawable has
        // that name, so callers must treat 0 as "not found".
        if(name == null || ctx == null)return 0;
        Resources res = ctx.getResources();
        return res.getIdentifier(name, "drawable", ctx.getPackageName());
    }

    /**
     * convert Time in milis to UTC time
     * @param milis
     * @return
     */
    public static  long convertMillsFromLocalToUTC(long milis) {
        // The instant is written as UTC wall-clock text and then read back in the default time
        // zone, which moves it by the zone offset. In UTC+2, 12:00 local is 10:00 UTC, and reading
        // "10:00" as local time gives a value two hours earlier.
        Date date = new Date(milis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strDateUTCTime = sdf.format(date);
        // If parsing fails, this current-time value is what the method returns.
        Date dateUTC = new Date();
        try {
            // A fresh formatter with no zone set, so the parse uses the default zone rather than
            // UTC.
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
            dateUTC = sdf.parse(strDateUTCTime);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            Log.d("error", "Error: " + milis);
        }
        return dateUTC.getTime();
    }


    public static String convertMillsTo06DateTimeStrENG(long milis) {
        // Formats in the default zone and adds a literal "000" after the milliseconds to give six
        // fraction digits, so 123 ms prints as ".123000".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'", Locale.US);
        Date date = new Date(milis);
        String strDate = dateFormat.format(date);
        return strDate;
    }

    /**
     * convert UTC time to local time
     * @param utcMilis
     */
    public static long convertMillsFromUTCToLocal(long utcMilis) {
        // The reverse of convertMillsFromLocalToUTC: the text is written in the default zone and
        // parsed as UTC. In UTC+2, a value whose local text reads 10:00 becomes 10:00 UTC, two
        // hours later.
        Date date = new Date(utcMilis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        String strDate = sdf.format(date);
        // If parsing fails, this current-time value is what the method returns.
        Date utcDate = new Date();
        try {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcDate = sdf.parse(strDate);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            Log.d("error", "Error: " + utcMilis);
        }
        return utcDate.getTime();
    }

    @SuppressLint("SimpleDateFormat")
    public static long convertStrDateToMillsENG(String dateTimeStr, boolean hasSpace) {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        if (hasSpace) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        Date dateTime = new Date();
        try {
            dateTime = sdf.parse(dateTimeStr);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        return dateTime.getTime();
    }


    @SuppressLint("SimpleDateFormat")
    public static long convertStrDate06ToMillsENG(String dateTimeStr, boolean hasSpace) {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        if (hasSpace) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else if (dateTimeStr.length() > 23) {
            // Six fraction digits are microseconds: the first three are the milliseconds.
            dateTimeStr = dateTimeStr.substring(0, 23);
        }
        Date dateTime = new Date();
        try {
            dateTime = sdf.parse(dateTimeStr);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        return dateTime.getTime();
    }

    /**
     * The same zone shift as convertMillsFromLocalToUTC, applied to the current time.
     */
    public static long getCurMillsTimeLocToUTC() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strDateUTCTime = sdf.format(date);
        Date dateUTC = new Date();
        try {
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
            dateUTC = sdf.parse(strDateUTCTime);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            Log.d("error", "Error: " + date.getTime());
        }
        return dateUTC.getTime();

    }

    public static String convertMillsToStr06NoTDateENG(long milis) {
        // The same six-digit fraction output as convertMillsTo06DateTimeStrENG, but with a space
        // instead of 'T' between date and time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'000'", Locale.US);
        Date date = new Date(milis);
        String strDate = dateFormat.format(date);
        return strDate;
    }

    /**
     * convert milis time to a readble string
     * @param timeInMilis
     * @return
     */
    public static String getTimeInWords(long timeInMilis, Context context) {
        // Each unit is taken off in turn, largest first. For example, 90,061,000 ms is 1 day
        // (86,400,000) + 1 h (3,600,000) + 1 min (60,000) + 1 s (1,000). Zero units are skipped,
        // and every part ends in a space, so that example gives "1 <days> 1 <hr> 1 <min> " with
        // the second dropped.
        long days = TimeUnit.MILLISECONDS.toDays(timeInMilis);
        timeInMilis -= TimeUnit.DAYS.toMillis(days);

        long hours = TimeUnit.MILLISECONDS.toHours(timeInMilis);
        timeInMilis -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMilis);
        timeInMilis -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilis);


        StringBuilder sb = new StringBuilder(64);

        boolean hasVal = false;
        if (days > 0) {
            sb.append(days);
            sb.append(" ");
            sb.append(context.getString(R.string.days));
            sb.append(" ");
            hasVal = true;
        }

        if (hours > 0) {
            sb.append(hours);
            sb.append(" ");
            sb.append(context.getString(R.string.hr_for_hours));
            sb.append(" ");
            hasVal = true;
        }

        if (minutes > 0) {
            sb.append(minutes);
            sb.append(" ");
            sb.append(context.getString(R.string.min_for_minutes));
            sb.append(" ");
            hasVal = true;
        }

        // Seconds show only when days, hours and minutes are all zero. Input under one second
        // gives an empty string.
        if (!hasVal && seconds != 0) {
            sb.append(seconds);
            sb.append(" ");
            sb.append(context.getString(R.string.sec_for_seconds));
            sb.append(" ");
        }

        return (sb.toString());
    }


    public static String getTimeInWords(long milis) {

        // Hours are not wrapped at 24: 90,061,000 ms gives "25:01:01". Padding adds a zero only
        // below 10, so 100 hours prints as "100".
        long hours = TimeUnit.MILLISECONDS.toHours(milis);
        milis -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(milis);
        milis -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(milis);

        String res = "";

        String strHoures = String.valueOf(hours);
        if (hours < 10) {
            strHoures = "0" + hours;
        }

        String strMinutes = String.valueOf(minutes);
        if (minutes < 10) {
            strMinutes = "0" + minutes;
        }

        String strSeconds = String.valueOf(seconds);
        if (seconds < 10) {
            strSeconds = "0" + seconds;
        }

        res = strHoures + ":" + strMinutes + ":" + strSeconds;


        return res;
    }


    /**
     * get the time in millis and change to day since epoch
     *
     * @param timeInMillis
     * @return
     */
    public static long millisToDaysSinceEpoc(long timeInMillis) {
        // Integer division truncates: 86,399,999 gives 0 and 86,400,000 gives 1. Days are counted
        // from the epoch in UTC, not the local zone.
        return timeInMillis / ONE_DAY_IN_MILLISECONDS;
    }

    /**
     * Uses the default locale and zone. The year is added only when it differs from the current
     * year as seen in the default zone.
     */
    public static String convertMillisToDayToolbarStr(long timeInMilis) {
        SimpleDateFormat df;
        //needs to add year
        Calendar today = Calendar.getInstance();
        int curYear = today.get(Calendar.YEAR);
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(timeInMilis);
        int selectedYear = selectedDate.get(Calendar.YEAR);
        String dateStr = "EEE MMM dd";
        if (curYear != selectedYear) {
            dateStr += ", yyyy";
        }

        df = new SimpleDateFormat(dateStr);
        String res = df.format(new Date(timeInMilis));


        return res;

    }





    /**
     * Uses the default locale and zone. An invalid pattern makes the SimpleDateFormat constructor
     * throw IllegalArgumentException.
     */
    public static String convertMillsToPattern(long timeInMilis, String pattern) {
        SimpleDateFormat df;
        df = new SimpleDateFormat(pattern);
        return df.format(new Date(timeInMilis));
    }

    /**
     * Formats with the default locale. convertMillsToStrDateENG gives the same layout with the US
     * locale fixed.
     */
    public static String convertMillsToStrDate(long timeInMilis) {
        SimpleDateFormat df;
        String dateStr = "yyyy-MM-dd HH:mm:ss";
        df = new SimpleDateFormat(dateStr);
        String res = df.format(new Date(timeInMilis));

        return res;
    }


    /**
     * The US locale keeps the text independent of the device's locale settings.
     */
    public static String convertMillsToStrDateENG(long timeInMilis) {
        SimpleDateFormat df;
        String dateStr = "yyyy-MM-dd HH:mm:ss";
        df = new SimpleDateFormat(dateStr, Locale.US);
        String res = df.format(new Date(timeInMilis));

        return res;
    }


    /**
     * An in-place bubble sort by getTotalTimeMillis. Swaps happen only on strict inequality, so
     * equal totals keep their order. Each pass moves the largest value (ascending) or the smallest
     * (descending) to position n-1-i. A pass with no swap ends the sort: ascending [3,1,2] becomes
     * [1,2,3] in pass 0, and pass 1 makes no swap and stops. A null list throws.
     */
    public static void sortEventArray(ArrayList<EventModel> arr, boolean asc) {

        if (arr.isEmpty()) {
            return;
        }

        int n = arr.size();
        for (int i = 0; i < n; i++) {

            boolean sorted = true;
            for (int j = 1; j < (n - i); j++) {

                if (asc) {

                    if (arr.get(j - 1).getTotalTimeMillis() > arr.get(j).getTotalTimeMillis()) {
                        EventModel tempVal = arr.get(j - 1);
                        arr.set(j - 1, arr.get(j));
                        arr.set(j, tempVal);
                        sorted = false;
                    }
                } else {
                    if (arr.get(j - 1).getTotalTimeMillis() < arr.get(j).getTotalTimeMillis()) {
                        EventModel tempVal = arr.get(j - 1);
                        arr.set(j - 1, arr.get(j));
                        arr.set(j, tempVal);
                        sorted = false;
                    }
                }
            }

            if (sorted) {
                break;
            }
        }
    }

    /**
     * With min=1 and max=6, the bound is 6 and the result is 1–6. If max < min the bound is not
     * positive and nextInt throws IllegalArgumentException.
     */
    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }


    /**
     * Lines are joined without separators, which drops newlines and keeps the JSON intact. Any
     * failure, I/O or JSON, is sent to Sentry and the method returns null, so callers must check
     * before passing the result on.
     */
    public static JSONArray getAllImagesJsonArray(Context context) {
        JSONArray arr = null;
        try {
            Resources res = context.getResources();
            InputStream is = res.openRawResource(R.raw.json_images);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = br.readLine();
            StringBuilder sb = new StringBuilder();

            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            br.close();

            arr = new JSONArray(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        return arr;
    }

    /**
     * Each element needs "id", "name" and "tags". An element missing any of them is skipped after
     * its stack trace is printed, but its index still moves the colour cycle on. A null array
     * throws.
     */
    public static ArrayList<ImageModel> convertJsonArrayToImages(JSONArray arr) {
        ArrayList<ImageModel> res = new ArrayList<>();
        JSONObject ob;

        for (int i = 0; i < arr.length(); i++) {
            try {
                ob = arr.getJSONObject(i);
                ImageModel io = ImageModel.getInstance();
                io.setId(ob.getInt("id"));
                io.setTitle(ob.getString("name"));
                io.setTags(ob.getString("tags"));

                // The colour is picked by position, not by id, so reordering the JSON changes the
                // colours.
                String colorCode = Utils.IMAGE_COLOR_CODES[i%Utils.IMAGE_COLOR_CODES.length];
                io.setColorCode(colorCode);

                res.add(io);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * The window token is taken from the focused view. When nothing has focus, a new View on the
     * activity supplies the token instead.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Valid values are 1 to 5, mapped in order from very unproductive to very productive; 3 gives
     * the "normal" string. Anything else returns an empty string.
     */
    public static String getProductivityName(int efficiency, Context context) {
        if (efficiency > 5 || efficiency < 1) {
            return "";
        }

        int[] strIndex = {R.string.very_unproductive, R.string.unproductive, R.string.normal, R.string.productive, R.string.very_productive};
        return context.getString(strIndex[efficiency - 1]);
    }


    /**
     * When the list is longer than size, a new list of the first size elements is returned;
     * otherwise the same list instance is returned. A negative size gives an empty new list,
     * because the loop never runs.
     */
    public static ArrayList<EventModel> cutArray(ArrayList<EventModel> arr, int size) {
        if (arr.size() > size) {
            ArrayList<EventModel> temp = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                temp.add(arr.get(i));
            }
            return temp;
        }
        return arr;
    }

    /**
     * Uses form-URL encoding, where a space becomes '+'. Null input, or an exception during
     * encoding, gives an empty string.
     */
    public static String encodeStringUtf8(String str) {
        if(str == null) return "";
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }




}
