/*
 * Moves the schema from version 5 to 6 by rebuilding it as a whole rather than altering columns.
 * After prepareMigration, DaoMaster drops all tables and then creates them all again, both calls
 * with the flag true.
 */
package com.zaltebex.drawstory.model.entities.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.zaltebex.drawstory.model.entities.DaoMaster;

public class MigrationV5toV6 extends MigrationImplementation {
    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);
        DaoMaster.dropAllTables(db, true);
        // Runs after the drop so the tables exist again before 6 is reported.
        DaoMaster.createAllTables(db, true);
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 5;
    }
    @Override
    public int getMigratedVersion() {
        return 6;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrationV4toV5();
    }
}
