/*
 * Exposes one static setup entry point taking a Context and an ExtractResult.
 */
package io.belnetia.analytics;

import android.content.Context;

import com.fensadex.ExtractResult;

public class AnalyticsSetup {

    public static void setup(Context context, final ExtractResult result) {
    }

}
