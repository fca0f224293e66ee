package cn.uc.android.lib.easyfragment.annotation;

/*
 * Stand-in for the easyfragment library's content layout annotation (working replacement): BaseFragment
 * inflates {@link #layout()} into the view {@link #container()} of the fragment's {@link FragmentLayout}.
 */

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FragmentContentLayout {
    int layout();

    int container();
}
