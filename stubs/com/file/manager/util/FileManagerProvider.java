package com.file.manager.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Stand-in for the file manager library's file provider: shares files with the viewing app as content
 * URIs. The manifest declares it with the authority "(package).filemanager.provider" and the meta-data
 * android.support.FILE_PROVIDER_PATHS = @xml/file_manager_paths (stubs/res).
 */
public class FileManagerProvider extends FileProvider {

    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".filemanager.provider", file);
    }
}
