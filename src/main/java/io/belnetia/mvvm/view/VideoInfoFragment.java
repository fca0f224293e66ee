/*
 * Shows the streams of one extracted video as a sheet that slides up over a dimmed background.
 * onViewCreated hands the ExtractResult from the arguments to VideoInfoViewModel, binds the header
 * views and a RecyclerAdapter of VideoStream rows to model keys, then asks the model to push its
 * values. The root stays invisible until the first layout pass in onEnterAnimation reveals and
 * animates it. Each row finds its stream through a position tag written in bindVideoItem, fetches
 * a missing size on an IO thread, and starts a plain or ad-rewarded download through the view
 * model. updateDownloadIcon keeps both row buttons matched to the downloaded state from
 * AccelerationManager.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.StringDecoder;
import com.fensadex.VideoStream;
import com.fensadex.ExtractResult;
import com.fensadex.util.ExtractorUtils;
import io.belnetia.analytics.AccelerationManager;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.common.util.RewardedAdManager;
import io.belnetia.mvvm.view.base.BaseStatefulFragment;
import io.belnetia.mvvm.viewmodel.VideoInfoViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

@cn.uc.android.lib.easyfragment.annotation.FragmentContentLayout(layout = io.belnetia.R.layout.fragment_video_info,
        container = io.belnetia.R.id.easyfragment_layout_content_container)
public class VideoInfoFragment extends BaseStatefulFragment<VideoInfoViewModel> {
    /**
     * Bundle key that onViewCreated reads the ExtractResult from; whoever opens this fragment must
     * put the parcelable under this same key.
     */
    public static final String argKey =

            StringDecoder.decode(new byte[]{}, "");



    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Color 0 is fully transparent; the dimming comes from the alpha that onEnterAnimation
        // animates onto the sheet's parent.
        getView().setBackgroundColor(0);

        // 设置数据和绑定适配器
        ExtractResult result = getArguments().getParcelable(VideoInfoFragment.argKey);
        // The model must hold the video before the row handlers run, since they read
        // getVideo().items by the position tag.
        getViewModel().setVideo(result);

        bindViewValue(StringDecoder.decode(new byte[]{}, ""), io.belnetia.R.id.iv_thumbnail);

        bindViewValue(StringDecoder.decode(new byte[]{}, ""), io.belnetia.R.id.tv_title);
        bindViewValue(StringDecoder.decode(new byte[]{}, ""), io.belnetia.R.id.tv_duration);

        // Rows are VideoStream items keyed by their first URL; bindItemActions attaches the two
        // download listeners to a holder, and bindVideoItem fills it for a given stream and
        // position.
        cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter adapter = new cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter.Builder()
                .recyclerView((RecyclerView) findView(io.belnetia.R.id.rv_list))
                .layoutManager(new FixBugLinearLayoutManager(getContext()))
                .itemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL))
                .itemKey((VideoStream item) -> extractFirstUrl(item))
                .itemLayout(io.belnetia.R.layout.layout_video_info_item,
                        (view, holder) -> bindItemActions(view, holder),
                        (RecyclerView view, cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter.DataHolder holder, VideoStream item, int position) ->
                                bindVideoItem(view, holder, item, position))
                .build();

        bindValue(StringDecoder.decode(new byte[]{}, ""), adapter);

        // Placed after every bind call above, so each key the model pushes already has a binding
        // attached.
        getViewModel().refreshValues();

        // Stays hidden until the global-layout callback in onEnterAnimation sets it VISIBLE, so
        // the sheet is never seen at its resting place before it slides in.
        getView().setVisibility(View.INVISIBLE);
    }

    /**
     * Adapter key for a row; every stream must have at least one URL, or indexing [0] throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String extractFirstUrl(VideoStream item) {
        return item.getUrls()[0];
    }

    /**
     * Both listeners read the row position from the item view's tag at click time instead of
     * capturing it, so they follow whatever position the holder was last bound to.
     */
    private void bindItemActions(RecyclerView view,
                                 cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter.ViewHolder holder) {
        // 两个下载按钮
        holder.findView(io.belnetia.R.id.iv_download_fire).setOnClickListener(
                button -> onRewardedDownload(holder, button)
        );
        holder.findView(io.belnetia.R.id.iv_download).setOnClickListener(
                button -> handleDownloadClick(holder, button)
        );
    }

    private void onRewardedDownload(cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter.ViewHolder holder,
                                    View view) {
        // The tag is the adapter position stored in bindVideoItem, and it indexes
        // getVideo().items.
        final int position = (Integer) holder.getItemView().getTag();
        RewardedAdManager rewardedManager = RewardedAdManager.getInstance();

        // With no ad manager instance the click does nothing.
        if (rewardedManager == null) {
            return;
        }

        // The listener is installed before the ad is shown, and the download, flagged true, starts
        // only when onRewarded fires.
        rewardedManager.setListener(new RewardedAdManager.EmptyRewardedAdListener() {
            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                super.onRewarded(rewardItem);
                getViewModel().download(getViewModel().getVideo().items.get(position), true);
                // The clicked view here is the rewarded button, so passing it as the second
                // argument hides it once the download starts.
                updateDownloadIcon((ImageView) holder.findView(io.belnetia.R.id.iv_download), view, true);
            }
        });
        rewardedManager.showRewardedAd();
    }

    private void handleDownloadClick(cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter.ViewHolder holder, View view) {
        final int position = (Integer) holder.getItemView().getTag();
        // A row already downloaded shows the eye icon, so a tap opens the download task list
        // instead of downloading again.
        if (AccelerationManager.getInstance().isDownloaded(getViewModel().getVideo(), position)) {
            /**
             * 已经选中过了，就打开下载任务页面
             */
            DownloadTaskFragment downloadTaskFragment = new DownloadTaskFragment();
            downloadTaskFragment.show(getFragmentStack(), true);
        } else {
            // The plain download passes false where the rewarded path passes true.
            getViewModel().download(getViewModel().getVideo().items.get(position), false);
            updateDownloadIcon((ImageView) view,
                    holder.findView(io.belnetia.R.id.iv_download_fire), true);
        }
    }

    /**
     * Builds the row title, shows or fetches the size, stores the position tag and sets both
     * button icons.
     */
    private void bindVideoItem(RecyclerView view,
                               cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter.DataHolder holder,
                               VideoStream item,
                               int position) {
        // 处理标题
        String title = item.getFormat() != null ? item.getFormat() : "";
        // Title parts are joined in the order format, quality, description. A separator goes
        // before quality only if format gave text, but always before description. For a null
        // format, quality "720p" and description "HD" the result is "720p", separator, "HD", shown
        // as "720P". An empty result falls back to a fixed text.
        if (item.getQuality() != null) {
            if (!TextUtils.isEmpty(title)) {
                title += StringDecoder.decode(new byte[]{}, "");

            }
            title += item.getQuality();
        }
        if (item.getDescription() != null) {
            title += StringDecoder.decode(new byte[]{}, "");

            title += item.getDescription();
        }
        if (TextUtils.isEmpty(title)) {
            title = StringDecoder.decode(new byte[]{}, "");

        }
        holder.setValue(io.belnetia.R.id.tv_video_title, title.toUpperCase());

        // 处理视频大小
        if (TextUtils.isEmpty(item.getSize())) {
            holder.setValue(io.belnetia.R.id.tv_video_size, getString(io.belnetia.R.string.loading));
            // While the size is missing the loading text shows, and the first URL's content length
            // is fetched on an IO thread, parsed and formatted into the stream's size. The result
            // returns on the main thread to onItemResolved. Errors go to an empty consumer, so a
            // failed fetch leaves the loading text in place. The subscription is registered under
            // key 10 with dispose as its cleanup.
            putDisposable(10,
                    Observable.just(item)
                            .map(new io.reactivex.functions.Function() {
                                @Override
                                public Object apply(Object o) {
                                    return resolveItem((VideoStream) o);
                                }
                                public VideoStream resolveItem(VideoStream item) {
                                    // 根据第一个地址获取视频大小
                                    String firstUrl = item.getUrls()[0];
                                    // setSize changes the same VideoStream object the adapter
                                    // holds, and does so on the IO thread before updateItem is
                                    // called.
                                    item.setSize(ExtractorUtils.formatSize(
                                            ExtractorUtils.parseNumber(
                                                    ExtractorUtils.fetchContentLength(firstUrl))));
                                    return item;
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(resolved -> onItemResolved((VideoStream) resolved),
                                    Functions.emptyConsumer()),
                    Disposable::dispose);
        } else {
            // Later binds of a stream whose size has been resolved take this branch and start no
            // fetch.
            holder.setValue(io.belnetia.R.id.tv_video_size, item.getSize());
        }

        // 设置位置,为点击事件服务
        holder.getItemView().setTag(position);
        boolean isDownloaded = AccelerationManager.getInstance().isDownloaded(getViewModel().getVideo(), position);

        // The same AccelerationManager check that handleDownloadClick uses picks the icons, so a
        // row's look and its tap action agree.
        updateDownloadIcon((ImageView) holder.findView(io.belnetia.R.id.iv_download),
                holder.findView(io.belnetia.R.id.iv_download_fire), isDownloaded);
    }

    /**
     * Passes the stream, now carrying its size, back to the view model.
     */
    private void onItemResolved(VideoStream item) {
        getViewModel().updateItem(item);
    }

    /**
     * Downloaded rows get the eye icon and the rewarded button hidden; other rows get the download
     * icon and the rewarded button shown. Both branches set both views, so a recycled row never
     * keeps the other state.
     */
    private void updateDownloadIcon(ImageView iconView, View rewardedIcon, boolean isDownloaded) {
        if (isDownloaded) {
            iconView.setImageResource(io.belnetia.R.drawable.ic_eye_24dp);
            rewardedIcon.setVisibility(View.GONE);
        } else {
            rewardedIcon.setVisibility(View.VISIBLE);
            iconView.setImageResource(io.belnetia.R.drawable.ic_file_download_red_24dp);
        }
    }


    @Override
    public boolean onEnterAnimation(View layout, View fragmentContainerView, Animation.AnimationListener animationListener) {
        //获取到动画作用的范围和作用对象
        final View content = layout.findViewById(io.belnetia.R.id.layout_video_info_container);
        // parent is the area behind the sheet: its height is the start offset for the slide, and
        // it carries the dim color. Tapping it closes the fragment, while the content consumes
        // every touch, so taps on the sheet never reach the parent's click listener.
        final View parent = (View) content.getParent();

        ((View)content.getParent()).setOnClickListener(view -> onBackClick(view));
        //设置一个触摸事件监听器，把事件都消费
        content.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));

        //添加一个在ViewTree绑定好后，直接去做需要做的动画
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The view may already be gone if the fragment was destroyed before layout ran.
                View parentView = getView();
                if (parentView == null) {
                    return;
                }
                parentView.setVisibility(View.VISIBLE);
                // Starts the sheet one parent-height down, just below the visible area; that
                // height is known only after layout, which is why this runs in the listener.
                content.setY(parent.getHeight());
                //只需执行一次，移除掉这个监听器
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Slides back to translationY 0, its laid-out position, over 300 ms; the adapted
                // listener reports start and end to the fragment framework.
                content.animate().translationY(0f).setInterpolator(new DecelerateInterpolator())
                        .setListener(adaptAnimationListener(animationListener)).setDuration(300).start();

                // Alpha for the dim layer: 153 of 255, about 60% opacity.
                final int color = 153;
                ValueAnimator animator = ValueAnimator.ofInt(0, color);
                animator.setDuration(300);
                animator.addUpdateListener(animation -> setBackgroundAlpha(parent, animation));
                animator.start();
            }

            private void setBackgroundAlpha(View view, ValueAnimator animation) {
                final int backgroundColor = (Integer) animation.getAnimatedValue();
                // Shifting into the top byte gives black at that alpha: 153 << 24 is 0x99000000,
                // and 0 gives full transparency.
                view.setBackgroundColor(backgroundColor << 24);
            }
        });

        // Forces a layout pass so that the global-layout listener above fires.
        content.requestLayout();
        return true;
    }

    private void onBackClick(View view) {
        close(true);
    }

    @Override
    public boolean onExitAnimation(View layout, View fragmentContainerView, Animation.AnimationListener animationListener) {
        final View content = layout.findViewById(io.belnetia.R.id.layout_video_info_container);
        final View parent = (View) content.getParent();
        // Mirrors the enter animation: the sheet slides down by the parent's height on an
        // accelerating curve while the alpha runs from 153 to 0, both over 300 ms.
        content.animate().translationY(parent.getHeight()).setInterpolator(new AccelerateInterpolator())
                .setListener(adaptAnimationListener(animationListener)).setDuration(300).start();

        final int color = 153;
        ValueAnimator animator = ValueAnimator.ofInt(color, 0);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> setBackgroundAlpha(parent, animation));
        animator.start();

        return true;
    }

    private void setBackgroundAlpha(View view, ValueAnimator animation) {
        final int backgroundColor = (Integer) animation.getAnimatedValue();
        view.setBackgroundColor(backgroundColor << 24);
    }


    @Override
    public boolean shouldAddToBackStack() {
        return false;
    }

    /**
     * Returning true marks every touch on the sheet as handled.
     */
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Bridges property-animator callbacks to the view Animation listener passed in; start and end
     * are forwarded with a null Animation, while cancel and repeat are not forwarded.
     */
    private Animator.AnimatorListener adaptAnimationListener(final Animation.AnimationListener listener) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                listener.onAnimationStart(null);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                listener.onAnimationEnd(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
    }
}
