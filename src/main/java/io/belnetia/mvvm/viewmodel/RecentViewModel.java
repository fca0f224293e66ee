package io.belnetia.mvvm.viewmodel;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.valuebinding.model.ValueModel;

import io.belnetia.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecentViewModel extends ValueModel {

  public static final String LIST_KEY = com.a_2.a(new byte[]{}, "");

  private List<Object> items = new ArrayList<>();
  private io.c.b.c subscription;

  @Override
  public void onCleared() {
    super.onCleared();

    if (subscription != null && !subscription.b()) {
      subscription.a();
    }
  }

  public void loadRecent(EasyFragment fragment) {
    subscription = AppDatabase.getInstance(fragment.getContext()).getSettingDao()
        .loadLatest(4 * 3)
        .b(io.c.h.a_2.b())
        .a(io.c.a.b.a_2.a())
        .a(this::onRecentLoaded);
  }

  private void onRecentLoaded(List settings) {
    setValue(LIST_KEY, settings);
  }
}
