/*
 * Base fragment that owns a ValueModel and switches its page between content, loading and error
 * panes. onCreate finds the model class from the subclass's generic type and builds it either
 * through ViewModelProviders or directly by reflection. Subclasses then bind keys to views with
 * bindViewValue and bindValue, and onDestroyView calls unbindAll. The loading pane, the error pane
 * and the header toolbar are ViewStubs inflated on first use. Each show method hides the other
 * panes with a shared fade and can be called from any thread, re-posting itself to the UI thread
 * when needed.
 */
package io.belnetia.mvvm.view.base;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import cn.uc.android.lib.easyfragment.BaseFragment;
import cn.uc.android.lib.easyfragment.LifecycleListener;
import cn.uc.android.lib.valuebinding.binding.ViewBindings;

import com.StringDecoder;
import io.belnetia.common.util.UiUtils;

@cn.uc.android.lib.easyfragment.annotation.FragmentLayout(layout = io.belnetia.R.layout.easyfragment_page_base)
public abstract class BaseStatefulFragment<T extends cn.uc.android.lib.valuebinding.model.ValueModel> extends BaseFragment {

    /**
     * 这是VM
     */
    private T viewModel;

    /**
     * 默认的header bar
     */
    private Toolbar toolbar;

    // 几个关键view
    @cn.uc.android.lib.easyfragment.annotation.BindView(io.belnetia.R.id.easyfragment_layout_content_container)
    private View  contentView;

    /**
     * Null until showErrorView first inflates its stub; the null checks elsewhere treat a pane
     * that was never shown as hidden.
     */
    protected View errorView;
    /**
     * Null until showLoadingView first inflates its stub, and handled the same way as errorView.
     */
    protected View loadingView;

    /**
     * One fade-in instance and one fade-out instance, each created lazily and started on whichever
     * pane is changing.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通过反射拿到这个类型的class
        Class viewModelClass = cn.uc.android.lib.valuebinding.util.TypeHelper.findValueModelClass(getClass());
        // shouldCreateViewModel returns false by default, so unless a subclass overrides it the
        // model skips ViewModelProviders and is built by reflection below.
        if (viewModelClass != null && shouldCreateViewModel()) {
            // noinspection unchecked
            viewModel = (T) ViewModelProviders.of(this,
                    new ViewModelProvider.Factory() {
                        @Override
                        public <U extends ViewModel> U create(Class<U> modelClass) {
                            // AndroidValueModel subclasses need a constructor taking Application,
                            // and any other model needs a no-arg constructor; either failure
                            // surfaces as IllegalArgumentException.
                            if (cn.uc.android.lib.valuebinding.model.AndroidValueModel.class.isAssignableFrom(modelClass)) {

                                try {
                                    // noinspection unchecked
                                    return (U) modelClass.getConstructor(Application.class)
                                            .newInstance(getActivity().getApplication());
                                } catch (Exception e) {
                                    throw new IllegalArgumentException(modelClass.getSimpleName() +
                                            StringDecoder.decode(new byte[]{}, ""), e);
                                }
                            }

                            try {
                                return modelClass.newInstance();
                            } catch (Exception e) {
                                throw new IllegalArgumentException(e);
                            }
                        }
                    })
                    .get(viewModelClass);
        }

        // Reached when the provider path was skipped. The same constructor rules apply, and only
        // this path ties release() to the fragment's onDestroy. A failure is only printed, which
        // leaves getViewModel() returning null.
        if (viewModel == null && viewModelClass != null) {
            // 反射来创建一个对象
            try {
                // noinspection unchecked
                if (cn.uc.android.lib.valuebinding.model.AndroidValueModel.class.isAssignableFrom(viewModelClass)) {
                    viewModel = (T) viewModelClass.getConstructor(Application.class)
                                    .newInstance(getActivity().getApplication());
                } else {
                    viewModel = (T) viewModelClass.newInstance();
                }

                addLifecycleListener(new LifecycleListener() {
                    @Override
                    public void onDestroy() {
                        viewModel.release();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 封装Toolbar的操作
     */
    protected void setToolbarTitle(String title) {
        ensureToolbar();
        toolbar.setTitle(title);
    }

