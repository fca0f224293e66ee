/*
 * Gates how often something may be shown, using counters and timestamps kept in Preferences
 * through the application context and thresholds read from Firebase Remote Config. Both rule
 * methods first require the launch count to reach a remote minimum. Each rule keeps its own
 * timestamp and daily counter, but both share one remote per-day maximum. A rule method that
 * returns true has already recorded the showing, so it should be called only when the item is
 * about to be shown. isIntervalElapsed and saveLastShownTime use their own timestamp key, which
 * neither rule reads.
 */
package io.belnetia.common.util;

import android.content.Context;

import com.StringDecoder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.belnetia.app.MainApplication;

import java.util.Calendar;

/**
 * 频次控制器
 */
public class FrequencyLimiter {

    public static final String countKey = StringDecoder.decode(new byte[]{}, "");
    public static final String timeKey = StringDecoder.decode(new byte[]{}, "");
    public static final String firstTimeKey = StringDecoder.decode(new byte[]{}, "");
    public static final String secondTimeKey = StringDecoder.decode(new byte[]{}, "");
    public static final String shownCountKey = StringDecoder.decode(new byte[]{}, "");
    public static final String secondShownCountKey = StringDecoder.decode(new byte[]{}, "");

    public static void incrementLaunchCount() {
        Context context = MainApplication.getAppContext();
        int count = Preferences.getIntOrDefault(context, countKey, 0);
        // Read-then-write without locking, so two concurrent calls can record a single increment.
        Preferences.setInt(context, countKey, count + 1);
    }



    private static int getMinLaunchCount() {
        // Firebase returns 0 for a key with no value, and a minimum of 0 makes
        // isLaunchCountReached always true; the long is narrowed to int.
        return (int) FirebaseRemoteConfig.getInstance().getLong(StringDecoder.decode(new byte[]{}, ""));
    }

    private static long getIntervalMinutes() {
        return FirebaseRemoteConfig.getInstance().getLong(StringDecoder.decode(new byte[]{}, ""));
    }

    private static long getMaxPerDay() {
        return FirebaseRemoteConfig.getInstance().getLong(StringDecoder.decode(new byte[]{}, ""));
    }

    public static int getLaunchCount() {
        return Preferences.getIntOrDefault(MainApplication.getAppContext(), countKey, 0);
    }

    public static long getLastShownTime() {
        return Preferences.getLongOrDefault(MainApplication.getAppContext(), timeKey, 0);
    }

    public static void saveLastShownTime() {
        Preferences.setLong(MainApplication.getAppContext(), timeKey, System.currentTimeMillis());
    }

    public static boolean isLaunchCountReached() {
        return getLaunchCount() >= getMinLaunchCount();
    }

    public static boolean isIntervalElapsed() {
        long lastShownTime = getLastShownTime();
        long intervalMinutes = getIntervalMinutes();
        // Minutes to milliseconds, e.g. 30 gives 1,800,000. A stored time of 0 means never shown
        // and passes; if the clock goes back, the difference turns negative and the check fails
        // until time catches up.
        long intervalMillis = intervalMinutes * 60 * 1000;
        return lastShownTime <= 0 || (System.currentTimeMillis() - lastShownTime) >= intervalMillis;
    }

    /**
     * 获取第一个规则上次显示时间
     * @return 上次显示时间，0表示从未显示
     */
    public static long getLastTime() {
        return Preferences.getLongOrDefault(MainApplication.getAppContext(), firstTimeKey, 0);
    }

    /**
     * 设置第一个规则上次显示时间
     * @param timestamp 显示时间戳
     */
    public static void setLastTime(long timestamp) {
            Preferences.setLong(MainApplication.getAppContext(), firstTimeKey, timestamp);
    }

    /**
     * 获取当天已显示次数
     * @return 当天已显示次数
     */
    public static int getShownToday() {
            return Preferences.getIntOrDefault(MainApplication.getAppContext(), shownCountKey, 0);
    }

    /**
     * 设置当天已显示次数
     * @param count 当天已显示次数
     */
    public static void setShownToday(int count) {
            Preferences.setInt(MainApplication.getAppContext(), shownCountKey, count);
    }

    /**
     * 获取第二个规则已显示次数
     * @return 已显示次数
     */
    public static int getShownCount() {
        return Preferences.getIntOrDefault(MainApplication.getAppContext(), secondShownCountKey, 0);
    }

    /**
     * 设置第二个规则已显示次数
     * @param count 已显示次数
     */
    public static void setShownCount(int count) {
        Preferences.setInt(MainApplication.getAppContext(), secondShownCountKey, count);
    }

    /**
     * 获取第二个规则上次显示时间
     * @return 上次显示时间，0表示从未显示
     */
    public static long getSecondLastTime() {
        return Preferences.getLongOrDefault(MainApplication.getAppContext(), secondTimeKey, 0);
    }

    /**
     * 设置第二个规则上次显示时间
     * @param timestamp 显示时间戳
     */
    public static void setSecondLastTime(long timestamp) {
        Preferences.setLong(MainApplication.getAppContext(), secondTimeKey, timestamp);
    }

    /**
     * 第一个规则：检查是否允许显示
     * @return true表示可以显示，false表示不允许显示
     */
    public static boolean allowFirstRule() {
        if (!isLaunchCountReached()) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastTime = getLastTime();

        // The first showing and the first showing of a new day both return true without consulting
        // the maximum, so even a maximum of 0 allows one showing per day.
        if (lastTime <= 0) {
            // 从未显示过
            setShownToday(1);
            setLastTime(currentTime);
            return true;
        }

        if (isSameDay(lastTime, currentTime)) {
            // 当天已显示过
            int todayCount = getShownToday();
            long maxPerDay = getMaxPerDay();

            // With a maximum of 3, the counter goes 1, 2, 3 across three allowed showings, and the
            // fourth call sees 3 < 3 fail. A refusal leaves the timestamp and counter unchanged.
            if (todayCount < maxPerDay) {
                setShownToday(todayCount + 1);
                setLastTime(currentTime);
                return true;
            } else {
                return false;
            }
        } else {
            // 不是同一天，重置计数
            setShownToday(1);
            setLastTime(currentTime);
            return true;
        }
    }

    /**
     * 第二个规则：检查是否允许显示
     * @return true表示可以显示，false表示不允许显示
     */
    public static boolean allowSecondRule() {
        // Same logic as the first rule, but on the second rule's timestamp and counter keys, so
        // the two rules use up their quotas separately.
        if (!isLaunchCountReached()) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastTime = getSecondLastTime();

        if (lastTime <= 0) {
            // 从未显示过
            setShownCount(1);
            setSecondLastTime(currentTime);
            return true;
        }

        if (isSameDay(lastTime, currentTime)) {
            // 当天已显示过
            int todayCount = getShownCount();

            long maxPerDay = getMaxPerDay();

            // Compared with the same getMaxPerDay value as the first rule.
            if (todayCount < maxPerDay) {
                setShownCount(todayCount + 1);
                setSecondLastTime(currentTime);
                return true;
            } else {
                return false;
            }
        } else {
            // 不是同一天，重置计数
            setShownCount(1);
            setSecondLastTime(currentTime);
            return true;
        }
    }

    /**
     * 判断两个时间戳是否在同一天
     * @param time1 时间戳1
     * @param time2 时间戳2
     * @return 是否同一天
     */
    private static boolean isSameDay(long time1, long time2) {
        // Calendar.getInstance uses the device's default time zone, so days are local calendar
        // days; both day-of-year and year must match, so the same date in different years counts
        // as different days.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);

        return day1 == day2 && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }
}
