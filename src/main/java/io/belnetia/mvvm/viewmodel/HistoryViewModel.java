package io.belnetia.mvvm.viewmodel;

import android.app.Application;

import com.StringDecoder;

import io.c.b.c;
import io.c.b_2;
import io.c.m;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.history.HistoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class HistoryViewModel extends cn.uc.android.lib.valuebinding.b.a_2 {

    public static final String KEY_LIST = StringDecoder.decode(new byte[]{}, "");

    private List<HistoryItem> items;
    private List<HistoryItem> selectedItems;
    private c loadDisposable;

    public HistoryViewModel(Application application) {
        super(application);
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    public void loadItems() {

        AppDatabase db = AppDatabase.getInstance(b().getApplicationContext());
        loadDisposable = db.getLogDao()
                .getAll()
                .b(io.c.h.a_2.b())
                .a(io.c.a.b.a_2.a())
                .a( list -> {
                    postItems(list);
                });
    }

    private void postItems(List newItems) {
        items = newItems;
        a(KEY_LIST, newItems);
    }

    public void cancelLoad() {
        if (loadDisposable != null && !loadDisposable.b()) {
            loadDisposable.a();
        }
    }

    public boolean addFromUrl(String str) {
        if (str == null) {
            return false;
        }
        str = str.toLowerCase();
        if (!str.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        }
        String replaceAll = str.replaceAll(StringDecoder.decode(new byte[]{}, ""), "");

        // Keep only the host: cut off the path and any user info
        int indexOf = replaceAll.indexOf('/');
        if (indexOf != -1) {
            replaceAll = replaceAll.substring(0, indexOf);
        }
        indexOf = replaceAll.indexOf('@');
        if (indexOf != -1) {
            replaceAll = replaceAll.substring(indexOf + 1);
        }
        if (!Pattern.compile(StringDecoder.decode(new byte[]{}, "")).matcher(replaceAll).matches()) {
            return false;
        } else if (replaceAll.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return false;
        } else if (replaceAll.length() > 3) {

            HistoryItem keywordItem = HistoryItem.fromDomain(replaceAll);

            m.a(1)
                    .b(io.c.h.a_2.b())
                    .a((io.c.d.f<Integer>) i -> {
                        saveItem(keywordItem, i);
                    })
                    .a(io.c.a.b.a_2.a())
                    .b(() -> {
                        insertItem(keywordItem);
                    })
                    .d();

            return true;
        } else {
            return false;
        }
    }

    private void saveItem(HistoryItem keywordItem, Integer i) {
        AppDatabase db = AppDatabase.getInstance(b().getApplicationContext());
        keywordItem.rowId = db.getLogDao().insert(keywordItem);
        ProxyManager.getInstance().addHost(keywordItem.domain);

        ProxyManager.getInstance().sendToRelay(StringDecoder.decode(new byte[]{}, ""), keywordItem.domain);
    }

    private void insertItem(HistoryItem keywordItem) {
        items.add(0, keywordItem);
        a(KEY_LIST, cn.uc.android.lib.valuebinding.a.a_2.a(0, keywordItem));
    }

    public void deleteSelected() {
        if (!selectedItems.isEmpty()) {
            b_2.a(() -> {
                deleteSelectedFromDb();
            })
                    .b(io.c.h.a_2.b())
                    .b();

            items.removeAll(selectedItems);
            a(KEY_LIST, items);
        }
    }

    private void deleteSelectedFromDb() {
        AppDatabase db = AppDatabase.getInstance(b().getApplicationContext());
        db.getLogDao().delete(selectedItems);
        for (HistoryItem keywordItem : selectedItems) {
            ProxyManager.getInstance().removeHost(keywordItem.domain);
        }

        selectedItems.clear();
    }

    public int getItemCount() {
        return items.size();
    }

    public void selectItem(HistoryItem keywordItem) {
        selectedItems.add(keywordItem);
        a(KEY_LIST, cn.uc.android.lib.valuebinding.a.a_2.a(4, keywordItem));
    }

    public boolean isSelected(HistoryItem keywordItem) {
        return selectedItems.contains(keywordItem);
    }

    public void deselectItem(HistoryItem keywordItem) {
        selectedItems.remove(keywordItem);
        a(KEY_LIST, cn.uc.android.lib.valuebinding.a.a_2.a(4, keywordItem));
    }

    public void selectAll() {
        selectedItems.addAll(items);
        a(KEY_LIST, items);
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }
}
