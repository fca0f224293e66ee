/*
 * Shows bookmarks from BookmarkViewModel under a banner ad. A tapped bookmark's URL goes to the
 * target fragment through onActivityResult, and then the fragment closes. A long press enters edit
 * mode, where taps toggle selection in the view model and the toolbar delete button removes the
 * selection after confirmation. A lifecycle listener resumes, pauses and destroys the AdView with
 * the fragment. Every onResume rebuilds the delete button and adapter and reloads the list.
 */
package io.belnetia.mvvm.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.StringDecoder;
import com.google.android.gms.ads.AdView;

import cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter;
import io.belnetia.R;
import io.belnetia.common.ui.ActionButton;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.AdLoader;
import io.belnetia.mvvm.view.base.BaseStatefulFragment;
import io.belnetia.mvvm.viewmodel.BookmarkViewModel;
import io.belnetia.pojo.Bookmark;

@cn.uc.android.lib.easyfragment.annotation.FragmentContentLayout(layout = R.layout.layout_bookmark_drawer,
        container = R.id.easyfragment_layout_content_container)
public class BookmarkDrawerFragment extends BaseStatefulFragment<BookmarkViewModel> {
    /**
     * Public extra key made from decoded text; the result Intent built here uses
     * BrowserFragment.EXTRA_URL instead.
     */
    public static final String EXTRA_BOOKMARK_URL = StringDecoder.decode(new byte[]{}, "");
    @cn.uc.android.lib.easyfragment.annotation.BindView(R.id.rv_bookmark_list)
    private RecyclerView bookmarkList;
    /**
     * Read by bindBookmarkItem and selectBookmark; changed only through setEditMode.
     */
    private boolean editMode;
    private ActionButton deleteButton;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setToolbarNavigation(R.drawable.ic_arrow_back_white_24dp, this::onBackClick);
        setToolbarTitle(getString(R.string.bookmark));
        final AdView adView = (AdView) findView(R.id.ad_view);
        AdLoader.loadAd(adView);

        // Forwards resume, pause and destroy to the AdView so the ad follows this fragment's
        // lifecycle.
        addLifecycleListener(new cn.uc.android.lib.easyfragment.LifecycleListener() {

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
    }

    private void onBackClick(View view) {
        close(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupDeleteButton();
        loadBookmarks();
    }

    private void loadBookmarks() {
        // The adapter is bound to the view model value before loading starts, and rows are keyed
        // by bookmark id.
        RecyclerAdapter adapter = new RecyclerAdapter.Builder()
                .recyclerView(bookmarkList)
                .layoutManager(new FixBugLinearLayoutManager(getContext()))
                .itemKey(BookmarkDrawerFragment::getItemKey)
                .<Bookmark>itemLayout(R.layout.bookmark_list_item, BookmarkDrawerFragment::bindItemView,
                        (recyclerView, holder, item, idx)
                                -> bindBookmarkItem(recyclerView, holder, item, idx))
                .onItemClick(this::onItemClick)
                .onItemLongClick(this::onItemLongClick)
                .build();

        bindValueWithAdapter(StringDecoder.decode(new byte[]{}, ""), adapter);
        getViewModel().loadItems(getContext());
    }

    private static String getItemKey(Bookmark bookmark) {
        return String.valueOf(bookmark.getId());
    }

    /**
     * Empty setup hook; all per-item work is in bindBookmarkItem.
     */
    private static void bindItemView(RecyclerView recyclerView, RecyclerAdapter.ViewHolder holder) {
    }

    /**
     * In edit mode the tick comes from the bookmark's own selected flag. Outside it the box is
     * also unchecked, so a recycled row shows no stale tick.
     */
    private void bindBookmarkItem(RecyclerView recyclerView, RecyclerAdapter.DataHolder holder, Bookmark item, int idx) {
        final CheckBox view = (CheckBox) holder.findView(R.id.cb_bookmark_item);
        if (editMode) {
            view.setVisibility(View.VISIBLE);

            view.setChecked(item.isSelected());
        } else {
            view.setVisibility(View.GONE);
            view.setChecked(false);
        }

        holder.setValue(R.id.tv_title, item.getTitle());
        holder.setValue(R.id.tv_url, item.getUrl());
        holder.setValue(R.id.img_favicon, item.getFavicon());
    }

    /**
     * In edit mode a tap only toggles selection. Otherwise the URL goes straight to the target's
     * onActivityResult with RESULT_OK and the stored request code. With no target nothing is sent,
     * but the fragment still closes.
     */
    private void onItemClick(View view, Bookmark bookmark, int index) {
        if (editMode) {
            selectBookmark(bookmark);
            return;
        }

        Fragment activity = getTargetFragment();
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra(BrowserFragment.EXTRA_URL, bookmark.getUrl());
            activity.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }

        close(false);
    }

    /**
     * Always consumes the long press.
     */
    private boolean onItemLongClick(View view, Bookmark item, int idx) {
        return toggleSelection(item);
    }

    private void setupDeleteButton() {
        deleteButton = new ActionButton(getToolbar(), R.drawable.ic_delete_white_24dp, true, this::onDeleteClick);
        deleteButton.setVisibility(View.GONE);
    }

    private void onDeleteClick(View view) {
        // With nothing selected, only a toast is shown and edit mode stays on.
        if (getViewModel().getSelectedCount() == 0) {
            Toast.makeText(getContext(),
                    StringDecoder.decode(new byte[]{}, ""),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.decode(new byte[]{}, ""))
                .setMessage(StringDecoder.decode(new byte[]{}, ""))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, ""), (dialog, which) -> {
                    getViewModel().deleteSelected(getContext());
                    setEditMode(false);
                    dialog.cancel();
                })
                .setNegativeButton(StringDecoder.decode(new byte[]{}, ""), (dialog, which) -> {
                    dialog.cancel();
                })
                .create()
                .show();
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        bookmarkList.getAdapter().notifyDataSetChanged();
        // The title is the selected count followed by decoded text, or the bookmark title when
        // leaving edit mode.
        setToolbarTitle(editMode ? getViewModel().getSelectedCount() + StringDecoder.decode(new byte[]{}, "")
                : getString(R.string.bookmark));
    }

    /**
     * setEditMode runs first so that the edit-mode guard in selectBookmark passes.
     */
    private boolean toggleSelection(Bookmark bookmark) {
        if (!editMode) {
            setEditMode(true);
        }

        selectBookmark(bookmark);
        return true;
    }

    private void selectBookmark(Bookmark bookmark) {
        if (!editMode) {
            return;
        }

        // Flips the bookmark's selection in the view model, then refreshes the title with the new
        // count.
        getViewModel().toggleSelect(bookmark);
        setToolbarTitle(getViewModel().getSelectedCount() + StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public boolean onBackPressed() {
        if (editMode) {
            getViewModel().clearSelection();
            setEditMode(false);
            return true;
        }

        close(true);
        return true;
    }
}
