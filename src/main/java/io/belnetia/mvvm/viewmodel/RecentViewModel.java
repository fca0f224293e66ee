/*
 * Loads up to twelve recent pages from the app database on an I/O thread, delivers them on the
 * main thread, and publishes them under LIST_KEY; onCleared disposes the subscription if it is
 * still running.
 */
package io.belnetia.mvvm.viewmodel;

import cn.uc.android.lib.easyfragment.BaseFragment;
import cn.uc.android.lib.valuebinding.model.ValueModel;

import io.belnetia.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecentViewModel extends ValueModel {

  public static final String LIST_KEY = com.a_2.a(new byte[]{}, "");

  private List<Object> items = new ArrayList<>();
  private io.reactivex.disposables.Disposable subscription;

  @Override
  public void onCleared() {
    super.onCleared();

    if (subscription != null && !subscription.isDisposed()) {
      subscription.dispose();
    }
  }

  /**
   * The fragment is used only for its Context, which the database instance needs.
   */
  public void loadRecentHistory(BaseFragment fragment) {
    subscription = AppDatabase.getInstance(fragment.getContext()).getPageDao()
        .loadPages(4 * 3)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(this::onRecentLoaded);
  }

  private void onRecentLoaded(List pages) {
    setValue(LIST_KEY, pages);
  }
}
