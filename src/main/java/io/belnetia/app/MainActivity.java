/*
 * Hosts the fragment stack, starting with the browser screen, and routes incoming intents into it.
 * An action extra opens the download list, a URL extra is loaded into the browser, and a data URI
 * goes to DeepLinkRouter or becomes a download. onCreate also starts ads and remote config, and
 * may start ProxyManager depending on the mobile operator name. A 30-second timer runs while a
 * rate or share prompt is still due, and shows one dialog at a time once proxy traffic passes a
 * threshold. Pause and resume times recorded in the lifecycle callbacks let the rate check guess
 * whether the user left the app.
 */
package io.belnetia.app;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;

import com.fensadex.VideoStream;
import com.fensadex.ErrorLogger;
import com.fensadex.ExtractResult;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.belnetia.R;
import io.belnetia.analytics.AccelerationManager;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.common.util.AdManager;
import io.belnetia.common.util.AppIntents;
import io.belnetia.common.util.AppLauncher;
import io.belnetia.common.util.ExtractorCache;
import io.belnetia.common.util.FrequencyLimiter;
import io.belnetia.common.util.NetworkUtils;
import io.belnetia.common.util.Preferences;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.mvvm.view.BrowserFragment;
import io.belnetia.mvvm.view.DownloadTaskFragment;

import java.util.concurrent.TimeUnit;

public class MainActivity extends EasyFragmentActivity {
    /**
     * Intent extra key that handleActionIntent reads; when its value equals ACTION_SHOW_DOWNLOADS,
     * the download list is opened.
     */
    public static final String EXTRA_ACTION = com.a_2.a(new byte[]{}, "");

    public static final String ACTION_SHOW_DOWNLOADS = com.a_2.a(new byte[]{}, "");

    /**
     * Preference flag set once a rate prompt is judged answered; after that, shouldShowRateDialog
     * always returns false.
     */
    private static final String KEY_RATED = com.a_2.a(new byte[]{}, "");

    /**
     * Preference holding the wall-clock time the rate dialog was last shown, so prompts are spaced
     * at least a day apart.
     */
    private static final String KEY_LAST_RATE_TIME = com.a_2.a(new byte[]{}, "");

    /**
     * Preference flag set after a share intent launches without error; after that,
     * shouldShowShareDialog always returns false.
     */
    private static final String KEY_SHARED = com.a_2.a(new byte[]{}, "");

    private static final String KEY_LAST_SHARE_TIME = com.a_2.a(new byte[]{}, "");

    /**
     * True between onResume and onPause; a timer tick does nothing while it is false, so no dialog
     * opens over a backgrounded screen.
     */
    private boolean resumed;
    /**
     * Latest pause and resume times in milliseconds; checkRateResult subtracts them to judge
     * whether the user left the app after pressing rate.
     */
    private long pauseTime;
    private long resumeTime;

    /**
     * Each flag is set while its dialog is open and cleared by that dialog's buttons, so a tick
     * never opens a second dialog on top.
     */
    private boolean rateDialogShowing;
    private boolean shareDialogShowing;

    public boolean downloadInterstitialShown;

    public boolean accelerationInterstitialShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentStack().enableAnimation();
        getFragmentStack().enableBackStack();
        getFragmentStack().setAnimationDuration(350);
        MobileAds.initialize(this, getString(R.string.ad_app_id));

        // Only a start without saved state adds the browser fragment and handles the launch
        // action.
        if (savedInstanceState == null) {
            (new BrowserFragment()).show(this, false);
            handleActionIntent(getIntent());
        }

        FrequencyLimiter.incrementLaunchCount();
        AdManager.getInstance().loadAd(this);

        RewardedAdManager.getInstance().initialize(this);

        // Fetches remote config with a 300-second cache expiry and activates the values on
        // success; the share text read on a later tick may come from this fetch or from an earlier
        // one.
        FirebaseRemoteConfig.getInstance().fetch(300L).addOnSuccessListener(result -> {
            FirebaseRemoteConfig.getInstance().activateFetched();
        });

