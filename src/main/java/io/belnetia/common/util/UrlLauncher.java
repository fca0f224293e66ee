package io.belnetia.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.URLUtil;

import com.StringDecoder;
import com.file.manager.activities.FileManagerActivity;

import io.belnetia.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A util class for launching a URL with a different protocol than the standard http/https.
 */
public class UrlLauncher {
    public static final String fileUrlPrefix =
        StringDecoder.decode(new byte[]{}, "");
    private static final Pattern intentUrlPattern = Pattern.compile(
        StringDecoder.decode(new byte[]{}, ""));

    /**
     * Opens a URL.
     *
     * @param activity the current activity.
     * @param url the URL to launch.
     * @return true iff the URL was handled.
     */
    public static boolean openUrl(Activity activity, String url) {
        return handleSpecialUrl(activity, url) || launchIntentUrl(activity, url);
    }

    /**
     * Handles special URLs.
     *
     * @param activity the current activity.
     * @param url the URL to handle.
     * @return true iff the URL was handled.
     */
    public static boolean handleSpecialUrl(Activity activity, String url) {
        //mailto URLs
        if (MailTo.isMailTo(url)) {
            final MailTo mailTo = MailTo.parse(url);
            try {
                activity.startActivity(createMailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc()));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            //other
            if (url.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                try {
                    final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(StringDecoder.decode(new byte[]{}, ""));
                    intent.setComponent(null);
                    intent.setSelector(null);
                    activity.startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    return false;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                //file: URLs
                if (URLUtil.isFileUrl(url)) {
                    final File file = new File(url.replace(fileUrlPrefix, ""));
                    if (file.exists()) {
                        FileManagerActivity.open(activity, file.getParent());
                    } else {
                        UiUtils.showSnackbar(activity, R.string.message_open_download_fail);
                    }
                } else {
                    //failure
                    return false;
                }
            }
        }
        //success
        return true;
    }

    /**
     * Launches the URL as an intent in another app.
     *
     * @param activity the current activity.
     * @param url the URL to load.
     * @return True if the intent has just been launched to load the new URL, false otherwise.
     */
    public static boolean launchIntentUrl(Activity activity, String url) {
        if (url != null &&
            ((url.contains(StringDecoder.decode(new byte[]{}, "")) && !url.startsWith(StringDecoder.decode(new byte[]{}, ""))) ||
            url.contains(StringDecoder.decode(new byte[]{}, "")) ||
            url.contains(StringDecoder.decode(new byte[]{}, "")) ||
            url.contains(StringDecoder.decode(new byte[]{}, "")) ||
            url.contains(StringDecoder.decode(new byte[]{}, "")))) {
            return false;
        } else {
            try {
                final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(StringDecoder.decode(new byte[]{}, ""));
                intent.setComponent(null);
                intent.setSelector(null);
                if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                    //No activity can handle the intent
                    String packageName = intent.getPackage();
                    if (packageName != null) {
                        Intent fallbackIntent = new Intent(StringDecoder.decode(new byte[]{}, ""),
                            Uri.parse(StringDecoder.decode(new byte[]{}, "") + packageName));
                        fallbackIntent.addCategory(StringDecoder.decode(new byte[]{}, ""));
                        activity.startActivity(fallbackIntent);
                        return true;
                    }
                    return false;
                }
                if (intentUrlPattern.matcher(url).matches() && !hasDataAuthority(activity, intent)) {
                    return false;
                }
                if (activity.startActivityIfNeeded(intent, -1))
                    return true;
            } catch (Exception e) { //Catch all exceptions
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Checks if an intent contains data authority
     *
     * This is used to check if a URL turned into an intent can reliable launch the right application
     *
     * @param context the current context.
     * @param intent the intent to check.
     * @return True if the intent contains data authority, false otherwise.
     */
    private static boolean hasDataAuthority(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (list != null && !list.isEmpty()) {
            for (ResolveInfo info : list) {
                IntentFilter filter = info.filter;
                if (filter != null && filter.countDataAuthorities() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Intent createMailIntent(String to, String subject, String body, String cc) {
        final Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), new String[]{to});
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), body);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), subject);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), cc);
        intent.setType(StringDecoder.decode(new byte[]{}, ""));
        return intent;
    }
}
