/*
 * Ties the schema together. The static helpers create or drop all six tables, OpenHelper builds
 * them on a new database at schema version 7, and the constructor registers the same six DAOs so a
 * DaoSession can hand them out. Each list names PlayerDao, StoryDao and the four cache DAOs in one
 * order. A DAO added to one list but not the others gets either no table or no session access.
 */
package com.zaltebex.drawstory.model.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltebex.drawstory.model.archive.entities.CachedFeedDataDao;
import com.zaltebex.drawstory.model.archive.entities.CachedFeedItemDao;
import com.zaltebex.drawstory.model.archive.entities.CachedGalleryItemDao;
import com.zaltebex.drawstory.model.archive.entities.CachedStoryDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 7): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; a stored database at a lower version is handed to the subclass's
     * onUpgrade.
     */
    public static final int SCHEMA_VERSION = 7;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        PlayerDao.createTable(db, ifNotExists);
        StoryDao.createTable(db, ifNotExists);
        CachedFeedDataDao.createTable(db, ifNotExists);
        CachedFeedItemDao.createTable(db, ifNotExists);
        CachedGalleryItemDao.createTable(db, ifNotExists);
        CachedStoryDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        PlayerDao.dropTable(db, ifExists);
        StoryDao.dropTable(db, ifExists);
        CachedFeedDataDao.dropTable(db, ifExists);
        CachedFeedItemDao.dropTable(db, ifExists);
        CachedGalleryItemDao.dropTable(db, ifExists);
        CachedStoryDao.dropTable(db, ifExists);
    }

    /**
     * Creates every table on a new database; subclasses handle upgrades.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // ifNotExists is false because onCreate runs only on an empty database, where no table
            // can exist yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig for that DAO's table into daoConfigMap, which both
        // newSession overloads pass to DaoSession.
        registerDaoClass(PlayerDao.class);
        registerDaoClass(StoryDao.class);
        registerDaoClass(CachedFeedDataDao.class);
        registerDaoClass(CachedFeedItemDao.class);
        registerDaoClass(CachedGalleryItemDao.class);
        registerDaoClass(CachedStoryDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps one entity object per key within the session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
