/*
 * Loads an AdMob banner into an AdView when a remote-config flag is on, and loads a fresh one
 * whenever the shown ad is closed.
 */
package io.belnetia.common.util;

import com.StringDecoder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class AdLoader {

    public static AdLoader instance = new AdLoader();

    public interface AdCallback {
        void onAdReady();
    }

    public static void loadAd(AdView view) {
        loadAdWithCallback(view, null);
    }

    public static void loadAdWithCallback(AdView view, AdCallback callback) {
        if (view == null)
            return;

        // With the flag off nothing loads and the callback never fires.
        boolean enabled = FirebaseRemoteConfig.getInstance().getBoolean(StringDecoder.decode(new byte[]{}, ""));
        if (!enabled) {
            return;
        }

        view.loadAd(new AdRequest.Builder().build());
        // The reload in onAdClosed goes through loadAd, which installs a new listener with a null
        // callback, so the original callback only hears about the first load.
        view.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                loadAd(view);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (callback != null) {
                    callback.onAdReady();
                }
            }
        });
    }

}
