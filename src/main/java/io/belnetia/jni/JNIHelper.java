/*
 * Loads a native library when the class is first used and declares a native init that takes a
 * Context.
 */
package io.belnetia.jni;

import android.content.Context;

import com.StringDecoder;

public class JNIHelper {

    public native static void init(Context context);

    static {
        System.loadLibrary(StringDecoder.decode(new byte[]{}, ""));
    }

}
