/*
 * Maps Story to and from the STORY table for greenDAO's AbstractDao, which calls these overrides
 * on insert, update, load and refresh. Unlike the cache DAOs, every column except LIKE is
 * nullable. Each boxed or String field is bound only when non-null and read back through an isNull
 * check. like is the one primitive, stored as 1 or 0 and always bound. The dates cd, md and fd are
 * kept as TEXT, so the table stores them exactly as given.
 */
package com.zaltebex.drawstory.model.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "STORY".
*/
public class StoryDao extends AbstractDao<Story, Long> {

    public static final String TABLENAME = "STORY";

    /**
     * Properties of entity Story.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal equals the cursor offset in readEntity and is one less than the bind index
         * in bindValues. Identifier is the server's story id; Id is the local row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Identifier is a boxed Long on a nullable column, so a Story may be stored with no
         * identifier.
         */
        public final static Property Identifier = new Property(1, Long.class, "identifier", false, "IDENTIFIER");
        /**
         * Cd, Md and Fd are Strings on TEXT columns: whatever format the Story holds is stored as
         * given.
         */
        public final static Property Cd = new Property(2, String.class, "cd", false, "CD");
        public final static Property Md = new Property(3, String.class, "md", false, "MD");
        public final static Property Fd = new Property(4, String.class, "fd", false, "FD");
        public final static Property Likes = new Property(5, Long.class, "likes", false, "LIKES");
        public final static Property Lang = new Property(6, String.class, "lang", false, "LANG");
        public final static Property AllTurns = new Property(7, String.class, "allTurns", false, "ALL_TURNS");
        public final static Property Players = new Property(8, String.class, "players", false, "PLAYERS");
        public final static Property Type = new Property(9, String.class, "type", false, "TYPE");
        public final static Property Like = new Property(10, boolean.class, "like", false, "LIKE");
    }


    public StoryDao(DaoConfig config) {
        super(config);
    }
    
    public StoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true yields CREATE TABLE IF NOT EXISTS, which does nothing if STORY exists; false fails
        // on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only LIKE is NOT NULL, matching the only primitive field. IDENTIFIER has no UNIQUE
        // constraint, so two rows may share one.
        db.execSQL("CREATE TABLE " + constraint + "\"STORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IDENTIFIER\" INTEGER," + // 1: identifier
                "\"CD\" TEXT," + // 2: cd
                "\"MD\" TEXT," + // 3: md
                "\"FD\" TEXT," + // 4: fd
                "\"LIKES\" INTEGER," + // 5: likes
                "\"LANG\" TEXT," + // 6: lang
                "\"ALL_TURNS\" TEXT," + // 7: allTurns
                "\"PLAYERS\" TEXT," + // 8: players
                "\"TYPE\" TEXT," + // 9: type
                "\"LIKE\" INTEGER NOT NULL );"); // 10: like
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Story entity) {
        // Clears the reused statement so each null field below is inserted as NULL rather than a
        // value left from the previous Story.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // No id leaves _id NULL, so SQLite assigns the next AUTOINCREMENT value.
            stmt.bindLong(1, id);
        }
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(2, identifier);
        }
 
        String cd = entity.getCd();
        if (cd != null) {
            stmt.bindString(3, cd);
        }
 
        String md = entity.getMd();
        if (md != null) {
            stmt.bindString(4, md);
        }
 
        String fd = entity.getFd();
        if (fd != null) {
            stmt.bindString(5, fd);
        }
 
        // likes is boxed: a null count is stored as NULL, not 0, and reads back as null.
        Long likes = entity.getLikes();
        if (likes != null) {
            stmt.bindLong(6, likes);
        }
 
        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(7, lang);
        }
 
        // allTurns is stored as one opaque string; this DAO does not parse it.
        String allTurns = entity.getAllTurns();
        if (allTurns != null) {
            stmt.bindString(8, allTurns);
        }
 
        String players = entity.getPlayers();
        if (players != null) {
            stmt.bindString(9, players);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(10, type);
        }
        // like true binds 1 and false binds 0 at index 11.
        stmt.bindLong(11, entity.getLike() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Story readEntity(Cursor cursor, int offset) {
        // Eleven arguments go by position to the Story constructor, each nullable one guarded by
        // isNull. For example, a row with LIKES NULL gives likes null, while LIKE 1 gives like
        // true.
        Story entity = new Story( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // identifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cd
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // md
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fd
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // likes
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // lang
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // allTurns
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // players
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // type
            cursor.getShort(offset + 10) != 0 // like
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Story entity, int offset) {
        // Refills a given Story with the same offsets and null checks as the creating readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdentifier(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFd(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLikes(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLang(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAllTurns(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPlayers(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any nonzero value reads as true.
        entity.setLike(cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Story entity, long rowId) {
        // Copies the inserted row id into the entity. Since _id is INTEGER PRIMARY KEY, that id is
        // the key later updates and deletes use.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Story entity) {
        // Null for a null Story or one never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao write the generated key into the entity after insert.
        return true;
    }
    
}
