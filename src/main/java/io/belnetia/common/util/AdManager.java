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

    private com.google.android.gms.ads.h interstitialAd;

    public void loadAd(Context context) {
        if (interstitialAd != null) {
            return;
        }

        String key = com.StringDecoder.decode(new byte[]{}, "");
        if (com.google.firebase.remoteconfig.a_2.a().b(key)) {
            interstitialAd = new com.google.android.gms.ads.h(context);
            interstitialAd.a(context.getString(R.string.interstitial_ad_unit_id));
            interstitialAd.a(new AdListenerProxy());
            interstitialAd.a(new com.google.android.gms.ads.d.a_2().a());
        }
    }

    public boolean isLoaded() {
        return (interstitialAd != null);
    }

    public void destroy() {
        if (interstitialAd != null) {
            com.google.android.gms.ads.b l = interstitialAd.a();

            if (l instanceof AdListenerProxy) {
                ((AdListenerProxy) l).setDelegate(null);
            }
        }

        interstitialAd = null;
    }

    public int showAd(com.google.android.gms.ads.b listener) {
        if (interstitialAd != null) {

            com.google.android.gms.ads.b l = interstitialAd.a();
            if (l instanceof AdListenerProxy) {
                ((AdListenerProxy) l).setDelegate(listener);
            }

            if (interstitialAd.b()) {
                interstitialAd.c();
                return 0;
            } else {
                interstitialAd.a(new com.google.android.gms.ads.d.a_2().a());
                return 1;
            }
        }

        return -1;
    }

    public void showInterstitial() {
        if (isLoaded()) {
            showAd(null);
        } else {
            Toast.makeText(MainApplication.getAppContext(), R.string.ad_is_loading, Toast.LENGTH_SHORT).show();
        }
    }

    class AdListenerProxy extends com.google.android.gms.ads.b {

        private com.google.android.gms.ads.b delegate;

        public void setDelegate(com.google.android.gms.ads.b delegate) {
            this.delegate = delegate;
        }

        @Override
        public void c() {
            super.c();

            if (AdManager.this.interstitialAd != null) {
                AdManager.this.interstitialAd.a(new com.google.android.gms.ads.d.a_2().a());
            }

            if (delegate != null) {
                delegate.c();
            }
        }

        @Override
        public void a(int i) {
            super.a(i);

            if (delegate != null) {
                delegate.a(i);
            }
        }

        @Override
        public void d() {
            super.d();

            if (delegate != null) {
                delegate.d();
            }
        }

        @Override
        public void b() {
            super.b();

            if (delegate != null) {
                delegate.b();
            }
        }

        @Override
        public void f() {
            super.f();

            if (delegate != null) {
                delegate.f();
            }
        }

        @Override
        public void a() {
            super.a();

            if (delegate != null) {
                delegate.a();
            }
        }

        @Override
        public void e() {
            super.e();

            if (delegate != null) {
                delegate.e();
            }
        }

    }

}
