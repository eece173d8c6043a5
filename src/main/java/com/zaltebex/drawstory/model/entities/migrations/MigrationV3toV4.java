/*
 * Upgrades the schema from version 3 to 4. After prepareMigration runs with the caller's current
 * version, it adds two text columns to CACHED_FEED_DATA and reports 4; MigrationV2toV3 is its
 * predecessor.
 */
package com.zaltebex.drawstory.model.entities.migrations;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV3toV4 extends MigrationImplementation {
    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);
        // Rows already in the table get NULL in both new columns.
        db.execSQL("ALTER TABLE CACHED_FEED_DATA ADD COLUMN SOCIAL_FEED_SINCE TEXT");
        db.execSQL("ALTER TABLE CACHED_FEED_DATA ADD COLUMN PROFILE_FEED_SINCE TEXT");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 3;
    }
    @Override
    public int getMigratedVersion() {
        return 4;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrationV2toV3();
    }

}
