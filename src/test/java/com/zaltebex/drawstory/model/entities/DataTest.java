/*
 * Exercises the app's local storage on the session's database. It checks that the tables of a
 * fresh install exist, and that the friend, story and feed caches return rows after the session's
 * objects are cleared. It also checks that cleared caches still accept entries, that the feed
 * cache stops returning expired or unsupported rows, and that DBUpgradeHelper brings a version-6
 * file up to DaoMaster.SCHEMA_VERSION. The feed tests set the cache TTL in SharedPrefsManager
 * first, because reading back depends on it, as the third test shows.
 */
package com.zaltebex.drawstory.model.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.archive.feed.FeedItemCache;
import com.zaltebex.drawstory.model.drawings.BitmapDiskCache;
import com.zaltebex.drawstory.model.drawings.DrawDataDiskCache;
import com.zaltebex.drawstory.model.entities.utils.DBUpgradeHelper;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.views.drawing.DrawActionStroke;
import com.zaltebex.drawstory.views.drawing.DrawData;
import com.zaltebex.drawstory.views.drawing.DrawPoint;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(DrawStoryTestRunner.class)
public class DataTest {

    @Test
    public void freshInstallCreatesTablesAndCachesRoundTrip() {
        // The tables checked are those on the database that the app's session already holds.
        SQLiteDatabase db = DrawStoryApp.getSession().getDatabase();
        for (String table : Arrays.asList("PLAYER", "STORY", "CACHED_FEED_DATA", "CACHED_FEED_ITEM",
                "CACHED_GALLERY_ITEM", "CACHED_STORY")) {
            // sqlite_master lists each table once, so a count of 1 means the table exists; the
            // table name serves as the assertion message.
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            assertEquals(table, 1, c.getCount());
            c.close();
        }

        Player player = new Player();
        player.setId(42L);
        player.setName("Ada");
        FriendCache.getInstance().insertOrReplaceFriend(player);
        // Clearing the session's identity scope makes the next read build the player from the
        // stored row, not return the same object.
        DrawStoryApp.getSession().clear();
        // CacheLocation.DISK makes the lookup read the written row rather than a copy in memory.
        assertEquals("Ada", FriendCache.getInstance().friendWithId(42L, FriendCache.CacheLocation.DISK).getName());

        // The asserts below tie the text "[1,2]" to getPlayerIds and 3L to getLikes.
        Story story = new Story(null, 7L, "1500000000", "1500000100", null, 3L, "en", "[]", "[1,2]", "StoryModel", false);
        StoryCache.getInstance().cacheStories(Collections.singletonList(story));
        DrawStoryApp.getSession().clear();
        // Story 7 is read after the session clear, so its player list has been parsed back from
        // text into Longs.
        Story cached = StoryCache.getInstance().cachedStory(7L);
        assertEquals(Arrays.asList(1L, 2L), cached.getPlayerIds());
        assertEquals(3L, cached.getLikes().longValue());

        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        // A TTL of 3600 keeps fresh rows readable, while the third test shows that a TTL of 0
        // hides them.
        new SharedPrefsManager().storeCacheTtl(ctx, 3600);
        FeedItem item = new Gson().fromJson("{\"id\":9,\"cd\":1,\"md\":2,\"type\":\"StoryModel\",\"status\":\"hi\",\"players\":[1]}", FeedItem.class);
        // Caching item 9 for the social feed also records its id in the cached feed data checked
        // at the end.
        FeedItemCache.getInstance().cacheSocialFeedItems(Collections.singletonList(item), "p1", "s1");
        // The like flag is set on the cached row, so the read that follows must already show it.
        FeedItemCache.getInstance().setFeedItemLike(9L, true);
        FeedItem back = FeedItemCache.getInstance().getCachedFeedItem(9L);
        assertEquals("hi", back.getStatus());
        assertTrue(back.isLike());
        // With a single item, the stored id list is just "9".
        assertEquals("9", FeedItemCache.getInstance().cachedFeedData().getSocialFeedIds());
    }

