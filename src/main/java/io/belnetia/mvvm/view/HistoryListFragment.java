/*
 * Shows the browsing history in a RecyclerView under an ad banner, and lets the user pick rows for
 * deletion. Each onResume rebuilds the adapter and asks HistoryViewModel to load, so the list is
 * fetched again every time the fragment comes back to the front. A long press turns on selection
 * mode and toggles that row. After that, taps toggle rows instead of opening them. The delete
 * button asks for confirmation and then deletes through the view model. Back or a confirmed delete
 * leaves the mode. The view model owns the selection, and the selectionMode field only decides how
 * rows are drawn and how taps act.
 */
package io.belnetia.mvvm.view;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.LifecycleListener;
import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter;

import com.StringDecoder;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.belnetia.R.id;
import io.belnetia.R.layout;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.AdLoader;
import io.belnetia.mvvm.view.base.BaseViewModelFragment;
import io.belnetia.mvvm.viewmodel.HistoryViewModel;
import io.belnetia.pojo.HistoryItem;
import io.belnetia.pojo.TabManager;

/**
 * The fragment reuses the bookmark drawer layout and bookmark row layout, so the view ids used
 * here carry bookmark names.
 */
@FragmentLayout(layout = layout.layout_bookmark_drawer)
public class HistoryListFragment extends BaseViewModelFragment<HistoryViewModel> {

    @BindView(id.rv_bookmark_list)
    private RecyclerView historyList;
    @BindView(id.fab_delete)
    private FloatingActionButton deleteFab;

    // flag of selection mode
    private boolean selectionMode;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The banner is looked up once, and the lifecycle listener below captures it.
        AdView adView = (AdView) findView(id.ad_view);
        AdLoader.loadAd(adView);
        // Passes the fragment's resume, pause and destroy on to the banner, so the ad pauses while
        // the fragment is hidden and is released when the fragment is destroyed.
        addLifecycleListener(new LifecycleListener() {
            @Override
            public void onResume() {
                super.onResume();
                adView.resume();
            }

            @Override
            public void onPause() {
                super.onPause();
                adView.pause();
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                adView.destroy();
            }
        });


