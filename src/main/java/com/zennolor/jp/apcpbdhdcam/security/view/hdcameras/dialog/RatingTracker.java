/*
 * Decides, from counters kept in the private "hdcamerasratingfactory" preferences, whether the
 * app-rating prompt may be shown. Each updateRating call records the launch day. It tracks a
 * streak of consecutive launch days and a count of launch days within a 21-day window, then stores
 * the two outcomes as boolean flags. setActiveStreamVideo counts video starts and sets a sticky
 * flag at five. shouldShowRateDialog only reads those three flags, and resetAfterDisplay clears
 * the launch and video counters. Once is_show_dialog_update is true, updateRating and
 * setActiveStreamVideo do nothing and shouldShowRateDialog returns false.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RatingTracker
{
    /**
     * Starts a new window at today and ends it at today plus 20 days, so the window spans 21
     * calendar days counting both ends. Calendar.add rolls the date over month and year
     * boundaries.
     */
    private void initDates(SharedPreferences prefs)
    {
        SharedPreferences.Editor editor = prefs.edit();
        Calendar mCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        // start of the 21-day window - today
        String firstTime = sdf.format(mCal.getTime());
        editor.putString("first_date", firstTime).apply();

        // end of the 21-day window - today + 20 days
        mCal.add(Calendar.DAY_OF_MONTH, 20);
        String twentyFirstTime = sdf.format(mCal.getTime());
        editor.putString("twenty_first_date", twentyFirstTime).apply();
    }

    /**
     * Keeps a per-day streak in continue_7_days and counts launch days in lauch_count. A launch on
     * the same day as the stored current_date changes nothing, so each counter grows at most once
     * per calendar day. Returns true once the streak is at least 7, so launches on seven
     * consecutive days give 1, 2, …, 7 and true on the seventh.
     */
    private boolean checkContinue7Days(Context context)
    {
        boolean result = false;
        SharedPreferences prefs = context.getSharedPreferences("hdcamerasratingfactory", Context.MODE_PRIVATE);
        String lastTime = prefs.getString("current_date", "");

        Calendar mCal = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        String currentTime = sdf.format(mCal.getTime());
        mCal.add(Calendar.DAY_OF_MONTH, -1);
        String previousTime =  sdf.format(mCal.getTime());

        CameraLogger.logTrace("RatingApp checkCount7DayContinueLaunch today Time = "+ currentTime);
        CameraLogger.logTrace("RatingApp checkCount7DayContinueLaunch yesterday Time = "+ previousTime);

        SharedPreferences.Editor editor;

        // No day recorded yet, so this first launch starts the streak at 1.
        if (lastTime.equals(""))
        {
            prefs.edit().putString("current_date", currentTime).apply();

            editor = prefs.edit().putInt("continue_7_days", 1);
            editor.apply();

            // increase launch count
            editor = prefs.edit().putInt("lauch_count", prefs.getInt("lauch_count", 0)+1);
            editor.apply();
        }
        else
        {
            // The last recorded day is yesterday, so the streak grows by one. yyyyMMdd strings
            // parse to integers that order the same way as the dates.
            if (Integer.parseInt(previousTime) == Integer.parseInt(lastTime))
            {
                prefs.edit().putString("current_date", currentTime).apply();

                editor = prefs.edit().putInt("continue_7_days", prefs.getInt("continue_7_days", 0)+1);
                editor.apply();

                // increase launch count
                editor = prefs.edit().putInt("lauch_count", prefs.getInt("lauch_count", 0)+1);
                editor.apply();
            }
            else
            {
                // The last recorded day is neither yesterday nor today, meaning a gap of at least
                // one missed day, so the streak restarts at 1. When it equals today, the whole
                // branch is skipped.
                if(Integer.parseInt(lastTime) - Integer.parseInt(currentTime) != 0)
                {
                    prefs.edit().putString("current_date", currentTime).apply();

                    editor = prefs.edit().putInt("continue_7_days", 1);
                    editor.apply();

                    // increase launch count
                    editor = prefs.edit().putInt("lauch_count", prefs.getInt("lauch_count", 0)+1);
                    editor.apply();
                }
            }
        }

        int number = prefs.getInt("lauch_count", 0);
        int count = prefs.getInt("continue_7_days", 0);

        CameraLogger.logTrace("RatingApp Launch count  = " + number);
        CameraLogger.logTrace("RatingApp checkCount7DayContinueLaunch result = " + count);

        if (count >= 7)
        {
            result = true;
        }

        return result;
    }

    /**
     * Only acts once today reaches the stored end date of the window. With 11 or more launch days
     * it returns true and keeps the window, so later calls stay true until the count drops.
     * Otherwise it restarts: the count becomes 1 for today's launch, which checkContinue7Days
     * already counted, and a new 21-day window begins today. Eleven of 21 days is about 52
     * percent.
     */
    private boolean checkPercent50In3Weeks(Context context)
    {
        boolean result = false;

        SharedPreferences prefs = context.getSharedPreferences("hdcamerasratingfactory", Context.MODE_PRIVATE);

        Calendar mCal = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        String currentTime = sdf.format(mCal.getTime());

        CameraLogger.logTrace("RatingApp checkCount50percentIn3WeekCondition current time = "+ currentTime);

        int dateStart = Integer.parseInt(currentTime);
        // If the end date were missing, the default "0" would make every day count as past the
        // window end; updateRating sets the dates first to avoid this.
        int dateFourth = Integer.parseInt(prefs.getString("twenty_first_date", "0"));

        if (dateStart >= dateFourth)
        {
            int number = prefs.getInt("lauch_count", 0);

            if (number >= 11)
            {
                CameraLogger.logTrace("RatingApp checkCount50percentIn3WeekCondition return true");
                return true;
            }
            else
            {
                // window ended without enough launches - reset the count and start a new window
                prefs.edit().putInt("lauch_count", 1).apply();
                initDates(prefs);
            }
        }

        CameraLogger.logTrace("RatingApp checkCount50percentIn3WeekCondition return false");
        return result;
    }

    /**
     * The order matters: dates are set up before the window check reads them, and the streak check
     * runs first so today's launch is counted before the window total is judged.
     */
    public void updateRating(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("hdcamerasratingfactory", Context.MODE_PRIVATE);

        CameraLogger.logTrace("RatingApp SharedPreferences data = " + prefs.getAll().toString());

        if (prefs.getBoolean("is_show_dialog_update", false))
        {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // first launch of the app - init the date window
        if (prefs.getString("first_date", "").isEmpty())
        {
            initDates(prefs);
        }

        // 7 days continuously
        boolean result = checkContinue7Days(context);

        // The flag is overwritten on every call, so a broken streak clears it on the next launch.
        editor.putBoolean("is_7day_continue", result).apply();

        // enough launches within the 21-day window
        result = checkPercent50In3Weeks(context);

        editor.putBoolean("is_50percent_in_3week", result).apply();

        CameraLogger.logTrace("RatingApp HdcamerasRatingLaunch out SharedPreferences data = " + prefs.getAll().toString());
    }

    /**
     * Counts video starts in active_video, or zeroes the count when isReset is true. temp holds
     * the count before this call, except that it is raised to 5 when this start makes the fifth.
     * For example, a stored 4 becomes 5 and sets is_active_view, while a stored 3 becomes 4 and
     * leaves it false.
     */
    public void setActiveStreamVideo(Context context, boolean isReset)
    {
        CameraLogger.logTrace("RatingApp setActiveStreamVideo in.");

        SharedPreferences prefs = context.getSharedPreferences("hdcamerasratingfactory", Context.MODE_PRIVATE);

        if (prefs.getBoolean("is_show_dialog_update", false))
        {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        int temp = prefs.getInt("active_video", 0);

        if (isReset)
        {
            editor.putInt("active_video", 0);
        }
        else
        {
            int newCount = temp + 1;

            editor.putInt("active_video", newCount);
            // the fifth started video reaches the threshold
            if (temp == 4)
            {
                temp = newCount;
            }
        }

        // Once is_active_view is true it is rewritten as true here, even on reset; only
        // resetAfterDisplay clears it.
        boolean result = prefs.getBoolean("is_active_view", false);

        if (result)
        {
            editor.putBoolean("is_active_view", true);
        }
        else
        {
            if (temp >= 5)
            {
                editor.putBoolean("is_active_view", true);
            }
            else
            {
                editor.putBoolean("is_active_view", false);
            }
        }

        editor.apply();
    }

    /**
     * Returns true only when is_active_view is set together with at least one of the streak or
     * window flags. It writes nothing.
     */
    public boolean shouldShowRateDialog(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("hdcamerasratingfactory", Context.MODE_PRIVATE);

        CameraLogger.logTrace("RatingApp checkShowRateDialog in data = " + prefs.getAll().toString());

        if ((prefs.getBoolean("is_active_view", false) && prefs.getBoolean("is_7day_continue", false)) ||
            (prefs.getBoolean("is_active_view", false) && prefs.getBoolean("is_50percent_in_3week", false)))
        {
            if (!prefs.getBoolean("is_show_dialog_update", false))
            {
                return true;
            }
        }

        CameraLogger.logTrace("RatingApp checkShowRateDialog out");
        return false;
    }

    /**
     * Clears only the launch count, the video count and the active-view flag. Dates, the streak
     * and the two stored outcome flags stay until the next updateRating recomputes them, and five
     * more video starts are needed before the prompt can show again.
     */
    public void resetAfterDisplay(Context context)
    {
        CameraLogger.logTrace("RatingApp resetAfterDisplayScreen in");

        SharedPreferences prefs = context.getSharedPreferences("hdcamerasratingfactory", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lauch_count", 0);
        editor.putInt("active_video", 0);
        editor.putBoolean("is_active_view", false);
        editor.apply();
    }
}
