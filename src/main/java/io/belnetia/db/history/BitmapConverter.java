/*
 * Turns a bitmap into PNG bytes at quality 100 and back again. A null value passes through
 * unchanged in both directions, so an empty BLOB column maps to a null bitmap and the reverse.
 */
package io.belnetia.db.history;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Converts the Bitmap fields of the entities to and from the bytes stored in their BLOB columns.
 */
public class BitmapConverter {

    public byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public Bitmap toBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
