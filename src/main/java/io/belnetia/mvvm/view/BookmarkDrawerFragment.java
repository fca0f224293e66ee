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

import cn.uc.android.lib.valuebinding.a.c;
import io.belnetia.R;
import io.belnetia.common.ui.ActionButton;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.AdLoader;
import io.belnetia.mvvm.view.base.BaseStatefulFragment;
import io.belnetia.mvvm.viewmodel.DownloadListViewModel;
import io.belnetia.pojo.Bookmark;

@cn.uc.android.lib.easyfragment.b.f(a = R.layout.layout_bookmark_drawer,
        b = R.id.easyfragment_layout_content_container)
public class BookmarkDrawerFragment extends BaseStatefulFragment<DownloadListViewModel> {
    public static final String EXTRA_BOOKMARK_URL = StringDecoder.decode(new byte[]{}, "");
    @cn.uc.android.lib.easyfragment.b.d(a = R.id.rv_bookmark_list)
    private RecyclerView bookmarkList;
    private boolean editMode;
    private ActionButton deleteButton;

    @Override
    public void onInitView() {
        super.onInitView();
        setToolbarNavigation(R.drawable.ic_arrow_back_white_24dp, this::onBackClick);
        setToolbarTitle(a(R.string.bookmark));
        final AdView adView = (AdView) d(R.id.ad_view);
        AdLoader.loadAd(adView);

        a(new cn.uc.android.lib.easyfragment.e() {

            @Override
            public void c() {
                super.c();
                adView.b();
            }

            @Override
            public void f() {
                super.f();
                adView.a();
            }

            @Override
            public void j() {
                super.j();
                adView.c();
            }
        });
    }

    private void onBackClick(View view) {
        a(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        showContentView();
        ensureToolbar();
    }

    private void ensureToolbar() {
        BookmarkDrawerFragment self = this;
        c adapter = new c.a_2()
                .a(bookmarkList)
                .a(new FixBugLinearLayoutManager(m()))
                .a(BookmarkDrawerFragment::getItemKey)
                .a(R.layout.bookmark_list_item, BookmarkDrawerFragment::onItemDecorate,
                        (recyclerView, holder, item, idx)
                                -> self.bindBookmarkItem(recyclerView, holder, item, idx))
                .a(this::onItemClick)
                .a(self::onItemLongClick)
                .a();

        bindValueWithAdapter(StringDecoder.decode(new byte[]{}, ""), adapter);
        getViewModel().loadItems(m());
    }

    private static String getItemKey(Bookmark bookmark) {
        return String.valueOf(bookmark.getId());
    }

    private static void onItemDecorate(RecyclerView recyclerView, c.i decoration) {
    }

    private void bindBookmarkItem(RecyclerView recyclerView, c.e holder, Bookmark item, int idx) {
        final CheckBox view = (CheckBox) holder.a(R.id.cb_bookmark_item);
        if (editMode) {
            view.setVisibility(View.VISIBLE);

            view.setChecked(item.isSelected());
        } else {
            view.setVisibility(View.GONE);
            view.setChecked(false);
        }

        holder.a(R.id.tv_title, item.getTitle());
        holder.a(R.id.tv_url, item.getUrl());
        holder.a(R.id.img_favicon, item.getFavicon());
    }

    private void onItemClick(View view, Bookmark bookmark, int index) {
        if (editMode) {
            selectBookmark(bookmark);
            return;
        }

        Fragment activity = k();
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_BOOKMARK_URL, bookmark.getUrl());
            activity.onActivityResult(l(), Activity.RESULT_OK, data);
        }

        a(false);
    }

    private boolean onItemLongClick(View view, Bookmark item, int idx) {
        return toggleSelection(item);
    }

    private void showContentView() {
        BookmarkDrawerFragment self = this;
        deleteButton = new ActionButton(getToolbar(), R.drawable.ic_delete_white_24dp, true, self::onRetryClick);
        deleteButton.setVisibility(View.GONE);
    }

    private void onRetryClick(View view) {
        if (getViewModel().getCount() == 0) {
            Toast.makeText(m(),
                    StringDecoder.decode(new byte[]{}, ""),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(o())
                .setTitle(StringDecoder.decode(new byte[]{}, ""))
                .setMessage(StringDecoder.decode(new byte[]{}, ""))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, ""), (dialog, which) -> {
                    getViewModel().commitDownloads(m());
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
        setToolbarTitle(editMode ? getViewModel().getCount() + StringDecoder.decode(new byte[]{}, "")
                : a(R.string.bookmark));
    }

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

        getViewModel().toggleSelect(bookmark);
        setToolbarTitle(getViewModel().getCount() + StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public boolean onBackPressed() {
        if (editMode) {
            getViewModel().clearSelection();
            setEditMode(false);
            return true;
        }

        a(true);
        return true;
    }
}
