package cn.uc.android.lib.valuebinding.model;

/*
 * Stand-in for the valuebinding library's value model with an Application (working replacement).
 */

import android.app.Application;

public class AndroidValueModel extends ValueModel {

    private final Application application;

    public AndroidValueModel(Application application) {
        this.application = application;
    }

    @SuppressWarnings("unchecked")
    public <T extends Application> T getApplication() {
        return (T) application;
    }
}
