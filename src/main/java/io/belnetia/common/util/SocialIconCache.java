package io.belnetia.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.c.b_2;
import io.belnetia.R;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.PageDao;
import io.belnetia.db.history.HistoryEntity;
import io.belnetia.db.history.PageEntity;

import java.util.List;

public class SocialIconCache {

    public static final String cacheKey =
            com.StringDecoder.decode(new byte[]{}, "");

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
        b_2.a(new io.c.d.a_2() {
            @Override
            public void run() {
                String stored = Preferences.getStringOrDefault(appContext,
                        com.StringDecoder.decode(new byte[]{}, ""), "");
                String result = stored;
                for (int i = 0; i < socialKeys.length; i++) {
                    String key = socialKeys[i];
                    if (!stored.contains(key)) {
                        String name = socialNames[i];
                        Bitmap icon = loadBitmap(appContext, socialIconRes[i]);
                        if (icon != null) {
                            AppDatabase.getInstance(appContext).getSettingDao()
                                    .insert(new PageEntity(name, key, icon, i + 1));
                            result = result + com.StringDecoder.decode(new byte[]{}, "") + key;
                        }
                    }
                }
                if (!stored.equals(result)) {
                    Preferences.setString(appContext, com.StringDecoder.decode(new byte[]{}, ""), result);
                }
            }
        }).b(io.c.h.a_2.b()).b();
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

        db.getConfigDao().insert(historyEntity);

        db.getConfigDao().getRecent(50)
                .a(new io.c.d.f() {
                    @Override
                    public void accept(Object value) {
                        persistNew((List<HistoryEntity>) value);
                    }

                    public void persistNew(List<HistoryEntity> historyEntities) {
                        if (!historyEntities.isEmpty()) {
                            db.getConfigDao().insert(historyEntities);
                        }
                    }
                });

        PageDao settingDao = db.getSettingDao();

        okhttp3.s url = okhttp3.s.e(historyEntity.url);
        if (url == null) return;

        String host = url.g();
        if (matchesKnownHost(host)) return;

        String urlKey = url.c() + com.StringDecoder.decode(new byte[]{}, "") + host;
        PageEntity item = settingDao.findByUrl(urlKey);
        if (item == null) {
            String name = resolveTitle(context, historyEntity, url);
            item = new PageEntity(urlKey, name, historyEntity.icon);
        } else if (item.type == 0) {
            item.visitCount = item.visitCount + 1;
            item.title = resolveTitle(context, historyEntity, url);
            item.timestamp = System.currentTimeMillis();
            if (item.icon == null && historyEntity.icon != null) {
                item.icon = historyEntity.icon;
            }
        }
        settingDao.insert(item);
    }

    private static boolean matchesKnownHost(String host) {
        for (String name : socialNames) {
            if (name.contains(host)) return true;
        }
        return false;
    }

    private static String resolveTitle(Context context, HistoryEntity entity, okhttp3.s url) {
        String title = entity.title;
        if (url.g().equals(UserIdentity.getId(context))) {
            return com.StringDecoder.decode(new byte[]{}, "");
        }
        String host = url.g();
        String simplified = host.replaceAll(com.StringDecoder.decode(new byte[]{}, ""), "");
        return title.length() > simplified.length() ? simplified : title;
    }
}
