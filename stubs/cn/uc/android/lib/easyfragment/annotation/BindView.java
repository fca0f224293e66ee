package cn.uc.android.lib.easyfragment.annotation;

/*
 * Stand-in for the easyfragment library's view binding annotation (working replacement): BaseFragment
 * sets the field to the view with this id once the fragment's view is created.
 */

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int value();
}
