/*
 * Shows the tab list in a panel that slides up over a dimmed background, with TabListViewModel
 * supplying the tabs and the current tab. onViewCreated builds a RecyclerAdapter whose item binder
 * marks the current tab as selected and stores each tab on its delete button, so the delete click
 * can read that tab back from the view tag. Tapping a tab, the new-tab button or the dimmed
 * background closes the dialog. A TabUpdatedEvent makes the view model call notifySelected. The
 * enter and exit slides use ObjectAnimator and report to the caller's Animation listener through
 * an adapter.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cn.uc.android.lib.easyfragment.annotation.FragmentLayout;
import cn.uc.android.lib.easyfragment.annotation.BindView;
import cn.uc.android.lib.valuebinding.adapter.RecyclerAdapter;
import io.belnetia.R;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.common.ui.DividerDrawable;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.flags.TabUpdatedEvent;
import io.belnetia.mvvm.view.base.BaseViewModelFragment;
import io.belnetia.mvvm.viewmodel.TabListViewModel;
import io.belnetia.pojo.WebTab;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * TabsListDialog
 */
@FragmentLayout(layout = R.layout.layout_dialog_tabs)
public class TabDialogFragment extends BaseViewModelFragment<TabListViewModel> {

    @BindView(R.id.rv_tab_list)
    private RecyclerView tabList;

    @BindView(R.id.iv_new_tab)
    private View newTabButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so events reach onUpdateList for the
        // fragment's whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate; without it the default bus would keep
        // referencing the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers the event on the UI thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateList(TabUpdatedEvent event) {
        getViewModel().notifySelected();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        newTabButton.setOnClickListener(this::onNewTabClick);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // Replaces the decoration's default divider with the app's own drawable.
        dividerItemDecoration.setDrawable(new DividerDrawable(getContext()));

        RecyclerAdapter<WebTab> adapter = new RecyclerAdapter.Builder()
                .recyclerView(tabList)
                .itemDecoration(dividerItemDecoration)
                .layoutManager(new FixBugLinearLayoutManager(getContext()))
                .itemKey(WebTab::getId)
                .itemLayout(R.layout.tab_list_item, this::bindTabActions,
                        this::bindTabItem)
                .onItemClick(this::onTabItemClick)
                .build();
        bindValueWithAdapter(com.a_2.a(new byte[]{}, ""), adapter);

        // Called after the adapter is bound to the view-model value above.
        getViewModel().refresh();
    }

    private void onNewTabClick(View view) {
        AnalyticsReporter.logMessage(com.a_2.a(new byte[]{}, ""), new String[0]);
        getViewModel().openNewTab(getActivity());
        close(true);
    }

    /**
     * Attaches one listener per holder and captures no tab. The tab comes from the tag that
     * bindTabItem sets, so a recycled row deletes the tab it currently shows.
     */
    private void bindTabActions(RecyclerView list, RecyclerAdapter.ViewHolder holder) {
        holder.getItemView().findViewById(R.id.deleteAction)
                .setOnClickListener(this::onDeleteTabClick);
    }

    private void onDeleteTabClick(View view) {
        // Relies on bindTabItem having tagged this delete button; an untagged view would give null
        // here.
        WebTab tab = (WebTab) view.getTag();

        getViewModel().closeTab(tab);
    }

    private void bindTabItem(RecyclerView list, RecyclerAdapter.DataHolder holder, WebTab tab, int
            position) {
        holder.setValue(R.id.textTab, tab.getTitle());
        holder.setValue(R.id.faviconTab, tab.getFavicon());
        holder.findView(R.id.deleteAction).setTag(tab);

        // Compares by reference, so only the exact object the view model holds as current is
        // marked selected, not an equal copy.
        boolean isCurrent = getViewModel().getCurrentTab() == tab;
        holder.getItemView().setSelected(isCurrent);
    }

    private void onTabItemClick(View view, WebTab tab, int position) {
        getViewModel().setCurrentTab(tab);
        close(true);
    }

    @Override
    public boolean onEnterAnimation(View root, View hostView, Animation.AnimationListener
            listener) {
        View content = root.findViewById(R.id.layout_content_container);

        // The content's parent fills the dialog. Clicks on it close the dialog, while the content
        // consumes its own touches so that taps inside it never reach that listener.
        View container = (View) content.getParent();
        container.setOnClickListener(this::onBackgroundClick);
        content.setOnTouchListener(TabDialogFragment::consumeTouch);

        // Waits for layout, because content.getHeight() is 0 before measurement and the slide
        // would then start and end at 0.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View parent = TabDialogFragment.this.getView();
                // If the fragment view is gone the listener stays attached and runs again on the
                // next layout pass.
                if (parent == null) {
                    return;
                }
                // Removed before animating so later layout passes do not restart the slide.
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                parent.setVisibility(View.VISIBLE);

                // Animates the content property named by the string argument from the content's
                // full height down to 0 over 300 ms, decelerating.
                ObjectAnimator animation = ObjectAnimator.ofFloat(content,
                        com.a_2.a(new byte[]{}, ""),
                        content.getHeight(), 0);
                animation.setDuration(300);
                animation.addListener(toAnimatorListener(listener));
                animation.setInterpolator(new DecelerateInterpolator());
                animation.addUpdateListener(update -> setBackgroundFade(parent,
                        update));
                animation.start();
            }

            private void setBackgroundFade(View parent, ValueAnimator update) {
                // Maps the animation fraction onto the alpha byte of black, up to 153 of 255. At
                // fraction 0.5, (int) 76.5 = 76, and 76 << 24 gives 0x4C000000.
                parent.setBackgroundColor((((int) (update.getAnimatedFraction() * 153f)) << 24));
            }
        });

        return true;
    }

    /**
     * Returning true consumes every touch on the content, so none falls through to the background
     * click listener.
     */
    private static boolean consumeTouch(View view, MotionEvent e) {
        return true;
    }


    private void onBackgroundClick(View view) {
        close(true);
    }

    @Override
    public boolean onExitAnimation(View root, View hostView, Animation.AnimationListener
            listener) {
        // parent is the fragment root, which fades out while content slides from 0 back to its
        // full height.
        View parent = getView();
        View content = root.findViewById(R.id.layout_content_container);
        ObjectAnimator animation = ObjectAnimator.ofFloat(content,
                com.a_2.a(new byte[]{}, ""),
                0, content.getHeight());
        animation.setDuration(300);
        animation.addListener(toAnimatorListener(listener));
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addUpdateListener(update -> setBackgroundFade(parent, update));
        animation.start();

        return true;
    }


    /**
     * Mirrors the enter fade: alpha falls from 153 at fraction 0 to 0 at fraction 1. At fraction
     * 0.25, 0.75 * 153 = 114.75, which is cast to 114.
     */
    private static void setBackgroundFade(View parent, ValueAnimator update) {
        parent.setBackgroundColor((((int) ((1f - update.getAnimatedFraction())
                * 153f)) << 24));
    }


    /**
     * Adapts Animator callbacks to the caller's Animation.AnimationListener. It forwards only
     * start and end, passing null as the Animation; cancel and repeat are not forwarded.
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

    @Override
    protected String getPageName() {
        return null;
    }
}
