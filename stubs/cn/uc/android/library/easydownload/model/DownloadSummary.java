package cn.uc.android.library.easydownload.model;

/**
 * Stand-in for the easydownload library's summary: how many tasks there are in each state.
 */
public class DownloadSummary {

    public int runningCount;
    public int waitingCount;
    public int finishedCount;
    public int totalCount;

    @Override
    public String toString() {
        return "DownloadSummary{running=" + runningCount + ", waiting=" + waitingCount
                + ", finished=" + finishedCount + ", total=" + totalCount + "}";
    }
}