        // The delete button is bound once here, but it only becomes visible through
        // setSelectionMode(true).
        deleteFab.setOnClickListener(view -> onDeleteClick(view));
    }

    private void onDeleteClick(View view) {
        // With nothing selected, the user gets a short toast and no dialog, so deleteSelected is
        // never called with an empty selection from here.
        if (getViewModel().getSelectedCount() == 0) {
            Toast.makeText(getContext(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog message starts with the number of selected items, followed by fixed text.
        // Only the positive button deletes.
        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.decode(new byte[]{}, ""))
                .setMessage(getViewModel().getSelectedCount() + StringDecoder.decode(new byte[]{}, ""))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, ""), (dialog, which) -> onConfirmDelete(dialog, which))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, ""), (dialog, which) -> onCancelDelete(dialog, which))
                .create().show();

    }

    private void onConfirmDelete(DialogInterface dialog, int which) {
        // Deletes first and then leaves selection mode. setSelectionMode(false) redraws every row
        // without its checkbox.
        getViewModel().deleteSelected(getContext());

        // leave selection mode
        setSelectionMode(false);
        // The dialog is closed by hand once the work is done.
        dialog.cancel();
    }

    /**
     * Static because it touches no fragment state; cancelling simply closes the dialog and keeps
     * the selection.
     */
    private static void onCancelDelete(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so history visited while the fragment was away is
        // loaded again.
        loadHistory();
    }

    private void loadHistory() {
        // A new adapter is built on each call. Rows are keyed by item id and drawn with the
        // bookmark row layout. Tap and long press are sent to the handlers below.
        RecyclerAdapter adapter = new RecyclerAdapter.Builder().recyclerView(historyList)
                .layoutManager(new FixBugLinearLayoutManager(getContext()))
                .itemKey((HistoryItem item) -> keyOf(item))
                .itemLayout(layout.bookmark_list_item, (view, index) -> bindEmptyView(view, index), (RecyclerView view, RecyclerAdapter.DataHolder holder, HistoryItem item, int position) -> bindHistoryItem(view, holder, item, position))
                .onItemClick((View view, HistoryItem item, int position) -> onItemClick(view, item, position))
                .onItemLongClick((View view, HistoryItem item, int position) -> onItemLongClick(view, item, position))
                .build();
        // The adapter is registered under a value key before loading starts, so the result of the
        // load has a list to reach.
        bindValueWithAdapter(StringDecoder.decode(new byte[]{}, ""), adapter);

        // load history
        getViewModel().loadHistory(getContext(), 0);
    }

    /**
     * Turns the numeric id into the row key, so two items with the same id count as the same row.
     */
    private static String keyOf(HistoryItem item) {
        return String.valueOf(item.getId());
    }

    private static void bindEmptyView(RecyclerView view, RecyclerAdapter.ViewHolder holder) {
    }

    private void bindHistoryItem(RecyclerView view, RecyclerAdapter.DataHolder holder, HistoryItem item, int position) {
        // update state of CheckBox of item
        CheckBox selection = (CheckBox) holder.findView(id.cb_bookmark_item);
        // Outside selection mode the checkbox is hidden and also unchecked. Because rows are
        // recycled, a view that last showed a checked item does not carry that check over to the
        // next one.
        if (selectionMode) {
            selection.setVisibility(View.VISIBLE);
            selection.setChecked(item.isSelected());
        } else {
            selection.setVisibility(View.GONE);
            selection.setChecked(false);
        }

        // bind data
        holder.setValue(id.tv_title, item.getTitle());
        holder.setValue(id.tv_url, item.getUrl());
        holder.setValue(id.img_favicon, item.getFavicon());
    }


    private void onItemClick(View view, HistoryItem item, int position) {
        // In selection mode a tap only toggles the row and never opens the page.
        if (selectionMode) {
            toggleItem(item);
            return;
        }
        // Outside selection mode the row's URL opens through the shared TabManager.
        TabManager.getInstance().openUrl(getActivity(), item.getUrl());
    }

    private boolean onItemLongClick(View view, HistoryItem item, int position) {
        // Returning true consumes the long press, so no ordinary click follows it.
        onItemSelected(item);
        return true;
    }

    /**
     * Switches selection mode on or off.
     *
     * @param selectionMode set true to enable selection mode. In selection mode the delete
     *                      button is shown and clicking an item toggles its selection.
     */
    private void setSelectionMode(boolean selectionMode) {
        // notifyDataSetChanged rebinds every row, so all checkboxes appear or disappear together
        // with the delete button.
        this.selectionMode = selectionMode;

        // show/hide delete button
        deleteFab.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

        // update items
        historyList.getAdapter().notifyDataSetChanged();
    }

    /**
     * The first long press turns selection mode on before toggling. Without this, toggleItem would
     * ignore the item. A long press while already in the mode just toggles that row.
     */
    private boolean onItemSelected(HistoryItem item) {
        // enable selection mode if not in selection mode
        if (!selectionMode) {
            setSelectionMode(true);
        }

        toggleItem(item);

        return true;
    }

    private void toggleItem(HistoryItem item) {
        // Items are passed to the view model only in selection mode. This guard is why
        // onItemSelected turns the mode on first.
        if (selectionMode) {
            getViewModel().toggleItem(item);
        }
    }

    @Override
    public boolean onBackPressed() {
        // in selection mode, clear selections and leave selection mode.
        if (selectionMode) {
            // Clears the view model's selection before leaving the mode, so a later long press
            // starts from no rows picked. Returning true keeps the fragment from handling back any
            // further.
            getViewModel().clearSelection();
            setSelectionMode(false);
            return true;
        }

        // Outside selection mode, back follows the base fragment's behaviour.
        return super.onBackPressed();
    }

    @Override
    protected String getPageName() {
        // Returns the fixed page name the base fragment uses for this screen.
        return StringDecoder.decode(new byte[]{}, "");
    }
}
