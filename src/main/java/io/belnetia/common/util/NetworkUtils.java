/*
 * Classifies the device's current connection into one of six label strings and reports a carrier
 * name, both read from Android system services through the caller's Context. getNetworkType looks
 * only at the active network. No connection gives TYPE_NONE, Wi-Fi gives TYPE_WIFI, another
 * non-mobile transport gives TYPE_MOBILE_OTHER, and a mobile link is grouped by its radio subtype.
 * getOperatorName prefers the network operator name and falls back to the SIM's. Neither method
 * keeps any state.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.StringDecoder;

public final class NetworkUtils {
    /**
     * These six constants are the only values getNetworkType can return, so compare its result
     * against them.
     */
    public static final String TYPE_2G = StringDecoder.decode(new byte[] {}, "");
    public static final String TYPE_3G = StringDecoder.decode(new byte[] {}, "");
    public static final String TYPE_4G = StringDecoder.decode(new byte[] {}, "");
    public static final String TYPE_WIFI = StringDecoder.decode(new byte[] {}, "");
    public static final String TYPE_MOBILE_OTHER = StringDecoder.decode(new byte[] {}, "");
    public static final String TYPE_NONE = StringDecoder.decode(new byte[] {}, "");

    public static String getNetworkType(final Context context) {
        // The service is cast to ConnectivityManager, so the decoded name must select that service
        // or the cast throws; a null context throws NullPointerException.
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService(StringDecoder.decode(new byte[] {}, ""))).getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as no network and falls through to
        // TYPE_NONE.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkUtils.TYPE_WIFI;
            }
            // Any transport other than Wi-Fi and mobile, for example Ethernet, is reported as
            // TYPE_MOBILE_OTHER.
            if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                return NetworkUtils.TYPE_MOBILE_OTHER;
            }
            // Mobile connection: group the network subtype by generation
            switch (activeNetworkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
                    return NetworkUtils.TYPE_MOBILE_OTHER;
                }
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN: {
                    return NetworkUtils.TYPE_2G;
                }
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP: {
                    return NetworkUtils.TYPE_3G;
                }
                case TelephonyManager.NETWORK_TYPE_LTE: {
                    return NetworkUtils.TYPE_4G;
                }
                // Subtypes not listed above, for example NETWORK_TYPE_NR or NETWORK_TYPE_IWLAN,
                // get TYPE_MOBILE_OTHER instead of a generation label.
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
        // TextUtils.isEmpty is true for both null and "", so an empty network operator name also
        // triggers the SIM fallback.
        if (TextUtils.isEmpty(operatorName)) {
            operatorName = telephonyManager.getSimOperatorName();
        }
        // The SIM name can still be null. Turning it into "" means this method never returns null,
        // though it can return an empty string when neither source has a name.
        if (operatorName == null) {
            operatorName = "";
        }
        return operatorName;
    }
}
