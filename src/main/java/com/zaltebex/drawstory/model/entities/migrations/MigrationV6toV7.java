/*
 * Upgrades from version 6 to 7 by adding two BIGINT columns, CD and FIREBASE_AB_BLACK, to PLAYER
 * after prepareMigration; its predecessor step is MigrationV5toV6.
 */
package com.zaltebex.drawstory.model.entities.migrations;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV6toV7 extends MigrationImplementation {
    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);
        // Rows already in PLAYER get NULL in the new columns.
        db.execSQL("ALTER TABLE PLAYER ADD COLUMN CD BIGINT");
        db.execSQL("ALTER TABLE PLAYER ADD COLUMN FIREBASE_AB_BLACK BIGINT");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 6;
    }
    @Override
    public int getMigratedVersion() {
        return 7;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrationV5toV6();
    }
}
