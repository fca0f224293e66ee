package cn.uc.library.easydownload.http;

import cn.uc.library.easydownload.source.DownloadSource;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the easydownload library's OkHttp download source: a GET through
 * {@link HttpClientProvider}, with a Range header to continue from an offset.
 */
public class OkHttpDownloadSource implements DownloadSource {

    @Override
    public Response open(String url, long fromByte) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (fromByte > 0) {
            request.header("Range", "bytes=" + fromByte + "-");
        }
        return HttpClientProvider.getClient().newCall(request.build()).execute();
    }
}
