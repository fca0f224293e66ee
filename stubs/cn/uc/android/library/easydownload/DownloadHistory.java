package cn.uc.android.library.easydownload;

/**
 * Stand-in for the easydownload library's history interface of the download service. The app asks the
 * service for it but calls none of its members, so it has none here.
 */
public interface DownloadHistory {
}
