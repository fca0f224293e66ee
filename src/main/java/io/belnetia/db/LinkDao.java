/*
 * Declares synchronous link access: insert returning a long, update returning an int, range
 * delete, and lookup by id.
 */
package io.belnetia.db;

import io.belnetia.db.history.LinkRef;

/**
 * The link table (AppDatabase.getLinkDao, LinkDaoImpl).
 */
public interface LinkDao {

    long insert(LinkRef link);

    int update(LinkRef link);

    int deleteRange(long fromId, long toId);

    LinkRef findLink(long id);
}
