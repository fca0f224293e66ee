/*
 * Holds one domain picked for acceleration: its database row id, the domain text, and a creation
 * time in milliseconds taken when the object is built. fromDomain makes an unsaved item whose
 * rowId stays 0 until an insert assigns one. Equality and hashing use rowId alone, so list
 * lookups, selection checks and removals match items by their stored row.
 */
package io.belnetia.db.history;

import com.StringDecoder;

public class AcceleratedDomain {

    public long rowId;
    public String domain;
    public long createdAt = System.currentTimeMillis();

    public AcceleratedDomain() {
    }

    public static AcceleratedDomain fromDomain(String domain) {
        AcceleratedDomain item = new AcceleratedDomain();
        item.domain = domain;
        return item;
    }

    // Items are equal when they share the same row id
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AcceleratedDomain) {
            return ((AcceleratedDomain) obj).rowId == this.rowId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Long.valueOf(rowId).hashCode();
    }

    @Override
    public String toString() {
        String res = "";
        res += StringDecoder.decode(new byte[]{}, "") + rowId;
        res += StringDecoder.decode(new byte[]{}, "") + domain;
        res += StringDecoder.decode(new byte[]{}, "") + createdAt;
        return res;
    }
}
