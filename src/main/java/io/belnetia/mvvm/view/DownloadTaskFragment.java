/*
 * Shows the download tasks held by DownloadViewModel in a RecyclerView, with a banner ad, a
 * toolbar delete-all menu, a per-row action button and a per-row popup menu. onViewCreated wires
 * everything up once, and the value-bound adapter calls bindItem to draw each DownloadTask from
 * its status, progress and text fields. The selectionMode flag is shared state: bindItem,
 * onTaskClick, onMoreClick and onBackPressed all branch on it. setSelectionMode is the only place
 * that changes it, and it keeps the toolbar button, the title and the drawn rows in step.
 * selectedTask is set from a row's tag when its "more" icon is tapped, and the popup entries and
 * their dialogs act on it.
 */
package io.belnetia.mvvm.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.library.easydownload.model.TaskInfo;

import com.StringDecoder;
import com.file.manager.activities.FileManagerActivity;
import com.file.manager.util.MimeTypeHelper;
import com.google.android.gms.ads.AdView;

import io.belnetia.analytics.AccelerationManager;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.app.MainActivity;
import io.belnetia.common.ui.ActionButton;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.AdLoader;
import io.belnetia.common.util.AdManager;
import io.belnetia.common.util.FileShare;
import io.belnetia.common.util.FrequencyLimiter;
import io.belnetia.mvvm.view.base.BaseStatefulFragment;
import io.belnetia.mvvm.viewmodel.DownloadViewModel;
import io.belnetia.pojo.DownloadTask;

import java.io.File;

/**
 * The content layout and the container it is placed in are declared here for the fragment library,
 * not inflated in code.
 */
@cn.uc.android.lib.easyfragment.annotation.FragmentContentLayout(
        layout = io.belnetia.R.layout.layout_recycler_ad_view, container = io.belnetia.R.id.easyfragment_layout_content_container)
public class DownloadTaskFragment extends BaseStatefulFragment<DownloadViewModel> implements View.OnClickListener {
    /**
     * Toolbar title used outside selection mode, and restored by setSelectionMode when selection
     * ends.
     */
    private static final String defaultTitle = StringDecoder.decode(new byte[]{},"");
    /**
     * Bound from rv_list by the annotation. The adapter builder and the redraw in setSelectionMode
     * both use it.
     */
    @cn.uc.android.lib.easyfragment.annotation.BindView(io.belnetia.R.id.rv_list)
    private RecyclerView taskList;
    /**
     * Built once in createPopupMenu and reused for every row. It is null-checked before it is
     * shown or dismissed.
     */
    private PopupWindow popupMenu;
    /**
     * True while rows can be multi-selected for deletion. bindItem reads it on every bind, so a
     * change needs a full redraw.
     */
    private boolean selectionMode;
    /**
     * Toolbar button that is visible only in selection mode.
     */
    private ActionButton deleteButton;
    /**
     * Task whose "more" icon was tapped last. It stays set after the popup closes, so the dialog
     * callbacks opened from the popup still see it.
     */
    private DownloadTask selectedTask;
    /**
     * The four popup entries all route to onClick. Only deleteItem changes visibility, and it is
     * hidden while selection mode is on.
     */
    View openItem;
    View shareItem;
    private View deleteItem;
    private View copyItem;

