/*
 * Keeps one interstitial ad for the whole app and shows it on request. loadAd builds and starts
 * loading the ad only when a remote config flag is true, and gives it an AdListenerProxy that
 * forwards events to whichever listener the latest showAd call passed in. After each close the
 * proxy reloads the same ad object, so one instance is reused until destroy drops it and a later
 * loadAd builds a new one.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.widget.Toast;

import io.belnetia.R;
import io.belnetia.app.MainApplication;

public class AdManager {

    public static AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Null until loadAd passes the remote config check, and null again after destroy;
     * isInitialized and showAd treat null as no ad.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Returns at once if an ad already exists, so repeated calls neither rebuild nor reload it;
     * when the flag is false nothing is kept and a later call checks the flag again.
     */
    public void loadAd(Context context) {
        if (interstitialAd != null) {
            return;
        }

        String key = com.StringDecoder.decode(new byte[]{}, "");
        if (com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean(key)) {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
            interstitialAd.setAdListener(new AdListenerProxy());
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }

    public boolean isInitialized() {
        return (interstitialAd != null);
    }

    /**
     * Clearing the delegate first stops events from the dropped ad, which may still be loading or
     * showing, from reaching the last caller's listener.
     */
    public void destroy() {
        if (interstitialAd != null) {
            com.google.android.gms.ads.AdListener adListener = interstitialAd.getAdListener();

            if (adListener instanceof AdListenerProxy) {
                ((AdListenerProxy) adListener).setDelegate(null);
            }
        }

        interstitialAd = null;
    }

    /**
     * Returns 0 when the ad was shown, 1 when it was not ready and a new load was started, and -1
     * when no ad exists. The delegate is swapped before the ready check, so with result 1 the
     * listener still gets the later onAdLoaded or onAdFailedToLoad.
     */
    public int showAd(com.google.android.gms.ads.AdListener listener) {
        if (interstitialAd != null) {

            com.google.android.gms.ads.AdListener adListener = interstitialAd.getAdListener();
            if (adListener instanceof AdListenerProxy) {
                ((AdListenerProxy) adListener).setDelegate(listener);
            }

            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                return 0;
            } else {
                interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                return 1;
            }
        }

        return -1;
    }

    /**
     * Passing null to showAd also clears any listener left by an earlier caller; with no ad only a
     * short loading toast appears.
     */
    public void showInterstitial() {
        if (isInitialized()) {
            showAd(null);
        } else {
            Toast.makeText(MainApplication.getAppContext(), R.string.ad_is_loading, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stays attached to the ad for its whole life while the target listener changes per call, so
     * callers never replace the ad's own listener.
     */
    class AdListenerProxy extends com.google.android.gms.ads.AdListener {

        private com.google.android.gms.ads.AdListener delegate;

        public void setDelegate(com.google.android.gms.ads.AdListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            // The next ad starts loading before the delegate is told, so a delegate that calls
            // showAd right away normally gets result 1.
            if (AdManager.this.interstitialAd != null) {
                AdManager.this.interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }

            if (delegate != null) {
                delegate.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            if (delegate != null) {
                delegate.onAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            if (delegate != null) {
                delegate.onAdLeftApplication();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            if (delegate != null) {
                delegate.onAdOpened();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();

            if (delegate != null) {
                delegate.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            if (delegate != null) {
                delegate.onAdLoaded();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();

            if (delegate != null) {
                delegate.onAdClicked();
            }
        }

    }

}
