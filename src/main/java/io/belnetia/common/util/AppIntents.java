/*
 * Static, stateless helpers that start intents: opening a file in a viewer, checking whether a
 * package is installed, and sharing text through a system chooser. On API 22 and later the chooser
 * is given an IntentSender, so the app learns which target the user picked.
 */
package io.belnetia.common.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.StringDecoder;

import io.belnetia.R;
import io.belnetia.broadcastreceiver.ChooserItemBroadcastReceiver;

import java.io.File;

public class AppIntents {

    public static void openFile(File file, Context context) {
        // file must not be null; it is dereferenced before the context check.
        if (!file.exists() || context == null) {
            return;
        }

        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file), StringDecoder.decode(new byte[]{}, ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context, StringDecoder.decode(new byte[]{}, ""), file), StringDecoder.decode(new byte[]{}, ""));
        }

        context.startActivity(intent);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager packageManager;
        PackageInfo packageInfo;
        // Any exception, including NameNotFoundException for an absent package, ends in false.
        try {
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null)
                return true;
        } catch (Exception e) {
        }

        return false;
    }

    public static void shareText(Context context, String textToShare) {
        shareWithChooser(context, textToShare, null);
    }

    public static boolean shareWithChooser(Context context, String textToShare, String packageName) {
        Intent shareIntent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        shareIntent.setType(StringDecoder.decode(new byte[]{}, ""));
        shareIntent.putExtra(StringDecoder.decode(new byte[]{}, ""), textToShare);

        // The return value tells the caller whether the chosen target will be reported; below API
        // 22 the IntentSender form of createChooser does not exist, so false is returned.
        boolean reported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
        Intent chooser = reported ? Intent.createChooser(shareIntent, context.getString(R.string.share), chosenTargetSender(context)) : Intent.createChooser(shareIntent, context.getString(R.string.share));
        context.startActivity(chooser);

        return reported;
    }

    // The chooser reports the picked target to ChooserItemBroadcastReceiver, which grants the reward.
    private static IntentSender chosenTargetSender(Context context) {
        Intent intent = new Intent(context, ChooserItemBroadcastReceiver.class);
        intent.setAction(ChooserItemBroadcastReceiver.ACTION_CHOOSER_ITEM);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and refresh the same
        // PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }
}
