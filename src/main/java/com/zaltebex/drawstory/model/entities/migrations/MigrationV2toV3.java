/*
 * Migration from version 2 to 3: it lets prepareMigration apply the earlier step when the database
 * is older than version 2, then creates the cached feed data table and reports version 3.
 */
package com.zaltebex.drawstory.model.entities.migrations;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV2toV3 extends MigrationImplementation {
    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        // Runs before the CREATE so any older step is applied first and the steps land in version
        // order.
        prepareMigration(db, currentVersion);
        // The feed data table as version 3 has it; MigrationV3toV4 adds the two "since" columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"CACHED_FEED_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"SOCIAL_FEED_IDS\" TEXT," +
                "\"PROFILE_FEED_IDS\" TEXT," +
                "\"SOCIAL_FEED_PAGINATOR\" TEXT," +
                "\"PROFILE_FEED_PAGINATOR\" TEXT);");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 2;
    }
    @Override
    public int getMigratedVersion() {
        return 3;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrationV1toV2();
    }
}
