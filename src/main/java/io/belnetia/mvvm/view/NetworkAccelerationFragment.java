/*
 * Controls network acceleration: a switch turns it on or off through NetworkAccelerationViewModel,
 * and bound values drive the remaining-data text, its progress bar and the running state. A reward
 * button either shares the app or plays a rewarded ad, chosen by a remote config value. Granted
 * rewards go through ProxyManager and are followed by a view model refresh. EventBus share-reward
 * events also trigger a delayed refresh, which is why the fragment stays registered from
 * onViewCreated until onDestroy. Interstitials are shown from the toolbar menu and, at most once
 * per MainActivity when FrequencyLimiter allows, on a user toggle.
 */
package io.belnetia.mvvm.view;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.easyfragment.annotation.FragmentContentLayout;

import com.StringDecoder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.belnetia.R.color;
import io.belnetia.R.drawable;
import io.belnetia.R.id;
import io.belnetia.R.layout;
import io.belnetia.R.menu;
import io.belnetia.R.string;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.app.MainActivity;
import io.belnetia.common.util.AdManager;
import io.belnetia.common.util.AppIntents;
import io.belnetia.common.util.FrequencyLimiter;
import io.belnetia.common.util.MiscUtils;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.flags.ShareRewardEvent;
import io.belnetia.mvvm.view.base.BaseStatefulFragment;
import io.belnetia.mvvm.viewmodel.NetworkAccelerationViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@FragmentContentLayout(layout = layout.layout_network_acceleration_control, container = id.easyfragment_layout_content_container)
public class NetworkAccelerationFragment extends BaseStatefulFragment<NetworkAccelerationViewModel> {
    /**
     * Read from FirebaseRemoteConfig in onViewCreated to choose between the ad path and the share
     * path for rewards.
     */
    public static final String keyRemoteConfig = StringDecoder.decode(new byte[]{}, "");
    @BindView(id.cb_switch)
    private CheckBox switchBox;

    @BindView(id.tv_state)
    private TextView stateText;

    @BindView(id.btn_get_more_free_data)
    private Button rewardButton;

    @BindView(id.pb_remaining_data)
    private ProgressBar remainingProgress;

