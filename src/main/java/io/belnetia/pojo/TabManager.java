/*
 * Keeps one process-wide list of WebTab objects, the current tab and two optional listeners. Only
 * getInstance is synchronized; the list and the current tab have no locking. Tabs enter through
 * addTab and leave through closeTab or save, and each path updates the count listener. The
 * preferences field doubles as a restore mark: openTab restores the saved URLs once, and save
 * clears the mark so the next openTab restores again.
 */
package io.belnetia.pojo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The open tabs: the current one, opening, switching and closing, the tab limit, and the tabs kept
 * across starts (saved when the browser screen goes, restored by the first tab opened afterwards).
 */
public class TabManager {

    /**
     * Compared with the live list size. Restoring stops one short, so the tab being opened still
     * fits.
     */
    private static final int TAB_LIMIT = 10;
    private static final String PREFS_NAME = "tabs";
    private static final String KEY_URLS = "urls";
    /**
     * Each saved URL is followed by this separator, so the last split piece is empty and is
     * skipped on restore.
     */
    private static final String URL_SEPARATOR = "\n";

    private static TabManager instance;

    private final List<WebTab> tabs = new ArrayList<>();
    private WebTab currentTab;
    /**
     * Null until the first openTab restores the saved tabs, and null again after save.
     */
    private SharedPreferences preferences;
    private TabChangeListener tabChangeListener;
    private TabCountListener tabCountListener;

    public static synchronized TabManager getInstance() {
        if (instance == null) {
            instance = new TabManager();
        }
        return instance;
    }

    public WebTab getCurrentTab() {
        return currentTab;
    }

    public List<WebTab> getTabs() {
        // A copy of the list, so callers can iterate while tabs open or close. The WebTab objects
        // themselves are shared, not copied.
        return new ArrayList<>(tabs);
    }

    public boolean isTabLimitReached() {
        return tabs.size() >= TAB_LIMIT;
    }

    public void setTabChangeListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    public void setTabCountListener(TabCountListener listener) {
        // The new listener gets the current count at once, so a view registered late still shows
        // the right number.
        this.tabCountListener = listener;
        if (listener != null) {
            listener.onTabCountChanged(tabs.size());
        }
    }

    /**
     * Opens a tab for the url and makes it the current one; null when the tab limit is reached.
     */
    public WebTab openTab(Context context, String url) {
        // Restoring runs first so restored tabs count toward the limit. For example, with 12 saved
        // URLs only 9 come back, and the requested tab becomes the 10th.
        restoreTabs(context);
        if (isTabLimitReached()) {
            if (tabCountListener != null) {
                tabCountListener.onTabLimitReached();
            }
            return null;
        }
        // The tab is added, and onTabAdded fires, before it becomes current. So it is already in
        // the list when onTabSwitched arrives.
        WebTab tab = addTab(context, url);
        setCurrentTab(tab);
        return tab;
    }

    public WebTab openChildTab(Context context, String url, WebTab parent) {
        WebTab tab = openTab(context, url);
        if (tab != null) {
            // The parent is set after openTab has already switched to the tab, so onTabSwitched
            // sees the tab without its parent.
            tab.setParent(parent);
        }
        return tab;
    }

    /**
     * Loads the url in the current tab, or in a new tab when none is shown.
     */
    public void openUrl(Context context, String url) {
        // openTab runs only when nothing is current, so the first openUrl after a save also
        // restores the saved tabs.
        if (currentTab != null) {
            currentTab.loadUrl(url);
        } else {
            openTab(context, url);
        }
    }

    /**
     * Shows the given tab, or none (null).
     */
    public void setCurrentTab(WebTab tab) {
        // The identity check skips the switch event for the same tab; two nulls in a row also
        // return here.
        if (tab == currentTab) {
            return;
        }
        WebTab oldTab = currentTab;
        currentTab = tab;
        if (tabChangeListener != null) {
            tabChangeListener.onTabSwitched(oldTab, tab);
        }
    }

