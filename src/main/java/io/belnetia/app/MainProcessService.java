/*
 * Serves AppServiceApi calls from an easyipc RemoteService. Each start command may open a file
 * whose path arrives as an intent extra, and may launch MainActivity in a new task. It sends
 * expired push-message cleanup to the database singleton and sends exception and event reports to
 * the ErrorLogger singleton. The service keeps no state of its own between calls.
 */
package io.belnetia.app;

import android.content.Intent;
import android.text.TextUtils;

import cn.uc.android.library.easyipc.RemoteService;

import com.StringDecoder;
import com.fensadex.ErrorLogger;

import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.common.util.AppIntents;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.PushMessageDao;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class MainProcessService extends RemoteService implements AppServiceApi {

    @Override
    protected void onServiceCreated() {
        super.onServiceCreated();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null, so neither extra is read unless an intent arrived.
        if (intent != null) {
            String filePath = intent.getStringExtra(StringDecoder.decode(new byte[]{}, ""));
            // A missing or empty path extra skips both the analytics log and the file open.
            if (!TextUtils.isEmpty(filePath)) {
                AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), new String[0]);
                AppIntents.openFile(new File(filePath), getApplicationContext());
            }
            String action = intent.getStringExtra(StringDecoder.decode(new byte[]{}, ""));
            if (!TextUtils.isEmpty(action) && StringDecoder.decode(new byte[]{}, "").equals(action)) {
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                mainIntent.putExtra(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                // A Service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
                // the activity from here.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
        }
        // The two extras are checked independently, so a single intent can both open a file and
        // launch MainActivity.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void deleteExpiredItems() {
        PushMessageDao dao = AppDatabase.getInstance(this).getPushMessageDao();
        // The current time is the expiry cutoff. The query runs on the io scheduler and deletion
        // happens in the subscriber, so this call returns before anything is removed.
        dao.queryExpired(System.currentTimeMillis()).subscribeOn(Schedulers.io()).subscribe(expiredMessages -> deleteItems(dao, expiredMessages));
    }

    /**
     * deleteAll is skipped when the query found nothing expired.
     */
    private static void deleteItems(PushMessageDao dao, List expiredMessages) {
        if (!expiredMessages.isEmpty()) {
            dao.deleteAll(expiredMessages);
        }
    }

    /**
     * Both reportException overloads and reportEvent pass their arguments unchanged to the
     * ErrorLogger singleton.
     */
    @Override
    public void reportException(Throwable exception, String message) {
        ErrorLogger.getInstance().logException(exception, message);
    }

    @Override
    public void reportException(Throwable exception) {
        ErrorLogger.getInstance().logException(exception);
    }

    @Override
    public void reportEvent(String category, String... params) {
        ErrorLogger.getInstance().trackEvent(category, params);
    }
}
