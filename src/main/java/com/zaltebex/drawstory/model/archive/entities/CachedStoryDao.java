/*
 * Maps CachedStory to and from CACHED_STORY for greenDAO's AbstractDao, which calls these
 * overrides on insert, update, load and refresh. Fourteen columns keep one order everywhere:
 * Properties ordinal n is CREATE TABLE column n, bind index n + 1 and cursor column offset + n.
 * Three booleans are stored as INTEGER 1 or 0. like and favorite are always written, while seen is
 * written only when non-null, so it can round-trip as null. On insert, updateKeyAfterInsert copies
 * the new row id into the entity.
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
 * greenDAO mapping of CachedStory. The key is id, stored in column "_id".
 */
public class CachedStoryDao extends AbstractDao<CachedStory, Long> {

    public static final String TABLENAME = "CACHED_STORY";

    /**
     * Properties of entity CachedStory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id and Seen are the only boxed non-text properties, so they alone among the non-text
         * columns may hold NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StoryId = new Property(1, long.class, "storyId", false, "STORY_ID");
        public final static Property Md = new Property(2, long.class, "md", false, "MD");
        public final static Property Cd = new Property(3, long.class, "cd", false, "CD");
        public final static Property Likes = new Property(4, long.class, "likes", false, "LIKES");
        public final static Property Views = new Property(5, long.class, "views", false, "VIEWS");
        public final static Property Comments = new Property(6, long.class, "comments", false, "COMMENTS");
        public final static Property Locale = new Property(7, String.class, "locale", false, "LOCALE");
        public final static Property Players = new Property(8, String.class, "players", false, "PLAYERS");
        public final static Property Like = new Property(9, boolean.class, "like", false, "LIKE");
        public final static Property Favorite = new Property(10, boolean.class, "favorite", false, "FAVORITE");
        public final static Property Seen = new Property(11, Boolean.class, "seen", false, "SEEN");
        public final static Property Turns = new Property(12, String.class, "turns", false, "TURNS");
        public final static Property UpdatedTime = new Property(13, long.class, "updatedTime", false, "UPDATED_TIME");
    }


    public CachedStoryDao(DaoConfig config) {
        super(config);
    }

    public CachedStoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // false makes a second call fail with an SQLite error; true skips creation if CACHED_STORY
        // is present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "LIKE" is quoted like every name here, which lets it serve as a column name although
        // LIKE is an SQL keyword.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHED_STORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STORY_ID\" INTEGER NOT NULL ," + // 1: storyId
                "\"MD\" INTEGER NOT NULL ," + // 2: md
                "\"CD\" INTEGER NOT NULL ," + // 3: cd
                "\"LIKES\" INTEGER NOT NULL ," + // 4: likes
                "\"VIEWS\" INTEGER NOT NULL ," + // 5: views
                "\"COMMENTS\" INTEGER NOT NULL ," + // 6: comments
                "\"LOCALE\" TEXT," + // 7: locale
                "\"PLAYERS\" TEXT," + // 8: players
                "\"LIKE\" INTEGER NOT NULL ," + // 9: like
                "\"FAVORITE\" INTEGER NOT NULL ," + // 10: favorite
                "\"SEEN\" INTEGER," + // 11: seen
                "\"TURNS\" TEXT," + // 12: turns
                "\"UPDATED_TIME\" INTEGER NOT NULL );"); // 13: updatedTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHED_STORY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CachedStory entity) {
        // Clears leftovers from the previous entity bound to this reused statement, so every
        // parameter skipped below ends up NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Without an id, _id is bound NULL and SQLite assigns the next AUTOINCREMENT key, which
        // updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStoryId());
        stmt.bindLong(3, entity.getMd());
        stmt.bindLong(4, entity.getCd());
        stmt.bindLong(5, entity.getLikes());
        stmt.bindLong(6, entity.getViews());
        stmt.bindLong(7, entity.getComments());
 
        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(8, locale);
        }
 
        String players = entity.getPlayers();
        if (players != null) {
            stmt.bindString(9, players);
        }
        // Booleans become 1 or 0 because SQLite has no boolean type. For example, like true and
        // favorite false bind 1 at index 10 and 0 at index 11.
        stmt.bindLong(10, entity.getLike() ? 1L: 0L);
        stmt.bindLong(11, entity.getFavorite() ? 1L: 0L);
 
        Boolean seen = entity.getSeen();
        if (seen != null) {
            // seen false binds 0, which reads back as false; only a null seen leaves the column
            // NULL and reads back as null.
            stmt.bindLong(12, seen ? 1L: 0L);
        }
 
        String turns = entity.getTurns();
        if (turns != null) {
            stmt.bindString(13, turns);
        }
        stmt.bindLong(14, entity.getUpdatedTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CachedStory readEntity(Cursor cursor, int offset) {
        // Built by position through the fourteen-argument constructor, so this argument order, the
        // constructor's order and the column order must agree. For example, column offset + 11
        // holding 0 gives seen false, and NULL there gives null.
        CachedStory entity = new CachedStory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // storyId
            cursor.getLong(offset + 2), // md
            cursor.getLong(offset + 3), // cd
            cursor.getLong(offset + 4), // likes
            cursor.getLong(offset + 5), // views
            cursor.getLong(offset + 6), // comments
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // locale
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // players
            cursor.getShort(offset + 9) != 0, // like
            cursor.getShort(offset + 10) != 0, // favorite
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // seen
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // turns
            cursor.getLong(offset + 13) // updatedTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CachedStory entity, int offset) {
        // Refills a given entity with the same offsets and conversions as the creating readEntity,
        // so any nonzero like or favorite value reads as true.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStoryId(cursor.getLong(offset + 1));
        entity.setMd(cursor.getLong(offset + 2));
        entity.setCd(cursor.getLong(offset + 3));
        entity.setLikes(cursor.getLong(offset + 4));
        entity.setViews(cursor.getLong(offset + 5));
        entity.setComments(cursor.getLong(offset + 6));
        entity.setLocale(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPlayers(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLike(cursor.getShort(offset + 9) != 0);
        entity.setFavorite(cursor.getShort(offset + 10) != 0);
        entity.setSeen(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setTurns(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUpdatedTime(cursor.getLong(offset + 13));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CachedStory entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the insert's rowId is the key. Writing it back lets later
        // updates and deletes of this object find its row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CachedStory entity) {
        // A null entity, or one never inserted, yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao set the generated key on the entity after insert.
        return true;
    }

}
