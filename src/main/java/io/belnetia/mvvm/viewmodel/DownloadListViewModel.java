package io.belnetia.mvvm.viewmodel;

import android.content.Context;

import com.StringDecoder;

import io.c.b_2;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.BookmarkDao;
import io.belnetia.db.history.BookmarkEntity;
import io.belnetia.pojo.Bookmark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.s;

public class DownloadListViewModel extends cn.uc.android.lib.valuebinding.b.b {

    public static final String KEY_ITEMS = StringDecoder.decode(new byte[]{}, "");

    List<Bookmark> items = new ArrayList<>();

    public void loadItems(Context context) {

        BookmarkDao dao = AppDatabase.getInstance(context).getImageDao();

        dao.getAll()
                .b(list -> toDownloadItems(list))
                .b(io.c.h.a_2.b())
                .a(io.c.a.b.a_2.a())
                .a(list -> {
                    postItems(list);
                });
    }

    private static List toDownloadItems(List list) {
        List items = new ArrayList();
        if (list == null || list.isEmpty()) {
            return items;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            items.add(new Bookmark((BookmarkEntity)it.next()));
        }
        return items;
    }

    private void postItems(List items) {
        a(KEY_ITEMS, items);
    }

    public void commitDownloads(Context context) {
        if (items.isEmpty()) {
            return;
        }

        b_2.a(() -> {
            saveDownloads(context);
        })
                .b(io.c.h.a_2.b())
                .b();
    }

    private void saveDownloads(Context context) {
        BookmarkDao imageDao = AppDatabase.getInstance(context).getImageDao();
        List<BookmarkEntity> downloads = new ArrayList<BookmarkEntity>(items.size());

        for (Bookmark item: items) {
            downloads.add(item.toEntity());
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), s.e(item.getUrl()).g());
        }

        items.clear();

        imageDao.save(downloads);
    }

    public void toggleSelect(Bookmark item) {
        item.setSelected(!item.isSelected());
        if (item.isSelected()) {
            items.add(item);
        } else {
            items.remove(item);
        }
        a(KEY_ITEMS, cn.uc.android.lib.valuebinding.a.a_2.a(4, item));
    }

    public int getCount() {
        return items.size();
    }

    public void clearSelection() {
        for (Bookmark item : items) {
            item.setSelected(false);
        }
        items.clear();
    }
}
