/*
 * Runs the browser screen: a search field in the toolbar, back, forward and home buttons, a
 * download badge, a video-download floating button, and a container that shows either the
 * home/history pager or the current tab's WebView. The view model's TabManager decides what is
 * shown. onTabSwitched swaps views in browserContainer and attaches the inner BrowserWebClient to
 * the new current tab, so its page, fullscreen, error and video-extraction callbacks drive the UI.
 * Extraction results go through updateDownloadButton, which sets the FAB badge and can replace a
 * waiting progress dialog with the video list. Event-bus registration starts in onViewCreated and
 * ends in onDestroy, which also saves the tabs.
 */
package io.belnetia.mvvm.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import cn.uc.android.lib.easyfragment.BaseFragment;
import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.library.easydownload.model.DownloadSummary;

import com.StringDecoder;
import com.fensadex.ErrorLogger;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;
import com.file.manager.activities.FileManagerActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import io.belnetia.R;
import io.belnetia.analytics.AccelerationManager;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.common.ui.BadgeImageView;
import io.belnetia.common.ui.SearchView;
import io.belnetia.common.ui.TabPagerController;
import io.belnetia.common.ui.TabSwitcherButton;
import io.belnetia.common.util.AdBlocker;
import io.belnetia.common.util.AdManager;
import io.belnetia.common.util.AppLauncher;
import io.belnetia.common.util.AppStorage;
import io.belnetia.common.util.MiscUtils;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.common.util.SocialIconCache;
import io.belnetia.common.util.ToolbarHelper;
import io.belnetia.common.util.UiUtils;
import io.belnetia.common.util.UrlLauncher;
import io.belnetia.common.util.UrlUtils;
import io.belnetia.common.util.UserIdentity;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.history.BookmarkEntity;
import io.belnetia.db.history.HistoryEntity;
import io.belnetia.download.DownloadManager;
import io.belnetia.flags.AccelerationStateEvent;
import io.belnetia.flags.TabUpdatedEvent;
import io.belnetia.mvvm.view.base.BaseViewModelFragment;
import io.belnetia.mvvm.viewmodel.MainViewModel;
import io.belnetia.pojo.TabListener;
import io.belnetia.pojo.TabManager;
import io.belnetia.pojo.WebTab;
import io.belnetia.suggest.SearchEngineListAdapter;
import io.belnetia.suggest.SuggestionAdapter;
import io.belnetia.suggest.engine.SearchEngine;

import java.io.File;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@FragmentLayout(layout = R.layout.layout_browser)
public class BrowserFragment extends BaseViewModelFragment<MainViewModel> implements TabManager.TabChangeListener {

