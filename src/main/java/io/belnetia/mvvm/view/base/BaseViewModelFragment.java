package io.belnetia.mvvm.view.base;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import cn.uc.android.lib.easyfragment.b_2;
import cn.uc.android.lib.easyfragment.e;
import cn.uc.android.lib.valuebinding.a.d;

import com.StringDecoder;
import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.common.util.UiUtils;

public abstract class BaseViewModelFragment<T extends cn.uc.android.lib.valuebinding.b.b> extends b_2 {
    private T viewModel;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // 通过反射拿到这个类型的class
        Class viewModelClass = cn.uc.android.lib.valuebinding.d.a_2.a(getClass());
        if (viewModelClass != null && shouldCreateViewModel()) {
            // noinspection unchecked
            viewModel = (T) ViewModelProviders.of(this,
                    new ViewModelProvider.Factory() {
                        @Override
                        public <U extends ViewModel> U create(Class<U> modelClass) {
                            if (cn.uc.android.lib.valuebinding.b.a_2.class.isAssignableFrom(modelClass)) {

                                try {
                                    // noinspection unchecked
                                    return (U) modelClass.getConstructor(Application.class)
                                            .newInstance(o().getApplication());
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

        if (viewModel == null && viewModelClass != null) {
            // 反射来创建一个对象
            try {
                // noinspection unchecked
                if (cn.uc.android.lib.valuebinding.b.a_2.class.isAssignableFrom(viewModelClass)) {
                    viewModel = (T) viewModelClass.getConstructor(Application.class)
                                    .newInstance(o().getApplication());
                } else {
                    viewModel = (T) viewModelClass.newInstance();
                }

                a(new e() {
                    @Override
                    public void j() {
                        viewModel.a();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void bindValue(String key, d value) {
        viewModel.a(key, value);
    }

    public <U> void bindValueWithAdapter(String key, d.a_2<U> adapter) {
        viewModel.a(key, new d(adapter));
    }

    protected T getViewModel() {
        return viewModel;
    }

    @Override
    public void aq() {
        super.aq();
        // 隐藏键盘
        UiUtils.hideKeyboard(o());
    }

    @Override
    public void ap() {
        super.ap();
        String pageName = getPageName();
        if (pageName != null) {
            AnalyticsReporter.setUserId(pageName);
        }
    }

    @Override
    public void av() {
        super.av();
        String pageName = getPageName();
        if (pageName != null) {
            AnalyticsReporter.logScreen(pageName);
        }
    }

    @Override
    public void ar() {
        super.ar();
        String pageName = getPageName();
        if (pageName != null) {
            AnalyticsReporter.logScreen(pageName);
        }
    }

    @Override
    public void at() {
        super.at();
        String pageName = getPageName();
        if (pageName != null) {
            AnalyticsReporter.setUserId(pageName);
        }
    }

    protected abstract String getPageName();

    protected boolean shouldCreateViewModel() {
        return false;
    }
}
