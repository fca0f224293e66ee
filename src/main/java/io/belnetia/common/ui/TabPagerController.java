/*
 * Builds a ViewPager inside a fragment's container, links it to a TabLayout and fills its pages
 * from a FragmentProvider. TabPagerBuilder checks the required settings and calls the private
 * constructor, which registers the controller for the host fragment's lifecycle and then runs
 * setupViews. The adapter reads pageCount, provider and titles straight from the controller, so
 * setPageCount changes the page set through notifyDataSetChanged. Start, resume, pause and stop of
 * the host are forwarded to whichever page fragment is current.
 */
package io.belnetia.common.ui;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.uc.android.lib.easyfragment.BaseFragment;
import cn.uc.android.lib.easyfragment.FragmentLifecycleListener;
import cn.uc.android.library.easylog.EasyLog;

import com.StringDecoder;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.SoftReference;

/**
 * Tab+ViewPager控制器
 */
public class TabPagerController implements FragmentLifecycleListener {

    private BaseFragment fragment;
    private TabViewPager viewPager;
    private TabLayout tabLayout;
    private TabPageAdapter pageAdapter;

    private String[] titles;
    private int containerId = View.NO_ID;
    private View containerView;
    private int pageCount;
    private int offscreenPageLimit;
    private FragmentProvider provider;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private TabPagerController(BaseFragment fragment, View containerView, int containerId, int pageCount,
                               int offscreenPageLimit, FragmentProvider provider,
                               ViewPager.OnPageChangeListener pageChangeListener, String[] titles,
                               TabLayout tabLayout) {
        this.fragment = fragment;
        this.containerView = containerView;
        this.containerId = containerId;
        this.pageCount = pageCount;
        this.offscreenPageLimit = offscreenPageLimit;
        this.provider = provider;
        this.pageChangeListener = pageChangeListener;
        this.titles = titles;
        this.tabLayout = tabLayout;

        // Registering makes the host fragment call the lifecycle methods at the end of this class.
        fragment.addLifecycleListener(this);
        setupViews();
    }

