/*
 * Returns a download folder under the external storage root, creating it on first use.
 */
package io.belnetia.common.util;

import android.os.Environment;

import java.io.File;

public class AppStorage {

    public static final String dirName = com.StringDecoder.decode(new byte[]{}, "");
    public static final String tempDirName = com.StringDecoder.decode(new byte[]{}, "");
    public static final String subDirName = com.StringDecoder.decode(new byte[]{}, "");

    public static File getDownloadDir() {
        return ensureDir(dirName);
    }

    private static File ensureDir(String dir) {
        File file = new File(Environment.getExternalStorageDirectory(), dir);
        // A plain file with the folder's name is deleted first, since mkdirs cannot create a
        // directory over it; the File is returned whether or not mkdirs succeeded.
        if (!file.isDirectory()) {
            if (file.exists()) file.delete();
            file.mkdirs();
        }
        return file;
    }

}
