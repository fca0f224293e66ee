/*
 * Holds one process-wide rewarded video ad and forwards its callbacks to a single optional
 * listener. initialize runs only when a remote-config boolean is true, and must come first. Until
 * then every public method except initialize returns early. showRewardedAd plays a loaded ad, or
 * starts a load behind a non-cancelable dialog. When that load finishes, onRewardedVideoAdLoaded
 * shows the ad. After each close the ad reloads, and release tears everything down so initialize
 * can run again.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.belnetia.R;

public class RewardedAdManager implements RewardedVideoAdListener {
    /**
     * Created eagerly, so getInstance never returns null, even before initialize.
     */
    private static RewardedAdManager instance = new RewardedAdManager();
    public static RewardedAdManager getInstance() {
        return instance;
    }

    private Context context;
    private RewardedVideoAd rewardedAd;
    private View dialogView;
    private AlertDialog dialog;

    private RewardedVideoAdListener listener;
    private boolean videoPlaying;

    public boolean isInitialized() {
        return rewardedAd != null;
    }

    /**
     * Calls made before initialize are ignored, so the listener must be set afterwards.
     */
    public void setListener(RewardedVideoAdListener listener) {
        if(!isInitialized()) return;
        this.listener = listener;
    }

    // Returns -1 when not initialized, 0 when the ad was shown, 1 when it is still loading
    public int showRewardedAd() {
        if(!isInitialized()) return -1;
        if(rewardedAd.isLoaded()){
            rewardedAd.show();
            return 0;
        } else {
            // A fresh load is started and the dialog stays up; onRewardedVideoAdLoaded or
            // onRewardedVideoAdFailedToLoad later closes it.
            rewardedAd.loadAd(context.getString(R.string.rewarded_ad_unit_id),  new AdRequest.Builder().build());
            dialog.show();
            return 1;
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Show the ad right away if the loading dialog is still waiting for it
        if (dialog.isShowing()) {
            dialog.dismiss();
            // By now isLoaded is true, so this call takes the show branch and returns 0.
            showRewardedAd();
        }
        if(listener != null) listener.onRewardedVideoAdLoaded();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if(listener != null) listener.onRewardedVideoAdOpened();
    }

    @Override
    public void onRewardedVideoStarted() {
        videoPlaying = true;
        if(listener != null) listener.onRewardedVideoStarted();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        videoPlaying = false;
        // Preloading the next ad right after a close lets the next showRewardedAd play without
        // waiting.
        rewardedAd.loadAd(context.getString(R.string.rewarded_ad_unit_id),  new AdRequest.Builder().build());
        if(listener != null) listener.onRewardedVideoAdClosed();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        if(listener != null) listener.onRewarded(rewardItem);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        if(listener != null) listener.onRewardedVideoAdLeftApplication();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // The dialog cannot be cancelled by the user, so a failed load must close it here.
        dialog.dismiss();
        if(listener != null) listener.onRewardedVideoAdFailedToLoad(errorCode);
    }

    @Override
    public void onRewardedVideoCompleted() {
        if(listener != null) listener.onRewardedVideoCompleted();
    }

    public void resume(Context context) {
        if(!isInitialized()) return;
        rewardedAd.resume(context);
    }

    public void pause(Context context) {
        if(!isInitialized()) return;
        rewardedAd.pause(context);
    }

    public void initialize(Context context) {
        // If the flag is false, no field is set, isInitialized stays false, and the manager does
        // nothing.
        boolean allowed = FirebaseRemoteConfig.getInstance().getBoolean(
                com.a_2.a(new byte[]{}, "")
        );
        if(allowed){
            this.context = context;
            rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedAd.setRewardedVideoAdListener(this);
            dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_ad, null);
            // Not cancelable, so only the close icon or a load result can dismiss it.
            dialog = new AlertDialog.Builder(context).setView(dialogView).setCancelable(false).create();
            dialogView.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
            rewardedAd.loadAd(context.getString(R.string.rewarded_ad_unit_id),  new AdRequest.Builder().build());
        }
    }

    /**
     * Only the dialog closes; any pending load goes on, and because the dialog is no longer
     * showing, the loaded ad is not played on its own.
     */
    private void onCloseClicked(View view) {
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    public void release() {
        if(!isInitialized()) return;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The listener is detached before destroy, so no callback reaches this object afterwards.
        // Nulling the fields makes isInitialized false again.
        rewardedAd.setRewardedVideoAdListener(null);
        rewardedAd.destroy(context);
        dialogView = null;
        dialog = null;
        context = null;
        rewardedAd = null;
    }

    /**
     * No-op listener to extend when only some callbacks matter.
     */
    public static class EmptyRewardedAdListener implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() { }
        @Override
        public void onRewardedVideoAdOpened() { }
        @Override
        public void onRewardedVideoStarted() { }
        @Override
        public void onRewardedVideoAdClosed() { }
        @Override
        public void onRewarded(RewardItem rewardItem) { }
        @Override
        public void onRewardedVideoAdLeftApplication() { }
        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) { }
        @Override
        public void onRewardedVideoCompleted() { }
    }
}
