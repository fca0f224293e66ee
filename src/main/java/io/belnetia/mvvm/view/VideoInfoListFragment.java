/*
 * Shows a list of extracted videos, passed in as a Parcelable array argument, in a panel that
 * slides up from the bottom over a dimmed background. onViewCreated copies that array into
 * ExtractResult objects and hands them to VideoInfoListViewModel. It then binds a RecyclerAdapter
 * and publishes the list, keeping the root invisible until the enter animation's first layout.
 * Each row shows a title and a size, which is fetched on an IO thread when missing. Each row also
 * has two download buttons: a plain one and one that first shows a rewarded ad. Rows store their
 * adapter position in the item view's tag, and the button handlers read it back to get the video
 * from the view model.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.annotation.FragmentContentLayout;
import cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter;
import com.fensadex.VideoStream;
import com.fensadex.ExtractResult;
import com.fensadex.util.ExtractorUtils;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import io.belnetia.R;
import io.belnetia.analytics.AccelerationManager;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.AppIntents;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.mvvm.view.base.BaseStatefulFragment;
import io.belnetia.mvvm.viewmodel.VideoInfoListViewModel;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * fragment for choosing
 */
@FragmentContentLayout(layout = R.layout.fragment_video_info_list, container = R.id.easyfragment_layout_content_container)
public class VideoInfoListFragment extends BaseStatefulFragment<VideoInfoListViewModel> {

    /**
     * Argument key under which callers must put the ExtractResult array; onViewCreated reads it
     * unconditionally, so the array must be present.
     */
    public static final String VIDEO_INFOS_KEY = com.a_2.a(new byte[]{}, "");

    /**
     * Set in onViewCreated. It is true only when the remote-config package name is non-empty, a
     * required package is installed, and the remote-config package itself is not installed.
     */
    boolean adEnabled;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        View parent = getView();
        // Starts fully transparent; the enter animation fades the dim color in.
        parent.setBackgroundColor(0);

        // Copied element by element because a Parcelable[] cannot be cast to ExtractResult[] as a
        // whole. Each element must be an ExtractResult, or its cast throws ClassCastException.
        ExtractResult[] videos = new ExtractResult[getArguments().getParcelableArray
                (VIDEO_INFOS_KEY).length];
        Parcelable[] parcelables = getArguments().getParcelableArray
                (VIDEO_INFOS_KEY);
        for (int i = 0; i < parcelables.length; i++) {
            videos[i] = (ExtractResult) parcelables[i];
        }
        getViewModel().setVideos(videos);

        bindViewValue(com.a_2.a(new byte[]{}, ""), R.id.tv_title);

        String remotePackageName = FirebaseRemoteConfig.getInstance()
                .getString(com.a_2.a(new byte[]{}, ""));
        boolean requiredPackageInstalled = AppIntents.isPackageInstalled(getContext(),
                com.a_2.a(new byte[]{}, ""));
        this.adEnabled = !TextUtils.isEmpty(remotePackageName) && requiredPackageInstalled &&
                !AppIntents.isPackageInstalled(getContext(), remotePackageName)
        ;

