/*
 * greenDAO mapping between CachedFeedData and the CACHED_FEED_DATA SQLite table. Properties fixes
 * each field's column position 0 to 6 and its name. createTable, bindValues and both readEntity
 * methods all rely on that same order, so a new or moved column must change all of them together.
 * AbstractDao calls bindValues when writing, readKey and readEntity when reading, and
 * updateKeyAfterInsert after an insert to copy the generated row id back into the entity.
 */
package com.zaltebex.drawstory.model.archive.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zaltebex.drawstory.model.entities.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class CachedFeedDataDao extends AbstractDao<CachedFeedData, Long> {

    public static final String TABLENAME = "CACHED_FEED_DATA";

    /**
     * Properties of entity CachedFeedData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks this as the primary key, stored in the "_id" column at position 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SocialFeedIds = new Property(1, String.class, "socialFeedIds", false, "SOCIAL_FEED_IDS");
        public final static Property ProfileFeedIds = new Property(2, String.class, "profileFeedIds", false, "PROFILE_FEED_IDS");
        public final static Property SocialFeedPaginator = new Property(3, String.class, "socialFeedPaginator", false, "SOCIAL_FEED_PAGINATOR");
        public final static Property ProfileFeedPaginator = new Property(4, String.class, "profileFeedPaginator", false, "PROFILE_FEED_PAGINATOR");
        public final static Property SocialFeedSince = new Property(5, String.class, "socialFeedSince", false, "SOCIAL_FEED_SINCE");
        public final static Property ProfileFeedSince = new Property(6, String.class, "profileFeedSince", false, "PROFILE_FEED_SINCE");
    }


    public CachedFeedDataDao(DaoConfig config) {
        super(config);
    }

    public CachedFeedDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When true, the CREATE is a no-op on a database that already has the table instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id lets SQLite assign the key when the id is bound as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHED_FEED_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SOCIAL_FEED_IDS\" TEXT," + // 1: socialFeedIds
                "\"PROFILE_FEED_IDS\" TEXT," + // 2: profileFeedIds
                "\"SOCIAL_FEED_PAGINATOR\" TEXT," + // 3: socialFeedPaginator
                "\"PROFILE_FEED_PAGINATOR\" TEXT," + // 4: profileFeedPaginator
                "\"SOCIAL_FEED_SINCE\" TEXT," + // 5: socialFeedSince
                "\"PROFILE_FEED_SINCE\" TEXT);"); // 6: profileFeedSince
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHED_FEED_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CachedFeedData entity) {
        // The statement may be reused; clearing first ensures a null field leaves its parameter
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound (NULL), so on insert SQLite generates the key.
        if (id != null) {
            // SQLite parameters are 1-based, so column position 0 binds at index 1, position 1 at
            // index 2, and so on up to 7.
            stmt.bindLong(1, id);
        }
 
        String socialFeedIds = entity.getSocialFeedIds();
        if (socialFeedIds != null) {
            stmt.bindString(2, socialFeedIds);
        }
 
        String profileFeedIds = entity.getProfileFeedIds();
        if (profileFeedIds != null) {
            stmt.bindString(3, profileFeedIds);
        }
 
        String socialFeedPaginator = entity.getSocialFeedPaginator();
        if (socialFeedPaginator != null) {
            stmt.bindString(4, socialFeedPaginator);
        }
 
        String profileFeedPaginator = entity.getProfileFeedPaginator();
        if (profileFeedPaginator != null) {
            stmt.bindString(5, profileFeedPaginator);
        }
 
        String socialFeedSince = entity.getSocialFeedSince();
        if (socialFeedSince != null) {
            stmt.bindString(6, socialFeedSince);
        }
 
        String profileFeedSince = entity.getProfileFeedSince();
        if (profileFeedSince != null) {
            stmt.bindString(7, profileFeedSince);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is at offset + 0;
        // a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CachedFeedData readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so a NULL in the database comes back as null
        // rather than a converted value.
        CachedFeedData entity = new CachedFeedData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // socialFeedIds
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // profileFeedIds
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // socialFeedPaginator
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // profileFeedPaginator
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // socialFeedSince
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // profileFeedSince
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CachedFeedData entity, int offset) {
        // Overwrites every field of the given entity in place, including setting fields to null
        // where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSocialFeedIds(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProfileFeedIds(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSocialFeedPaginator(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProfileFeedPaginator(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSocialFeedSince(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProfileFeedSince(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CachedFeedData entity, long rowId) {
        // Copying the new row id into the entity lets a later update or delete on the same object
        // find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CachedFeedData entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base DAO run UPDATE on these entities, not just inserts and
        // deletes.
        return true;
    }
    
}
