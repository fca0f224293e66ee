package cn.uc.android.lib.easyfragment.annotation;

/*
 * Stand-in for the easyfragment library's layout annotation (working replacement): the layout that
 * BaseFragment inflates as the fragment's view.
 */

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FragmentLayout {
    int layout();
}
