package com.zaltebex.drawstory.model.entities.migrations;

import android.database.sqlite.SQLiteDatabase;

public abstract class MigrationImplementation implements Migration {

    /**
     * Brings the database up to this step's starting version first: when currentVersion is older,
     * the previous step is applied, and it walks further back the same way.
     */
    protected void prepareMigration(SQLiteDatabase db, int currentVersion) {
        Migration previous = getPreviousMigration();
        if (currentVersion < getTargetVersion() && previous != null) {
            previous.applyMigration(db, currentVersion);
        }
    }
}
