/*
 * Shows TabDialogFragment on an EasyFragmentActivity's fragment stack, after opening two tabs
 * through the TabManager singleton. The tests click its rows and controls, then check TabManager's
 * tab list and current tab and whether the sheet is still added. After each action the main looper
 * is moved one second ahead so that delayed work finishes. After each test, save() clears the
 * in-memory tab list, as TabManagerTest checks, and then the activity is destroyed.
 */
package io.belnetia.mvvm.view;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;
import io.belnetia.R;
import io.belnetia.pojo.TabManager;
import io.belnetia.pojo.WebTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The tab sheet, shown on the fragment stack as BrowserFragment's tab button shows it. */
@RunWith(RobolectricTestRunner.class)
public class TabDialogFragmentTest {
    private final TabManager config = TabManager.getInstance();
    private ActivityController<EasyFragmentActivity> controller;
    private EasyFragmentActivity activity;
    private TabDialogFragment sheet;
    private WebTab a;
    private WebTab b;

    @Before
    public void showSheet() {
        controller = Robolectric.buildActivity(EasyFragmentActivity.class).setup();
        activity = controller.get();
        activity.getFragmentStack().enableAnimation(); // the stack as MainActivity sets it up
        activity.getFragmentStack().enableBackStack();
        // b, opened last, becomes current. The rows follow the open order: a at position 0, b at
        // 1.
        a = config.openTab(activity, "http://a.example/");
        b = config.openTab(activity, "http://b.example/");
        sheet = new TabDialogFragment();
        sheet.show(activity.getFragmentStack(), true);
        idle();
    }

    @After
    public void release() {
        config.save();
        controller.destroy();
    }

    private static void idle() {
        // Runs every main-thread task that falls due within the next second, not only those due
        // now, so delayed show and close steps complete.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.rv_tab_list);
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out. The
        // idle in showSheet lets both rows lay out first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tappingATabRowSelectsThatTab() {
        assertEquals("http://a.example/", ((TextView) row(0).findViewById(R.id.textTab)).getText().toString());
        assertSame(b, config.getCurrentTab());
        row(0).performClick();
        idle();
        assertSame(a, config.getCurrentTab());
        // Selecting a tab must not reorder the list.
        assertEquals(List.of(a, b), config.getTabs());
        // The sheet closes itself once a tab is picked.
        assertFalse(sheet.isAdded());
    }

    @Test
    public void theDeleteControlClosesThatTab() {
        // Row 1 is b, the current tab. Deleting it leaves a as both the only tab and the current
        // one.
        row(1).findViewById(R.id.deleteAction).performClick();
        idle();
        assertEquals(List.of(a), config.getTabs());
        assertSame(a, config.getCurrentTab());
        // The list drops the row as well as the tab.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_tab_list)).getAdapter().getItemCount());
    }

    @Test
    public void theNewTabControlOpensATab() {
        activity.findViewById(R.id.iv_new_tab).performClick();
        idle();
        List<WebTab> tabs = config.getTabs();
        assertEquals(3, tabs.size());
        // The new tab goes at the end of the list, becomes current, and the sheet closes.
        assertSame(tabs.get(2), config.getCurrentTab());
        assertFalse(sheet.isAdded());
    }
}
