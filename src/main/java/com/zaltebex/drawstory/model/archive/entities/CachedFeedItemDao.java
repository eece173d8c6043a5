/*
 * Maps CachedFeedItem to the CACHED_FEED_ITEM table for greenDAO: createTable and dropTable manage
 * the schema, bindValues writes an entity into an insert or update statement, and the readEntity
 * methods build or refill one from a cursor row. All of them share one column order, itemId first
 * and updatedTime last, fixed by the ordinals in Properties. Bind indexes are those ordinals plus
 * one and cursor indexes are offset plus the ordinal, so adding or moving a column means changing
 * every method together.
 */
package com.zaltebex.drawstory.model.archive.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zaltebex.drawstory.model.entities.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO mapping of CachedFeedItem. The key is itemId, stored in column "ITEM_ID".
 */
public class CachedFeedItemDao extends AbstractDao<CachedFeedItem, Long> {

    public static final String TABLENAME = "CACHED_FEED_ITEM";

    /**
     * Properties of entity CachedFeedItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key, so greenDAO's load and delete by
         * Long key use ITEM_ID.
         */
        public final static Property ItemId = new Property(0, long.class, "itemId", true, "ITEM_ID");
        public final static Property Cd = new Property(1, long.class, "cd", false, "CD");
        public final static Property Md = new Property(2, long.class, "md", false, "MD");
        public final static Property Fd = new Property(3, String.class, "fd", false, "FD");
        public final static Property Views = new Property(4, long.class, "views", false, "VIEWS");
        public final static Property Comments = new Property(5, long.class, "comments", false, "COMMENTS");
        public final static Property Likes = new Property(6, long.class, "likes", false, "LIKES");
        public final static Property Status = new Property(7, String.class, "status", false, "STATUS");
        public final static Property Locale = new Property(8, String.class, "locale", false, "LOCALE");
        public final static Property Uri = new Property(9, String.class, "uri", false, "URI");
        public final static Property Type = new Property(10, String.class, "type", false, "TYPE");
        public final static Property DrawingPath = new Property(11, String.class, "drawingPath", false, "DRAWING_PATH");
        public final static Property Players = new Property(12, String.class, "players", false, "PLAYERS");
        public final static Property Like = new Property(13, boolean.class, "like", false, "LIKE");
        public final static Property Favorite = new Property(14, boolean.class, "favorite", false, "FAVORITE");
        /**
         * Last ordinal, 15; readEntity reads it at offset + 15 and bindValues binds it at index
         * 16.
         */
        public final static Property UpdatedTime = new Property(15, long.class, "updatedTime", false, "UPDATED_TIME");
    }


    public CachedFeedItemDao(DaoConfig config) {
        super(config);
    }

    public CachedFeedItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already there, so it
        // can run on each open; with false an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields become NOT NULL INTEGER columns and String fields nullable TEXT;
        // ITEM_ID as INTEGER PRIMARY KEY is SQLite's row id, so its value is the rowId later given
        // to updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHED_FEED_ITEM\" (" + //
                "\"ITEM_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: itemId
                "\"CD\" INTEGER NOT NULL ," + // 1: cd
                "\"MD\" INTEGER NOT NULL ," + // 2: md
                "\"FD\" TEXT," + // 3: fd
                "\"VIEWS\" INTEGER NOT NULL ," + // 4: views
                "\"COMMENTS\" INTEGER NOT NULL ," + // 5: comments
                "\"LIKES\" INTEGER NOT NULL ," + // 6: likes
                "\"STATUS\" TEXT," + // 7: status
                "\"LOCALE\" TEXT," + // 8: locale
                "\"URI\" TEXT," + // 9: uri
                "\"TYPE\" TEXT," + // 10: type
                "\"DRAWING_PATH\" TEXT," + // 11: drawingPath
                "\"PLAYERS\" TEXT," + // 12: players
                "\"LIKE\" INTEGER NOT NULL ," + // 13: like
                "\"FAVORITE\" INTEGER NOT NULL ," + // 14: favorite
                "\"UPDATED_TIME\" INTEGER NOT NULL );"); // 15: updatedTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHED_FEED_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CachedFeedItem entity) {
        // The statement is reused between entities, so old bindings are cleared first; otherwise a
        // null String, which is left unbound, would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getItemId());
        stmt.bindLong(2, entity.getCd());
        stmt.bindLong(3, entity.getMd());
 
        // Property ordinal 3 goes to bind index 4, because SQLite parameters start at 1.
        String fd = entity.getFd();
        if (fd != null) {
            stmt.bindString(4, fd);
        }
        stmt.bindLong(5, entity.getViews());
        stmt.bindLong(6, entity.getComments());
        stmt.bindLong(7, entity.getLikes());
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, status);
        }
 
        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(9, locale);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(10, uri);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(11, type);
        }
 
        String drawingPath = entity.getDrawingPath();
        if (drawingPath != null) {
            stmt.bindString(12, drawingPath);
        }
 
        String players = entity.getPlayers();
        if (players != null) {
            stmt.bindString(13, players);
        }
        // Booleans are bound as 1 or 0, matching the getShort(...) != 0 reads.
        stmt.bindLong(14, entity.getLike() ? 1L: 0L);
        stmt.bindLong(15, entity.getFavorite() ? 1L: 0L);
        stmt.bindLong(16, entity.getUpdatedTime());
    }

    /**
     * offset is where this entity's columns start in the cursor; for a plain query it is 0, while
     * in a cursor that puts 16 other columns first it is 16, so the key is column 16 and likes
     * column 22.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CachedFeedItem readEntity(Cursor cursor, int offset) {
        // Passes columns by position to the 16-argument constructor; each nullable TEXT column is
        // checked with isNull first, and a stored 1 or 0 becomes true or false.
        CachedFeedItem entity = new CachedFeedItem( //
            cursor.getLong(offset + 0), // itemId
            cursor.getLong(offset + 1), // cd
            cursor.getLong(offset + 2), // md
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fd
            cursor.getLong(offset + 4), // views
            cursor.getLong(offset + 5), // comments
            cursor.getLong(offset + 6), // likes
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // locale
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // uri
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // drawingPath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // players
            cursor.getShort(offset + 13) != 0, // like
            cursor.getShort(offset + 14) != 0, // favorite
            cursor.getLong(offset + 15) // updatedTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CachedFeedItem entity, int offset) {
        // Refills an existing instance in the same column order, so greenDAO can refresh an entity
        // in place.
        entity.setItemId(cursor.getLong(offset + 0));
        entity.setCd(cursor.getLong(offset + 1));
        entity.setMd(cursor.getLong(offset + 2));
        entity.setFd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setViews(cursor.getLong(offset + 4));
        entity.setComments(cursor.getLong(offset + 5));
        entity.setLikes(cursor.getLong(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocale(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUri(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDrawingPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPlayers(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLike(cursor.getShort(offset + 13) != 0);
        entity.setFavorite(cursor.getShort(offset + 14) != 0);
        entity.setUpdatedTime(cursor.getLong(offset + 15));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CachedFeedItem entity, long rowId) {
        // Sets the key to the new row id, which for this table equals the ITEM_ID just inserted,
        // and returns it for greenDAO to use as the key.
        entity.setItemId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CachedFeedItem entity) {
        // Null only for a null entity; itemId is a primitive long, so every entity returns a
        // number.
        if(entity != null) {
            return entity.getItemId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true because CachedFeedItem has setters, which readEntity into an existing instance and
        // updateKeyAfterInsert rely on to change it in place.
        return true;
    }

}
