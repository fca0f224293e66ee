/*
 * Shows the home screen: four usage counters, a grid of recent history pages and a banner ad. The
 * counters come from Preferences and the AdBlocker singleton, and are reformatted when the view is
 * created and on each onStart. The grid adapter is bound to a view-model value that
 * RecentViewModel.loadRecentHistory fills. Each item view carries its PageEntity in its tag. A tap
 * uses that entry to load its url in the current tab or open it through TabManager, and the
 * long-press menu uses it to delete the entry from the database.
 */
package io.belnetia.mvvm.view;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.LifecycleListener;
import cn.uc.android.lib.easyfragment.annotation.FragmentContentLayout;
import cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter;

import com.StringDecoder;
import com.google.android.gms.ads.AdView;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.belnetia.R.drawable;
import io.belnetia.R.id;
import io.belnetia.R.layout;
import io.belnetia.R.menu;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.common.util.AdBlocker;
import io.belnetia.common.util.AdLoader;
import io.belnetia.common.util.Preferences;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.history.PageEntity;
import io.belnetia.mvvm.view.base.BaseStatefulFragment;
import io.belnetia.mvvm.viewmodel.RecentViewModel;
import io.belnetia.pojo.TabManager;
import io.belnetia.pojo.WebTab;

@FragmentContentLayout(layout = layout.layout_home, container = id.easyfragment_layout_content_container)
public class HomeFragment extends BaseStatefulFragment<RecentViewModel> {
    /**
     * Passed as the third argument of the analytics message each time the fragment becomes
     * visible; it is decoded once, when the class loads.
     */
    private static final String screenEvent = StringDecoder.decode(new byte[]{}, "");
    private RecyclerView historyList;
    private TextView parseCountText;
    private TextView adsCountText;
    private TextView videoCountText;
    private TextView timeCountText;

    /**
     * Setup runs in a fixed order: the stats views are looked up before updateStats writes to
     * them, and the history adapter is bound before the view model is asked for recent history.
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        parseCountText = (TextView) findView(id.stats_text_parse_count);
        adsCountText = (TextView) findView(id.stats_text_ads_count);
        videoCountText = (TextView) findView(id.stats_text_video_count);
        timeCountText = (TextView) findView(id.stats_text_time_count);
        initHistoryList();
        getViewModel().loadRecentHistory(this);
        setupAdView();
        updateStats();
    }

    /**
     * Reads three counters from Preferences, where a missing key gives 0, and the blocked-ad count
     * from AdBlocker, then formats each one.
     */
    private void updateStats() {
        parseCountText.setText(formatCount(Preferences.getIntOrDefault(getContext(), StringDecoder.decode(new byte[]{}, ""), 0)));
        adsCountText.setText(formatCount(AdBlocker.getInstance().getBlockedCount()));
        videoCountText.setText(formatCount(Preferences.getIntOrDefault(getContext(), StringDecoder.decode(new byte[]{}, ""), 0)));
        timeCountText.setText(formatDuration(Preferences.getIntOrDefault(getContext(), StringDecoder.decode(new byte[]{}, ""), 0)));
    }

