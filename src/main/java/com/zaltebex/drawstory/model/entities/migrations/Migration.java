/*
 * One upgrade step: applies its schema changes to a database, reports its start and end versions,
 * and names the step before it.
 */
package com.zaltebex.drawstory.model.entities.migrations;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

public interface Migration {
    int applyMigration(SQLiteDatabase db, int currentVersion);
    int getTargetVersion();
    int getMigratedVersion();
    @Nullable
    Migration getPreviousMigration();
}
