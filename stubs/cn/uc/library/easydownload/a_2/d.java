package cn.uc.library.easydownload.a_2;

import java.io.IOException;

import okhttp3.Response;

/**
 * Stand-in for the easydownload library's download source (named as the app calls it): opens the
 * response of a download URL, from a byte offset (0 for the whole file).
 */
public interface d {

    Response open(String url, long fromByte) throws IOException;
}
