/*
 * Upgrades from version 4 to 5 by running prepareMigration, having StoryDao and FriendDao create
 * their tables with the flag true, and reporting 5; its predecessor step is MigrationV3toV4.
 */
package com.zaltebex.drawstory.model.entities.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.zaltebex.drawstory.model.archive.friend.FriendDao;
import com.zaltebex.drawstory.model.entities.StoryDao;

public class MigrationV4toV5 extends MigrationImplementation {
    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);
        StoryDao.createTable(db, true);
        FriendDao.createTable(db, true);
        return getMigratedVersion();
    }

    /**
     * The version this step starts from, while getMigratedVersion gives the one it produces.
     */
    @Override
    public int getTargetVersion() {
        return 4;
    }
    @Override
    public int getMigratedVersion() {
        return 5;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrationV3toV4();
    }

}
