/*
 * First migration step, from version 1 to 2: it changes no schema, and because it has no previous
 * step the backward walk through prepareMigration ends here.
 */
package com.zaltebex.drawstory.model.entities.migrations;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV1toV2 extends MigrationImplementation {
    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 1;
    }
    @Override
    public int getMigratedVersion() {
        return 2;
    }

    @Override
    public Migration getPreviousMigration() {
        return null;
    }
}
