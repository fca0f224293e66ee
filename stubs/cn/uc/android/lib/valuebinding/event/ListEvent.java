package cn.uc.android.lib.valuebinding.event;

/*
 * Stand-in for the valuebinding library's list event (working replacement): a change to a bound list,
 * applied by RecyclerAdapter instead of replacing the whole list.
 */

public class ListEvent {
    /** data: an item, inserted at the top. */
    public static final int INSERT_TOP = 0;
    /** data: a list of items, added at the end. */
    public static final int APPEND_LIST = 3;
    /** data: an item that changed. */
    public static final int CHANGED = 4;
    /** data: an item that was removed. */
    public static final int REMOVED = 5;

    public final int type;
    public final Object data;

    private ListEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static ListEvent of(int type, Object data) {
        return new ListEvent(type, data);
    }
}
