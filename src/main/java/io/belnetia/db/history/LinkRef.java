/*
 * Plain holder of three long values, fid, tid and window, which its only constructor sets
 * together.
 */
package io.belnetia.db.history;

/**
 * A row of the link table (LinkDaoImpl, AppDatabase.getLinkDao).
 */
public class LinkRef {

    public long fid;
    public long tid;
    public long window;

    public LinkRef(long fid, long tid, long window) {
        this.fid = fid;
        this.tid = tid;
        this.window = window;
    }
}
