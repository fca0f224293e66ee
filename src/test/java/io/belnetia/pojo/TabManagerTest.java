/*
 * Exercises the TabManager singleton: opening tabs up to a limit of ten with TabCountListener
 * callbacks, closing a child tab back to its parent, picking a neighbour when the current tab
 * closes, and save() emptying the list, which the next openTab restores ahead of the new tab.
 * @After removes the listener and saves, so each test starts with no tabs in memory.
 */
package io.belnetia.pojo;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The open tabs, as BrowserFragment (through MainViewModel) and TabListViewModel use them. */
@RunWith(RobolectricTestRunner.class)
public class TabManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TabManager config = TabManager.getInstance();

    @After
    public void releaseTabs() {
        config.setTabCountListener(null);
        config.save();
    }

    private static List<String> urls(List<WebTab> tabs) {
        List<String> urls = new ArrayList<>();
        for (WebTab tab : tabs) {
            urls.add(tab.getUrl());
        }
        return urls;
    }

    @Test
    public void tabsOpenUpToTheLimit() {
        // Collects every onTabCountChanged value in order.
        List<Integer> counts = new ArrayList<>();
        // A one-element array, so the anonymous listener can increment a local it cannot reassign.
        int[] limitReached = {0};
        config.setTabCountListener(new TabManager.TabCountListener() {
            @Override
            public void onTabCountChanged(int count) {
                counts.add(count);
            }

            @Override
            public void onTabLimitReached() {
                limitReached[0]++;
            }
        });
        for (int i = 1; i <= 10; i++) {
            // Each successful openTab returns the new tab and makes it current.
            assertSame(config.openTab(app, "http://tab" + i + ".example/"), config.getCurrentTab());
        }
        // Ten opens give eleven entries, because the test expects a 0 before the first tab's 1.
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10), counts);
        // Holding ten tabs is not itself the limit event. Only a refused open fires it.
        assertEquals(0, limitReached[0]);
        assertTrue(config.isTabLimitReached());

        // The eleventh open returns null, fires onTabLimitReached once, adds nothing, and leaves
        // the tenth tab current.
        assertNull(config.openTab(app, "http://tab11.example/"));
        assertEquals(1, limitReached[0]);
        assertEquals(10, config.getTabs().size());
        assertEquals("http://tab10.example/", config.getCurrentTab().getUrl());
    }

    @Test
    public void restorePreviousTabClosesTheChildAndShowsItsParent() {
        WebTab parent = config.openTab(app, "http://parent.example/");
        // With one tab there is no earlier tab to go back to.
        assertFalse(config.canRestorePreviousTab());
        config.openTab(app, "http://other.example/");
        WebTab child = config.openChildTab(app, "http://child.example/", parent);
        assertSame(child, config.getCurrentTab());
        // The current tab is now a child, so a restore is possible.
        assertTrue(config.canRestorePreviousTab());

        // The restore closes the child and selects its parent, not the tab that was current when
        // the child opened. Only the parent and the other tab remain, in that order.
        config.restorePreviousTab();
        assertSame(parent, config.getCurrentTab());
        assertEquals(List.of("http://parent.example/", "http://other.example/"), urls(config.getTabs()));
    }

    @Test
    public void closingTheCurrentTabShowsItsNeighbour() {
        config.openTab(app, "http://a.example/");
        WebTab b = config.openTab(app, "http://b.example/");
        WebTab c = config.openTab(app, "http://c.example/");
        config.setCurrentTab(b);
        config.closeTab(c);
        // Closing a tab that is not current leaves the current tab as it was.
        assertSame(b, config.getCurrentTab());
        config.closeTab(b);
        // Closing current b, with a and b left, selects its neighbour a.
        assertEquals("http://a.example/", config.getCurrentTab().getUrl());
        config.closeTab(config.getCurrentTab());
        // Closing the last tab leaves no current tab, and getCurrentTab returns null.
        assertNull(config.getCurrentTab());
    }

    @Test
    public void savedTabsAreRestoredWithTheNextTab() {
        config.openTab(app, "http://a.example/");
        config.openTab(app, "http://b.example/");
        config.save(); // the browser screen goes
        // save() empties the in-memory list. The saved tabs come back on the next openTab, placed
        // before the new tab, which becomes current.
        assertTrue(config.getTabs().isEmpty());

        WebTab c = config.openTab(app, "http://c.example/");
        assertEquals(List.of("http://a.example/", "http://b.example/", "http://c.example/"), urls(config.getTabs()));
        assertSame(c, config.getCurrentTab());
    }
}