    /**
     * setupDeleteButton must run before anything can call setSelectionMode, because that method
     * touches deleteButton without a null check.
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        showInterstitialOnce();
        setToolbarTitle(defaultTitle);
        // The loading state stays until the bound task value first reaches onTasksChanged, which
        // calls showContent.
        showLoading();
        setupDeleteButton();
        setupMenu();
        setToolbarNavigation(io.belnetia.R.drawable.ic_arrow_back_white_24dp, this::onBackClick);
        createPopupMenu();

        // Subscribes to ten view-model action names through observeActions. Each subscription is
        // kept for later disposal.
        observeActions(StringDecoder.decode(new byte[]{},""),
                StringDecoder.decode(new byte[]{},""),
                StringDecoder.decode(new byte[]{},""),
                StringDecoder.decode(new byte[]{},""),
                StringDecoder.decode(new byte[]{},""),
                StringDecoder.decode(new byte[]{},""),
                StringDecoder.decode(new byte[]{},""),
                StringDecoder.decode(new byte[]{},""),
                StringDecoder.decode(new byte[]{},""),
                StringDecoder.decode(new byte[]{},""));

        // Rows are keyed by task id. bindButtons gets the ViewHolder and installs listeners that
        // read the task from the view tag. bindItem resets that tag on each bind, so the listeners
        // never need the row position.
        cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter binding = new cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter.Builder().recyclerView(taskList)
                .layoutManager(new FixBugLinearLayoutManager(getContext()))
                .itemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL))
                .itemKey(DownloadTaskFragment::getTaskId)
                .onItemClick(this::onItemClick)
                .onItemLongClick(this::onItemLongClick)
                .itemLayout(io.belnetia.R.layout.layout_download_task_item, this::bindButtons, this::bindItem)
                .build();
        // Feeds the adapter from the view-model value with this name. The next line only uses a
        // second value as a signal that data has arrived.
        bindValueWithAdapter(StringDecoder.decode(new byte[]{},""), binding);
        bindValue(StringDecoder.decode(new byte[]{},""), data -> onTasksChanged(data));
        setupAdView();
    }

    private void onBackClick(View v) {
        close(true);
    }

    /**
     * Adapter key: two DownloadTask objects with the same task id are treated as the same row.
     */
    private static String getTaskId(DownloadTask task) {
        return task.task.id;
    }

    private void onItemClick(View v, DownloadTask data, int position) {
        onTaskClick(data);
    }

    /**
     * The result of onTaskLongPress is always true, so the long press is consumed and no click
     * follows.
     */
    private boolean onItemLongClick(View v, DownloadTask data, int position) {
        return onTaskLongPress(data);
    }

    private void bindButtons(RecyclerView parent, cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter.ViewHolder helper) {
        helper.findView(io.belnetia.R.id.iv_more).setOnClickListener(createMoreListener());
        helper.findView(io.belnetia.R.id.btn_action).setOnClickListener(createActionListener());
    }

    /**
     * Draws one row. The icon, checkbox, action icon, progress bar and status line all depend on
     * selectionMode and on the task's status.
     */
    private void bindItem(RecyclerView parent, cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter.DataHolder helper, DownloadTask data,
            int position) {
        helper.setValue(io.belnetia.R.id.tv_title, data.task.title);
        // A null or empty iconUrl gets the placeholder image. Otherwise the URL string is passed
        // to setValue for the icon view.
        if (TextUtils.isEmpty(data.task.iconUrl)) {
            ((ImageView) helper.findView(io.belnetia.R.id.iv_icon)).setImageResource(io.belnetia.R.drawable.ic_image_black_24dp);
        } else {
            helper.setValue(io.belnetia.R.id.iv_icon, data.task.iconUrl);
        }
        // Progress is treated as a fraction where 1 means complete. For example, 0.42 gives
        // setProgress(42) below, and any other status forces it to 1.
        double progress = data.progress;
        ((ImageView) helper.findView(io.belnetia.R.id.iv_more)).setTag(data);
        ImageView actionView = (ImageView) helper.findView(io.belnetia.R.id.btn_action);
        actionView.setTag(data);
        String text = "" + data.progressText;
        // In selection mode the checkbox takes the icon's place. The icon goes INVISIBLE rather
        // than GONE, so it keeps its space and the row layout does not shift.
        if (selectionMode) {
            helper.findView(io.belnetia.R.id.cb_download_task_item).setVisibility(View.VISIBLE);
            helper.findView(io.belnetia.R.id.iv_icon).setVisibility(View.INVISIBLE);
            helper.setValue(io.belnetia.R.id.cb_download_task_item, data.selected);
        } else {
            helper.findView(io.belnetia.R.id.iv_icon).setVisibility(View.VISIBLE);
            helper.findView(io.belnetia.R.id.cb_download_task_item).setVisibility(View.GONE);
        }
        // a downloading or accelerated task keeps the pause icon
        if (data.task.status == TaskInfo.STATUS_DOWNLOADING
                || AccelerationManager.getInstance().isAccelerating(data.task.id)) {
            actionView.setImageResource(io.belnetia.R.drawable.ic_pause_black_24dp);
        } else if (data.task.status == TaskInfo.STATUS_WAITING) {
            actionView.setImageResource(io.belnetia.R.drawable.ic_pause_black_24dp);
            text = StringDecoder.decode(new byte[]{},"");
        } else if (data.task.status == TaskInfo.STATUS_PAUSED) {
            text = "" + cn.uc.library.easydownload.util.FormatUtils.formatPercent(progress);
            actionView.setImageResource(io.belnetia.R.drawable.ic_play_arrow_black_24dp);
        } else {
            progress = 1;
            text = StringDecoder.decode(new byte[]{},"");
            actionView.setImageResource(io.belnetia.R.drawable.ic_folder_open_black_24dp);
        }
        ProgressBar progressBar = (ProgressBar) helper.findView(io.belnetia.R.id.pb_download_progress);
        // Fast downloads draw the secondary bar at full scale and the primary bar at 80 percent of
        // it. For example, progress 0.5 gives secondary 50 and primary 40.
        if (data.fastDownload) {
            progressBar.setSecondaryProgress((int) (progress * 100));
            progressBar.setProgress((int) (progress * 80));
        } else {
            progressBar.setProgress((int) (progress * 100));
        }
        // Second line is built as text, two spaces, sizeText, two spaces, speed, two spaces,
        // remaining time. An empty speed or time leaves its spaces in place, for example "45%  12
        // MB    10s".
        StringBuilder tipsBuilder = new StringBuilder();
        tipsBuilder.append(data.sizeText + "  ");
        if (!TextUtils.isEmpty(data.speedText)) {
            tipsBuilder.append(data.speedText);
        }
        tipsBuilder.append("  ");
        if (!TextUtils.isEmpty(data.remainingTimeText)) {
            tipsBuilder.append(data.remainingTimeText);
        }
        helper.setValue(io.belnetia.R.id.tv_title2, text + "  " + tipsBuilder.toString());
    }

