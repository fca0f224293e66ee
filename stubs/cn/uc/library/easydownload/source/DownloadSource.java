package cn.uc.library.easydownload.source;

import java.io.IOException;

import okhttp3.Response;

/**
 * Stand-in for the easydownload library's download source: opens the response of a download URL, from a
 * byte offset (0 for the whole file).
 */
public interface DownloadSource {

    Response open(String url, long fromByte) throws IOException;
}
