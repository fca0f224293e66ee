/*
 * Reads an InputStream to its end in 1024-byte chunks and decodes the collected bytes with the
 * named charset. The stream is left open.
 */
package io.belnetia.suggest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public static String readStream(InputStream is, String encoding) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }

        // An unknown encoding name throws UnsupportedEncodingException, which is an IOException.
        return baos.toString(encoding);
    }

}
