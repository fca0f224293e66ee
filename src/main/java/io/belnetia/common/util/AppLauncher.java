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

    public static boolean openApp(Context appContext, String adUrl) {
        String dst = packageName;

        if (tryStart(appContext, dst, adUrl)) {
            return true;
        }

        return false;
    }

    private static boolean tryStart(Context appContext, String dst, String pKey) {
        try {
            Intent i = new Intent(com.StringDecoder.decode(new byte[]{}, ""));
            i.setData(Uri.parse(uriPrefix + pKey));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppIntents.isPackageInstalled(appContext, dst)) {
                i.setPackage(dst);
            }
            appContext.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