    /**
     * Closes the tab; when it was the current one, its parent or its neighbour is shown instead.
     */
    public void closeTab(WebTab tab) {
        // A tab not in the list is ignored, so closing the same tab a second time does nothing.
        int index = tabs.indexOf(tab);
        if (index < 0) {
            return;
        }
        // The tab is removed before the next one is chosen, so index - 1 points at its left
        // neighbour in the shortened list.
        tabs.remove(index);
        if (tab == currentTab) {
            WebTab next = tab.getParent();
            if (next == null || !tabs.contains(next)) {
                // Example: with [A, B, C], closing current B at index 1 with no open parent leaves
                // [A, C] and picks A. Closing A at index 0 picks max(0, -1) = 0, the new first
                // tab.
                next = tabs.isEmpty() ? null : tabs.get(Math.max(0, index - 1));
            }
            // The switch happens before onTabRemoved and destroy, so listeners move off the tab
            // while it is still usable.
            setCurrentTab(next);
        }
        if (tabChangeListener != null) {
            tabChangeListener.onTabRemoved(tab);
        }
        // The tab is destroyed here, so callers must not reuse it after closing.
        tab.destroy();
        notifyTabCount();
    }

    /**
     * True when the current tab was opened from another tab that is still open.
     */
    public boolean canRestorePreviousTab() {
        // A parent that was already closed does not count, even though the child still points to
        // it.
        return currentTab != null && currentTab.getParent() != null && tabs.contains(currentTab.getParent());
    }

    /**
     * Closes the current tab and goes back to the tab that opened it.
     */
    public void restorePreviousTab() {
        if (canRestorePreviousTab()) {
            closeTab(currentTab);
        }
    }

    /**
     * Stores the urls of the open tabs and releases the tabs, whose web views belong to the screen that goes.
     */
    public void save() {
        // With no restore since the last save, nothing is written and the stored URLs stay as they
        // are.
        if (preferences == null) {
            return;
        }
        StringBuilder urls = new StringBuilder();
        for (WebTab tab : tabs) {
            // Tabs without a URL are left out of the saved string.
            if (tab.getUrl() != null) {
                urls.append(tab.getUrl()).append(URL_SEPARATOR);
            }
        }
        // apply writes in the background, but these preferences show the new string at once.
        preferences.edit().putString(KEY_URLS, urls.toString()).apply();
        for (WebTab tab : tabs) {
            tab.destroy();
        }
        // No onTabRemoved or onTabSwitched fires for these tabs; only the count listener hears the
        // drop to 0.
        tabs.clear();
        currentTab = null;
        // Clearing the mark makes the next openTab restore the URLs just written.
        preferences = null;
        notifyTabCount();
    }

    private void restoreTabs(Context context) {
        if (preferences != null) {
            return;
        }
        // The application context is used, so the kept preferences do not hold on to the calling
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = preferences.getString(KEY_URLS, "");
        for (String url : saved.split(URL_SEPARATOR)) {
            // Empty pieces are skipped, such as the trailing one or an empty store. At most
            // TAB_LIMIT - 1 = 9 tabs come back.
            if (!url.isEmpty() && tabs.size() < TAB_LIMIT - 1) {
                addTab(context, url);
            }
        }
    }

    private WebTab addTab(Context context, String url) {
        WebTab tab = new WebTab(context, url);
        // The title is set up before the listener hears of the tab.
        tab.initTitle();
        tabs.add(tab);
        if (tabChangeListener != null) {
            tabChangeListener.onTabAdded(tab);
        }
        notifyTabCount();
        return tab;
    }

    private void notifyTabCount() {
        if (tabCountListener != null) {
            tabCountListener.onTabCountChanged(tabs.size());
        }
    }

    public interface TabChangeListener {
        void onTabSwitched(WebTab oldTab, WebTab newTab);

        void onTabRemoved(WebTab tab);

        /**
         * A new tab is ready: the listener attaches to it and loads its page.
         */
        void onTabAdded(WebTab tab);
    }

    /**
     * onTabLimitReached fires only from openTab, when a new tab is refused.
     */
    public interface TabCountListener {
        void onTabCountChanged(int count);

        void onTabLimitReached();
    }
}