    protected void setToolbarNavigation(int drawableId,
                                        View.OnClickListener navigateListener) {
        ensureToolbar();
        toolbar.setNavigationIcon(drawableId);
        toolbar.setNavigationOnClickListener(navigateListener);
    }

    protected void setToolbarMenu(int menuId, Toolbar.OnMenuItemClickListener menuItemClickListener) {
        ensureToolbar();
        toolbar.inflateMenu(menuId);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
    }

    protected Toolbar getToolbar() {
        ensureToolbar();
        return toolbar;
    }

    /**
     * A ViewStub can be inflated only once, because inflating removes it from the hierarchy, so
     * the toolbar is cached and the stub is looked up only the first time.
     */
    private void ensureToolbar() {
        if (toolbar == null) {
            View stub = findView(io.belnetia.R.id.easyfragment_stub_layout_header_bar);
            View headerBar = ((ViewStub)stub).inflate();
            toolbar = headerBar.findViewById(io.belnetia.R.id.tb_toolbar);
        }
    }

    /**
     * Hook run by the error pane's retry button; it is empty by default.
     */
    protected void onRetry() {

    }

    protected void showLoading() {
        showLoadingWithMessage((CharSequence) null);
    }

    protected void showLoadingWithMessage(final CharSequence loadingText) {
        // Compares the activity's main looper with the caller's; off the UI thread the work is
        // posted through runOnUi. An attached activity is required.
        if (getActivity().getMainLooper() == Looper.myLooper()) {
            showLoadingView(loadingText);
        } else {
            runOnUi(() -> showLoadingOnMain(loadingText));
        }
    }

    private void showLoadingOnMain(CharSequence loadingText) {
        showLoadingView(loadingText);
    }

    /**
     * 显示加载错误的页面
     */
    protected void showErrorMessage(String errorText) {
        // Shows the error pane with text only: the image is left unchanged and the retry button is
        // hidden.
        showError(errorText, null, false, null);
    }

    protected void showError(final CharSequence errorText, final Drawable errorDrawable,
                             final boolean allowRetry, final CharSequence retryButtonText) {
        if (getActivity().getMainLooper() == Looper.myLooper()) {
            showErrorView(errorText, allowRetry, retryButtonText, errorDrawable);
        } else {
            runOnUi(() -> showErrorOnMain(errorText, allowRetry, retryButtonText, errorDrawable));
        }
    }

    private void showErrorOnMain(CharSequence errorText, boolean allowRetry,
                                 CharSequence retryButtonText, Drawable errorDrawable) {
        showErrorView(errorText, allowRetry, retryButtonText, errorDrawable);
    }

    protected void showContent() {
        // Skips the fade-in when the content is already VISIBLE, so repeated calls do not flash
        // it.
        if (isContentVisible()) {
            return;
        }

        if (getActivity().getMainLooper() == Looper.myLooper()) {
            showContentView();
        } else {
            runOnUi(this::showContentView);
        }
    }

    /**
     * Content is hidden without animation and the error pane fades out. A null text keeps whatever
     * text the loading view showed last.
     */
    private void showLoadingView(CharSequence loadingText) {
        if (loadingView == null) {
            View stub = findView(io.belnetia.R.id.easyfragment_stub_loading_layout);
            loadingView = ((ViewStub) stub).inflate();
        }

        if (contentView != null && contentView.getVisibility() != View.GONE) {
            contentView.setVisibility(View.GONE);
        }

        if (errorView != null && errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
            errorView.startAnimation(getFadeOutAnimation());
        }

        TextView loadingTextView = (TextView) loadingView.findViewById(io.belnetia.R.id.easyfragment_tv_loading_text);
        loadingTextView.setVisibility(View.VISIBLE);
        if (loadingText != null) {
            loadingTextView.setText(loadingText);
        }
        loadingView.setVisibility(View.VISIBLE);

    }