    private void setupViews() {
        viewPager = new TabViewPager(fragment.getHostContext());
        // FragmentPagerAdapter tags its fragments with the pager's view id, so the pager needs a
        // unique id before the adapter is used.
        viewPager.setId(cn.uc.android.lib.easyfragment.util.ViewIdGenerator.generate());
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Pages are child fragments of the host, managed by its child FragmentManager.
        pageAdapter = new TabPageAdapter(fragment.getChildFragmentManager(), titles);
        viewPager.setAdapter(pageAdapter);
        // setupWithViewPager creates the tabs from the adapter's page titles, so titles must cover
        // every position below pageCount.
        tabLayout.setupWithViewPager(viewPager);
        if (pageChangeListener != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }

        ViewGroup container;
        // A given containerView is searched first; otherwise the id is looked up through the host
        // fragment. If no container is found, a NullPointerException is thrown.
        if (containerView != null) {
            container = containerView.findViewById(containerId);
        } else {
            container = (ViewGroup) fragment.findView(containerId);
        }
        if (container == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, ""));
        }
        container.addView(viewPager);
        // With a starting count, the offscreen limit and the adapter are refreshed now. With 0 the
        // pager stays empty until setPageCount is called.
        if (pageCount > 0) {
            setPageCount(pageCount);
        }
    }

    /**
     * 选择指定的页面
     * @param page 页面编号
     * @param smoothScroll 是否需要平滑滚动
     */
    public void selectPage(final int page, final boolean smoothScroll) {
        // Before layout the pager has width 0, so the item is set only after a layout pass gives
        // it a width. The listener then removes itself so it acts once, and each call made before
        // layout adds its own listener.
        if (viewPager.getWidth() > 0) {
            viewPager.setCurrentItem(page, smoothScroll);
        } else {
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (viewPager.getWidth() <= 0) {
                        return;
                    }
                    // removeOnGlobalLayoutListener exists from API 16; older releases only offer
                    // the removeGlobalOnLayoutListener spelling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    viewPager.setCurrentItem(page, smoothScroll);
                }
            });
        }
    }

    /**
     * 获取当前页面编号
     * @return 页面编号
     */
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * 设置ViewPager的页数
     */
    public void setPageCount(int pageCount) {
        // Applies the builder's offscreen limit. ViewPager raises values below 1 to 1, so the
        // default of 0 keeps one page on each side.
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        this.pageCount = pageCount;
        // The adapter reads pageCount directly, so the field must be stored before this
        // notification.
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * 获取当前fragment
     * @return fragment
     */
    public BaseFragment getCurrentFragment() {
        // With pageCount 0 there is no page, so null is returned without asking the adapter.
        if (pageAdapter.getCount() == 0) {
            return null;
        }
        // FragmentPagerAdapter's instantiateItem returns the fragment already added for this
        // position or creates one through getItem. The startUpdate/finishUpdate pair around it
        // commits any fragment transaction that begins.
        pageAdapter.startUpdate(viewPager);
        BaseFragment current = (BaseFragment) pageAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        pageAdapter.finishUpdate(viewPager);
        return current;
    }

    /**
     * 构造器
     */
    public static class TabPagerBuilder {
        /**
         * build checks only fragment, container id and, when pageCount is positive, provider.
         * setupViews calls tabLayout without a check, so it must be set as well.
         */
        private BaseFragment fragment;
        private View containerView;

        private int containerId = View.NO_ID;
        private int pageCount;
        private int offscreenPageLimit;
        private FragmentProvider provider;
        private ViewPager.OnPageChangeListener pageChangeListener;
        private String[] titles;
        private TabLayout tabLayout;

        public TabPagerBuilder setFragment(BaseFragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public TabPagerBuilder setContainerView(View containerView) {
            this.containerView = containerView;
            return this;
        }

        public TabPagerBuilder setTitles(String[] titles) {
            this.titles = titles;
            return this;
        }

        public TabPagerBuilder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public TabPagerBuilder setPageCount(int pageCount) {
            this.pageCount = pageCount;
            return this;
        }

        public TabPagerBuilder setOffscreenPageLimit(int offscreenPageLimit) {
            this.offscreenPageLimit = offscreenPageLimit;
            return this;
        }

        public TabPagerBuilder setTabLayout(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
            return this;
        }

        public TabPagerBuilder setFragmentProvider(FragmentProvider provider) {
            this.provider = provider;
            return this;
        }

        public TabPagerBuilder setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
            this.pageChangeListener = pageChangeListener;
            return this;
        }

        public TabPagerController build() {
            if (fragment == null) {
                throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
            }

            if (containerId == View.NO_ID) {
                throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
            }

            // The provider is checked only when pages exist at build time. getItem calls it for
            // every new page, so it must be present before pages are added later.
            if (pageCount > 0 && provider == null) {
                throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));
            }
            return new TabPagerController(fragment, containerView, containerId, pageCount, offscreenPageLimit,
                provider, pageChangeListener,titles,tabLayout);
        }
    }

    /**
     * 用于提供Fragment
     */
    public interface FragmentProvider {
        /**
         * Called by the adapter when a position has no fragment yet; returns the page fragment for
         * that index.
         */
        BaseFragment get(int index);
    }

    /**
     * 用于适配ViewPager滑动
     */
    private class TabPageAdapter extends FragmentPagerAdapter {

        /**
         * Soft reference to the fragment last returned for each position, so these entries do not
         * keep the fragments from being collected.
         */
        private SparseArray<SoftReference<BaseFragment>> fragmentCache;
        private String[] titles;

        public TabPageAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
            fragmentCache = new SparseArray<>();
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            return provider.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes titles directly, so titles must be non-null and hold at least pageCount
            // entries.
            return titles[position];
        }

        @Override
        public int getCount() {
            // Reads the controller's field on each call, which is how setPageCount changes the
            // number of pages.
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            // Each page is marked as living in a ViewPager every time it is returned, whether
            // newly created or found again.
            fragment.setInViewPager(true);
            fragmentCache.put(position, new SoftReference<>(fragment));
            EasyLog.log(StringDecoder.decode(new byte[]{}, ""), position);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Create, view, destroy, attach and detach are not forwarded to pages; only start, resume,
     * pause and stop are.
     */
    @Override
    public void onCreate() {
        // do nothing.
    }

    @Override
    public void onCreateView() {
        // do nothing.
    }

    @Override
    public void onStart() {
        // Only the current page receives the dispatched event, and with no pages nothing is
        // forwarded; resume, pause and stop below work the same way.
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.dispatchStart();
        }
    }

    @Override
    public void onResume() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.dispatchResume();
        }
    }

    @Override
    public void onPause() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.dispatchPause();
        }
    }

    @Override
    public void onStop() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.dispatchStop();
        }
    }

    @Override
    public void onDestroyView() {
        // do nothing.
    }

    @Override
    public void onDestroy() {
        // do nothing.
    }

    @Override
    public void onAttach() {
        // do nothing.
    }

    @Override
    public void onDetach() {
        // do nothing.
    }
}
