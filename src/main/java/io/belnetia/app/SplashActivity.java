/*
 * Shows a splash screen with a skip countdown and an ad only when FrequencyLimiter allows it;
 * otherwise it goes straight to MainActivity. A Handler drives the countdown with message 1, which
 * carries the seconds left and repeats once a second, and handles skip with message 2; both end in
 * goToMain. goToMain does nothing while adShowing is set. AdCallback sets that flag when the ad
 * loads or opens and clears it when the ad closes, so a closed ad is what moves the user on while
 * an ad is displayed.
 */
package io.belnetia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.StringDecoder;
import com.google.android.gms.ads.AdListener;

import io.belnetia.R;
import io.belnetia.common.util.AdManager;
import io.belnetia.common.util.FrequencyLimiter;

import java.lang.ref.SoftReference;

public class SplashActivity extends AppCompatActivity {

    /**
     * Only load, open and close change activity state; the other callbacks only log.
     */
    static class AdCallback extends AdListener {
        static final String TAG = StringDecoder.decode(new byte[]{}, "");

        /**
         * The SoftReference lets the activity be collected while the ad listener lives on, so
         * getActivity can return null.
         */
        SoftReference<SplashActivity> activityRef;

        AdCallback(SplashActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        public SplashActivity getActivity() {
            return activityRef != null ? activityRef.get() : null;
        }

        @Override
        public void onAdClosed() {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
            SplashActivity activity = getActivity();
            // If the activity is gone or finishing, MainActivity is still started from the
            // application context, so the user still reaches the main screen.
            if (activity != null && !activity.isFinishing()) {
                activity.setAdShowing(false);
                activity.goToMain();
            } else {
                startMainActivity(MainApplication.getAppContext());
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        }

        @Override
        public void onAdClicked() {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        }

        @Override
        public void onAdImpression() {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
            SplashActivity activity = getActivity();
            // adShowing becomes true only when all of these hold: the activity is alive and not
            // finishing, skip was not pressed, and showAd(this) returned 0. Any other result
            // leaves the flag false, so the countdown can still leave.
            if (!(activity == null || activity.isFinishing() || activity.isSkipClicked() || AdManager.getInstance().showAd(this) != 0)) {
                activity.setAdShowing(true);
            }
        }

        @Override
        public void onAdOpened() {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
            SplashActivity activity = getActivity();
            // Once skip is pressed, an ad that opens later does not set adShowing, so it cannot
            // block goToMain.
            if (activity != null && !activity.isFinishing() && !activity.isSkipClicked()) {
                activity.setAdShowing(true);
            }
        }
    }

    private boolean skipClicked;
    private boolean adShowing;
    private TextView skipView;
    private int countdownSeconds;
    private AdCallback adCallback;

    /**
     * For message 1, obj holds the seconds left as a boxed int; message 2 means skip was pressed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int seconds = (int) msg.obj;
                // With a start of 3, the view shows 3, 2, 1 and 0 a second apart and leaves on -1.
                // A press of skip leaves on the next tick.
                if (seconds < 0 || skipClicked) {
                    goToMain();
                    return;
                }

                showSkipCountdown(seconds);
                // Each tick runs one second later, decrements the shared countdownSeconds field
                // and sends the next message 1.
                postDelayed(() -> tick(), 1000);
            } else if (msg.what == 2) {
                goToMain();
            }
        }

        private void tick() {
            int leftSeconds = --countdownSeconds;
            Message msg = Message.obtain(handler, 1, leftSeconds);
            msg.sendToTarget();
        }
    };

    private void showSkipCountdown(int sec) {
        if (skipView.getVisibility() != View.VISIBLE) {
            skipView.setVisibility(View.VISIBLE);
        }
        skipView.setText(getString(R.string.skip_sec, sec));
    }

    /**
     * While adShowing is true this returns early. The handler posts no further tick after calling
     * it, so leaving then depends on onAdClosed.
     */
    private void goToMain() {
        if (adShowing) {
            return;
        }
        // Dropping pending ticks and skip messages keeps them from starting MainActivity a second
        // time.
        handler.removeCallbacksAndMessages(null);
        startMainActivity(this);
        finish();
    }

    private static void startMainActivity(Context context) {
        Intent intent = new Intent();
        // A context that is not an Activity, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldShowAd()) {
            setupSplashView();
            registerAdCallbacks();
        } else {
            goToMain();
        }
    }

    private boolean shouldShowAd() {
        // Both FrequencyLimiter checks must return true for the splash and ad to appear.
        return FrequencyLimiter.isLaunchCountReached() && FrequencyLimiter.isIntervalElapsed();
    }

    private void setupSplashView() {
        setContentView(R.layout.layout_splash);

        skipView = (TextView) findViewById(R.id.tv_skip);
        skipView.setOnClickListener(this::onSkipClicked);

        // The countdown length is a Firebase Remote Config long, read under a decoded key and cast
        // to int.
        countdownSeconds = (int) com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong(StringDecoder.decode(new byte[]{}, ""));

        Message message = Message.obtain(handler, 1, countdownSeconds);
        // The first message 1 is sent immediately, so the full count is on screen before the first
        // one-second tick.
        message.sendToTarget();

        // The shown time is saved only on this path, when the splash is actually displayed, and
        // not when onCreate goes straight to main.
        FrequencyLimiter.saveLastShownTime();
    }

    private void onSkipClicked(View view) {
        // The flag is set before message 2 is sent, so ad callbacks that arrive in the meantime
        // already see the skip.
        skipClicked = true;

        Message message = Message.obtain(handler, 2);
        message.sendToTarget();
    }

    private void registerAdCallbacks() {
        adCallback = new AdCallback(this);
        AdManager.getInstance().loadAd(this);
        AdManager.getInstance().showAd(adCallback);
    }

    @Override
    protected void onDestroy() {
        // Clearing every pending callback and message keeps the countdown from calling goToMain
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        handler.removeMessages(2);

        super.onDestroy();
    }

    private void setAdShowing(boolean showing) {
        adShowing = showing;
    }

    private boolean isSkipClicked() {
        return skipClicked;
    }
}