        RecyclerAdapter<ExtractResult> adapter = new RecyclerAdapter.Builder()
                .recyclerView((RecyclerView) findView(R.id.rv_list))
                .layoutManager(new FixBugLinearLayoutManager(getContext()))
                .itemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL))
                .itemKey(VideoInfoListFragment::getFirstUrl)
                .onItemLongClick(this::copyLinkToClipboard)
                .itemLayout(R.layout.layout_video_info_item, this::bindItemActions,
                        this::bindVideoItem)
                .build();
        // Called before publishVideos, so the adapter is bound when the view model publishes.
        bindValueWithAdapter(com.a_2.a(new byte[]{}, ""), adapter);

        getViewModel().publishVideos();

        // Hidden until onEnterAnimation's layout listener has moved the content below the visible
        // area, so the panel is never seen at its final place first.
        getView().setVisibility(View.INVISIBLE);
    }

    /**
     * Used as the list's item key. Each result therefore needs at least one stream with at least
     * one URL, or this throws.
     */
    private static String getFirstUrl(ExtractResult extractResult) {
        return extractResult.items.get(0).getUrls()[0];
    }

    /**
     * A long press copies the first URL of the first stream as plain text with an empty label and
     * shows a toast. Returning true marks the long click as consumed.
     */
    private boolean copyLinkToClipboard(View view, ExtractResult extractResult, int i) {
        ClipboardManager clipboard =
                (ClipboardManager) getContext().getSystemService(com.a_2.a(new byte[]{}, ""));
        ClipData clip = ClipData.newPlainText("", extractResult.items.get(0).getUrls()[0]);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getContext(), com.a_2.a(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        return true;
    }

    private void bindItemActions(RecyclerView list, RecyclerAdapter.ViewHolder holder) {
        // Listeners are attached once per holder; the row they act on is resolved at click time
        // from the item view's tag.
        holder.findView(R.id.iv_download_fire).setOnClickListener(view ->
                startRewardedDownload(holder, view)
        );
        holder.findView(R.id.iv_download).setOnClickListener(view ->
                onDownloadClick(holder, view));
    }

    private void startRewardedDownload(RecyclerAdapter.ViewHolder holder, View view) {
        // The tag is the position written by bindVideoItem, unboxed from Integer. Reading it at
        // click time keeps a recycled holder pointed at its current row.
        int position = (int) holder.getItemView().getTag();

        RewardedAdManager adManager = RewardedAdManager.getInstance();
        // Without an ad manager instance this button does nothing.
        if (adManager == null) {
            return;
        }

        // The download starts only in onRewarded, after the user earns the reward.
        adManager.setListener(new RewardedAdManager.EmptyRewardedAdListener() {
            @Override
            public void onRewarded(RewardItem reward) {
                super.onRewarded(reward);
                getViewModel().download(getViewModel().getVideo
                        (position), true);
                // Passes true as the download flag, then shows the downloaded icon on the plain
                // button and hides this ad button.
                updateDownloadIcon((ImageView) holder.findView(R.id.iv_download), view, true);
            }
        });
        adManager.showRewardedAd();
    }

    private void onDownloadClick(RecyclerAdapter.ViewHolder holder, View view) {
        int position = (int) holder.getItemView().getTag();

        boolean isDownloadedItem = AccelerationManager.getInstance().isDownloaded
                (getViewModel().getVideo(position), 0);
        // A video not yet downloaded starts a plain download and switches the icons; an already
        // downloaded one opens a DownloadTaskFragment instead.
        if (!isDownloadedItem) {
            getViewModel().download(getViewModel().getVideo(position),
                    false);
            updateDownloadIcon((ImageView) view, holder.findView(R.id.iv_download_fire),
                    true);
        } else {
            new DownloadTaskFragment().show(getFragmentStack(), true);
        }
    }


    private void bindVideoItem(RecyclerView list, RecyclerAdapter.DataHolder holder, ExtractResult item, int
            position) {
        // Stores the position for the click handlers in bindItemActions.
        holder.getItemView().setTag(position);
        holder.setValue(R.id.tv_video_title, item.title);

        boolean isDownloadedItem = AccelerationManager.getInstance().isDownloaded(item, 0);
        updateDownloadIcon((ImageView) holder.findView(R.id.iv_download), holder.findView(R.id.iv_download_fire),
                isDownloadedItem);

        // A null or empty size means it has not been fetched yet. Loading text shows while
        // fetchSize runs on an IO thread, and the result comes back on the main thread.
        if (TextUtils.isEmpty(item.items.get(0).getSize())) {
            holder.setValue(R.id.tv_video_size, getString(R.string.loading));

            // The subscription is kept under key 10 with dispose as its release action. Errors are
            // dropped by the empty consumer, leaving the loading text in place.
            putDisposable(10, Observable.just(item)
                    .map(VideoInfoListFragment::fetchSize)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateVideoInfo, Functions.emptyConsumer()),
                    Disposable::dispose);
        } else {
            holder.setValue(R.id.tv_video_size, item.items.get(0).getSize());
        }
    }

    /**
     * Runs on an IO-scheduler thread. It writes the formatted size into the first stream in place
     * and returns the same ExtractResult, which updateVideoInfo then passes to the view model.
     */
    private static ExtractResult fetchSize(ExtractResult extractResult) {
        VideoStream item = extractResult.items.get(0);
        item.setSize(ExtractorUtils.formatSize(ExtractorUtils
                .parseNumber(ExtractorUtils.fetchContentLength(item.getUrls()[0])))
        );

        return extractResult;
    }

    private void updateVideoInfo(ExtractResult extractResult) {
        getViewModel().updateVideo(extractResult);
    }

    /**
     * The downloaded state shows the eye icon and hides the ad button; otherwise the ad button is
     * visible and the plain button shows the download icon.
     */
    private void updateDownloadIcon(ImageView iv_download, View iv_download_fire,
                                    boolean isDownloadedItem) {
        if (isDownloadedItem) {
            iv_download.setImageResource(R.drawable.ic_eye_24dp);
            iv_download_fire.setVisibility(View.GONE);
        } else {
            iv_download_fire.setVisibility(View.VISIBLE);
            iv_download.setImageResource(R.drawable.ic_file_download_red_24dp);
        }
    }

    @Override
    public boolean onEnterAnimation(View root, View hostView, Animation.AnimationListener
            listener) {
        View content = root.findViewById(R.id.layout_video_info_container);
        final View parent = (View) content.getParent();
        // Clicks on the area around the content close the fragment, while consumeTouch keeps taps
        // inside the content from reaching that listener.
        parent.setOnClickListener(this::onBackClick);
        content.setOnTouchListener(VideoInfoListFragment::consumeTouch);

        // Waits for layout so the parent's height is known before content is moved there.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View fragmentView = VideoInfoListFragment.this.getView();
                if (fragmentView == null) {
                    return;
                }
                fragmentView.setVisibility(View.VISIBLE);
                // Puts the content's top at the parent's bottom edge; animating translationY to 0
                // then slides it back to its laid-out position.
                content.setY(((View) content.getParent()).getHeight());

                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                content.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(toAnimatorListener(listener))
                        .setDuration(300)
                        .start();

                // Runs the alpha byte from 0 to 153 over the same 300 ms as the slide. At 153, the
                // shift by 24 bits gives 0x99000000.
                ValueAnimator animator = ValueAnimator.ofInt(0, 153);
                animator.setDuration(300);
                animator.addUpdateListener(update -> setBackgroundFade(parent,
                        update));
                animator.start();

            }

            private void setBackgroundFade(View parent, ValueAnimator
                    update) {
                parent.setBackgroundColor(
                        (((int) update.getAnimatedValue()) << 24));
            }
        });

        // Forces a layout pass so the global layout listener fires even when no layout was
        // pending.
        content.requestLayout();
        return true;
    }

    private static boolean consumeTouch(View view, MotionEvent e) {
        return true;
    }

    private void onBackClick(View view) {
        close(true);
    }

    @Override
    public boolean onExitAnimation(View root, View hostView, Animation.AnimationListener
            listener) {
        View content = root.findViewById(R.id.layout_video_info_container);
        final View parent = (View) content.getParent();
        // Slides the content down by the parent's height while accelerating, as the background
        // alpha falls from 153 to 0.
        content.animate()
                .translationY(parent.getHeight())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(toAnimatorListener(listener))
                .setDuration(300)
                .start();

        ValueAnimator animator = ValueAnimator.ofInt(153, 0);
        animator.setDuration(300);
        animator.addUpdateListener(update -> setBackgroundFade(parent,
                update));
        animator.start();

        return true;
    }


    /**
     * Uses the animator's int value directly as the alpha byte; for example 76 becomes 0x4C000000.
     */
    private static void setBackgroundFade(View parent, ValueAnimator update) {
        parent.setBackgroundColor(
                (((int) update.getAnimatedValue()) << 24));
    }


    /**
     * Only the slide reports to the caller's listener; the background fade animators run without
     * one.
     */
    private Animator.AnimatorListener toAnimatorListener(Animation.AnimationListener listner) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listner.onAnimationStart(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listner.onAnimationEnd(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    @Override
    public boolean shouldAddToBackStack() {
        return false;
    }
}
