/*
 * Connects the tab list screen to the one shared TabManager. Actions are forwarded to the manager.
 * The view gets either the whole tab list or one changed tab under KEY_ITEMS. Of these actions,
 * only closeTab republishes the list by itself, so callers refresh after the others.
 */
package io.belnetia.mvvm.viewmodel;

import android.app.Activity;

import cn.uc.android.lib.valuebinding.event.ListEvent;
import cn.uc.android.lib.valuebinding.model.ValueModel;
import io.belnetia.pojo.TabManager;
import io.belnetia.pojo.WebTab;

public class TabListViewModel extends ValueModel {

  public static final String KEY_ITEMS = com.a_2.a(new byte[]{},
      "");
  public static final String NEW_TAB_URL = com.a_2.a(new byte[]{}, "");
  /**
   * getInstance returns the same manager on every call, so this model and the browser screen see
   * the same tabs and the same current tab.
   */
  private TabManager store = TabManager.getInstance();

  public void closeTab(WebTab tab) {
    store.closeTab(tab);
    refresh();
  }

  public WebTab getCurrentTab() {
    return store.getCurrentTab();
  }

  /** Makes the tab the current one. */
  public void setCurrentTab(WebTab tab) {
    store.setCurrentTab(tab);
  }

  public void refresh() {
    setValue(KEY_ITEMS, store.getTabs());
  }

  public void notifySelected() {
    WebTab tab = getCurrentTab();
    if (tab != null) {
      // Only the current tab is sent, as a CHANGED event, so the view can redraw that one row.
      // Nothing is published when no tab is current.
      setValue(KEY_ITEMS, ListEvent.of(ListEvent.CHANGED, tab));
    }
  }

  public void openNewTab(Activity activity) {
    store.openTab(activity, NEW_TAB_URL);
  }


}