    /**
     * Bundle and intent key for a URL. loadUrlFromBundle reads it from fragment arguments and
     * onActivityResult reads it from the bookmark drawer's result, so both senders must use this
     * same key.
     */
    public static final String EXTRA_URL = StringDecoder.decode(new byte[]{}, "");
    /**
     * Titles for the two pages of the home pager built in setupTabs; two entries match
     * setPageCount(2) and the two cases of createTabFragment.
     */
    public static final String[] TAB_TITLES = {StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, "")};

    /**
     * Shows the open-tab count pushed by onTabCountChanged and opens the tab dialog when tapped.
     */
    @BindView(R.id.iv_tabs)
    private TabSwitcherButton tabsButton;
    @BindView(R.id.iv_download)
    private View downloadButton;
    @BindView(R.id.iv_home)
    private View homeButton;
    @BindView(R.id.iv_back)
    private ImageView backButton;
    @BindView(R.id.iv_forward)
    private ImageView forwardButton;
    /**
     * Shaken on every onStart and shows an interstitial when tapped.
     */
    @BindView(R.id.iv_ad)
    private ImageView adIcon;
    /**
     * Non-null only while the wait dialog from showProgressDialog is open. dismissProgressDialog
     * nulls it, and updateDownloadButton uses its presence to decide whether to open the video
     * list.
     */
    private AlertDialog progressDialog;
    /**
     * Inflated from a ViewStub the first time showOverlayGuide needs it and null until then, so
     * every reader checks for null first.
     */
    private View overlayView;
    /**
     * Page-supplied fullscreen view; non-null means fullscreen is active, which onShowCustomView,
     * onHideCustomView and onBackPressed test.
     */
    private View customView;
    /**
     * Kept alongside customView so onHideCustomView can tell the WebView that fullscreen has
     * ended.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Home/history pager layout, inflated once in setupTabs. It is added to browserContainer by
     * showHomeContent and removed by onTabSwitched when a tab replaces the home screen.
     */
    private View mainContentView;
    private TabPagerController tabPagerController;
    @BindView(R.id.tb_toolbar)
    private Toolbar toolbar;
    @BindView(R.id.wb_browser_container)
    private ViewGroup browserContainer;
    @BindView(R.id.pb_loading_progress)
    private ProgressBar loadingProgress;
    @BindView(R.id.fab_load_video_list)
    private FloatingActionButton videoFab;
    @BindView(R.id.iv_fab_badge)
    private BadgeImageView fabBadge;
    @BindView(R.id.search)
    private SearchView searchView;
    @BindView(R.id.iv_badge)
    private BadgeImageView downloadBadge;
    /**
     * One listener instance, reused for whichever tab becomes current; onTabSwitched detaches it
     * from the old tab and attaches it to the new one.
     */
    private BrowserWebClient webClient = new BrowserWebClient();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tabs are persisted through the view model, then the event-bus registration made in
        // onViewCreated is undone.
        getViewModel().saveTabs();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 18 and below the WebView icon database is opened in a private app directory;
        // newer versions skip this step.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WebIconDatabase.getInstance().open(getContext().getDir(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE).getPath());
        }
    }

    @Override
    protected String getPageName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the current tab is paused or resumed; with the home screen showing there is nothing
        // to do.
        WebTab tab = getViewModel().getCurrentTab();
        if (tab != null) {
            tab.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WebTab tab = getViewModel().getCurrentTab();
        if (tab != null) {
            tab.onResume();
        }
    }

    public void loadUrlFromBundle(Bundle args) {
        // A missing key yields a null URL, which goes to loadUrl unchanged.
        loadUrl(args.getString(EXTRA_URL));
    }

    private void loadUrl(final String urlString) {
        // At the tab limit no new tab is opened. The URL replaces the current tab's page, or, when
        // the home screen is showing and there is no current tab, the first tab in the list is
        // made current and loads it. This branch expects the tab list to be non-empty.
        if (getViewModel().getTabManager().isTabLimitReached()) {
            WebTab tab = getViewModel().getCurrentTab();
            if (tab != null) {
                tab.loadUrl(urlString);
            } else {
                tab = getViewModel().getTabManager().getTabs().get(0);
                getViewModel().getTabManager().setCurrentTab(tab);
                tab.loadUrl(urlString);
            }
        } else {
            // Below the limit every load opens a fresh tab.
            getViewModel().getTabManager().openTab(getActivity(), urlString);
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Registering here lets onNetworkAccelerationEnabled receive events on the main thread
        // until onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Menu, listeners and FAB are set up before setupTabs. showHomeContent, which setupTabs
        // ends with, touches the search field, the badges and the FAB, so they must already be
        // configured.
        setupSearchAndMenu();
        setupListeners();
        setupFabs();
        tabsButton.setOnClickListener(view -> showTabsDialog(view));

        setupTabs();
    }

    private void showTabsDialog(View view) {
        // The clicked view is not used; the dialog is pushed onto the fragment stack.
        new TabDialogFragment().show(getFragmentStack(), true);
    }

    private void setupTabs() {
        // Inflated without attaching, so showHomeContent alone decides when the layout enters
        // browserContainer.
        this.mainContentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_content, this.browserContainer, false);
        TabLayout tabLayout = (TabLayout) this.mainContentView.findViewById(R.id.tabLayout);

        // Two pages, each created on demand by createTabFragment. An offscreen limit of 2 keeps
        // both pages alive while switching.
        tabPagerController = new TabPagerController.TabPagerBuilder().setFragment(BrowserFragment.this).setContainerView(this.mainContentView).setContainerId(R.id.layout_content_container).setPageCount(2).setOffscreenPageLimit(2).setTitles(TAB_TITLES).setTabLayout(tabLayout).setFragmentProvider(page -> createTabFragment(page)).build();

        // The screen always starts on the home content with no current tab.
        showHomeContent();
    }

    /**
     * Page 0 is the home page and page 1 the history list. Any other index returns null, which
     * only works because the pager is built with exactly two pages.
     */
    private static BaseFragment createTabFragment(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new HistoryListFragment();
            default:
                return null;
        }
    }

    private void showHomeContent() {
        // If the home view is already a child of the container nothing is reset, so repeated home
        // clicks do nothing.
        if (this.browserContainer.indexOfChild(this.mainContentView) != -1) {
            return;
        }
        // The current tab is cleared before the home view is added at index 0, which places it
        // under any later children of the container.
        getViewModel().getTabManager().setCurrentTab(null);
        this.browserContainer.addView(this.mainContentView, 0);
        // With no page, the field is emptied and shows only the search-engine icon on the left,
        // with nothing on the right.
        setUrlText(null);
        searchView.clearFocus();

        int img = getSearchEngineIcon();
        this.searchView.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
        // The home screen has no loading page, so the progress bar and video FAB are hidden and
        // the badge is reset to 0.
        this.loadingProgress.setVisibility(View.INVISIBLE);

        this.videoFab.setVisibility(View.GONE);
        this.fabBadge.setBadgeNumber(0);
    }

    private void setupFabs() {
        // A tap opens the video list for the current tab, and a long press opens the download
        // manager.
        videoFab.setOnClickListener(view -> onFabClick(view));
        videoFab.setOnLongClickListener(view -> onFabLongClick(view));
        // Extraction results bound under this decoded key reach onVideosFound, which updates the
        // FAB with animation.
        bindValue(StringDecoder.decode(new byte[]{}, ""), (ExtractResult[] videos) -> onVideosFound(videos));

        // The badge uses the primary colour with a 1 dp white stroke and 4 dp padding, converted
        // to pixels for the device.
        fabBadge.setBadgeColor(getResources().getColor(R.color.colorPrimary));
        fabBadge.setStrokeWidth(UiUtils.dpToPx(getContext(), 1));
        fabBadge.setStrokeColor(Color.WHITE);
        fabBadge.setBadgeDrawablePadding(UiUtils.dpToPx(getContext(), 4));

        adIcon.setOnClickListener(view -> onAdIconClick(view));
    }

    private void onFabClick(View view) {
        // Opens the video list or waits for extraction, then logs the tap.
        openVideoDownload();
        AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""));
    }

    private boolean onFabLongClick(View view) {
        // Returning true consumes the long press so the normal click does not fire as well.
        openDownloadManager();
        return true;
    }

    private void onVideosFound(ExtractResult[] videos) {
        updateDownloadButton(videos, true);
    }

    private static void onAdIconClick(View v) {
        // Shows an interstitial through the AdManager singleton; the view argument is unused.
        AdManager.getInstance().showInterstitial();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shakes the ad icon
        ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(this.adIcon, StringDecoder.decode(new byte[]{}, ""), 0f, 12f, -12f, 12f, -12f, 8f, -8f, 4f, -4f, 0f);
        // The keyframes swing between ±12 and decay to 0 at the end of each cycle. A repeat count
        // of 7 means 8 runs of 700 ms each, about 5.6 s in total. The animated property comes from
        // a decoded name.
        shakeAnimator.setRepeatCount(7);
        shakeAnimator.setDuration(700L);
        shakeAnimator.start();
    }

    private void updateDownloadButton(ExtractResult[] videos, boolean animate) {
        // Badge count: a single result counts its items, and several results count the results
        // themselves. For example, one result with 3 items gives 3, two results give 2 whatever
        // their items, and null gives 0.
        int number = 0;
        if (videos != null) {
            if (videos.length == 1) {
                number = videos[0].items.size();
            } else {
                number = videos.length;
            }
        }
        fabBadge.setBadgeNumber(number);
        // With something to download, the FAB is shown with the download icon in the primary
        // colour. When animate is set, the FAB's parent view is shaken for 700 ms.
        if (number > 0) {
            videoFab.setVisibility(View.VISIBLE);
            videoFab.setImageResource(R.drawable.ic_file_download_white_24dp);
            videoFab.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
            if (animate) {
                ObjectAnimator animator = ObjectAnimator.ofFloat((View) videoFab.getParent(), StringDecoder.decode(new byte[]{}, ""), 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f);
                animator.setDuration(700L).start();
            }
        } else {
            // With nothing found, FAB visibility is left as it is. The icon becomes refresh if the
            // tab's parse failed, otherwise download, on a grey tint. Without a current tab
            // nothing changes.
            WebTab tab = getViewModel().getCurrentTab();
            if (tab != null) {
                if (tab.isParseFailed()) {
                    videoFab.setImageResource(R.drawable.ic_refresh_white_24dp);
                } else {
                    videoFab.setImageResource(R.drawable.ic_file_download_white_24dp);
                }
                videoFab.setBackgroundTintList(getResources().getColorStateList(R.color.color_9c9c9c));
            }
        }

        // A waiting progress dialog is replaced by the video list once videos are found
        boolean dismissed = dismissProgressDialog();
        // dismissProgressDialog returns true only when a wait dialog was open. So the list opens
        // by itself only after the user tapped the FAB and was waiting; with a count of 0 the wait
        // dialog still closes.
        if (dismissed && number > 0) {
            openVideoDownload();
        }
    }

    private void updateSearchRightIcon(boolean loading) {
        // While the field has focus the right icon is the clear icon set by onSearchFocusChanged,
        // so it is left alone. Otherwise a loading page shows the delete/stop icon and a finished
        // one shows refresh. The left icon is cleared here.
        if (!searchView.hasFocus()) {
            searchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, loading ? R.drawable.ic_action_delete : R.drawable.ic_action_refresh, 0);
        }
    }

    private void setupListeners() {
        // This fragment receives tab switch, add and remove callbacks from the TabManager.
        getViewModel().getTabManager().setTabChangeListener(this);
        getViewModel().getTabManager().setTabCountListener(new TabManager.TabCountListener() {
            @Override
            public void onTabCountChanged(int count) {
                tabsButton.setCount(count);
            }

            @Override
            public void onTabLimitReached() {
                // The limit notice is shown as a Snackbar on the fragment's root view.
                Snackbar.make(BrowserFragment.this.getView(), StringDecoder.decode(new byte[]{}, ""), Snackbar.LENGTH_LONG).show();
            }
        });

        this.homeButton.setOnClickListener(view -> onHomeClick(view));

        this.backButton.setOnClickListener(view -> onBackClick(view));

        this.forwardButton.setOnClickListener(view -> onForwardClick(view));

        this.downloadButton.setOnClickListener(view -> onDownloadClick(view));
        ImageView imageView = (ImageView) this.downloadButton.findViewById(R.id.iv_icon);
        imageView.setImageResource(R.drawable.ic_cloud_download_black_24dp);
        // Sets the initial state; with no current tab both navigation buttons start disabled and
        // greyed.
        updateNavButtons();

        // One-shot read of the download summary on an IO thread, delivered on the main thread, so
        // the badge is right before any live update arrives.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            emitDownloadSummary(emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(summary -> onDownloadSummary(summary));
        // Live summary updates under a decoded key are registered with id 10 and
        // Disposable::dispose as their release action.
        putDisposable(10, DownloadManager.subscribe(StringDecoder.decode(new byte[]{}, ""), summary -> onDownloadSummary(summary)), Disposable::dispose);
    }

    private void onHomeClick(View view) {
        showHomeContent();
    }

    private void onBackClick(View view) {
        WebTab tab = getViewModel().getCurrentTab();
        // Goes back only when the WebView history allows it; on the home screen the button does
        // nothing.
        if (tab != null && tab.getWebView().canGoBack()) {
            tab.getWebView().goBack();
        }
    }

    private void onForwardClick(View view) {
        WebTab tab = getViewModel().getCurrentTab();
        if (tab != null && tab.getWebView().canGoForward()) {
            tab.getWebView().goForward();
        }
    }

    private void onDownloadClick(View v) {
        openDownloadManager();
    }

    /**
     * Emits at most one summary and then always completes: a null summary is skipped, and an
     * exception is printed and swallowed.
     */
    private static void emitDownloadSummary(ObservableEmitter emitter) {
        try {
            DownloadSummary summary = DownloadManager.getDownloadService().getSummary();
            if (summary != null) {
                emitter.onNext(summary);
            }
        } catch (Exception cause) {
            cause.printStackTrace();
        }
        emitter.onComplete();
    }

    private void onDownloadSummary(Object summary) {
        // Both the one-shot read and the live subscription deliver DownloadSummary objects.
        // runOnUi keeps the badge update on the UI thread whichever source called.
        DownloadSummary value = (DownloadSummary) summary;
        runOnUi(() -> showDownloadProgress(value));
    }

    private void showDownloadProgress(DownloadSummary summary) {
        updateBadgeCount(summary);
    }

    private void setupSearchAndMenu() {
        // The download badge gets the same 1 dp white stroke and 4 dp padding as the FAB badge.
        this.downloadBadge.setStrokeWidth(UiUtils.dpToPx(getContext(), 1));
        this.downloadBadge.setStrokeColor(Color.WHITE);
        this.downloadBadge.setBadgeDrawablePadding(UiUtils.dpToPx(getContext(), 4));

        searchView.setOnRightDrawableClickListener((view, dir) -> onSearchDrawableClick(view, dir));

        SuggestionAdapter suggestionAdapter = new SuggestionAdapter(getContext());
        // Clicking a suggestion fills the field and navigates; the adapter supplies the dropdown
        // rows.
        searchView.setOnItemClickListener((parent, view, position, id) -> onSuggestionClick(parent, view, position, id));
        searchView.setAdapter(suggestionAdapter);
        searchView.setOnFocusChangeListener((view, hasFocus) -> onSearchFocusChanged(view, hasFocus));
        searchView.setOnEditorActionListener((view, actionId, event) -> onSearchEditorAction(view, actionId, event));

        // ToolbarHelper inflates the browser menu and routes every item to onMenuItemSelected.
        ToolbarHelper.setupToolbar(toolbar, R.menu.menu_browser_action, item -> onMenuItemSelected(item));

        // The ad-block check mirrors AdBlocker's state. Bookmark and copy-link stay hidden until
        // onTabSwitched shows a tab.
        toolbar.getMenu().findItem(R.id.mi_ad_block).setChecked(AdBlocker.getInstance().isEnabled());
        toolbar.getMenu().findItem(R.id.mi_add_bookmark).setVisible(false);
        toolbar.getMenu().findItem(R.id.mi_copy_link).setVisible(false);

        // The lightning icon reflects the proxy state at setup; later changes arrive through
        // onNetworkAccelerationEnabled.
        int accelerateIcon = ProxyManager.getInstance().isProxyServerActive() ? R.drawable.ic_lightning : R.drawable.ic_lightning_disabled;
        toolbar.getMenu().findItem(R.id.mi_accelerate_network).setIcon(accelerateIcon);
    }

    private void onSearchDrawableClick(View view, int direction) {
        // direction follows compound-drawable order: 2 is the right action icon and 0 the left
        // search-engine icon. Other values do nothing.
        if (direction == 2) {
            // With focus the right icon is the clear icon, so the field is emptied. Without focus
            // it acts as reload/stop on the current tab and then drops focus.
            if (view.hasFocus()) {
                setUrlText("");
            } else {
                WebTab tab = getViewModel().getCurrentTab();
                if (tab != null) {
                    tab.reloadOrStop();
                }
                searchView.clearFocus();
            }
        } else if (direction == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(StringDecoder.decode(new byte[]{}, ""));

            // The dialog preselects the stored engine index; picking an entry saves it and closes
            // the dialog.
            SearchEngineListAdapter adapter = new SearchEngineListAdapter(this.getViewModel().getSearchEngines());
            alertDialogBuilder.setSingleChoiceItems(adapter, getViewModel().getSearchEngineIndex(getContext()), (dialog, position) -> onSearchEngineSelected(dialog, position));
            alertDialogBuilder.setCancelable(true).create().show();
        }
    }

    private void onSearchEngineSelected(DialogInterface dialog, int which) {
        // which indexes the same engine list the adapter was built from, so positions line up.
        SearchEngine engine = this.getViewModel().getSearchEngines().get(which);
        getViewModel().setSearchEngine(getContext(), engine);
        this.searchView.setCompoundDrawablesWithIntrinsicBounds(engine.getIconRes(), 0, 0, 0);
        dialog.dismiss();
    }

    private void onSuggestionClick(AdapterView<?> parent, View view, int position, long id) {
        String url = ((TextView) view.findViewById(R.id.tv_url)).getText().toString();
        // When the row's URL text starts with the decoded prefix, the title text is used as the
        // query instead, provided it is non-empty.
        if (url == null || url.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            CharSequence title = titleView.getText();
            if (!TextUtils.isEmpty(title)) {
                url = title.toString();
            }
        }
        // If both the URL and the title are empty the click is ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The field is filled first and its text read back, so navigation uses exactly what the
        // field shows.
        searchView.setText(url);
        UiUtils.hideKeyboard(getActivity());
        navigateTo(searchView.getText().toString());
    }

    private void onSearchFocusChanged(View view, boolean hasFocus) {
        WebTab tab = getViewModel().getCurrentTab();
        // On focus the left icon shows the search engine only on the home screen and the right
        // icon becomes clear. On losing focus the tab's URL and its loading icon come back, or the
        // engine icon alone on the home screen.
        if (hasFocus) {
            this.searchView.setCompoundDrawablesWithIntrinsicBounds(tab == null ? getSearchEngineIcon() : 0, 0, R.drawable.ic_action_delete, 0);
        } else {
            if (tab != null) {
                updateSearchRightIcon(tab.isProgressing());
                setUrlText(tab.getUrl());
            } else {
                int img = getSearchEngineIcon();
                this.searchView.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
            }
        }
        // The keyboard is hidden whenever focus leaves the field.
        if (!hasFocus) {
            UiUtils.hideKeyboard(getActivity());
        }
    }

    private boolean onSearchEditorAction(TextView tv, int actionId, KeyEvent event) {
        // Accepts the Go, Done, Next, Send and Search IME actions, or a hardware Enter key-down.
        // Anything else returns false so the system handles it; for example, an unspecified action
        // with Enter key-up is rejected.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_SEARCH:
                break;
            default: {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    break;
                }
                return false;
            }
        }
        // The dropdown and keyboard are closed before navigating, and returning true consumes the
        // action.
        searchView.dismissDropDown();

        UiUtils.hideKeyboard(getActivity());

        navigateTo(searchView.getText().toString());
        return true;
    }

    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mi_copy_link: {
                // With no current tab there is no link to copy, so the item does nothing.
                WebTab tab = getViewModel().getCurrentTab();
                if (tab == null) {
                    break;
                }
                String url = tab.getUrl();
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(StringDecoder.decode(new byte[]{}, ""));
                // The clip has an empty label and the tab's URL as its text.
                clipboard.setPrimaryClip(ClipData.newPlainText("", url));
                Snackbar.make(getView(), StringDecoder.decode(new byte[]{}, ""), Snackbar.LENGTH_LONG).show();
                break;
            }
            case R.id.mi_add_bookmark: {
                WebTab tab = getViewModel().getCurrentTab();
                if (tab == null) {
                    break;
                }
                String url = tab.getUrl();
                if (TextUtils.isEmpty(url)) {
                    break;
                }
                // Only URLs that OkHttp's HttpUrl can parse, meaning http or https, are
                // bookmarked. The insert runs on an IO thread and the host is logged after it
                // completes; the Snackbar appears at once, before the insert finishes.
                HttpUrl httpUrl = HttpUrl.parse(url);
                if (httpUrl == null) {
                    break;
                }
                Completable.fromAction(() -> saveBookmark(url, tab)).subscribeOn(Schedulers.io()).subscribe(() -> logUrlHost(httpUrl));
                Snackbar.make(getView(), StringDecoder.decode(new byte[]{}, ""), Snackbar.LENGTH_LONG).show();
                break;
            }
            case R.id.mi_bookmark: {
                BookmarkDrawerFragment fragment = new BookmarkDrawerFragment();
                // Request code 100 ties the drawer to onActivityResult, which loads the returned
                // URL.
                fragment.setTargetFragment(this, 100);
                fragment.show(getFragmentStack(), true);
                break;
            }
            case R.id.mi_ad_block:
                // The check is flipped first and the new state pushed to AdBlocker, then logged.
                item.setChecked(!item.isChecked());
                AdBlocker.getInstance().setEnabled(getContext(), item.isChecked());
                AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), String.valueOf(item.isChecked()));
                break;
            case R.id.mi_update:
                AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""));
                // Opens this app's own package through AppLauncher.
                AppLauncher.openApp(getContext(), getContext().getPackageName());
                break;

            case R.id.mi_download_manager:
                new DownloadTaskFragment().show(getFragmentStack(), true);
                break;
            case R.id.mi_download_dir: {
                AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""));
                // Opens the download directory in the file manager.
                File file = AppStorage.getDownloadDir();
                FileManagerActivity.open(getActivity(), file.getAbsolutePath());
                break;
            }
            case R.id.mi_about:
                new AboutFragment().show(getFragmentStack(), true);
                break;
            case R.id.mi_accelerate_network:
                new NetworkAccelerationFragment().show(getFragmentStack(), true);
                break;

            case R.id.mi_sponsored:
                new SponsoredListFragment().show(getFragmentStack(), true);
                break;
            default:
                break;
        }
        // Returns true for every id, including unknown ones and the items that bail out early.
        return true;
    }

    /**
     * Runs on an IO thread, reading the tab's title and favicon when it runs rather than when the
     * item was tapped.
     */
    private void saveBookmark(String url, WebTab tab) {
        BookmarkEntity bookmark = new BookmarkEntity(tab.getTitle(), url, tab.getFavicon());
        AppDatabase.getInstance(getContext()).getBookmarkDao().insert(bookmark);
    }

    private static void logUrlHost(HttpUrl httpUrl) {
        AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), httpUrl.host());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkAccelerationEnabled(AccelerationStateEvent event) {
        // Updates the lightning icon. When acceleration turns off with the free quota used up, a
        // dialog offers a rewarded ad.
        int resId = event.enabled ? R.drawable.ic_lightning : R.drawable.ic_lightning_disabled;
        toolbar.getMenu().findItem(R.id.mi_accelerate_network).setIcon(resId);

        if (!event.enabled && ProxyManager.getInstance().isQuotaExhausted()) {
            MiscUtils.showConfirmDialog(getContext(), getString(R.string.network_acceleration), getString(R.string.run_out_of_free_data),
                    (dialog, which) -> onAccelerateDialogConfirm(dialog, which),
                    (dialog, which) -> onAccelerateDialogCancel(dialog, which));
        }
    }

    private void onAccelerateDialogConfirm(DialogInterface dialog, int which) {
        // The listener is installed on the shared RewardedAdManager before the ad is shown, so no
        // callback is missed. The offer dialog is closed and the choice logged.
        RewardedAdManager rewardedAdManager = RewardedAdManager.getInstance();
        rewardedAdManager.setListener(new RewardedAdManager.EmptyRewardedAdListener() {
            // Set only by onRewarded. On close it selects between granting the reward and the
            // not-finished message.
            private boolean rewarded;

            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (rewarded) {
                    AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    // After logging, the reward is granted and a dialog offers to open the
                    // acceleration screen.
                    ProxyManager.getInstance().grantReward(0);
                    MiscUtils.showConfirmDialog(BrowserFragment.this.getContext(), BrowserFragment.this.getString(R.string.bonus), BrowserFragment.this.getString(R.string.bonus_rewarded),
                            (rewardDialog, button) -> openAcceleration(rewardDialog, button),
                            (rewardDialog, button) -> onIgnored(rewardDialog, button));
                } else {
                    AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    MiscUtils.showConfirmDialog(BrowserFragment.this.getContext(), BrowserFragment.this.getString(R.string.bonus), BrowserFragment.this.getString(R.string.not_finish_ad_video),
                            (rewardDialog, button) -> onDialogDismiss(rewardDialog, button),
                            (rewardDialog, button) -> onDialogCancel(rewardDialog, button));
                }
            }

            private void openAcceleration(DialogInterface dialog, int which) {
                dialog.cancel();
                // A second acceleration screen is not stacked when one is already on top.
                if (!(BrowserFragment.this.getFragmentStack().getTopFragment() instanceof NetworkAccelerationFragment)) {
                    new NetworkAccelerationFragment().show(BrowserFragment.this.getFragmentStack(), true);
                }
            }

            private static void onDialogDismiss(DialogInterface dialog, int which) {
                dialog.cancel();
            }

            private static void onDialogCancel(DialogInterface dialog, int which) {
                dialog.cancel();
            }

            // The negative button adds nothing to the dialog's own closing.
            private static void onIgnored(DialogInterface dialog, int which) {
            }

        });
        rewardedAdManager.showRewardedAd();
        dialog.cancel();
        AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    private static void onAccelerateDialogCancel(DialogInterface dialog, int which) {
        // Declining the offer is only logged.
        AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    private int getSearchEngineIcon() {
        // Icon resource of the engine currently chosen in the view model.
        SearchEngine engine = getViewModel().getSearchEngine(getContext());
        return engine.getIconRes();
    }

    /**
     * Enabled buttons clear their filter; disabled ones get a grey SRC_ATOP filter. On the home
     * screen both are disabled.
     */
    private void updateNavButtons() {
        WebTab tab = getViewModel().getCurrentTab();
        if (tab == null) {
            this.backButton.setEnabled(false);
            this.backButton.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_ATOP);

            this.forwardButton.setEnabled(false);
            this.forwardButton.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_ATOP);
        } else {
            if (tab.getWebView().canGoBack()) {
                this.backButton.setEnabled(true);
                this.backButton.clearColorFilter();
            } else {
                this.backButton.setEnabled(false);
                this.backButton.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_ATOP);
            }

            if (tab.getWebView().canGoForward()) {
                this.forwardButton.setEnabled(true);
                this.forwardButton.clearColorFilter();
            } else {
                this.forwardButton.setEnabled(false);
                this.forwardButton.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    private void openDownloadManager() {
        // Same screen as the download-manager menu item.
        DownloadTaskFragment fragment = new DownloadTaskFragment();
        fragment.show(getFragmentStack(), true);
    }

    private void updateBadgeCount(DownloadSummary summary) {
        // The badge shows unfinished downloads; for example, total 5 with 3 finished shows 2.
        int count = summary.totalCount - summary.finishedCount;
        this.downloadBadge.setBadgeNumber(count);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 (the bookmark drawer) with RESULT_OK loads a URL, which is read from
        // data under EXTRA_URL.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            loadUrl(data.getStringExtra(EXTRA_URL));
        }
    }

    /**
     * Black full-window host for page fullscreen views. onTouchEvent returns true so touches the
     * custom view leaves unhandled do not reach views beneath it.
     */
    static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * TabListener attached to the current tab. It forwards WebView client and chrome events into
     * the fragment's UI and holds the fullscreen container, the one-time error-dialog flag and the
     * open download dialog.
     */
    private class BrowserWebClient implements TabListener {
        /**
         * Black container holding the fullscreen custom view
         */
        FullscreenContainer customViewContainer;
        /**
         * Set on the first connect or timeout dialog and never reset, so that dialog shows at most
         * once for this fragment's client.
         */
        private boolean errorDialogShown;
        /**
         * Last download prompt, checked so a new request is dropped while one is showing.
         */
        private AlertDialog downloadDialog;
        protected final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Checked in order: an asset-backed response first, then an empty response for blocked
            // ads. Otherwise null lets the WebView fetch normally.
            WebResourceResponse response = UrlUtils.openAssetResponse(view.getContext(), url);
            if (response != null) {
                return response;
            }
            if (AdBlocker.getInstance().shouldBlock(url)) {
                return AdBlocker.getInstance().getEmptyResponse();
            }
            return null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            loadingProgress.setProgress(newProgress);
            // At 100 the page is done and the right icon shows refresh; anything lower shows
            // delete/stop.
            if (newProgress == 100) {
                BrowserFragment.this.updateSearchRightIcon(false);
            } else {
                BrowserFragment.this.updateSearchRightIcon(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A URL with the decoded prefix asks for a new tab. The prefix is stripped and the
            // rest opened as a child of the current tab, or, at the tab limit, loaded in the
            // current tab.
            if (url.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                url = url.substring(StringDecoder.decode(new byte[]{}, "").length(), url.length());
                TabManager tabManager = BrowserFragment.this.getViewModel().getTabManager();
                if (tabManager.isTabLimitReached()) {
                    WebTab tab = BrowserFragment.this.getViewModel().getCurrentTab();
                    if (tab != null) {
                        tab.loadUrl(url);
                    }
                } else {
                    tabManager.openChildTab(BrowserFragment.this.getActivity(), url, BrowserFragment.this.getViewModel().getCurrentTab());
                }
                return true;
            }
            // Next UrlLauncher may hand the URL to another app, and blocked ad URLs are cancelled.
            // Returning false lets the WebView load it.
            if (UrlLauncher.openUrl(BrowserFragment.this.getActivity(), url)) {
                return true;
            }
            if (AdBlocker.getInstance().shouldBlock(url)) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new page invalidates the previous page's results, so the FAB is hidden, reset to
            // the grey download icon and the badge set to 0.
            loadingProgress.setVisibility(View.VISIBLE);
            setUrlText(url);

            videoFab.setVisibility(View.GONE);
            videoFab.setImageResource(R.drawable.ic_file_download_white_24dp);
            videoFab.setBackgroundTintList(getResources().getColorStateList(R.color.color_9c9c9c));
            fabBadge.setBadgeNumber(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // History is recorded for the current tab and the FAB is refreshed from the tab's
            // stored videos without animation. The current tab is used, not the callback's view.
            loadingProgress.setVisibility(View.GONE);
            WebTab tab = BrowserFragment.this.getViewModel().getCurrentTab();
            if (tab != null) {
                BrowserFragment.this.saveHistory(tab.getUrl(), tab.getTitle(), tab.getFavicon());
                BrowserFragment.this.updateDownloadButton(tab.getVideos(), false);
            }
        }

        @Override
        public void onVisitedHistoryUpdated(WebView view, String url, boolean isReload) {
            // Extraction restarts on every new navigation, and on a reload only if the tab has no
            // videos yet. For example, reloading a page with results skips it. A current tab is
            // expected here.
            setUrlText(url);
            updateNavButtons();
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""));

            WebTab tab = BrowserFragment.this.getViewModel().getCurrentTab();
            if (!isReload || tab.getVideos() == null) {
                BrowserFragment.this.startExtraction(url);
            }
            // When the view model has a script for this URL, it is wrapped between a decoded
            // prefix and suffix and run in the current tab.
            String script = BrowserFragment.this.getViewModel().getExtractorScript(url);
            if (script != null) {
                script = StringDecoder.decode(new byte[]{}, "") + script + StringDecoder.decode(new byte[]{}, "");
                BrowserFragment.this.getViewModel().getCurrentTab().runScript(script);
            }
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Landscape orientation and hidden toolbar and tab view are applied before the check.
            // A second custom view is refused through onCustomViewHidden, with those changes still
            // in place.
            UiUtils.setScreenOrientation(BrowserFragment.this.getActivity(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            BrowserFragment.this.toolbar.setVisibility(View.GONE);
            BrowserFragment.this.getViewModel().getCurrentTab().getView().setVisibility(View.GONE);
            if (BrowserFragment.this.customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The container goes on the window's decor view so it covers the whole screen. The
            // view and callback are stored for onHideCustomView and onBackPressed.
            FrameLayout decor = (FrameLayout) BrowserFragment.this.getActivity().getWindow().getDecorView();
            this.customViewContainer = new FullscreenContainer(BrowserFragment.this.getContext());
            this.customViewContainer.addView(view, fullscreenParams);
            decor.addView(this.customViewContainer, fullscreenParams);
            BrowserFragment.this.customView = view;
            BrowserFragment.this.customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            // Without an active custom view nothing happens, so a repeated call is a no-op.
            if (BrowserFragment.this.customView == null) {
                return;
            }
            UiUtils.setScreenOrientation(BrowserFragment.this.getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            BrowserFragment.this.toolbar.setVisibility(View.VISIBLE);
            BrowserFragment.this.customView.setVisibility(View.GONE);

            FrameLayout decorView = (FrameLayout) BrowserFragment.this.getActivity().getWindow().getDecorView();

            // Teardown order: view out of the container, container out of the decor, fields
            // cleared, WebView notified, then the tab view shown again.
            this.customViewContainer.removeView(BrowserFragment.this.customView);
            decorView.removeView(this.customViewContainer);
            this.customViewContainer = null;

            BrowserFragment.this.customView = null;
            BrowserFragment.this.customViewCallback.onCustomViewHidden();
            BrowserFragment.this.customViewCallback = null;

            BrowserFragment.this.getViewModel().getCurrentTab().getView().setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // Title and icon changes post a TabUpdatedEvent so subscribers can refresh tab
            // listings.
            EventBus.getDefault().post(new TabUpdatedEvent());
        }

        @Override
        public void onPageIconReceived(WebView webView, Bitmap icon) {
            EventBus.getDefault().post(new TabUpdatedEvent());
        }

        @Override
        public void onBlocked(boolean blocked) {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage msg) {
            // false keeps the default console handling; onCreateWindow below likewise creates no
            // new window.
            return false;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, int errorCode, CharSequence description) {
            // Only connect and timeout errors count, and the dialog is skipped once shown or while
            // the proxy is active. It cannot be cancelled: yes opens the acceleration screen and
            // no does nothing.
            if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                if (this.errorDialogShown || ProxyManager.getInstance().isProxyServerActive()) {
                    return;
                }
                this.errorDialogShown = true;
                Context context = view.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(StringDecoder.decode(new byte[]{}, ""))
                        .setMessage(StringDecoder.decode(new byte[]{}, ""))
                        .setCancelable(false)
                        .setPositiveButton(view.getResources().getString(R.string.absolutely_yes), (dialog, which) -> openNetworkAcceleration(dialog, which))
                        .setNegativeButton(view.getResources().getString(R.string.no), (dialog, which) -> onIgnored(dialog, which));
                builder.show();
            }
        }

        private void openNetworkAcceleration(DialogInterface dialog, int which) {
            NetworkAccelerationFragment fragment = new NetworkAccelerationFragment();
            fragment.show(BrowserFragment.this.getFragmentStack(), true);
        }

        @Override
        public void onVideoInfoParsed(String url, Extractor extractor, boolean supported) {
            // The badge is reset, and the FAB is hidden for unsupported extractors and shown
            // otherwise, with the download icon.
            fabBadge.setBadgeNumber(0);

            if (extractor.isUnsupported()) {
                videoFab.setVisibility(View.GONE);
            } else {
                videoFab.setVisibility(View.VISIBLE);
            }
            videoFab.setImageResource(R.drawable.ic_file_download_white_24dp);
        }

        @Override
        public void onVideoListParsed(String url, ExtractResult[] videos, boolean supported) {
            // While attached to an activity, results update the FAB with animation. Detached, they
            // are only logged, with separate events for supported and unsupported URLs.
            if (getActivity() != null) {
                updateDownloadButton(videos, true);
            } else if (supported) {
                AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
            } else {
                AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
            }
        }

        @Override
        public void onVideoParseError(String url, Throwable cause, boolean supported) {
            // The wait dialog closes, and null drives updateDownloadButton to a count of 0, giving
            // the refresh or download icon on grey.
            dismissProgressDialog();
            if (getActivity() != null) {
                updateDownloadButton(null, false);
            }
        }

        @Override
        public void onFileLoaded(String url, boolean supported) {
            // Nothing to do.
        }

        /**
         * Asks the user whether to download the given file.
         */
        @Override
        public void onDownloadRequested(String url, String json, String mimeType) {
            // While a prompt is showing, later requests are dropped. The JSON is parsed with Gson
            // into an ExtractResult for the download button.
            AlertDialog dialog = this.downloadDialog;
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), mimeType);
            final ExtractResult result = new com.google.gson.Gson()
                    .fromJson(json, new com.google.gson.reflect.TypeToken<ExtractResult>() {
                    }.getType());
            this.downloadDialog = new AlertDialog.Builder(getContext())
                    .setPositiveButton(R.string.download, (d, which) -> startDownload(result, d, which))
                    .setNegativeButton(R.string.cancel, (d, which) -> onDownloadCancelled(d, which))
                    .setMessage(R.string.download_fb_video_tip)
                    .create();
            this.downloadDialog.show();
        }

        private static void startDownload(ExtractResult result, DialogInterface dialog, int which) {
            // Hands the parsed result to AccelerationManager.
            AccelerationManager.getInstance().download(result, 0);
        }

        private static void onDownloadCancelled(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        private static void onIgnored(DialogInterface dialog, int which) {
        }
    }

    /**
     * Each call builds a new dialog from a custom layout and stores it in progressDialog. Its
     * button only closes the dialog; extraction continues, but the list will no longer open by
     * itself.
     */
    private void showProgressDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_progress_bar, null, false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(view);
        progressDialog = alertDialogBuilder.create();

        progressDialog.show();
        view.findViewById(R.id.btn_i_will_wait).setOnClickListener(v -> onProgressCancelClick(v));
        AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""));
    }

    private void onProgressCancelClick(View v) {
        dismissProgressDialog();
    }

    /**
     * Returns true only when a dialog was actually closed, which updateDownloadButton relies on.
     */
    private boolean dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean isTabSwipeEnabled() {
        // Swiping between tabs is disabled on this screen.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // A visible guide overlay is hidden first. Its key is cleared on the tab without being
        // saved as seen, so the guide can appear again later.
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            WebTab tab = getViewModel().getCurrentTab();
            if (tab != null) {
                tab.setGuideKey(null);
            }
            overlayView.setVisibility(View.GONE);
            return true;
        }

        WebTab tab = getViewModel().getCurrentTab();
        if (tab != null) {
            // With a tab open, in order: leave the search field for the page, exit fullscreen,
            // then let the tab go back or stop loading.
            if (searchView.hasFocus()) {
                tab.getWebView().requestFocus();
                return true;
            }
            if (this.customView != null) {
                webClient.onHideCustomView();
                return true;
            }
            if (tab.goBackOrStop()) {
                return true;
            }
        } else if (tabPagerController != null) {
            // On the home screen the current page handles back first, then any page other than 0
            // returns to page 0.
            if (tabPagerController.getCurrentFragment().onBackPressed()) {
                return true;
            }

            int index = tabPagerController.getCurrentPage();
            if (index != 0) {
                tabPagerController.selectPage(0, true);
                return true;
            }
        }

        // If none of the above applied, a previous tab is restored if possible, and otherwise the
        // default handling runs.
        if (getViewModel().getTabManager().canRestorePreviousTab()) {
            getViewModel().getTabManager().restorePreviousTab();
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Opens the video download for the current tab.
     */
    private void openVideoDownload() {
        // The request is flagged on the download service first, and a current tab is required.
        DownloadManager.getDownloadService().setUserRequested(true);

        WebTab tab = getViewModel().getCurrentTab();
        ExtractResult[] videos = tab.getVideos();
        if (videos == null || videos.length == 0) {
            // No videos yet: retry the extraction if needed and wait for it.
            if (tab.isParseFailed() || tab.isLoadCompleted()) {
                startExtraction(tab.getUrl());
            }
            showProgressDialog();
            return;
        }

        Bundle args = new Bundle();
        // A lone non-playlist result opens the single-video screen; anything else opens the list.
        // For example, one playlist result or two results both go to the list.
        boolean isSingleVideo = videos.length == 1 && !videos[0].isPlaylist;
        if (isSingleVideo) {
            args.putParcelable(StringDecoder.decode(new byte[]{}, ""), videos[0]);
            VideoInfoFragment fragment = new VideoInfoFragment();
            fragment.setArguments(args);
            fragment.show(getFragmentStack(), true);
        } else {
            args.putParcelableArray(StringDecoder.decode(new byte[]{}, ""), videos);
            VideoInfoListFragment fragment = new VideoInfoListFragment();
            fragment.setArguments(args);
            fragment.show(getFragmentStack(), true);
        }
        AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Shows the guide overlay once for the given key.
     */
    private void showOverlayGuide(String key) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);
        // A key already marked true in the decoded preferences file shows nothing. Otherwise the
        // tab keeps the key, so onTabSwitched can show the guide again, and the overlay is shown
        // or inflated once.
        if (!sharedPreferences.getBoolean(key, false)) {
            getViewModel().getCurrentTab().setGuideKey(key);
            View overlay = this.overlayView;
            if (overlay != null) {
                overlay.setVisibility(View.VISIBLE);
                return;
            }
            this.overlayView = ((ViewStub) findView(R.id.layout_browser_overlay_stub)).inflate()
                    .findViewById(R.id.layout_browser_overlay);
            // The overlay consumes every touch, so the page beneath cannot be used until the guide
            // is dismissed.
            this.overlayView.setOnTouchListener((view, event) -> onOverlayTouch(view, event));
            this.overlayView.findViewById(R.id.btn_got_it).setOnClickListener(view -> onOverlayGotItClick(sharedPreferences, view));
        }
    }

    private void onOverlayGotItClick(SharedPreferences preferences, View view) {
        View overlay = this.overlayView;
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
            WebTab tab = getViewModel().getCurrentTab();
            if (tab != null) {
                String key = tab.getGuideKey();
                // Only the got-it button marks the guide as seen, using the key stored on the
                // current tab; apply() writes asynchronously.
                if (key != null) {
                    tab.setGuideKey(null);
                    preferences.edit().putBoolean(key, true).apply();
                }
            }
        }
    }

    @Override
    public void onTabSwitched(WebTab oldTab, WebTab newTab) {
        // The old tab loses the listener and its view. A null old tab means the home screen was
        // showing, so the home view is removed instead.
        if (oldTab != null) {
            oldTab.setTabListener(null);
            browserContainer.removeView(oldTab.getView());
        } else {
            browserContainer.removeView(mainContentView);
        }
        if (newTab != null) {
            browserContainer.addView(newTab.getView(), 0);
            setUrlText(newTab.getUrl());
            searchView.clearFocus();
            updateSearchRightIcon(newTab.isProgressing());
            newTab.getWebView().requestFocus();
            newTab.setTabListener(webClient);
            // Extract states 0 and 2 hide the FAB with badge 0; any other state shows it and
            // refreshes it without animation.
            int state = newTab.getExtractState();
            if (state != 0 && state != 2) {
                videoFab.setVisibility(View.VISIBLE);
                updateDownloadButton(newTab.getVideos(), false);
            } else {
                videoFab.setVisibility(View.GONE);
                fabBadge.setBadgeNumber(0);
            }
            // Bookmark and copy-link are visible only while a tab is shown.
            toolbar.getMenu().findItem(R.id.mi_add_bookmark).setVisible(true);
            toolbar.getMenu().findItem(R.id.mi_copy_link).setVisible(true);
            // A pending guide key on the tab brings the overlay back; otherwise any visible
            // overlay is hidden.
            String key = newTab.getGuideKey();
            if (key != null) {
                showOverlayGuide(key);
            } else {
                View overlay = this.overlayView;
                if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                    this.overlayView.setVisibility(View.GONE);
                }
            }
        } else {
            // With no new tab the menu items and overlay are hidden; the home view itself is added
            // only by showHomeContent.
            toolbar.getMenu().findItem(R.id.mi_add_bookmark).setVisible(false);
            toolbar.getMenu().findItem(R.id.mi_copy_link).setVisible(false);
            View overlay = this.overlayView;
            if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                this.overlayView.setVisibility(View.GONE);
            }
        }
        // Navigation buttons are refreshed after every switch, including to the home screen.
        updateNavButtons();
    }

    @Override
    public void onTabRemoved(WebTab tab) {
        // Removing the last tab returns to the home screen.
        if (getViewModel().getTabManager().getTabs().isEmpty()) {
            showHomeContent();
        }
    }

    @Override
    public void onTabAdded(WebTab tab) {
        // onTabFocused is empty, so a new tab only reloads its URL.
        onTabFocused(tab);
        tab.reloadUrl();
    }

    private void setUrlText(String url) {
        // The text passes through UserIdentity.replaceIdWithPlaceholder before display; the home
        // screen passes null.
        searchView.setText(UserIdentity.replaceIdWithPlaceholder(getContext(), url));
    }

    private static boolean onOverlayTouch(View v, MotionEvent evt) {
        // Consuming every touch keeps the overlay modal.
        return true;
    }

    private void insertHistory(String url, String title, Bitmap icon) {
        // Runs on an IO thread; the entry is handed to SocialIconCache.cacheLink.
        HistoryEntity history = new HistoryEntity(title, url, icon);
        SocialIconCache.cacheLink(getContext(), history);
    }

    /**
     * Inserts a page visiting history into the database.
     */
    private void saveHistory(String url, String title, Bitmap icon) {
        // Empty URLs and URLs OkHttp cannot parse, for example non-http schemes, are not recorded.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        Completable.fromAction(() -> insertHistory(url, title, icon)).subscribeOn(Schedulers.io()).subscribe();
    }

    private void startExtraction(String url) {
        // The view model's video results are cleared before the current tab starts a new
        // extraction, so stale results are not shown.
        getViewModel().resetVideos();
        getViewModel().getCurrentTab().startExtraction(url);
    }

    private void navigateTo(String url) {
        // The emptiness check runs before trimming, so a blank string of spaces still goes on. The
        // URL is logged truncated to 100 characters.
        if (url.isEmpty()) {
            return;
        }
        AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorLogger.truncate(url, 100));
        // One decoded query opens the accelerated-domain list instead of loading anything.
        if (url.equals(StringDecoder.decode(new byte[]{}, ""))) {
            new AcceleratedDomainListFragment().show(getFragmentStack(), true);
            return;
        }

        String prefix = getViewModel().getSearchEngine(getContext()).getSearchUrl() + StringDecoder.decode(new byte[]{}, "");
        WebTab tab = getViewModel().getCurrentTab();
        // Input is normalised with the engine's search URL plus a decoded suffix as the search
        // prefix. The current tab stops and loads the result, or on the home screen a new tab is
        // opened; openTab may return null.
        url = UrlUtils.normalizeUrl(url.trim(), true, prefix);
        if (tab != null) {
            tab.getWebView().stopLoading();
            tab.loadUrl(url);
            tab.getWebView().requestFocus();
        } else {
            tab = getViewModel().getTabManager().openTab(getActivity(), url);
            if (tab != null) {
                tab.getWebView().requestFocus();
            }
        }
    }

    /**
     * Empty; onTabAdded calls it before reloading.
     */
    private void onTabFocused(WebTab tab) {
    }
}
