/*
 * Base fragment that owns a ValueModel, built the same way as in BaseStatefulFragment, and reports
 * the page to analytics. onCreate finds the model class from the subclass's generic type and
 * creates it through ViewModelProviders when shouldCreateViewModel returns true. Otherwise it
 * creates the model by reflection and calls release() on destroy. Each page start, resume, pause
 * and stop logs getPageName through AnalyticsReporter.logScreen, and a null name skips the log.
 */
package io.belnetia.mvvm.view.base;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import cn.uc.android.lib.easyfragment.BaseFragment;
import cn.uc.android.lib.easyfragment.LifecycleListener;
import cn.uc.android.lib.valuebinding.binding.ValueBinding;

import com.StringDecoder;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.common.util.UiUtils;

public abstract class BaseViewModelFragment<T extends cn.uc.android.lib.valuebinding.model.ValueModel> extends BaseFragment {
    private T viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通过反射拿到这个类型的class
        Class viewModelClass = cn.uc.android.lib.valuebinding.util.TypeHelper.findValueModelClass(getClass());
        // The default of false sends creation to the reflection path below.
        if (viewModelClass != null && shouldCreateViewModel()) {
            // noinspection unchecked
            viewModel = (T) ViewModelProviders.of(this,
                    new ViewModelProvider.Factory() {
                        @Override
                        public <U extends ViewModel> U create(Class<U> modelClass) {
                            // AndroidValueModel types are built with the Application constructor
                            // and all others with a no-arg constructor; failures become
                            // IllegalArgumentException.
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

        // Direct creation ties release() to the fragment's onDestroy. On failure the stack trace
        // is printed and the model stays null, so getViewModel() returns null.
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
     * Wraps the adapter in a ValueBinding under the key, as bindValueWithAdapter does; the model
     * must already exist.
     */
    public <U> void bindValue(String key, ValueBinding.ValueAdapter<U> value) {
        viewModel.bind(key, new ValueBinding(value));
    }

    public <U> void bindValueWithAdapter(String key, ValueBinding.ValueAdapter<U> adapter) {
        viewModel.bind(key, new ValueBinding(adapter));
    }

    protected T getViewModel() {
        return viewModel;
    }

    @Override
    public void onPageLeave() {
        // Hides the soft keyboard whenever the page is left.
        super.onPageLeave();
        // 隐藏键盘
        UiUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        // The same logScreen call runs on start, stop, resume and pause, so one visit can log the
        // name several times.
        String pageName = getPageName();
        if (pageName != null) {
            AnalyticsReporter.logScreen(pageName);
        }
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        String pageName = getPageName();
        if (pageName != null) {
            AnalyticsReporter.logScreen(pageName);
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        String pageName = getPageName();
        if (pageName != null) {
            AnalyticsReporter.logScreen(pageName);
        }
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        String pageName = getPageName();
        if (pageName != null) {
            AnalyticsReporter.logScreen(pageName);
        }
    }

    /**
     * Name sent to analytics on page events; return null to skip logging.
     */
    protected abstract String getPageName();

    protected boolean shouldCreateViewModel() {
        return false;
    }
}
