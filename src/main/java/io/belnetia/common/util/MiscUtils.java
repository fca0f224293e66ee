/*
 * Static helpers for formatting a byte count as a unit string, closing a stream without throwing,
 * and showing a confirmation dialog. formatByteSize calls formatUnit with smaller and smaller
 * binary dividers and keeps the first non-null result.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.StringDecoder;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

public class MiscUtils {
    private static final Pattern caseInsensitivePattern = Pattern.compile(
        StringDecoder.decode(new byte[]{}, ""),
        Pattern.CASE_INSENSITIVE);

    /**
     * Returns null unless size is strictly greater than divider, so a size equal to the divider
     * drops to the next smaller unit. Integer division truncates rather than rounds: size 1536
     * with divider 1024 gives 15360/1024 = 15, then 1.5; size 1100 gives 10, then 1.0.
     */
    public static String formatUnit(long size, long divider, String unitName) {
        if (size > divider) {
            //Compute value with a granularity of 0.1 units:
            final double result = (((size * 10) / divider)) / 10f;
            return String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, "") + unitName, result);
        }
        return null;
    }

    /**
     * Tries 2^30, then 2^20, then 2^10. For 2,000,000 bytes, only the 2^20 step passes, giving
     * 20000000/1048576 = 19, which is 1.9. Any size up to 1024, including zero and negative
     * values, gets the fixed string.
     */
    public static String formatByteSize(long byteSize) {
        String out = formatUnit(byteSize, 1024 * 1024 * 1024, StringDecoder.decode(new byte[]{}, ""));
        if (out == null) {
            out = formatUnit(byteSize, 1024 * 1024, StringDecoder.decode(new byte[]{}, ""));
        }

        if (out == null) {
            out = formatUnit(byteSize, 1024, StringDecoder.decode(new byte[]{}, ""));
        }

        if (out == null) {
            out = StringDecoder.decode(new byte[]{}, "");
        }
        return out;
    }

    /**
     * A null argument is ignored. An IOException is printed instead of thrown, but unchecked
     * exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null)
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener onPositiveClicklistener,
                                         DialogInterface.OnClickListener onNegativeClicklistener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Because the dialog is not cancelable, back or an outside tap cannot dismiss it, so only
        // a button ends it.
        builder.setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton(StringDecoder.decode(new byte[]{}, ""), onPositiveClicklistener);
        // Without a negative listener the dialog shows a single button.
        if (onNegativeClicklistener != null) {
            builder.setNegativeButton(StringDecoder.decode(new byte[]{}, ""), onNegativeClicklistener);
        }
        builder.create().show();
    }
}
