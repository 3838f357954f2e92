/*
 * Static helpers with no mutable state of their own. They provide time-unit constants and shared
 * date formatters, a framed debug log line, loading an asset file into a String, pushing an entity
 * parameter change to BackgroundService as an intent, a network-availability check and a coarse
 * "ago" formatter built on the millisecond constants.
 */
package com.garvovex.nextgen.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.service.BackgroundService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DUtils {

    /**
     * These three are counts per larger unit (60, 60, 24), not durations; the millisecond
     * constants below are built from them.
     */
    public static final long SECONDS = 60;
    public static final long MINUTES = 60;
    public static final long HOURS = 24;

    public static final long ONE_SECOND = 1000;
    /**
     * 1000 × 60 = 60,000 ms; the hour is 60,000 × 60 = 3,600,000 ms and the day is 3,600,000 × 24
     * = 86,400,000 ms.
     */
    public static final long ONE_MINUTE = ONE_SECOND * MINUTES;
    public static final long ONE_HOUR = ONE_MINUTE * MINUTES;
    public static final long ONE_DAY = ONE_HOUR * HOURS;


    /**
     * Patterns use the default locale and time zone. dfi is month, day, two-digit year, then
     * 24-hour hours, minutes and seconds, with commas in place of the usual separators. dfdi is
     * the date part alone, and dfd separates with slashes. These are single shared static
     * instances.
     */
    public static final DateFormat dfi = new SimpleDateFormat("MM,dd,yy HH,mm,ss");
    public static final DateFormat dfdi = new SimpleDateFormat("MM,dd,yy");
    public static final DateFormat dfd = new SimpleDateFormat("MM/dd/yy");
    public static final DateFormat dft12 = new SimpleDateFormat("h:mm a");
    /**
     * dft12 gives an unpadded 12-hour time with an AM/PM marker, dft24 an unpadded 24-hour time.
     */
    public static final DateFormat dft24 = new SimpleDateFormat("H:mm");

    /**
     * Logs the value between two error-level rule lines, with the value itself at verbose level
     * via String.valueOf. A null value logs a fixed NULL line instead.
     */
    public static void logBanner(Object value){
        if (value != null){
            Log.e("\u2666\u2666\u2666",
                    "\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666");
            Log.v("\u2666\u2666\u2666", String.valueOf(value));
            Log.e("\u2666\u2666\u2666",
                    "\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666");
        } else {
            Log.e("\u2666\u2666\u2666",
                    "\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666");
            Log.v("\u2666\u2666\u2666",
                    "NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL");
            Log.e("\u2666\u2666\u2666",
                    "\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666");
        }

    }


    /**
     * Reads the named asset line by line in the platform default charset and appends '\n' after
     * every line, including the last. It returns null if the asset cannot be opened. A read error
     * mid-file keeps the lines read so far. The capacity of 15000 is only an initial buffer size.
     */
    public static String StringFromAssets(Context context, String fileName){
        String assets = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
            StringBuilder sb = new StringBuilder(15000);
            String line;

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } catch (IOException ignored) {}
            assets = sb.toString();
            // Closing the reader also closes the underlying asset stream.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assets;
    }


    /**
     * Sets "param" to "value" on the entity and sends the update to the background service.
     */
    public static void setParamOnEntityHelper(Context context, Entity entity, String param, String value){
        Log.d("\u2666\u2666\u2666\u2666 ----> \u2666\u2666\u2666\u2666",
                ">>> \u2666\u2666\u2666\u2666 >>>>>"+param+" -> "+value+">>>>>>>>> on "+entity.toString()+" ["+entity.getObjectName()
                + "] \u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666");
        // The entity is changed in place before packaging, so the message carries the new value as
        // well as the caller's object.
        entity.setParam(param, value);
        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        // A one-element list with the command string "SETPARAMLIST" is sent for a single parameter
        // change.
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList().add(entity);

        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST", objectListMessage);
        // startService creates BackgroundService if needed and hands it this intent.
        context.startService(intent);
    }

    /**
     * Returns true while a network is still connecting, not only once it is connected. With no
     * active network it returns false.
     */
    public static boolean isOnline(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Builds a coarse "ago" text. Days, if any, are the only unit shown; otherwise hours and
     * minutes, with seconds shown only under a minute. Under 1000 ms returns "0 second". E.g. 90,061,000 gives "1
     * day ago", 3,660,000 gives "1 hour, 1 minute ago", 7,200,000 gives "2 hours ago".
     */
    public static String millisToLongDHMS(long duration) {

        // Built up unit by unit. At most one branch of days, hours-and-minutes or seconds
        // contributes text.
        StringBuffer res = new StringBuffer();
        if(duration >= ONE_SECOND){

            long temp = 0;
            if (duration >= ONE_DAY) {
                temp = duration / ONE_DAY;
                if (temp > 0) {
                    duration -= temp * ONE_DAY;
                    res.append(temp).append(" day").append(temp > 1 ? "s" : "").append(", ");
                }
            }

            // When days were appended, subSequence removes the trailing ", " and the method
            // returns at once. For example, 172,800,000 gives temp 2, "2 days, " and then "2 days
            // ago".
            if(temp > 0 ) return res.subSequence(0,res.length()-2)+" ago";

            temp = 0;

            if (duration >= ONE_HOUR) {
                temp = duration / ONE_HOUR;
                if (temp > 0) {
                    duration -= temp * ONE_HOUR;
                    // The separator is added only if at least a minute remains, so an exact hour
                    // leaves no dangling comma.
                    res.append(temp).append(" hour").append(temp > 1 ? "s" : "").append(duration >= ONE_MINUTE ? ", " : "");
                }
            }

            temp=0;

            // Leftover seconds are dropped once hours or minutes are shown. For example, 125,000
            // gives "2 minutes ago" and the 5 seconds are lost.
            if (duration >= ONE_MINUTE) {
                temp = duration / ONE_MINUTE;
                if (temp > 0) {
                    duration -= temp * ONE_MINUTE;
                    res.append(temp).append(" minute").append(temp > 1 ? "s" : "");
                }
            }
            // Reached with an empty buffer only for 1,000–59,999 ms. For example, 45,500 gives 45
            // and "45 seconds ago".
            if (res.length() == 0) {
                temp = duration / ONE_SECOND;
                res.append(temp).append(" second").append(temp > 1 ? "s" : "");
            }
            return res.append(" ago").toString();
        }
        // Negative durations land here too, since they fail the first check.
        return "0 second";
    }
}
