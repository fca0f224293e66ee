/*
 * Static UI helpers: dp-to-pixel conversion, hiding the soft keyboard, switching immersive
 * fullscreen flags on the window's decor view, setting orientation and showing a snackbar.
 * setScreenOrientation links orientation to immersive mode: landscape turns it on, portrait turns
 * it off, and other values leave the flags unchanged.
 */
package io.belnetia.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.StringDecoder;
import com.google.android.material.snackbar.Snackbar;

public class UiUtils {

    public static int dpToPx(Context context, int dp) {
        final Resources resources = context.getResources();
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
        // example, 3dp at density 1.5 gives 4.5, which becomes 5.0 and then 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()) + 0.5f);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        // The keyboard is hidden through the focused view's window token, so with no focused view
        // nothing happens.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            final View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    public static void enableImmersiveMode(Activity activity) {
        int flags;
        // Before Jelly Bean only low profile and hidden navigation can be set. From KitKat, the
        // sticky immersive flags let a swipe show the bars briefly without clearing the flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        } else {
            flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Unlike setScreenOrientation, this method and enableImmersiveMode do not check activity for
     * null. SYSTEM_UI_FLAG_VISIBLE is zero, so every flag set by enableImmersiveMode is cleared.
     */
    public static void disableImmersiveMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void setScreenOrientation(Activity activity, int orientation) {
        if (activity != null) {
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    enableImmersiveMode(activity);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    disableImmersiveMode(activity);
                    break;
            }
            // The requested orientation is applied after the immersive change, whatever value was
            // passed.
            activity.setRequestedOrientation(orientation);
        }
    }

    public static void showSnackbar(Activity activity, int resId) {
        View view = activity.findViewById(android.R.id.content);
        // If the content root is missing, an error is logged with a new exception to record the
        // stack trace, and no snackbar is shown.
        if (view == null) {
            Log.e(StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                new NullPointerException(StringDecoder.decode(new byte[]{}, "")));
            return;
        }

        final Snackbar snackbar = Snackbar.make(view, resId, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }
}
