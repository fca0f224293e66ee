/*
 * Keeps the base context in a static field from attachBaseContext onward. onCreate passes service
 * setup to ProcessUtils.runInMainProcess and calls UserIdentity.fetchId unconditionally.
 * initServices sets up the proxy on Lollipop and later, remote config defaults, the database,
 * error logging, download services, ad blocking, acceleration and an ImageView binding adapter. It
 * then subscribes to a country messaging topic on an IO thread and processes pending notifications
 * three seconds after that subscription call returns.
 */
package io.belnetia.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.uc.android.lib.valuebinding.binding.ValueBinding;
import cn.uc.android.library.easyipc.util.ProcessUtils;

import com.bumptech.glide.Glide;
import com.fensadex.ErrorLogger;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.belnetia.R;
import io.belnetia.analytics.AccelerationManager;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.common.util.AdBlocker;
import io.belnetia.common.util.ScheduledNotifier;
import io.belnetia.common.util.SocialIconCache;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.common.util.UserIdentity;
import io.belnetia.db.DatabaseHelper;
import io.belnetia.download.DownloadManager;
import io.belnetia.download.FusionDownloadService;
import io.belnetia.jni.JNIHelper;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainApplication extends Application {
    /**
     * Set in attachBaseContext, which runs before onCreate; it holds the base context passed in,
     * not getApplicationContext().
     */
    private static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ProcessUtils.runInMainProcess(this, this::initServices);

        UserIdentity.fetchId(this);
    }

    private void initServices() {
        // Below API 21, neither the native helper nor ProxyManager is initialized here. Otherwise
        // the proxy is told to stop once it goes over quota.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JNIHelper.init(getApplicationContext());
            ProxyManager proxyManager = io.belnetia.common.util.ProxyManager.getInstance();
            proxyManager.init(this);
            proxyManager.setStopWhenOverQuota(true);
        }

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);

        // With defaults loaded from XML, remote config getString returns these values until a
        // fetched set is activated.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);

        DatabaseHelper.init(this);
        ErrorLogger.install(new AnalyticsReporter(this));
        FusionDownloadService.start(this);
        DownloadManager.init(this);
        DownloadManager.getDownloadService().setLimit(500);
        SocialIconCache.preloadSocialIcons(this);
        AdBlocker.getInstance().init(this);
        AccelerationManager.init(this);

        // Registers an ImageView adapter, so bound values on image views go through loadImage.
        cn.uc.android.lib.valuebinding.binding.ViewAdapters.getInstance().register(ImageView.class,
                MainApplication::createImageLoader);

        // The action runs at once on an IO thread, and delay postpones only its completion.
        // Pending notifications are therefore processed on IO three seconds after the topic
        // subscription call returns.
        Completable.fromAction(this::onDelayedInit).subscribeOn(Schedulers.io())
                .delay(3L, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribe(this::processPendingNotifications);
    }

    private static ValueBinding.ValueAdapter createImageLoader(ImageView view) {
        return value -> loadImage(view, value);
    }

    private static void loadImage(ImageView view, Object value) {
        // A String is loaded by Glide with a default placeholder, and a Bitmap is set directly.
        // Any other value, null included, leaves the view unchanged.
        if (value instanceof String) {
            Glide.with(view).load(value).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.img_default_bg)).into(view);
        } else if (value instanceof Bitmap) {
            view.setImageBitmap((Bitmap) value);
        }
    }

    private void onDelayedInit() {
        subscribeToCountryTopic();
    }

    private void processPendingNotifications() {
        ScheduledNotifier.processPending(this);
    }

    private void subscribeToCountryTopic() {
        com.a_2.a(new byte[]{}, "");
        String country = Locale.getDefault().getCountry();
        // An empty locale country falls back to a fixed code, so the topic name never ends with an
        // empty suffix.
        if (TextUtils.isEmpty(country)) {
            country = com.a_2.a(new byte[]{}, "");
        }
        // topic name is a fixed prefix followed by the country code
        FirebaseMessaging.getInstance().subscribeToTopic(com.a_2.a(new byte[]{}, "") + country)
                .addOnCompleteListener(MainApplication::logTopicSubscription);
    }

    /**
     * Both outcomes read the locale again, so when the country was empty the logged value is empty
     * rather than the fallback used in the topic.
     */
    private static void logTopicSubscription(Task<Void> task) {
        if (task.isSuccessful()) {
            AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    java.util.Locale.getDefault().getCountry());
        } else {
            AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    java.util.Locale.getDefault().getCountry());
        }
    }

    /**
     * Returns null if called before attachBaseContext has run.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
