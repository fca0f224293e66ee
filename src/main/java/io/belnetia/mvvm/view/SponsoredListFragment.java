/*
 * Shows a list of RemoteConfigItem entries loaded by the view model, each with an icon, title,
 * description and install button. The view starts in the loading state, and a bound loaded flag
 * then switches it to content or an error message. The config is reloaded on every resume. Tapping
 * install opens the item's url through TabManager and closes the screen.
 */
package io.belnetia.mvvm.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.FragmentContentLayout;
import cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter;

import com.StringDecoder;

import io.belnetia.R.id;
import io.belnetia.R.layout;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.BaseStatefulFragment;
import io.belnetia.mvvm.viewmodel.RemoteConfigViewModel;
import io.belnetia.pojo.RemoteConfigItem;
import io.belnetia.pojo.TabManager;

@FragmentContentLayout(layout = layout.layout_recycler_view, container = id.easyfragment_layout_content_container)
public class SponsoredListFragment extends BaseStatefulFragment<RemoteConfigViewModel> {
    @BindView(id.rv_list)
    private RecyclerView appList;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setToolbarTitle(StringDecoder.decode(new byte[]{}, ""));
        setToolbarNavigation(io.belnetia.R.drawable.fm_ic_back, view -> onBackClick(view));
        RecyclerAdapter adapter = new RecyclerAdapter.Builder().recyclerView(appList)
                .layoutManager(new FixBugLinearLayoutManager(getContext()))
                .itemLayout(layout.layout_sponsored_item, (view, index) -> bindInstallButton(view, index),
                        (RecyclerView list, RecyclerAdapter.DataHolder holder, RemoteConfigItem item, int position) -> bindSponsoredItem(list, holder, item, position))
                .build();
        bindValueWithAdapter(StringDecoder.decode(new byte[]{}, ""), adapter);
        bindValue(StringDecoder.decode(new byte[]{}, ""), (Boolean loaded) -> onLoadedChanged(loaded));
        showLoading();
    }

    private void onBackClick(View view) {
        close(false);
    }

    /**
     * Attached once per view holder. The click reads the item from the tag set in
     * bindSponsoredItem, so a recycled row opens the url of the item it currently shows.
     */
    private void bindInstallButton(RecyclerView view, RecyclerAdapter.ViewHolder holder) {
        holder.findView(id.btn_install).setOnClickListener(button -> onInstallClick(holder, button));
    }

    private void onInstallClick(RecyclerAdapter.ViewHolder holder, View button) {
        RemoteConfigItem item = (RemoteConfigItem) holder.getItemView().getTag();
        TabManager.getInstance().openUrl(getActivity(), item.url);
        close(false);
    }

    /**
     * Runs on every bind and must keep setting the tag, which is the only link from an item view
     * back to its RemoteConfigItem.
     */
    private static void bindSponsoredItem(RecyclerView list, RecyclerAdapter.DataHolder holder, RemoteConfigItem item, int position) {
        holder.setValue(id.iv_icon, item.iconUrl);
        holder.setValue(id.tv_title, item.title);
        holder.setValue(id.tv_desc, item.description);

        // store item to view
        holder.getItemView().setTag(item);
    }

    /**
     * A false value shows the error text instead of content; until the first value arrives, the
     * view stays in the loading state set in onViewCreated.
     */
    private void onLoadedChanged(Boolean loaded) {
        if (loaded) {
            showContent();
        } else {
            showErrorMessage(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Reloads on every resume, not only on first creation, so returning to the screen fetches the
     * config again.
     */
    @Override
    public void onResume() {
        super.onResume();
        getViewModel().loadConfig();
    }
}
