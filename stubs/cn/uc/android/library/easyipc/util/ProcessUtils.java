package cn.uc.android.library.easyipc.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the easyipc library's process helper: {@link #runInMainProcess} runs a task only in the app's main process
 * (the process named after the package).
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static void runInMainProcess(Context context, Runnable task) {
        String name = currentProcessName();
        if (name == null || name.equals(context.getPackageName())) {
            task.run();
        }
    }

    private static String currentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end, StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
