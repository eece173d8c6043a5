/*
 * Plugs the migration steps into DaoMaster.OpenHelper: when the open helper calls onUpgrade, it
 * picks one migration class by the new schema version and hands it the database and the old
 * version. Constructor arguments pass straight through to the parent helper.
 */
package com.zaltebex.drawstory.model.entities.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltebex.drawstory.model.entities.DaoMaster;
import com.zaltebex.drawstory.model.entities.migrations.MigrationV1toV2;
import com.zaltebex.drawstory.model.entities.migrations.MigrationV2toV3;
import com.zaltebex.drawstory.model.entities.migrations.MigrationV3toV4;
import com.zaltebex.drawstory.model.entities.migrations.MigrationV4toV5;
import com.zaltebex.drawstory.model.entities.migrations.MigrationV5toV6;
import com.zaltebex.drawstory.model.entities.migrations.MigrationV6toV7;

public class DBUpgradeHelper extends DaoMaster.OpenHelper {

    public DBUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only the step whose result equals newVersion is chosen, and it receives oldVersion
        // unchanged: going from 4 to 7 calls MigrationV6toV7.applyMigration(db, 4) alone, so any
        // steps before it must happen inside that call. A newVersion outside 2 to 7 matches no
        // case and nothing runs.
        switch (newVersion) {
            case 2:
                new MigrationV1toV2().applyMigration(db, oldVersion);
                break;
            case 3:
                new MigrationV2toV3().applyMigration(db, oldVersion);
                break;
            case 4:
                new MigrationV3toV4().applyMigration(db, oldVersion);
                break;
            case 5:
                new MigrationV4toV5().applyMigration(db, oldVersion);
                break;
            case 6:
                new MigrationV5toV6().applyMigration(db, oldVersion);
                break;
            case 7:
                new MigrationV6toV7().applyMigration(db, oldVersion);
                break;

        }
    }
}
