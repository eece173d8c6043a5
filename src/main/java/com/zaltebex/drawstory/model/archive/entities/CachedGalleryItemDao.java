/*
 * Maps CachedGalleryItem to and from the CACHED_GALLERY_ITEM table for greenDAO's AbstractDao,
 * which calls these overrides on insert, update, load and refresh. Column order must agree in four
 * places: Properties ordinals, the CREATE TABLE list, bind indexes (ordinal plus one, since SQLite
 * parameters start at 1) and cursor offsets (start offset plus ordinal). On insert, bindValues
 * fills the statement and updateKeyAfterInsert writes the new row id back into the entity. On
 * load, readEntity builds or refills an entity from the current cursor row.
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
 * greenDAO mapping of CachedGalleryItem. The key is id, stored in column "_id".
 */
public class CachedGalleryItemDao extends AbstractDao<CachedGalleryItem, Long> {

    public static final String TABLENAME = "CACHED_GALLERY_ITEM";

    /**
     * Properties of entity CachedGalleryItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is the primary key (fourth argument true). It is also the only nullable numeric
         * property, so it alone among the number columns may be null before insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemId = new Property(1, long.class, "itemId", false, "ITEM_ID");
        public final static Property Views = new Property(2, long.class, "views", false, "VIEWS");
        public final static Property Comments = new Property(3, long.class, "comments", false, "COMMENTS");
        public final static Property Likes = new Property(4, long.class, "likes", false, "LIKES");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property DrawingPath = new Property(6, String.class, "drawingPath", false, "DRAWING_PATH");
        public final static Property Gallery = new Property(7, int.class, "gallery", false, "GALLERY");
        public final static Property Interval = new Property(8, String.class, "interval", false, "INTERVAL");
        public final static Property UpdatedTime = new Property(9, long.class, "updatedTime", false, "UPDATED_TIME");
    }


    public CachedGalleryItemDao(DaoConfig config) {
        super(config);
    }

    public CachedGalleryItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws if the table already exists; true makes the call
        // a no-op in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns and String fields get nullable TEXT, matching
        // bindValues, which binds primitives always and Strings only when non-null.
        db.execSQL("CREATE TABLE " + constraint + "\"CACHED_GALLERY_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ITEM_ID\" INTEGER NOT NULL ," + // 1: itemId
                "\"VIEWS\" INTEGER NOT NULL ," + // 2: views
                "\"COMMENTS\" INTEGER NOT NULL ," + // 3: comments
                "\"LIKES\" INTEGER NOT NULL ," + // 4: likes
                "\"TYPE\" TEXT," + // 5: type
                "\"DRAWING_PATH\" TEXT," + // 6: drawingPath
                "\"GALLERY\" INTEGER NOT NULL ," + // 7: gallery
                "\"INTERVAL\" TEXT," + // 8: interval
                "\"UPDATED_TIME\" INTEGER NOT NULL );"); // 9: updatedTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHED_GALLERY_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CachedGalleryItem entity) {
        // The statement is reused across entities. Clearing first leaves every parameter skipped
        // below as NULL instead of the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next AUTOINCREMENT value; a set id is
        // written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getItemId());
        stmt.bindLong(3, entity.getViews());
        stmt.bindLong(4, entity.getComments());
        stmt.bindLong(5, entity.getLikes());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String drawingPath = entity.getDrawingPath();
        if (drawingPath != null) {
            stmt.bindString(7, drawingPath);
        }
        stmt.bindLong(8, entity.getGallery());
 
        String interval = entity.getInterval();
        if (interval != null) {
            stmt.bindString(9, interval);
        }
        stmt.bindLong(10, entity.getUpdatedTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CachedGalleryItem readEntity(Cursor cursor, int offset) {
        // Arguments go by position to the ten-argument constructor, so offset + n must line up
        // with its parameter order. For example, with offset 0, cursor column 7 is read with
        // getInt into gallery.
        CachedGalleryItem entity = new CachedGalleryItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // itemId
            cursor.getLong(offset + 2), // views
            cursor.getLong(offset + 3), // comments
            cursor.getLong(offset + 4), // likes
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // drawingPath
            cursor.getInt(offset + 7), // gallery
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // interval
            cursor.getLong(offset + 9) // updatedTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CachedGalleryItem entity, int offset) {
        // Refills an existing entity instead of creating one, with the same offsets and null
        // handling as the creating readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemId(cursor.getLong(offset + 1));
        entity.setViews(cursor.getLong(offset + 2));
        entity.setComments(cursor.getLong(offset + 3));
        entity.setLikes(cursor.getLong(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDrawingPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGallery(cursor.getInt(offset + 7));
        entity.setInterval(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUpdatedTime(cursor.getLong(offset + 9));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CachedGalleryItem entity, long rowId) {
        // rowId is the row SQLite just inserted. Because _id is INTEGER PRIMARY KEY, that row id
        // is the key, so the entity now matches its stored row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CachedGalleryItem entity) {
        // Returns null for a null entity as well as for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao write the generated key back into the entity after insert.
        return true;
    }

}