    /**
     * The data itself is ignored here, because the adapter already receives it through its own
     * binding.
     */
    private void onTasksChanged(Object data) {
        showContent();
    }

    /**
     * Ties the banner's pause, resume and destroy to the fragment lifecycle after the ad load is
     * started.
     */
    private void setupAdView() {
        final AdView adView = (AdView) findView(io.belnetia.R.id.ad_view);
        AdLoader.loadAd(adView);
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

    /**
     * Shows the interstitial at most once per MainActivity instance, and only when
     * FrequencyLimiter allows it. The flag is set before showing, so a second fragment created
     * later skips it.
     */
    private void showInterstitialOnce() {
        MainActivity activity = (MainActivity) getActivity();
        // The cast assumes the host activity is a MainActivity.
        if (FrequencyLimiter.allowFirstRule() && !activity.downloadInterstitialShown) {
            activity.downloadInterstitialShown = true;
            AdManager.getInstance().showInterstitial();
        }
    }

    private void setupDeleteButton() {
        deleteButton = new ActionButton(getToolbar(), io.belnetia.R.drawable.ic_delete_white_24dp, true,
                this::onDeleteClick);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * With nothing selected, a short toast is shown and no dialog opens.
     */
    private void onDeleteClick(View v) {
        if (getViewModel().getSelectedCount() == 0) {
            Toast.makeText(getContext(), StringDecoder.decode(new byte[]{},""), Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.decode(new byte[]{},""))
                .setMessage(StringDecoder.decode(new byte[]{},""))
                .setPositiveButton(StringDecoder.decode(new byte[]{},""), this::onDeleteConfirmed)
                .setNegativeButton(StringDecoder.decode(new byte[]{},""), DownloadTaskFragment::onCancelDeleteClick)
                .create().show();
    }

    /**
     * After deleting, leaving selection mode hides the delete button, redraws the rows and
     * restores defaultTitle.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        getViewModel().deleteSelected();
        setSelectionMode(false);
        dialog.cancel();
    }

    private static void onCancelDeleteClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * notifyDataSetChanged is needed because bindItem reads selectionMode on each bind. The title
     * becomes the selected count plus a suffix, for example 3 followed by the StringDecoder text.
     */
    private void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        deleteButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        taskList.getAdapter().notifyDataSetChanged();
        setToolbarTitle(selectionMode
                ? getViewModel().getSelectedCount() + StringDecoder.decode(new byte[]{},"") : defaultTitle);
    }

    private void setupMenu() {
        setToolbarMenu(io.belnetia.R.menu.menu_download_action, this::onMenuItemSelected);
    }

    /**
     * Only mi_delete_all is handled. With no tasks it returns true and shows no dialog. Otherwise
     * it shows the confirmation dialog and falls through to return false.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == io.belnetia.R.id.mi_delete_all) {
            if (getViewModel().getTaskCount() <= 0) return true;
            new AlertDialog.Builder(getActivity())
                    .setTitle(StringDecoder.decode(new byte[]{},""))
                    .setMessage(StringDecoder.decode(new byte[]{},""))
                    .setPositiveButton(StringDecoder.decode(new byte[]{},""), this::onDeleteAllConfirmed)
                    .setNegativeButton(StringDecoder.decode(new byte[]{},""),
                            DownloadTaskFragment::onCancelDeleteAllClick).create()
                    .show();
        }
        return false;
    }

    /**
     * Removes every task through the view model and leaves selectionMode untouched.
     */
    private void onDeleteAllConfirmed(DialogInterface dialog, int which) {
        getViewModel().deleteAll();
        dialog.cancel();
    }

    private static void onCancelDeleteAllClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Enters selection mode if needed, then reuses onTaskClick to toggle the pressed row. So the
     * long-pressed task is selected at once.
     */
    private boolean onTaskLongPress(DownloadTask data) {
        if (!selectionMode) {
            setSelectionMode(true);
        }
        onTaskClick(data);
        return true;
    }

    /**
     * In selection mode a tap toggles the task and refreshes the count in the title. Otherwise a
     * tap opens the file, but only if the path is non-empty and the file exists. A MIME type
     * containing the StringDecoder text opens in VideoPlayerFragment with the path in its
     * arguments. Any other MIME type goes to MimeTypeHelper.openFile, and a missing file gives a
     * long toast.
     */
    private void onTaskClick(DownloadTask data) {
        if (selectionMode) {
            getViewModel().toggleSelection(data);
            setToolbarTitle(getViewModel().getSelectedCount() + StringDecoder.decode(new byte[]{},""));
        } else {
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{},""));
            String path = data.task.filePath;
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                File file = new File(path);
                String mimeType = MimeTypeHelper.getMimeType(file);
                if (!TextUtils.isEmpty(mimeType) && mimeType.contains(StringDecoder.decode(
                        new byte[]{},""))) {
                    Bundle bundle = new Bundle();
                    bundle.putString(StringDecoder.decode(new byte[]{},""), path);
                    VideoPlayerFragment fragment = new VideoPlayerFragment();
                    fragment.setArguments(bundle);
                    fragment.show(getFragmentStack(), false);
                } else {
                    MimeTypeHelper.openFile(getContext(), mimeType, file);
                }
            } else {
                Toast.makeText(getContext(), StringDecoder.decode(new byte[]{},""), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each action observable is stored under key 10, with Disposable::dispose as its cleanup.
     */
    private void observeActions(String... actions) {
        for (String action : actions) {
            putDisposable(10, getViewModel().observeAction(action), io.reactivex.disposables.Disposable::dispose);
        }
    }

    /**
     * In selection mode, back leaves the mode and clears the view-model selection, and the event
     * is consumed. Otherwise it goes to the base fragment.
     */
    @Override
    public boolean onBackPressed() {
        if (selectionMode) {
            setSelectionMode(false);
            getViewModel().clearSelection();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * measure(0, 0) passes unspecified specs, so the layout reports its natural width. Every child
     * is then given that width so all entries line up. The content view is made focusable so its
     * key listener receives the menu key.
     */
    private void createPopupMenu() {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(io.belnetia.R.layout.download_menu_layout, null);
        layout.measure(0, 0);
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            layout.getChildAt(i).getLayoutParams().width = layout.getMeasuredWidth();
        }
        popupMenu = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupMenu.setTouchable(true);
        popupMenu.setOutsideTouchable(true);
        // A BitmapDrawable with no bitmap gives the window a background without drawing anything.
        popupMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupMenu.getContentView().setFocusableInTouchMode(true);
        popupMenu.getContentView().setFocusable(true);
        popupMenu.getContentView().setOnKeyListener(this::onMenuKey);

        openItem = layout.findViewById(io.belnetia.R.id.ll_open);
        shareItem = layout.findViewById(io.belnetia.R.id.ll_share);
        deleteItem = layout.findViewById(io.belnetia.R.id.ll_delete);
        copyItem = layout.findViewById(io.belnetia.R.id.ll_copy);
        shareItem.setOnClickListener(this);
        openItem.setOnClickListener(this);
        deleteItem.setOnClickListener(this);
        copyItem.setOnClickListener(this);
    }

    /**
     * Only the first down event of the menu key (repeat count 0) closes the popup. All other keys
     * return false and pass on.
     */
    private boolean onMenuKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            dismissPopupMenu();
            return true;
        }
        return false;
    }

    private void dismissPopupMenu() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    private View.OnClickListener createMoreListener() {
        return this::onMoreClick;
    }

    /**
     * Records the row's task before showing the popup. The delete entry is hidden in selection
     * mode, so it is only offered when selection mode is off.
     */
    private void onMoreClick(View v) {
        selectedTask = (DownloadTask) v.getTag();
        if (selectionMode) {
            deleteItem.setVisibility(View.GONE);
        } else {
            deleteItem.setVisibility(View.VISIBLE);
        }
        showPopupMenu(v);
    }

    /**
     * The popup height is estimated as four times pop_height. For example, with pop_height 48px
     * that gives 192. An anchor at y 1800 on a 1920 screen gives 1992 > 1920, so the popup is
     * placed at y 1608.
     */
    private void showPopupMenu(View v) {
        AnalyticsReporter.logMessage(StringDecoder.decode(
                new byte[]{},""));
        int popupHeight = (int) (4 * getResources().getDimension(io.belnetia.R.dimen.pop_height));
        if (popupMenu == null) return;
        popupMenu.setAnimationStyle(android.R.style.Animation_Dialog);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int screenHeight = getScreenHeight(getContext());
        // open above the anchor when the popup would run past the bottom of the screen
        if (location[1] + popupHeight > screenHeight) {
            popupMenu.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight);
        } else {
            popupMenu.showAsDropDown(v, 0, 0);
        }
    }

    /**
     * Looks up the window service by a StringDecoder name and returns 0 if it is null. With 0,
     * almost any anchor fails the bottom check in showPopupMenu, so the popup opens above it.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(StringDecoder.decode(new byte[]{},""));
        return wm != null ? wm.getDefaultDisplay().getHeight() : 0;
    }

    private View.OnClickListener createActionListener() {
        return this::onItemActionClick;
    }

    /**
     * The branch depends only on status, even though bindItem also shows the pause icon for
     * accelerating tasks. Paused starts the task, and downloading or waiting pauses it. Any other
     * status opens the parent folder in FileManagerActivity if the file exists, and shows a short
     * toast if it does not.
     */
    private void onItemActionClick(View v) {
        DownloadTask data = (DownloadTask) v.getTag();
        if (data.task.status == TaskInfo.STATUS_PAUSED) {
            getViewModel().startTask(data.task.id);
            reportTaskStatus(data, StringDecoder.decode(new byte[]{},""));
        } else if (data.task.status == TaskInfo.STATUS_DOWNLOADING
                || data.task.status == TaskInfo.STATUS_WAITING) {
            getViewModel().pauseTask(data.task.id);
            reportTaskStatus(data, StringDecoder.decode(new byte[]{},""));
        } else {
            String path = data.task.filePath;
            AnalyticsReporter.logMessage(StringDecoder.decode(
                    new byte[]{},""));
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                FileManagerActivity.open(getContext(), new File(path).getParent());
            } else {
                Toast.makeText(getContext(), StringDecoder.decode(new byte[]{},""),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a whole-number percent only when the total is known and the download is unfinished,
     * which also avoids dividing by zero. For example, 250 of 1000 bytes gives "25". Otherwise two
     * fixed StringDecoder texts are sent.
     */
    private void reportTaskStatus(DownloadTask data, String event) {
        if (data.task.totalBytes > 0 && data.task.downloadedBytes < data.task.totalBytes) {
            AnalyticsReporter.logMessage(event, StringDecoder.decode(new byte[]{}, ""),
                    String.valueOf((100 * data.task.downloadedBytes) / data.task.totalBytes));
        } else {
            AnalyticsReporter.logMessage(event,
                    StringDecoder.decode(new byte[]{},""), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Asks the view model to refresh the task list on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        getViewModel().refresh();
    }

    /**
     * Handles the popup entries and returns early if no row has been chosen yet. The popup is
     * dismissed after any entry, including the ones that open a dialog.
     */
    @Override
    public void onClick(View v) {
        if (selectedTask == null) return;
        switch (v.getId()) {
            case io.belnetia.R.id.ll_share:
                AnalyticsReporter.logMessage(StringDecoder.decode(
                        new byte[]{},""));
                // Sharing uses the MIME type stored on the task. Opening, below, computes it from
                // the file instead.
                FileShare.requestShare(getContext(), selectedTask.task.mimeType, selectedTask.task.filePath);
                break;
            case io.belnetia.R.id.ll_open:
                AnalyticsReporter.logMessage(StringDecoder.decode(
                        new byte[]{},""));
                // Same open logic as onTaskClick outside selection mode.
                String path = selectedTask.task.filePath;
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    File file = new File(path);
                    String mimeType = MimeTypeHelper.getMimeType(file);
                    if (!TextUtils.isEmpty(mimeType) && mimeType.contains(StringDecoder.decode(
                        new byte[]{},""))) {
                        Bundle bundle = new Bundle();
                        bundle.putString(StringDecoder.decode(new byte[]{},""), path);
                        VideoPlayerFragment fragment = new VideoPlayerFragment();
                        fragment.setArguments(bundle);
                        fragment.show(getFragmentStack(), false);
                    } else {
                        MimeTypeHelper.openFile(getContext(), mimeType, file);
                    }
                } else {
                    Toast.makeText(getContext(), StringDecoder.decode(new byte[]{},""), Toast.LENGTH_LONG).show();
                }
                break;
            case io.belnetia.R.id.ll_copy:
                AnalyticsReporter.logMessage(StringDecoder.decode(
                    new byte[]{}, ""));
                // Shows the file path, and copies it only if the user confirms.
                new AlertDialog.Builder(getActivity())
                        .setTitle(StringDecoder.decode(new byte[]{},""))
                        .setMessage("" + selectedTask.task.filePath)
                        .setPositiveButton(StringDecoder.decode(new byte[]{},""), this
                            ::onCopyLinkConfirmed)
                        .setNegativeButton(StringDecoder.decode(new byte[]{},""), DownloadTaskFragment
                            ::onCancelCopyDialog).create()
                        .show();
                break;
            case io.belnetia.R.id.ll_delete:
                AnalyticsReporter.logMessage(StringDecoder.decode(
                        new byte[]{},""));
                new AlertDialog.Builder(getActivity())
                        .setTitle(StringDecoder.decode(new byte[]{},""))
                        .setMessage(StringDecoder.decode(new byte[]{},""))
                        .setPositiveButton(StringDecoder.decode(new byte[]{},""), this::onDeleteTaskConfirmed)
                        .setNegativeButton(StringDecoder.decode(new byte[]{},""),
                                DownloadTaskFragment::onCancelRemoveDialog).create().show();
                break;
            default:
                break;
        }
        dismissPopupMenu();
    }

    /**
     * Single-task deletion reuses the selection path: the chosen task is toggled into the
     * selection, then deleteSelected removes it.
     */
    private void onDeleteTaskConfirmed(DialogInterface dialog, int which) {
        AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{},""));
        getViewModel().toggleSelection(selectedTask);
        getViewModel().deleteSelected();
        dialog.cancel();
    }

    private static void onCancelRemoveDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Puts the path on the clipboard as plain text with an empty label. The clipboard service is
     * looked up by a StringDecoder name.
     */
    private void onCopyLinkConfirmed(DialogInterface dialog, int which) {
        AnalyticsReporter.logMessage(StringDecoder.decode(
                new byte[]{},""));
        ClipData clip = ClipData.newPlainText("", selectedTask.task.filePath);
        ClipboardManager clipboardManager =
                (ClipboardManager) getContext().getSystemService(StringDecoder.decode(new byte[]{},""));
        clipboardManager.setPrimaryClip(clip);
        dialog.cancel();
    }

    private static void onCancelCopyDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