    /**
     * The EventBus registration here pairs with the unregister in onDestroy. The three bindings
     * are set before refresh, so the first values the view model publishes reach the text,
     * progress bar and switch.
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        EventBus.getDefault().register(this);

        // watchAd is fixed for the life of this view: it picks both the button label and the
        // branch onRewardClick takes.
        boolean watchAd = StringDecoder.decode(new byte[]{}, "").equals(FirebaseRemoteConfig.getInstance().getString(keyRemoteConfig));
        setToolbarTitle(getString(string.network_acceleration));
        getToolbar().inflateMenu(menu.ad_menu);
        // Every toolbar menu item shows an interstitial, whatever its id.
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AdManager.getInstance().showInterstitial();
                return true;
            }
        });
        setToolbarNavigation(drawable.ic_arrow_back_white_24dp, view -> onBackClick(view));
        showContent();
        bindViewValue(StringDecoder.decode(new byte[]{}, ""), id.tv_remaining_data);
        bindValue(StringDecoder.decode(new byte[]{}, ""), (Integer percent) -> setProgress(percent));
        bindValue(StringDecoder.decode(new byte[]{}, ""), (Boolean running) -> onRunningChanged(running));
        getViewModel().refresh();
        switchBox.setOnCheckedChangeListener((button, checked) -> onSwitchChanged(button, checked));
        rewardButton.setText(watchAd ? string.watch_ad_to_get_more_free_data : string.share_to_get_more_free_data);
        setViewClickListener(id.btn_get_more_free_data, view -> onRewardClick(watchAd, view));
    }

    private void onBackClick(View view) {
        close(true);
    }

    private void setProgress(Integer percent) {
        remainingProgress.setProgress(percent);
    }

    private void onRunningChanged(Boolean running) {
        updateState(running);
        switchBox.setChecked(running);
    }

    /**
     * onRunningChanged calls setChecked, which also fires this listener. The isPressed check lets
     * only a user tap show the interstitial and change the view model, so model updates cannot
     * loop back into it.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            showInterstitialOnce();
            getViewModel().setAccelerationEnabled(isChecked);
            updateState(isChecked);
        }
    }

    /**
     * When watchAd is false the share path runs. If shareWithChooser returns false, reward 2 is
     * granted at once and the view model is refreshed 3 seconds later; otherwise nothing more
     * happens here.
     */
    private void onRewardClick(boolean watchAd, View view) {
        if (!watchAd) {
            boolean result = AppIntents.shareWithChooser(getContext(), getString(string.gp_share_content) + StringDecoder.decode(new byte[]{}, "") + getContext().getPackageName(), StringDecoder.decode(new byte[]{}, ""));

            if (!result) {
                ProxyManager.getInstance().grantReward(2);
                postDelayed(() -> refreshAfterShare(), 3000L);
            }
            return;
        }

        // load ad when share to earn is disabled
        RewardedAdManager adManager = RewardedAdManager.getInstance();
        // The listener is installed before showRewardedAd so that this instance receives the
        // callbacks; rewarded starts false and flips only in onRewarded, so closing the video
        // early takes the no-reward branch.
        adManager.setListener(new RewardedAdManager.EmptyRewardedAdListener() {
            private boolean rewarded;
            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
                rewarded = true;
            }

            // A rewarded viewing logs, grants reward 0 and shows a dialog whose two buttons both
            // refresh the view model; an unrewarded one logs and shows a dialog with a single
            // action and no refresh.
            @Override
            public void onRewardedVideoAdClosed() {
                if (rewarded) {
                    AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    // reward network boost by invoking proxy reward.
                    ProxyManager.getInstance().grantReward(0);

                    // show reward congratulations
                    MiscUtils.showConfirmDialog(NetworkAccelerationFragment.this.getContext(), NetworkAccelerationFragment.this.getString(string.bonus), NetworkAccelerationFragment.this.getString(string.bonus_rewarded), (dialog, which) -> onRewardConfirmed(dialog, which), (dialog, which) -> onRewardCancelled(dialog, which));
                } else {
                    AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    // show no rewards message
                    MiscUtils.showConfirmDialog(NetworkAccelerationFragment.this.getContext(), NetworkAccelerationFragment.this.getString(string.bonus), NetworkAccelerationFragment.this.getString(string.not_finish_ad_video), (dialog, which) -> onDialogDismissed(dialog, which), null);
                }
            }

            private void onRewardConfirmed(DialogInterface dialog, int which) {
                dialog.cancel();
                getViewModel().refresh();
            }

            private void onRewardCancelled(DialogInterface dialog, int which) {
                dialog.cancel();
                getViewModel().refresh();
            }

            private void onDialogDismissed(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        adManager.showRewardedAd();
    }

    private void refreshAfterShare() {
        getViewModel().refresh();
    }

    /**
     * Sets both the colour and the label from one flag, and is used for model updates and user
     * taps alike.
     */
    private void updateState(boolean isChecked) {
        stateText.setTextColor(isChecked ? getResources().getColor(color.color_1AAD19) : getResources().getColor(color.colorAccent));
        stateText.setText(isChecked ? string.running : string.stopped);
    }

    private void refreshAfterReward() {
        getViewModel().refresh();
    }

    /**
     * EventBus delivers this on the main thread, and only while the fragment is registered,
     * between onViewCreated and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareRewarded(ShareRewardEvent event) {
        // wait 3 seconds before refreshing
        postDelayed(() -> refreshAfterReward(), 3000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    // shows an interstitial ad once per activity when the limiter allows it
    private void showInterstitialOnce() {
        // The cast assumes the host is MainActivity. The shown flag lives on the activity, so
        // recreating this fragment in the same activity does not show the interstitial again.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (FrequencyLimiter.allowSecondRule() && !mainActivity.accelerationInterstitialShown) {
            mainActivity.accelerationInterstitialShown = true;
            AdManager.getInstance().showInterstitial();
        }
    }
}
