package com.zaltebex.drawstory.model.archive.friend;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table of the older friend cache, created by MigrationV4toV5. Friends are now kept in PLAYER
 * (PlayerDao); the columns are the fields FriendCache fills for a friend.
 */
public class FriendDao {

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"BIO\" TEXT," + // 2: bio
                "\"IMAGE\" TEXT," + // 3: image
                "\"IAP\" INTEGER NOT NULL ," + // 4: iap
                "\"VIP\" INTEGER NOT NULL ," + // 5: vip
                "\"MD\" INTEGER NOT NULL );"); // 6: md
    }
}
