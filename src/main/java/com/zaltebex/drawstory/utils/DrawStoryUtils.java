/*
 * Static helpers for the feed, story and player models: pulling id lists out of entity lists,
 * joining and splitting ids as comma strings, marking liked or favorite feed items, sorting
 * stories by their fd value, and checking whether the current user plays in an item. Other helpers
 * map an in-app purchase tier to a badge color or a drawing palette, and decide whether the user's
 * initial ad-free period has ended. Several read the user id, dates or a context through the
 * application instance, so the app must already be initialized.
 */
package com.zaltebex.drawstory.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.ab.ABTestManager;
import com.zaltebex.drawstory.model.archive.entities.CachedFeedItem;
import com.zaltebex.drawstory.model.archive.entities.CachedGalleryItem;
import com.zaltebex.drawstory.model.archive.entities.CachedStory;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.PendingStory;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.model.entities.StoryTurn;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class DrawStoryUtils {

    /**
     * Collects the player ids of all items in first-seen order, with duplicates dropped. For
     * example, items with players [3, 5] and [5, 7] give [3, 5, 7]. contains() on a list scans it
     * each time, so cost grows with the square of the id count. An item whose getPlayers() is null
     * makes the loop throw.
     */
    public static List<Long> playerIdsFromFeedItems(List<FeedItem> feedItems) {
        List<Long> playerIds = new ArrayList<>();
        for (FeedItem feedItem : feedItems) {
            for (Long id : feedItem.getPlayers()) {
                if (!playerIds.contains(id)) {
                    playerIds.add(id);
                }
            }
        }
        return playerIds;
    }

    /**
     * Maps one id per player in input order and keeps duplicates, unlike the playerIds helpers.
     */
    public static List<Long> idsFromPlayers(List<Player> players) {
        List<Long> ids = new ArrayList<>();
        for (Player player : players) {
            ids.add(player.getId());
        }
        return ids;
    }

    /**
     * This and the next four helpers map one-to-one in input order, keep duplicates and return an
     * empty list for empty input.
     */
    public static List<Long> itemIdsFromStories(List<Story> stories) {
        List<Long> ids = new ArrayList<>();
        for (Story story : stories) {
            ids.add(story.getIdentifier());
        }
        return ids;
    }

    public static List<Long> itemIdsFromFeedItems(List<FeedItem> feedItems) {
        List<Long> ids = new ArrayList<>();
        for (FeedItem feedItem : feedItems) {
            ids.add(feedItem.getId());
        }
        return ids;
    }

    public static List<Long> itemIdsFromCachedGalleryItems(List<CachedGalleryItem> galleryItems) {
        List<Long> ids = new ArrayList<>();
        for (CachedGalleryItem galleryItem : galleryItems) {
            ids.add(galleryItem.getItemId());
        }
        return ids;
    }

    public static List<Long> itemIdsFromCachedFeedItems(List<CachedFeedItem> feedItems) {
        List<Long> ids = new ArrayList<>();
        for (CachedFeedItem feedItem : feedItems) {
            ids.add(feedItem.getItemId());
        }
        return ids;
    }

    public static List<Long> itemIdsFromCachedStories(List<CachedStory> stories) {
        List<Long> ids = new ArrayList<>();
        for (CachedStory story : stories) {
            ids.add(story.getStoryId());
        }
        return ids;
    }

    /**
     * Same first-seen, deduplicated collection as playerIdsFromFeedItems, but it reads the players
     * through each pending story's Story.
     */
    public static List<Long> playerIdsFromPendingStories(List<PendingStory> pendingStories) {
        List<Long> playerIds = new ArrayList<>();
        for (PendingStory pendingStory : pendingStories) {
            for (Long id : pendingStory.getStory().getPlayers()) {
                if (!playerIds.contains(id)) {
                    playerIds.add(id);
                }
            }
        }
        return playerIds;
    }

    /**
     * Joins with commas and no spaces. For example, [4, 9, 12] becomes "4,9,12", and an empty list
     * gives an empty string.
     */
    public static String longIdsToCommaSeperateString(List<Long> idsIn) {
        return TextUtils.join(",", idsIn);
    }

    /**
     * Reverses the join above, but pieces that are not valid longs are skipped rather than
     * failing. For example, "4,,x, 9" gives [4] because " 9" has a space, and "" gives an empty
     * list. A null string throws.
     */
    public static List<Long> commaSeperatedStringToLongIds(String idsIn) {
        List<Long> idsOut = new ArrayList<>();
        List<String> ids = Arrays.asList(idsIn.split(","));
        for (String s : ids) {
            try {
                Long id = Long.parseLong(s);
                idsOut.add(id);
            } catch (NumberFormatException ignore) {}
        }
        return idsOut;
    }

    /**
     * Parses the stored creation date, adds the ad-free seconds and compares the result with now.
     * For example, created at 10:00:00 with 3600 seconds, it counts as expired only after
     * 11:00:00.
     */
    public static boolean adFreeTimeExpired(Context ctx) {

        String createdDateString = new SharedPrefsManager().userCreatedDate(ctx);
        int adFreeSeconds = new SharedPrefsManager().initialAdFreeTime(ctx);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSS", Locale.US);
        Date createdDate;
        Date expiredDate;
        // Starts true, so a creation date that does not match the pattern counts as expired.
        boolean expired = true;
        try {
            createdDate = simpleDateFormat.parse(createdDateString);
            // Casting to long before multiplying keeps large second counts from overflowing int.
            // For example, 3600 seconds becomes 3,600,000 ms.
            long time = createdDate.getTime() + ((long) adFreeSeconds * 1000);
            expiredDate = new Date(time);
            Date nowDate = new Date();
            expired = nowDate.after(expiredDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return expired;
    }

    /**
     * A feed item with no players list counts as containing the user. Otherwise it reuses
     * playerIdsFromFeedItems on a one-item list and looks for the user id saved in
     * SharedPrefsManager.
     */
    public static boolean feedItemPlayersContainsUser(FeedItem feedItem) {
        boolean containsUser;
        if (feedItem.getPlayers() == null) {
            containsUser = true;
        } else {
            ArrayList<FeedItem> feedItems = new ArrayList<>();
            feedItems.add(feedItem);
            List<Long> ids = playerIdsFromFeedItems(feedItems);
            Context ctx = DrawStoryApp.getInstance().getApplicationContext();
            long userId = new SharedPrefsManager().userID(ctx);
            containsUser = ids.contains(userId);
        }
        return containsUser;
    }

    /**
     * Checks the story's turns rather than a player list and stops at the first turn the user
     * played. A story with no turns gives false.
     */
    public static boolean storyPlayersContainsUser(Story story, long userId) {
        boolean containsUser = false;
        for (StoryTurn storyTurn : story.getStoryTurns()) {
            if (storyTurn.getPlayerId() == userId) {
                containsUser = true;
                break;
            }
        }
        return containsUser;
    }

    /**
     * For each liked id, only the first feed item with that id is flagged, because of the break. A
     * null likes list leaves the items untouched. Flags are only ever set here, never cleared.
     */
    public static void markFeedItemsAsLiked(List<FeedItem> feedItems, List<Long> likes) {
        if (likes != null) {
            for (Long id : likes) {
                for (FeedItem feedItem : feedItems) {
                    if (feedItem.getId() == id) {
                        feedItem.setLike(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Works like markFeedItemsAsLiked, with the same first-match and null rules, but sets the
     * favorite flag.
     */
    public static void markFeedItemsAsFavorites(List<FeedItem> feedItems, List<Long> favs) {
        if (favs != null) {
            for (Long id : favs) {
                for (FeedItem feedItem : feedItems) {
                    if (feedItem.getId() == id) {
                        feedItem.setFavorite(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Deduplicates in place through a HashSet. The list ends with one copy of each id, but the
     * original order is not kept.
     */
    public static void removeDuplicatesInLongList(List<Long> list) {
        HashSet<Long> hashSet = new HashSet<>();
        hashSet.addAll(list);
        list.clear();
        list.addAll(hashSet);
    }

    /**
     * Keeps only the entities that are Story instances, in their original order. Other entity
     * types are dropped.
     */
    public static List<Story> storiesFromAbstractEntities(List<AbstractEntity> abstractEntities) {
        List<Story> stories = new ArrayList<>();
        for(AbstractEntity abstractEntity : abstractEntities) {
            if (abstractEntity instanceof Story) stories.add((Story) abstractEntity);
        }
        return stories;
    }

    /**
     * fd values are parsed as doubles and sorted largest first. An fd that is null or not a number
     * counts as the oldest, so such stories go last.
     */
    public static void sortStoriesByFeedDateDescending(List<Story> stories) {
        Collections.sort(stories, new Comparator<Story>() {
            @Override
            public int compare(Story lhs, Story rhs) {
                Double lhsFd = Double.NEGATIVE_INFINITY;
                Double rhsFd = Double.NEGATIVE_INFINITY;
                try {
                    lhsFd = Double.parseDouble(lhs.getFd());
                } catch (NumberFormatException | NullPointerException ignored) {}
                try {
                    rhsFd = Double.parseDouble(rhs.getFd());
                } catch (NumberFormatException | NullPointerException ignored) {}
                // The arguments are reversed, rhs against lhs, to sort largest first. For example,
                // fds "3.5", "10" and null sort as 10, then 3.5, then null.
                return rhsFd.compareTo(lhsFd);
            }
        });
    }

    public static List<Long> identifiersFromAbstractEntities(List<AbstractEntity> abstractEntities) {
        List<Long> identifiers = new ArrayList<>();
        for(AbstractEntity abstractEntity : abstractEntities) {
            identifiers.add(abstractEntity.getIdentifier());
        }
        return identifiers;
    }

    /**
     * Hashes the comma-joined identifiers, so the same ids in the same order always give the same
     * string. This lets a caller tell when a list's ids or their order have changed.
     */
    public static String md5FromAbstractEntityIdentifiers(List<AbstractEntity> abstractEntities) {
        List<Long> identifiers = DrawStoryUtils.identifiersFromAbstractEntities(abstractEntities);
        String string = TextUtils.join(",", identifiers);
        return StringUtils.md5(string);
    }

    /**
     * Prefers the in-memory friend cache. Otherwise it builds a Player from the bundle extras, and
     * returns null when neither is available. playerId is used only for the cache lookup; a Player
     * built from extras takes its id from the bundle.
     */
    public static Player playerFromCacheOrBundleData(long playerId, Bundle extras) {
        Player player = FriendCache.getInstance().friendWithIdFromMemory(playerId);
        if (player == null) {
            if (extras != null) {
                player = new Player();
                player.setId(extras.getLong(Constants.PLAYER_ID_KEY));
                player.setName(extras.getString(Constants.NAME_KEY));
                player.setImage(extras.getString(Constants.IMAGE_KEY));
                player.setFacebookId(extras.getString(Constants.FACEBOOK_ID_KEY));
            }
        }
        return player;
    }

    /**
     * Tiers 1 to 3 map to their color resources. Any other tier gives 0, which as an ARGB int is
     * fully transparent.
     */
    public static int colorForIAP(Context ctx, int iap) {
        int color = 0;
        switch (iap) {
            case 1:
                color = ctx.getResources().getColor(R.color.iap_tier_1);
                break;
            case 2:
                color = ctx.getResources().getColor(R.color.iap_tier_2);
                break;
            case 3:
                color = ctx.getResources().getColor(R.color.iap_tier_3);
                break;
        }
        return color;
    }

    public static int iapColorForPlayer(Player player, int defaultColor) {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        // Players with a positive iap get their tier color. A null player, or a tier of 0 or
        // below, gets defaultColor, which must be a color resource id rather than a color value. A
        // tier above 3 still yields 0 from colorForIAP.
        return player != null && player.getIap() > 0 ? colorForIAP(ctx, player.getIap()) : ctx.getResources().getColor(defaultColor);
    }

    /**
     * Builds a single-state list that always shows the tier color, including the transparent 0 for
     * tiers outside 1 to 3.
     */
    public static ColorStateList statelessColorStateListForIAP(Context ctx, int iap) {

        int[][] states = new int[][] {
                new int[] { }
        };
        int[] colors = new int[] {
                colorForIAP(ctx, iap)
        };
        return new ColorStateList(states, colors);

    }

    /**
     * Returns the drawing palette for a purchase tier as ARGB ints, with tiers 1, 2 and 3 offering
     * progressively more colors. Any tier outside 0 to 3 gets an empty array.
     */
    public static Integer[] drawingColorsForIAPTier (int iapTier) {
        // Left empty for tiers not matched below, so the result is then empty too.
        String[] hexArray = new String[] {};
        if (iapTier == 0) {
            // For tier 0, an A/B test flag decides between black only and the five base colors.
            if (ABTestManager.getInstance().onlyBlackEnabled()) {
                hexArray = new String[] {
                        "1E1E1E" // Black
                };
            } else {
                hexArray = new String[] {
                        "1E1E1E", // Black
                        "FC2C4B", // Red
                        "FEE638", // Yellow
                        "20BCF1", // Blue
                        "77FB30", // Green
                };
            }
        } else if (iapTier == 1) {
            // Tiers 1, 2 and 3 all begin with the same five base colors that tier 0 offers, so
            // those keep their positions at the start of every palette.
            hexArray = new String[] {
                    "1E1E1E", // Black
                    "FC2C4B", // Red
                    "FEE638", // Yellow
                    "20BCF1", // Blue
                    "77FB30", // Green
                    "9400d8", // Purple
                    "ffc1cb", // Pink
                    "ff8f00", // Orange
                    "8c4605", // Brown
                    "d2d2d2" // Grey
            };
        } else if (iapTier == 2) {
            // Tier 2 adds twenty colors to the five base colors, 25 in all.
            hexArray = new String[] {
                    "1E1E1E", // Black
                    "FC2C4B", // Red
                    "FEE638", // Yellow
                    "20BCF1", // Blue
                    "77FB30", // Green

                    "20b2aa", // Teal
                    "77c2e9", // Blue Tipper
                    "00feff", // Teal Tipper
                    "0000ff", // Dark Blue
                    "9acd32", // Green
                    "ffd700", // Yellow
                    "fffacd", // Yellow Pale
                    "b22222", // Red Dark
                    "a50b5e", // Pink
                    "ff1493", // Pink Strong
                    "9400d8", // Purple
                    "ff00ff", // Purple Tipper
                    "e6e6fa", // Purple Pale
                    "ffc1cb", // Pink Pale
                    "ff4500", // Orange
                    "ff8f00", // Orange Dark
                    "8c4605", // Brown
                    "b57134", // Skin
                    "708091", // Dark Grey
                    "d2d2d2", // Grey Light
            };
        } else if (iapTier == 3) {
            hexArray = new String[] {
                    "1E1E1E", // Black
                    "FC2C4B", // Red
                    "FEE638", // Yellow
                    "20BCF1", // Blue
                    "77FB30", // Green

                    "ff1300", // Red Strong
                    "8b0000", // Red Dark
                    "b22222", // Red Mid
                    "cd5c5c", // Red Pale
                    "f08080", // Red Stronger pale
                    "fa8072", // Red Orange
                    "ffff00", // Yellow Strong
                    "daa520", // Yellow Mid
                    "f0e68c", // Yellow Light
                    "fffacd", // Yellow Pale
                    "191970", // Blue Dark
                    "0000ff", // Blue Normal
                    "3d66e6", // Blue Pale
                    "4682b4", // Blue Strong
                    "008b8b", // Teal Dark
                    "20b2aa", // Teal Normal
                    "00feff", // Teal Pale
                    "77c2e9", // Blue Tipper
                    "a9d8d2", // Teal Tipper
                    "e0ffff", // Teal Strong
                    "01514b", // Teal Deep
                    "808000", // Green Dark
                    "228b22", // Green Mid
                    "9acd32", // Green Pale
                    "adff2f", // Green Tipper
                    "98fb98", // Green Pale
                    "00ff00", // Green Bright

                    "ff4500", // Orange Red
                    "ff6347", // Orange Red Pale
                    "ff7f50", // Orange Red Medium
                    "ffa07a", // Orange Red Tipper
                    "ff8f00", // Orange Pale
                    "ffa500", // Orange Medium
                    "4b0082", // Purple Dark
                    "483d8b", // Purple Mid
                    "6a5acd", // Purple Medium
                    "9370db", // Purple Blueish
                    "e6e6fa", // Purple Pale
                    "9400d8", // Purple Stronger
                    "da70d6", // Purple Pinkish
                    "ff00ff", // Pink-Purple
                    "a50b5e", // Pink Maroon
                    "c71585", // Pink Medium Maroon
                    "ff1493", // Pink Deep
                    "ff69b4", // Pink Hotter
                    "db7093", // Pink Soft
                    "ffb6c1", // Pink Pale
                    "ebb0d7", // Pink Stronger
                    "fedfe4", // Pink Tipper
                    "331807", // Brown Darkest
                    "8c4605", // Brown Darker
                    "7a360f", // Brown Dark
                    "8a5513", // Brown Ult Medium
                    "b57134", // Brown Medium
                    "e29c5e", // Brown Stronger
                    "3c3c3c", // Grey Dark
                    "6e6e6e", // Grey Medium
                    "a0a0a0", // Grey Light
                    "d2d2d2", // Grey Lighter
                    "708091", // Grey Blueish
            };
        }
        // Each hex string gets a leading # for Color.parseColor, which reads six digits as an
        // opaque RGB color. An entry it rejects is logged and skipped, so the array can be shorter
        // than the list.
        List<Integer> ints = new ArrayList<>();
        for (String hex : hexArray) {
            try {
                ints.add(Color.parseColor("#" + hex));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return ints.toArray(new Integer[0]);
    }

}
