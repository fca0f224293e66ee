/*
 * Opens an app's page through another package: the data URI is uriPrefix plus the target package
 * name, sent with a fixed action and pinned to packageName when that package is installed,
 * otherwise left for the system to resolve.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppLauncher {

    public static final String packageName =
            com.StringDecoder.decode(new byte[]{}, "");

    public static final String fallbackPackage = com.StringDecoder.decode(new byte[]{}, "");
    public static final String marketPrefix = com.StringDecoder.decode(new byte[]{}, "");

    public static final String uriPrefix = com.StringDecoder.decode(new byte[]{}, "");

    public static final String shareTag =
            com.StringDecoder.decode(new byte[]{}, "");

    public static boolean openApp(Context appContext, String appPackage) {
        if (tryStart(appContext, packageName, appPackage)) {
            return true;
        }

        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen; any exception, such as
     * no matching activity, becomes false instead of propagating.
     */
    private static boolean tryStart(Context appContext, String handlerPackage, String appPackage) {
        try {
            Intent intent = new Intent(com.StringDecoder.decode(new byte[]{}, ""));
            intent.setData(Uri.parse(uriPrefix + appPackage));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppIntents.isPackageInstalled(appContext, handlerPackage)) {
                intent.setPackage(handlerPackage);
            }
            appContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
