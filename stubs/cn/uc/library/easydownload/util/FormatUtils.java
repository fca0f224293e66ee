package cn.uc.library.easydownload.util;

import java.util.Locale;

/**
 * Stand-in for the easydownload library's format helpers: sizes, speeds, percentages, time left.
 */
public final class FormatUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FormatUtils() {
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + " B";
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }

    public static String formatSpeed(long bytesPerSecond) {
        return formatSize(bytesPerSecond) + "/s";
    }

    /** The ratio (0 to 1) as a percentage. */
    public static String formatPercent(double ratio) {
        return String.format(Locale.US, "%.1f%%", ratio * 100);
    }

    /** The time the remaining bytes take at the speed (bytes/s), as [h:]mm:ss. */
    public static String formatRemainingTime(long bytesPerSecond, long remainingBytes) {
        if (bytesPerSecond <= 0 || remainingBytes < 0) {
            return "--:--";
        }
        long seconds = (remainingBytes + bytesPerSecond - 1) / bytesPerSecond;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