        ProxyManager proxyManager = ProxyManager.getInstance();
        // If the proxy is already active, the operator check is skipped and startProxy stays true.
        boolean startProxy = proxyManager.isProxyServerActive();
        if (!startProxy) {
            String operatorName = NetworkUtils.getOperatorName(this);
            if (!TextUtils.isEmpty(operatorName)) {
                String operator = operatorName.toLowerCase();
                // The lower-cased operator name is matched by substring against five fixed values.
                // Any match starts the proxy and shows a non-cancelable notice naming the
                // operator. An empty operator name leaves startProxy false.
                if (operator.contains(com.a_2.a(new byte[]{}, ""))
                        || operator.contains(com.a_2.a(new byte[]{}, ""))
                        || operator.contains(com.a_2.a(new byte[]{}, ""))
                        || operator.contains(com.a_2.a(new byte[]{}, ""))
                        || operator.contains(com.a_2.a(new byte[]{}, ""))) {
                    startProxy = true;
                } else {
                    startProxy = false;
                }

                if (startProxy) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(com.a_2.a(new byte[]{}, ""))
                            .setMessage(com.a_2.a(new byte[]{}, "") + operatorName +
                                    com.a_2.a(new byte[]{}, "") + operatorName
                                    + com.a_2.a(new byte[]{}, ""))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), MainActivity::onDialogIgnored);
                    builder.show();
                }
            }
        }

        if (startProxy) {
            proxyManager.start();
        }

        // Runs after proxy setup, because onTimerTick reads the proxy's traffic count.
        scheduleTimer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // All three handlers run on the delivered intent, since getIntent() still returns the
        // launch intent here.
        handleActionIntent(intent);
        handleBundleExtras(intent);
        handleDeepLink(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the handlers consume what they use: the data URI is cleared and
        // the URL extra removed. Returning to the app therefore does not replay them.
        handleBundleExtras(getIntent());
        handleDeepLink(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ExtractorCache.clear();

        AdManager.getInstance().destroy();

        RewardedAdManager.getInstance().release();

        // Null when scheduleTimer found nothing due, or after onTimerTick disposed the
        // subscription itself.
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
    }

    /**
     * Interval subscription created by scheduleTimer, and cleared by onTimerTick once neither
     * prompt can appear.
     */
    private Disposable timerSubscription;

    private void handleDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            // With the expected scheme and host, a non-empty link parameter is routed. If a video
            // URL is also present, a download is started as well; without a link parameter, the
            // router's default route runs with null.
            if (com.a_2.a(new byte[]{}, "").equalsIgnoreCase(uri.getScheme())
                    && com.a_2.a(new byte[]{}, "").equalsIgnoreCase(uri.getHost())) {
                String deepLink = uri.getQueryParameter(com.a_2.a(new byte[]{}, ""));
                if (!TextUtils.isEmpty(deepLink)) {
                    DeepLinkRouter.getInstance().route(this, deepLink);
                    String videoUrl = uri.getQueryParameter(com.a_2.a(new byte[]{}, ""));
                    if (!TextUtils.isEmpty(videoUrl)) {
                        String title = uri.getQueryParameter(com.a_2.a(new byte[]{}, ""));
                        String imgUrl = uri.getQueryParameter(com.a_2.a(new byte[]{}, ""));
                        // Builds a one-item result: the link as source, with an optional title and
                        // image. AccelerationManager downloads item index 0, which is that single
                        // stream, and the download list is then shown.
                        ExtractResult res = new ExtractResult(deepLink, title, null);
                        VideoStream item = new VideoStream();
                        item.setImageUrl(imgUrl).setUrls(new String[]{videoUrl});
                        res.items.add(item);

                        AccelerationManager manager = AccelerationManager.getInstance();
                        manager.download(res, 0);

                        (new DownloadTaskFragment()).show(this, false);
                    }
                } else {
                    DeepLinkRouter.getInstance().routeDefault(null);
                }
            } else if (com.a_2.a(new byte[]{}, "").equalsIgnoreCase(uri.getScheme()) || com.a_2.a(new byte[]{}, "").equalsIgnoreCase(uri.getScheme())) {
                DeepLinkRouter.getInstance().route(this, uri.toString());
            }

            // prevent it from being handled twice
            intent.setData(null);
        }
    }

    private void handleBundleExtras(Intent intent) {
        // The URL is read from a nested bundle extra when one exists, and that extra is then
        // removed. Otherwise it is read from the intent's top-level extras.
        Bundle extras = intent.getBundleExtra(com.a_2.a(new byte[]{}, ""));
        if (extras == null) {
            extras = intent.getExtras();
        } else {
            intent.removeExtra(com.a_2.a(new byte[]{}, ""));
        }
        Bundle bundle;
        // Only the URL key is copied into a fresh bundle, so the browser receives nothing else
        // from the intent.
        if (extras != null && extras.containsKey(com.a_2.a(new byte[]{}, ""))) {
            bundle = new Bundle();
            bundle.putString(com.a_2.a(new byte[]{}, ""), extras.getString(com.a_2.a(new byte[]{}, "")));
            intent.removeExtra(com.a_2.a(new byte[]{}, ""));
        } else {
            bundle = null;
        }
        if (bundle != null) {
            String url = bundle.getString(com.a_2.a(new byte[]{}, ""));
            // Logged, truncated to 100 characters, before the empty check, so an empty value is
            // still reported.
            AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""), ErrorLogger.truncate(url, 100));
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // If another screen is on top, the stack is closed back to the browser. If no
            // BrowserFragment ends up on top, the URL is dropped.
            cn.uc.android.lib.easyfragment.BaseFragment fragment = getFragmentStack().getTopFragment();
            if (!(fragment instanceof BrowserFragment)) {
                getFragmentStack().closeUpTo(BrowserFragment.class, false, false);

                fragment = getFragmentStack().getTopFragment();
            }

            if (fragment instanceof BrowserFragment) {
                ((BrowserFragment) fragment).loadUrlFromBundle(bundle);
            }
        }
    }

    private void scheduleTimer() {
        if (shouldShowRateDialog() || shouldShowShareDialog()) {
            // The first tick comes 30 seconds after launch. Ticks are observed on the main thread
            // because they open dialogs.
            timerSubscription = Observable.interval(30L, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sequence -> onTimerTick());
        }
    }

    private void onTimerTick() {
        // check timer
        boolean checkRate = shouldShowRateDialog();
        boolean checkShare = shouldShowShareDialog();
        // Due state is checked first, so the timer stops itself even while a dialog is open or the
        // activity is paused.
        if (!checkRate && !checkShare) {
            timerSubscription.dispose();
            timerSubscription = null;
            return;
        }

        if (rateDialogShowing || shareDialogShowing) {
            return;
        }

        if (!resumed) {
            return;
        }

        ProxyManager proxyManager = ProxyManager.getInstance();
        long usedTraffic = proxyManager.getUsedTrafficBytes();
        // Thresholds are 1024*1024*3/2 = 1,572,864 bytes for rating and 2,097,152 bytes for
        // sharing. Rating wins when both are due and over threshold. For example, with 1.8 MiB
        // used and rating not due, sharing is still not offered.
        if (checkRate && usedTraffic > 1024 * 1024 * 3 / 2) {
            showRateDialog();
        } else if (checkShare && usedTraffic > 1024 * 1024 * 2) {
            String jsonString = FirebaseRemoteConfig.getInstance().getString(com.a_2.a(new byte[]{}, ""));
            // An empty remote-config value skips the dialog without stamping the share time, so
            // the check repeats on the next tick.
            if (!TextUtils.isEmpty(jsonString)) {
                showShareDialog(jsonString);
            }
        }
    }

    private void showShareDialog(String jsonString) {
        long now = System.currentTimeMillis();
        // The time is stamped before showing, so even a "no" answer keeps the prompt away for a
        // day. The dialog is non-cancelable, so only its buttons clear shareDialogShowing.
        Preferences.setLong(this, KEY_LAST_SHARE_TIME, now);
        shareDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.gp_tell_your_friends)
                .setMessage(R.string.gp_share_description)
                .setCancelable(false)
                .setPositiveButton(R.string.gp_share_to_friend, (dialog, which) -> {
                    onShareClicked(jsonString, dialog, which);
                })
                .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                    onShareCancelled(dialog, which);
                });
        builder.show();
    }

    private void onShareClicked(String jsonString, DialogInterface dialog, int which) {
        shareDialogShowing = false;
        AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""),
                com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, ""));
        try {
            // Share text is the localized message, a fixed separator and the remote-config value.
            // KEY_SHARED is set only when shareText returns without ActivityNotFoundException, so
            // a failed launch lets the prompt return after a day.
            String content = getString(R.string.gp_share_content) + com.a_2.a(new byte[]{}, "") + jsonString;
            AppIntents.shareText(this, content);
            Preferences.setBoolean(this, KEY_SHARED, true);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onShareCancelled(DialogInterface dialog, int which) {
        shareDialogShowing = false;
        AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""),
                com.a_2.a(new byte[]{}, ""),
                com.a_2.a(new byte[]{}, ""));
    }

    private void showRateDialog() {
        long now = System.currentTimeMillis();
        // Same stamping as for sharing: a shown rate dialog, whichever button is pressed, is not
        // offered again for at least a day.
        Preferences.setLong(this, KEY_LAST_RATE_TIME, now);
        rateDialogShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(com.a_2.a(new byte[]{}, ""))
                .setMessage(com.a_2.a(new byte[]{}, ""))
                .setCancelable(false)
                .setPositiveButton(com.a_2.a(new byte[]{}, ""), (dialog, which) -> {
                    onRateClicked(dialog, which);
                })
                .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                    onRateLater(dialog, which);
                });
        builder.show();
    }

    private void onRateClicked(DialogInterface dialog, int which) {
        rateDialogShowing = false;

        AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""),
                com.a_2.a(new byte[]{}, ""),
                com.a_2.a(new byte[]{}, ""));
        // Opens the app's own package through AppLauncher; the pause this causes is what
        // checkRateResult looks for.
        AppLauncher.openApp(this, getPackageName());

        // check results after 7 seconds
        Completable.complete().delay(7000, TimeUnit.MILLISECONDS).doOnComplete(() -> checkRateResult(7000)).subscribe();
    }

    private void checkRateResult(int minAwayMillis) {
        // A negative delta means the last pause is newer than the last resume, so the user is
        // still away at the check. A delta over minAwayMillis means they stayed away longer than
        // that. Either case counts as rated; for example, a pause at 1000 and resume at 4000 gives
        // 3000, which does not.
        long delta = resumeTime - pauseTime;
        if (delta < 0 || delta > minAwayMillis) {
            AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""));
            Preferences.setBoolean(this, KEY_RATED, true);
        }
    }

    private void onRateLater(DialogInterface dialog, int which) {
        rateDialogShowing = false;

        // report events
        AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""),
                com.a_2.a(new byte[]{}, ""),
                com.a_2.a(new byte[]{}, ""));
    }

    private boolean shouldShowRateDialog() {
        if (Preferences.getBoolean(this, KEY_RATED)) {
            return false;
        }

        long lastTime = Preferences.getLong(this, KEY_LAST_RATE_TIME);
        long now = System.currentTimeMillis();
        // Due once a full DAY_IN_MILLIS (86,400,000 ms) has passed: a prompt shown at time T is
        // due again from T + 86,400,000.
        return lastTime + DateUtils.DAY_IN_MILLIS <= now;
    }

    private boolean shouldShowShareDialog() {
        if (Preferences.getBoolean(this, KEY_SHARED)) {
            return false;
        }

        long lastTime = Preferences.getLong(this, KEY_LAST_SHARE_TIME);
        long now = System.currentTimeMillis();
        return lastTime + DateUtils.DAY_IN_MILLIS <= now;
    }

    private static void onDialogIgnored(DialogInterface dialog, int which) {
        // ignore
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics are initialized on every resume and disabled on every pause.
        AnalyticsReporter.initialize(this);

        resumed = true;
        // Read later by checkRateResult together with pauseTime.
        resumeTime = System.currentTimeMillis();

        RewardedAdManager.getInstance().resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsReporter.disable(this);

        resumed = false;
        pauseTime = System.currentTimeMillis();

        RewardedAdManager.getInstance().pause(this);
    }

    private void handleActionIntent(Intent intent) {
        String action = intent.getStringExtra(EXTRA_ACTION);
        // Skipped when the download list is already on top, so repeated intents do not stack
        // duplicate screens.
        if (action != null && action.equals(ACTION_SHOW_DOWNLOADS)
                && !(getFragmentStack().getTopFragment() instanceof DownloadTaskFragment)) {
            (new DownloadTaskFragment()).show(this, false);
        }
    }
}
