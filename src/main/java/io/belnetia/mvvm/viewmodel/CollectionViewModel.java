package io.belnetia.mvvm.viewmodel;

import android.app.Activity;

import cn.uc.android.lib.valuebinding.event.ListEvent;
import cn.uc.android.lib.valuebinding.model.ValueModel;
import io.belnetia.pojo.TabManager;
import io.belnetia.pojo.WebTab;

public class CollectionViewModel extends ValueModel {

  public static final String KEY_ITEMS = com.a_2.a(new byte[]{},
      "");
  public static final String KEY_TAG = com.a_2.a(new byte[]{}, "");
  private TabManager store = TabManager.getInstance();

  public void closeTab(WebTab favorite) {
    store.closeTab(favorite);
    refresh();
  }

  public WebTab getFavorite() {
    return store.getCurrentTab();
  }

  /** Makes the tab the current one (the "favorite" of this model is the current tab). */
  public void removeFavorite(WebTab favorite) {
    store.setCurrentTab(favorite);
  }

  public void refresh() {
    setValue(KEY_ITEMS, store.getTabs());
  }

  public void notifySelected() {
    WebTab favorite = getFavorite();
    if (favorite != null) {
      setValue(KEY_ITEMS, ListEvent.of(4, favorite));
    }
  }

  public void bindActivity(Activity activity) {
    store.openTab(activity, KEY_TAG);
  }


}
