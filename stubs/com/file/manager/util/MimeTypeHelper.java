package com.file.manager.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Stand-in for the file manager library's MIME helper: the MIME type of a file by its extension, and
 * opening a file in the app that views its type (through {@link FileManagerProvider}).
 */
public final class MimeTypeHelper {

    private MimeTypeHelper() {
    }

    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0 && dot < name.length() - 1) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.US);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(name);
        }
        return type;
    }

    public static void openFile(Context context, String mimeType, File file) {
        Uri uri = FileManagerProvider.getUri(context, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open " + file.getName(), Toast.LENGTH_SHORT).show();
        }
    }
}