    /**
     * Shortens a count by integer division plus a suffix for its range: 999 stays 999, 2500 gives
     * 2 with the first suffix, and 1500000 gives 1 with the second; the fraction is dropped, not
     * rounded.
     */
    private String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }

        if (count < 1000 * 1000) {
            return count/1000 + StringDecoder.decode(new byte[]{}, "");
        }

        if (count < 1000 * 1000 * 1000) {
            return count/1000/1000 + StringDecoder.decode(new byte[]{}, "");
        }

        if (count < 1000L * 1000 * 1000 * 1000) {
            return count/1000/1000/1000 + StringDecoder.decode(new byte[]{}, "");
        }

        return (count/1000/1000/1000/1000) + StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Picks a unit by size with truncating division: 45 gives 45 with the first suffix, 90 gives
     * 90 / 60 = 1 with the second, and 7200 gives 7200 / 3600 = 2 with the third; every value from
     * 3600 up uses that last unit.
     */
    private String formatDuration(int duration) {
        if (duration < 60) {
            return duration + StringDecoder.decode(new byte[]{}, "");
        }

        if (duration < 3600) {
            return duration / 60 + StringDecoder.decode(new byte[]{}, "");
        }

        return duration/3600 + StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Starts an ad load, then forwards the fragment's resume, pause and destroy callbacks to the
     * same AdView, so the banner pauses with the screen and is destroyed with it.
     */
    private void setupAdView() {
        AdView adView = (AdView) findView(id.ad_view);
        AdLoader.loadAd(adView);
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
    }

    /**
     * Refreshes the stats on each start, so counters changed while another screen was in front
     * show when this one returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateStats();
    }

    private void initHistoryList() {
        historyList = (RecyclerView) findView(id.rv_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        RecyclerAdapter adapter = new RecyclerAdapter.Builder().recyclerView(historyList)
                .layoutManager(layoutManager)
                .itemLayout(layout.history_list_item, new RecyclerAdapter.OnBindViewListener() {
                    @Override
                    public void onBindView(RecyclerView view, RecyclerAdapter.ViewHolder holder) {
                        // Runs once per created view holder, so these handlers read the current
                        // entry from the item view's tag, which onBindData rewrites on every bind;
                        // a recycled view then acts on the entry it now shows.
                        View itemView = holder.getItemView();
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PageEntity history = (PageEntity) view.getTag();
                                WebTab tab = TabManager.getInstance().getCurrentTab();
                                if (tab == null) {
                                    // no current tab: open the url
                                    TabManager.getInstance().openUrl(getContext(), history.url);
                                } else {
                                    // change current url
                                    tab.loadUrl(history.url);
                                }
                            }
                        });

                        itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // The popup anchors to the item view and reads the entry from its
                                // tag when a menu item is chosen, not when the menu opens.
                                PopupMenu popup = new PopupMenu(itemView.getContext(), itemView);
                                popup.inflate(menu.history_menu);
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        PageEntity history = (PageEntity) itemView.getTag();
                                        if (menuItem.getItemId() == id.menu_remove) {
                                            // The delete runs on the io scheduler, keeping the
                                            // database write off the main thread.
                                            Completable.fromAction(new io.reactivex.functions.Action() {
                                                @Override
                                                public void run() {
                                                    AppDatabase.getInstance(itemView.getContext()).getPageDao().delete(new PageEntity[]{history});
                                                }
                                            }).subscribeOn(Schedulers.io()).subscribe();
                                            // True marks the remove item as handled; any other
                                            // menu item returns false and is not consumed.
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                                popup.show();
                                return true;
                            }
                        });
                    }
                }, new RecyclerAdapter.OnBindDataListener() {
                    @Override
                    public void onBindData(RecyclerView view, RecyclerAdapter.DataHolder holder, Object dataBinding, int position) {
                        PageEntity item = (PageEntity) dataBinding;
                        // An entry without an icon gets the default drawable set directly;
                        // otherwise the icon value goes through the holder's setValue.
                        if (item.icon == null) {
                            ((ImageView)holder.findView(id.iconImage)).setImageResource(drawable.ic_net_black_24dp);
                        } else {
                            holder.setValue(id.iconImage, item.icon);
                        }

                        holder.setValue(id.textTitle, item.title);
                        // Both click handlers read the entry from this tag, so it must be set on
                        // every bind.
                        holder.getItemView().setTag(item);
                    }
                }, null)
                .build();
        // Ties the adapter to the view-model value under this key, so the grid contents follow
        // that value.
        bindValueWithAdapter(StringDecoder.decode(new byte[]{}, ""), adapter);

        // update histories in view model
        getViewModel().loadRecentHistory(this);
    }

    /**
     * Logs a screen event only when the fragment becomes visible; hiding it logs nothing.
     */
    @Override
    public void setUserVisibleHint(boolean shown) {
        super.setUserVisibleHint(shown);
        if (shown) {
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), screenEvent);
        }
    }
}
