/*
 * Maps Player objects to rows of the PLAYER SQLite table through greenDAO's AbstractDao, with the
 * Long id as primary key. Properties gives each field an ordinal that is also its column position.
 * createTable declares columns in that order, readEntity reads cursor offset plus ordinal, and
 * bindValues binds statement index ordinal plus one because SQLite parameters start at 1. Nullable
 * Java types (Long, String) become nullable columns and are left unbound when null, while
 * primitives become NOT NULL columns. After an insert, updateKeyAfterInsert copies the row id back
 * into the entity so later updates and deletes can find it.
 */
package com.zaltebex.drawstory.model.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PLAYER".
*/
public class PlayerDao extends AbstractDao<Player, Long> {

    public static final String TABLENAME = "PLAYER";

    /**
     * Properties of entity Player.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The boolean argument marks the primary key; this is the only entry flagged true, and its
         * column name ID matches the INTEGER PRIMARY KEY column declared in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Cd = new Property(1, long.class, "cd", false, "CD");
        public final static Property LastSeen = new Property(2, Long.class, "lastSeen", false, "LAST_SEEN");
        public final static Property Followers = new Property(3, long.class, "followers", false, "FOLLOWERS");
        public final static Property Following = new Property(4, long.class, "following", false, "FOLLOWING");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Bio = new Property(6, String.class, "bio", false, "BIO");
        public final static Property Image = new Property(7, String.class, "image", false, "IMAGE");
        public final static Property Url = new Property(8, String.class, "url", false, "URL");
        public final static Property FacebookId = new Property(9, String.class, "facebookId", false, "FACEBOOK_ID");
        /**
         * Boolean properties live in INTEGER columns holding 1 or 0, since SQLite has no boolean
         * column type.
         */
        public final static Property NotifPrefStoryTurn = new Property(10, boolean.class, "notifPrefStoryTurn", false, "NOTIF_PREF_STORY_TURN");
        public final static Property NotifPrefStoryComplete = new Property(11, boolean.class, "notifPrefStoryComplete", false, "NOTIF_PREF_STORY_COMPLETE");
        public final static Property NotifPrefNewFriend = new Property(12, boolean.class, "notifPrefNewFriend", false, "NOTIF_PREF_NEW_FRIEND");
        public final static Property IsUser = new Property(13, boolean.class, "isUser", false, "IS_USER");
        public final static Property AuthsFacebook = new Property(14, boolean.class, "authsFacebook", false, "AUTHS_FACEBOOK");
        public final static Property Vip = new Property(15, int.class, "vip", false, "VIP");
        public final static Property Iap = new Property(16, int.class, "iap", false, "IAP");
        public final static Property Md = new Property(17, long.class, "md", false, "MD");
        public final static Property FirebaseAbBlack = new Property(18, long.class, "firebaseAbBlack", false, "FIREBASE_AB_BLACK");
    }


    public PlayerDao(DaoConfig config) {
        super(config);
    }
    
    public PlayerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "PLAYER" (...),
        // so running it on a database that already has the table does nothing instead of failing
        // with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "ID" INTEGER PRIMARY KEY makes ID an alias for SQLite's row id, so a row inserted with
        // ID left NULL gets a fresh id from SQLite. Every column backing a Java primitive is NOT
        // NULL, so a new field that must allow NULL needs a boxed type here and in Player.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYER\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CD\" INTEGER NOT NULL ," + // 1: cd
                "\"LAST_SEEN\" INTEGER," + // 2: lastSeen
                "\"FOLLOWERS\" INTEGER NOT NULL ," + // 3: followers
                "\"FOLLOWING\" INTEGER NOT NULL ," + // 4: following
                "\"NAME\" TEXT," + // 5: name
                "\"BIO\" TEXT," + // 6: bio
                "\"IMAGE\" TEXT," + // 7: image
                "\"URL\" TEXT," + // 8: url
                "\"FACEBOOK_ID\" TEXT," + // 9: facebookId
                "\"NOTIF_PREF_STORY_TURN\" INTEGER NOT NULL ," + // 10: notifPrefStoryTurn
                "\"NOTIF_PREF_STORY_COMPLETE\" INTEGER NOT NULL ," + // 11: notifPrefStoryComplete
                "\"NOTIF_PREF_NEW_FRIEND\" INTEGER NOT NULL ," + // 12: notifPrefNewFriend
                "\"IS_USER\" INTEGER NOT NULL ," + // 13: isUser
                "\"AUTHS_FACEBOOK\" INTEGER NOT NULL ," + // 14: authsFacebook
                "\"VIP\" INTEGER NOT NULL ," + // 15: vip
                "\"IAP\" INTEGER NOT NULL ," + // 16: iap
                "\"MD\" INTEGER NOT NULL ," + // 17: md
                "\"FIREBASE_AB_BLACK\" INTEGER NOT NULL );"); // 18: firebaseAbBlack
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping removes every stored player; with ifExists false the statement fails with an
        // SQL error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Player entity) {
        // A compiled statement can be reused across inserts, so old bindings are cleared first.
        // Any parameter not bound below then stays NULL, which is how null ids and null strings
        // reach the table.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL so SQLite chooses the key; a non-null id is written as
        // given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter index is the Properties ordinal plus one: cd has ordinal 1 and binds at index
        // 2, firebaseAbBlack has ordinal 18 and binds at 19.
        stmt.bindLong(2, entity.getCd());
 
        Long lastSeen = entity.getLastSeen();
        if (lastSeen != null) {
            stmt.bindLong(3, lastSeen);
        }
        stmt.bindLong(4, entity.getFollowers());
        stmt.bindLong(5, entity.getFollowing());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(7, bio);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
 
        String facebookId = entity.getFacebookId();
        if (facebookId != null) {
            stmt.bindString(10, facebookId);
        }
        // Booleans are written as 1L or 0L; readEntity turns any non-zero value back into true.
        stmt.bindLong(11, entity.getNotifPrefStoryTurn() ? 1L: 0L);
        stmt.bindLong(12, entity.getNotifPrefStoryComplete() ? 1L: 0L);
        stmt.bindLong(13, entity.getNotifPrefNewFriend() ? 1L: 0L);
        stmt.bindLong(14, entity.getIsUser() ? 1L: 0L);
        stmt.bindLong(15, entity.getAuthsFacebook() ? 1L: 0L);
        // The int values widen to long for binding without loss.
        stmt.bindLong(16, entity.getVip());
        stmt.bindLong(17, entity.getIap());
        stmt.bindLong(18, entity.getMd());
        stmt.bindLong(19, entity.getFirebaseAbBlack());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor position of the first Player column, so the same code reads rows
        // whose Player columns do not start at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Player readEntity(Cursor cursor, int offset) {
        // Builds a new Player through the full constructor, passing values in column order. For a
        // row with NAME NULL and CD 1700, the name argument is null and cd is 1700. Nullable
        // columns are checked with isNull first, because getLong returns a primitive and could not
        // yield null for a NULL column.
        Player entity = new Player( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // cd
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // lastSeen
            cursor.getLong(offset + 3), // followers
            cursor.getLong(offset + 4), // following
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bio
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // facebookId
            cursor.getShort(offset + 10) != 0, // notifPrefStoryTurn
            cursor.getShort(offset + 11) != 0, // notifPrefStoryComplete
            cursor.getShort(offset + 12) != 0, // notifPrefNewFriend
            cursor.getShort(offset + 13) != 0, // isUser
            cursor.getShort(offset + 14) != 0, // authsFacebook
            cursor.getInt(offset + 15), // vip
            cursor.getInt(offset + 16), // iap
            cursor.getLong(offset + 17), // md
            cursor.getLong(offset + 18) // firebaseAbBlack
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Player entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor-based
        // readEntity. The helper managers held by Player are left untouched, since they are not
        // columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCd(cursor.getLong(offset + 1));
        entity.setLastSeen(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFollowers(cursor.getLong(offset + 3));
        entity.setFollowing(cursor.getLong(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBio(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFacebookId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNotifPrefStoryTurn(cursor.getShort(offset + 10) != 0);
        entity.setNotifPrefStoryComplete(cursor.getShort(offset + 11) != 0);
        entity.setNotifPrefNewFriend(cursor.getShort(offset + 12) != 0);
        entity.setIsUser(cursor.getShort(offset + 13) != 0);
        entity.setAuthsFacebook(cursor.getShort(offset + 14) != 0);
        entity.setVip(cursor.getInt(offset + 15));
        entity.setIap(cursor.getInt(offset + 16));
        entity.setMd(cursor.getLong(offset + 17));
        entity.setFirebaseAbBlack(cursor.getLong(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Player entity, long rowId) {
        // rowId is SQLite's row id, which equals ID for this table because ID is the INTEGER
        // PRIMARY KEY. Storing it on the entity lets update and delete find the row afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Player entity) {
        // Returns null both for a null entity and for one never inserted, whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets callers update existing PLAYER rows by key, not only insert or
        // delete them.
        return true;
    }
    
}