    /**
     * The retry button shows only with allowRetry, and its label changes only for a non-null
     * retryButtonText. The image and error text likewise change only when non-null, so earlier
     * values persist. Then any visible loading pane and the content fade out, and the error pane
     * fades in.
     */
    private void showErrorView(CharSequence errorText, boolean allowRetry,
                               CharSequence retryButtonText, Drawable errorDrawable) {
        if (errorView == null) {
            View stub = findView(io.belnetia.R.id.easyfragment_stub_error_layout);
            errorView = ((ViewStub) stub).inflate();
        }

        if (allowRetry) {
            Button retryButton = (Button) errorView.findViewById(io.belnetia.R.id.easyfragment_btn_retry);
            retryButton.setVisibility(View.VISIBLE);
            if (retryButtonText != null) {
                retryButton.setText(retryButtonText);
            }
            retryButton.setOnClickListener(view -> onRetryClick(view));
        } else {
            View retryButton = errorView.findViewById(io.belnetia.R.id.easyfragment_btn_retry);
            retryButton.setVisibility(View.GONE);
        }

        if (errorDrawable != null) {
            ImageView imageView = (ImageView) errorView.findViewById(io.belnetia.R.id.easyfragment_iv_error);
            imageView.setImageDrawable(errorDrawable);
        }

        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.startAnimation(getFadeOutAnimation());
        }

        if (errorText != null) {
            TextView errorTextView = (TextView) errorView.findViewById(io.belnetia.R.id.easyfragment_tv_error_text);
            errorTextView.setText(errorText);
        }

        if (contentView.getVisibility() != View.GONE) {
            contentView.setVisibility(View.GONE);
            contentView.startAnimation(getFadeOutAnimation());
        }

        errorView.setVisibility(View.VISIBLE);
        errorView.startAnimation(getFadeInAnimation());
    }

    private void onRetryClick(View view) {
        onRetry();
    }

    /**
     * Any visible loading or error pane fades out and the content fades in; showContent has
     * already returned early if the content was visible.
     */
    private void showContentView() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.startAnimation(getFadeOutAnimation());
        }

        if (errorView != null && errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
            errorView.startAnimation(getFadeOutAnimation());
        }

        contentView.setVisibility(View.VISIBLE);
        contentView.startAnimation(getFadeInAnimation());
    }

    protected boolean isContentVisible() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    /**
     * The same Animation instance is started on several views; it runs alpha 0 to 1 over 500 ms.
     */
    public Animation getFadeInAnimation() {
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(500);
        }
        return fadeInAnimation;
    }

    public Animation getFadeOutAnimation() {
        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(500);
        }
        return fadeOutAnimation;
    }

    @Override
    public void onDestroyView() {
        // Bindings were made against views of the hierarchy now being torn down, so unbindAll runs
        // here; a null model from failed creation is skipped.
        super.onDestroyView();
        if (viewModel != null) {
            viewModel.unbindAll();
        }
    }

    /**
     * 封装找view
     * @param viewId viewId
     * @param listener 监听item view
     */
    protected void setViewClickListener(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
    }

    /**
     * Wraps the adapter in a ValueBinding under the key, exactly as bindValueWithAdapter does;
     * every bind method needs a non-null model.
     */
    public <U> void bindValue(String key, cn.uc.android.lib.valuebinding.binding.ValueBinding.ValueAdapter<U> value) {
        viewModel.bind(key, new cn.uc.android.lib.valuebinding.binding.ValueBinding(value));
    }

    /**
     * Binds the key to the view with this id through ViewBindings.of, so it must be called once
     * the view exists, for example in onViewCreated.
     */
    public void bindViewValue(String key, int viewId) {
        viewModel.bind(key, ViewBindings.of(findView(viewId)));
    }

    public <U> void bindValueWithAdapter(String key, cn.uc.android.lib.valuebinding.binding.ValueBinding.ValueAdapter<U> adapter) {
        viewModel.bind(key, new cn.uc.android.lib.valuebinding.binding.ValueBinding(adapter));
    }

    protected T getViewModel() {
        return viewModel;
    }

    /**
     * Override to return true to obtain the model from ViewModelProviders, scoped to this
     * fragment.
     */
    protected boolean shouldCreateViewModel() {
        return false;
    }

    @Override
    public void onPageLeave() {
        // Hides the soft keyboard whenever the page is left.
        super.onPageLeave();
        // 隐藏键盘
        UiUtils.hideKeyboard(getActivity());
    }
}
