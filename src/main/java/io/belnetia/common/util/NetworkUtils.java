package io.belnetia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.StringDecoder;

public final class NetworkUtils {
    public static final String TYPE_2G = StringDecoder.decode(new byte[] {}, "");
    public static final String TYPE_3G = StringDecoder.decode(new byte[] {}, "");
    public static final String TYPE_4G = StringDecoder.decode(new byte[] {}, "");
    public static final String TYPE_WIFI = StringDecoder.decode(new byte[] {}, "");
    public static final String TYPE_MOBILE_OTHER = StringDecoder.decode(new byte[] {}, "");
    public static final String TYPE_NONE = StringDecoder.decode(new byte[] {}, "");

    public static String getNetworkType(final Context context) {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService(StringDecoder.decode(new byte[] {}, ""))).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == 1) {
                return NetworkUtils.TYPE_WIFI;
            }
            if (activeNetworkInfo.getType() != 0) {
                return NetworkUtils.TYPE_MOBILE_OTHER;
            }
            // Mobile connection: group the network subtype by generation
            switch (activeNetworkInfo.getSubtype()) {
                case 0: {
                    return NetworkUtils.TYPE_MOBILE_OTHER;
                }
                case 1:
                case 2:
                case 4:
                case 7:
                case 11: {
                    return NetworkUtils.TYPE_2G;
                }
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15: {
                    return NetworkUtils.TYPE_3G;
                }
                case 13: {
                    return NetworkUtils.TYPE_4G;
                }
                default: {
                    return NetworkUtils.TYPE_MOBILE_OTHER;
                }
            }
        }
        return NetworkUtils.TYPE_NONE;
    }

    public static String getOperatorName(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(StringDecoder.decode(new byte[] {}, ""));
        String operatorName = telephonyManager.getNetworkOperatorName();
        if (TextUtils.isEmpty(operatorName)) {
            operatorName = telephonyManager.getSimOperatorName();
        }
        if (operatorName == null) {
            operatorName = "";
        }
        return operatorName;
    }
}
