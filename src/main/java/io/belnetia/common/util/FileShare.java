/*
 * Shares a local file with other apps through a chooser. requestShare asks for a permission, and
 * its callback runs launchShare, which builds a send intent whose URI comes from getUriForFile and
 * whose MIME type comes from the content resolver or else from guessMimeType. On Android N and
 * later the URI is a FileProvider URI, replaced by a MediaStore audio or video URI when the
 * resolver reports a matching type; getAudioUri and getVideoUri find the file's row by path and
 * insert one when it is missing.
 */
package io.belnetia.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileShare {

    public static void requestShare(Context context, String mime, String absolutePath) {

        // A null context or empty path ends the call with no permission request and no feedback.
        if (context == null || TextUtils.isEmpty(absolutePath)) {
            return;
        }

        io.easyseries.permission.PermissionRequester.request(context,
                new String[]{},
                (permissions, grantResults) -> onPermissionResult(context, mime, absolutePath, permissions, grantResults));
    }

    private static void onPermissionResult(Context context,
                                           String mime, String absolutePath,
                                           String[] permissions, int[] grantResults) {

        // Callbacks with no permissions, or whose first permission is a different one, are
        // ignored, so nothing is shared.
        if (permissions == null
                || !(permissions.length > 0)
                || !com.StringDecoder.decode(new byte[]{}, "").equals(permissions[0])) {
            return;

        }

        // Only an explicit denial of the first permission shows the toast; a null or empty
        // grantResults array falls through to sharing.
        if (grantResults != null
                && (grantResults.length > 0)
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(context, com.StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        } else {
            launchShare(context, mime, absolutePath);
        }
    }

    private static void launchShare(Context context, String mime, String absolutePath) {

        Uri fileUri = getUriForFile(context, new File(absolutePath));
        File file = new File(absolutePath);

        // A missing file ends the share silently.
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(com.StringDecoder.decode(new byte[]{}, ""));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(com.StringDecoder.decode(new byte[]{}, ""));
            intent.putExtra(com.StringDecoder.decode(new byte[]{}, ""), fileUri);

            // These grants give the receiving app read and write access to the content URI the
            // intent carries.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The type comes from the resolver, then from guessMimeType using the caller's mime
            // and the path, then from a fixed default, so setDataAndType never receives an empty
            // type.
            Uri uri = getUriForFile(context, file);
            String type = (uri == null || TextUtils.isEmpty(uri.toString())) ?
                    null : context.getContentResolver().getType(uri);

            if (TextUtils.isEmpty(type)) {
                type = guessMimeType(mime, absolutePath);
            }
            intent.setDataAndType(fileUri, TextUtils.isEmpty(type) ? com.StringDecoder.decode(new byte[]{}, "") : type);

            try {
                // The chooser is titled with the file name; a failure to start it is only logged.
                context.startActivity(Intent.createChooser(intent, file.getName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Uri getUriForFile(Context context, File file) {

        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + com.StringDecoder.decode(new byte[]{}, ""),
                    file);

            ContentResolver cr = context.getContentResolver();
            String type = (uri == null || TextUtils.isEmpty(uri.toString())) ?
                    null : cr.getType(uri);


            // Both checks test the same type: the video check sets videoUri, then the audio check
            // can override it, so a type matching both ends as the audio URI. A null from either
            // lookup replaces the FileProvider URI, and with no resolver type the FileProvider URI
            // is kept.
            if (!TextUtils.isEmpty(type)) {
                Uri videoUri = type.contains(com.StringDecoder.decode(new byte[]{}, ""))
                        ? getVideoUri(context, file) : uri;
                uri = type.contains(com.StringDecoder.decode(new byte[]{}, ""))
                        ? getAudioUri(context, file) : videoUri;
            }
        }
        return uri;
    }

    /**
     * Reuses the audio row whose path equals the file's absolute path and returns a base URI with
     * that row id appended. With no row it inserts one for an existing file and returns the insert
     * result; for a missing file it returns null. Try-with-resources closes the cursor.
     */
    public static Uri getAudioUri(Context context, File file) {
        String filePath = file.getAbsolutePath();

        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{com.StringDecoder.decode(new byte[]{}, "")},
                com.StringDecoder.decode(new byte[]{}, ""),
                new String[]{filePath}, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(com.StringDecoder.decode(new byte[]{}, "")));
                return Uri.withAppendedPath(Uri.parse(com.StringDecoder.decode(new byte[]{}, "")), "" + id);
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(com.StringDecoder.decode(new byte[]{}, ""), filePath);
                return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup-or-insert sequence as getAudioUri, run against the video collection.
     */
    public static Uri getVideoUri(Context context, File file) {
        String filePath = file.getAbsolutePath();

        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{com.StringDecoder.decode(new byte[]{}, "")},
                com.StringDecoder.decode(new byte[]{}, ""),
                new String[]{filePath}, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(com.StringDecoder.decode(new byte[]{}, "")));
                return Uri.withAppendedPath(Uri.parse(com.StringDecoder.decode(new byte[]{}, "")), "" + id);
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(com.StringDecoder.decode(new byte[]{}, ""), filePath);
                return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * A caller mime starting with either of two prefixes becomes the matching fixed value, and any
     * other non-null value is dropped. Only when no value remains is the lower-cased path checked
     * against three groups of endings; with none matching, null is returned, e.g. for a null mime
     * and an unlisted extension.
     */
    public static String guessMimeType(String mime, String filePath) {

        if (mime != null) {
            if (mime.startsWith(com.StringDecoder.decode(new byte[]{}, ""))) {
                mime = com.StringDecoder.decode(new byte[]{}, "");
            } else if (mime.startsWith(com.StringDecoder.decode(new byte[]{}, ""))) {
                mime = com.StringDecoder.decode(new byte[]{}, "");
            } else {
                mime = null;
            }
        }

        if (mime == null) {
            String filePathLower = filePath.toLowerCase();

            if (filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))) {
                mime = com.StringDecoder.decode(new byte[]{}, "");
            } else if (filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))) {
                mime = com.StringDecoder.decode(new byte[]{}, "");
            } else if (filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))
                    || filePathLower.endsWith(com.StringDecoder.decode(new byte[]{}, ""))) {
                mime = com.StringDecoder.decode(new byte[]{}, "");
            }
        }
        return mime;
    }

}
