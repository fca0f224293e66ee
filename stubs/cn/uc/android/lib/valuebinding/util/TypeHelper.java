package cn.uc.android.lib.valuebinding.util;

/*
 * Stand-in for the valuebinding library's type helper (working replacement).
 */

import cn.uc.android.lib.valuebinding.model.ValueModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeHelper {

    private TypeHelper() {
    }

    /** The ValueModel class given as a type argument in the superclasses of the class, or null. */
    public static Class<?> findValueModelClass(Class<?> type) {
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
