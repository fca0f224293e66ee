/*
 * Loads browsing history 50 rows at a time on an io thread, wraps each row as a HistoryItem and
 * publishes the list under LIST_KEY on the main thread. Selection is kept both in each item's flag
 * and in selectedItems, and toggleItem and clearSelection keep the two in step. deleteSelected
 * removes the chosen rows in the background and logs each deleted URL's host.
 */
package io.belnetia.mvvm.viewmodel;

import android.content.Context;

import cn.uc.android.lib.valuebinding.event.ListEvent;
import cn.uc.android.lib.valuebinding.model.ValueModel;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.HistoryDao;
import io.belnetia.db.history.HistoryEntity;
import io.belnetia.pojo.HistoryItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class HistoryViewModel extends ValueModel {

  public static final String LIST_KEY = com.a_2.a(new byte[]{}, "");


  /**
   * Holds the same objects shown in the list, so flag changes show up in the UI.
   */
  List<HistoryItem> selectedItems = new ArrayList<>();

  /**
   * Offset 0 replaces the list, and any other offset appends. For example, offset 50 asks for the
   * page of 50 rows that follows the first page.
   */
  public void loadHistory(Context context, int offset) {
    AppDatabase.getInstance(context).getHistoryDao().queryRange(offset, 50)
        .map(HistoryViewModel::toItems)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(histories -> onHistoryLoaded(offset, histories));
  }

  private static List<HistoryItem> toItems(List<HistoryEntity> source) {
    List<HistoryItem> result = new ArrayList<>();

    // A null or empty result becomes an empty list, so a first load with no rows clears the view.
    if (source == null || source.isEmpty()) {
      return result;
    }

    for (HistoryEntity entity : source) {
      result.add(new HistoryItem(entity));
    }
    return result;
  }

  private void onHistoryLoaded(int offset, List<HistoryItem> histories) {
    if (offset == 0) {
      setValue(LIST_KEY, histories);
    } else {
      // Sends an append event so the observer extends the current list instead of replacing it.
      setValue(LIST_KEY, ListEvent.of(ListEvent.APPEND_LIST, histories));
    }
  }

  public int getSelectedCount() {
    return selectedItems.size();
  }

  public void deleteSelected(Context context) {
    if (selectedItems.isEmpty()) {
      return;
    }

    // Takes a snapshot before clearing, so the background delete works on a fixed list while
    // selection can change again.
    List<HistoryItem> selected = new ArrayList<>(selectedItems);
    selectedItems.clear();
    Completable.fromAction(() -> deleteFromDb(context, selected))
        .subscribeOn(Schedulers.io())
        .subscribe();
  }

  private void deleteFromDb(Context context, List<HistoryItem> selected) {
    HistoryDao historyDao = AppDatabase.getInstance(context).getHistoryDao();

    List<HistoryEntity> entities = new ArrayList<>(selected.size());

    for (HistoryItem item : selected) {
      entities.add(item.toEntity());
      // 给删除的记录打上统计标记
      AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""),
          com.a_2.a(new byte[]{}, ""), HttpUrl.parse(item.getUrl()).host());
    }

    // All selected rows are removed in one DAO call after the loop. The displayed list is not
    // reloaded here.
    historyDao.delete(entities);
  }

  public void toggleItem(HistoryItem item) {
    // Flips the flag first, then adds or removes to match. The CHANGED event lets the observer
    // refresh just that row.
    item.setSelected(!item.isSelected());

    if (item.isSelected()) {
      selectedItems.add(item);
    } else {
      selectedItems.remove(item);
    }

    setValue(LIST_KEY, ListEvent.of(ListEvent.CHANGED, item));
  }

  public void clearSelection() {
    // Resets every flag before emptying the list. No LIST_KEY event is posted.
    for (HistoryItem item : selectedItems) {
      item.setSelected(false);
    }
    selectedItems.clear();
  }
}