    @Test
    public void clearedCachesForgetTheirEntriesAndWorkOn() {
        Player player = new Player();
        player.setId(43L);
        player.setName("Bo");
        FriendCache.getInstance().insertOrReplaceFriend(player);
        // After clearCache, the friend is looked up only in MEMORY, and it must be gone there.
        FriendCache.getInstance().clearCache();
        assertNull(FriendCache.getInstance().friendWithId(43L, FriendCache.CacheLocation.MEMORY));
        assertFalse(FriendCache.getInstance().playerIsInCache(player));

        // A one-stroke drawing of two points gives the disk cache something real to store.
        DrawActionStroke stroke = new DrawActionStroke();
        stroke.appendPoint(new DrawPoint(0.1f, 0.2f, 1f));
        stroke.appendPoint(new DrawPoint(0.8f, 0.6f, 1f));
        DrawData drawing = new DrawData();
        drawing.addDrawAction(stroke);
        // The cache is cleared first, so the write and read that follow prove it still works after
        // a clear.
        DrawDataDiskCache.getInstance().clear();
        DrawDataDiskCache.getInstance().cacheDrawData("cleared-drawing", drawing);
        assertNotNull(DrawDataDiskCache.getInstance().cachedDrawData("cleared-drawing"));
        // A 4x4 ARGB bitmap is enough to check that the cleared bitmap cache still stores and
        // finds keys.
        BitmapDiskCache.getInstance().clear();
        BitmapDiskCache.getInstance().cacheBitmap("cleared-bitmap", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertTrue(BitmapDiskCache.getInstance().containsKey("cleared-bitmap"));
    }

    @Test
    public void expiredAndUnsupportedFeedRowsAreNotReturnedOnceDeleted() {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        new SharedPrefsManager().storeCacheTtl(ctx, 3600);
        Gson gson = new Gson();
        // Story 11 has no status text, while item 12 has the type PlayerStatusModel.
        FeedItem story = gson.fromJson("{\"id\":11,\"cd\":1,\"md\":2,\"type\":\"StoryModel\",\"players\":[1]}", FeedItem.class);
        FeedItem status = gson.fromJson("{\"id\":12,\"cd\":1,\"md\":2,\"type\":\"PlayerStatusModel\",\"status\":\"hi\",\"players\":[1]}", FeedItem.class);
        FeedItemCache.getInstance().cacheSocialFeedItems(Arrays.asList(story, status), "p1", "s1");
        // Two items are cached but the social feed returns one, so one of the two types is left
        // out.
        assertEquals(1, FeedItemCache.getInstance().getCachedSocialFeed().size());

        // With a TTL of 0, the story cached a moment ago reads back as null.
        new SharedPrefsManager().storeCacheTtl(ctx, 0);
        assertNull(FeedItemCache.getInstance().getCachedFeedItem(11L));
        // Caching the story again under a TTL of 0 still gives null from cachedFeedItem, a second
        // lookup beside getCachedFeedItem.
        FeedItemCache.getInstance().cacheFeedItem(story);
        assertNull(FeedItemCache.getInstance().cachedFeedItem(11L));
    }

    @Test
    public void upgradeFromVersionSixAddsThePlayerColumns() {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        // A separate file in the app's database directory keeps this old-format database apart
        // from the session's.
        File file = ctx.getDatabasePath("old-db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The current schema is built first, then two PLAYER columns are dropped so the table
        // matches what the test treats as version 6.
        DaoMaster.createAllTables(old, false);
        old.execSQL("ALTER TABLE PLAYER DROP COLUMN CD");
        old.execSQL("ALTER TABLE PLAYER DROP COLUMN FIREBASE_AB_BLACK");
        // The helper compares this user_version of 6 with the schema version when it opens the
        // file.
        old.setVersion(6);
        // Closing releases the file before the helper opens it.
        old.close();

        // Opening the file for writing runs the upgrade from version 6.
        SQLiteDatabase upgraded = new DBUpgradeHelper(ctx, "old-db", null).getWritableDatabase();

        assertEquals(DaoMaster.SCHEMA_VERSION, upgraded.getVersion());
        Player player = new Player();
        player.setId(1L);
        // CD is one of the dropped columns, so writing and reading it back proves the upgrade
        // added it again.
        player.setCd(123L);
        DaoSession session = new DaoMaster(upgraded).newSession();
        session.getPlayerDao().insert(player);
        // The session clear makes load read from the table instead of returning the inserted
        // object.
        session.clear();
        assertEquals(123L, session.getPlayerDao().load(1L).getCd());
    }
}
