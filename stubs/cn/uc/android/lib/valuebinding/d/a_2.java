package cn.uc.android.lib.valuebinding.d;

/*
 * Stand-in for the valuebinding library's type helper (working replacement; {@link #a(Class)}
 * is named as the app calls it).
 */

import cn.uc.android.lib.valuebinding.model.ValueModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class a_2 {

    private a_2() {
    }

    /** The ValueModel class given as a type argument in the superclasses of the class, or null. */
    public static Class<?> a(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type argument : ((ParameterizedType) superType).getActualTypeArguments()) {
                    if (argument instanceof Class && ValueModel.class.isAssignableFrom((Class<?>) argument)) {
                        return (Class<?>) argument;
                    }
                }
            }
        }
        return null;
    }
}
