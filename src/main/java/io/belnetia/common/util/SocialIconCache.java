/*
 * Seeds and maintains the app's page shortcuts in the local database. preloadSocialIcons inserts
 * preset pages from three parallel arrays on an IO thread and records their keys in a preference
 * string, so each preset is inserted once. cacheLink stores a visited HistoryEntity, passes a
 * recent history query to a delete step, then creates or updates a page keyed by the URL's scheme
 * and host, skipping hosts found in a preset name.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.R;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.PageDao;
import io.belnetia.db.history.HistoryEntity;
import io.belnetia.db.history.PageEntity;

import java.util.List;

public class SocialIconCache {

    public static final String cacheKey =
            com.StringDecoder.decode(new byte[]{}, "");

    /**
     * socialIconRes, socialKeys and socialNames are read by the same index, so they must keep the
     * same length and order; index i becomes page order i + 1.
     */
    public static final int[] socialIconRes = {
            R.drawable.ic_facebook, R.drawable.instagram, R.drawable.dailymotion_ic, R.drawable.vimeo
    };

    public static final String[] socialKeys = {
            com.StringDecoder.decode(new byte[]{}, ""),
            com.StringDecoder.decode(new byte[]{}, ""),
            com.StringDecoder.decode(new byte[]{}, ""),
            com.StringDecoder.decode(new byte[]{}, "")
    };

    public static final String[] socialNames = {
            com.StringDecoder.decode(new byte[]{}, ""),
            com.StringDecoder.decode(new byte[]{}, ""),
            com.StringDecoder.decode(new byte[]{}, ""),
            com.StringDecoder.decode(new byte[]{}, "")
    };

    // Inserts the preset pages whose keys are not yet recorded in the preferences
    public static void preloadSocialIcons(Context appContext) {
        // The work runs on the RxJava IO scheduler, so the caller returns before any insert
        // finishes.
        Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                String stored = Preferences.getStringOrDefault(appContext,
                        com.StringDecoder.decode(new byte[]{}, ""), "");
                String result = stored;
                for (int i = 0; i < socialKeys.length; i++) {
                    String key = socialKeys[i];
                    // Membership is a substring test on the stored string, so a key contained in
                    // another recorded key also counts as present.
                    if (!stored.contains(key)) {
                        String name = socialNames[i];
                        Bitmap icon = loadBitmap(appContext, socialIconRes[i]);
                        // When the icon cannot be decoded the key is not recorded, so the next run
                        // tries that preset again.
                        if (icon != null) {
                            AppDatabase.getInstance(appContext).getPageDao()
                                    .insert(new PageEntity(name, key, icon, i + 1));
                            result = result + com.StringDecoder.decode(new byte[]{}, "") + key;
                        }
                    }
                }
                // The preference is written only when at least one key was appended.
                if (!stored.equals(result)) {
                    Preferences.setString(appContext, com.StringDecoder.decode(new byte[]{}, ""), result);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private static Bitmap loadBitmap(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void cacheLink(final Context context, HistoryEntity historyEntity) {
        if (context == null || historyEntity == null) {
            return;
        }

        final AppDatabase db = AppDatabase.getInstance(context);

        db.getHistoryDao().insert(historyEntity);

        // Each list emitted by queryRecent(50) goes to deleteEntries, which deletes the whole list
        // when it is non-empty.
        db.getHistoryDao().queryRecent(50)
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object value) {
                        deleteEntries((List<HistoryEntity>) value);
                    }

                    public void deleteEntries(List<HistoryEntity> historyEntities) {
                        if (!historyEntities.isEmpty()) {
                            db.getHistoryDao().delete(historyEntities);
                        }
                    }
                });

        PageDao pageDao = db.getPageDao();

        okhttp3.HttpUrl url = okhttp3.HttpUrl.parse(historyEntity.path);
        // A path okhttp cannot parse as an http or https URL ends the call after the history
        // insert.
        if (url == null) return;

        String host = url.host();
        // A host contained in any preset name does not become a page.
        if (matchesKnownHost(host)) return;

        String urlKey = url.scheme() + com.StringDecoder.decode(new byte[]{}, "") + host;
        PageEntity item = pageDao.loadPage(urlKey);
        // A new page starts from the scheme-and-host key, a resolved title and the history bitmap.
        // Pages with order 0 gain one visit, a fresh title and timestamp, and an icon only if they
        // had none; pages with any other order, such as the presets at orders 1 to 4, are written
        // back unchanged.
        if (item == null) {
            String name = resolveTitle(context, historyEntity, url);
            item = new PageEntity(urlKey, name, historyEntity.bitmap);
        } else if (item.order == 0) {
            item.visitCount = item.visitCount + 1;
            item.title = resolveTitle(context, historyEntity, url);
            item.ts = System.currentTimeMillis();
            if (item.icon == null && historyEntity.bitmap != null) {
                item.icon = historyEntity.bitmap;
            }
        }
        pageDao.insert(item);
    }

    private static boolean matchesKnownHost(String host) {
        for (String name : socialNames) {
            if (name.contains(host)) return true;
        }
        return false;
    }

    /**
     * Returns a fixed title when the host equals UserIdentity.getId; otherwise it strips a pattern
     * from the host and keeps the shorter of the history name and that host. A 40-character name
     * against an 11-character stripped host yields the host, and a tie keeps the history name.
     */
    private static String resolveTitle(Context context, HistoryEntity entity, okhttp3.HttpUrl url) {
        String title = entity.name;
        if (url.host().equals(UserIdentity.getId(context))) {
            return com.StringDecoder.decode(new byte[]{}, "");
        }
        String host = url.host();
        String simplified = host.replaceAll(com.StringDecoder.decode(new byte[]{}, ""), "");
        return title.length() > simplified.length() ? simplified : title;
    }
}
