/*
 * Holds one player's profile fields, notification flags and counts as a plain entity that
 * PlayerDao maps column by column onto the PLAYER table. Beside the stored fields it carries three
 * helper objects, a CountersManager, a FriendRequestManager and DailyColors. These are built on
 * demand from the player's id and are never written by PlayerDao. currentPlayer resolves the
 * signed-in player by reading the user id from shared preferences and looking it up in the disk
 * location of FriendCache. The create methods must run after the id is set, since each helper is
 * constructed with this.id at that moment.
 */
package com.zaltebex.drawstory.model.entities;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.model.counters.CountersManager;
import com.zaltebex.drawstory.model.drawings.DailyColors;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.model.social.FriendRequestManager;

import java.util.ArrayList;

public class Player {
    /**
     * Boxed so it can be null before the first insert; PlayerDao then leaves the ID parameter
     * unbound and writes the row id SQLite assigns back through setId.
     */
    private Long id;
    private long cd;
    /**
     * Boxed because LAST_SEEN is the only numeric column besides ID that allows NULL, so a null
     * here is stored and read back as NULL rather than 0.
     */
    private Long lastSeen;
    private long followers;
    private long following;
    private String name;
    private String bio;
    private String image;
    private String url;
    private String facebookId;
    private boolean notifPrefStoryTurn;
    private boolean notifPrefStoryComplete;
    private boolean notifPrefNewFriend;
    private boolean isUser;
    private boolean authsFacebook;
    private int vip;
    private int iap;
    private long md;
    private long firebaseAbBlack;

    /**
     * Not one of the PLAYER columns: it stays null until createCountersManager runs, so a Player
     * freshly loaded by PlayerDao starts without it.
     */
    private CountersManager countersManager;

    private DailyColors dailyColors;

    private FriendRequestManager friendRequestManager;

    public Player() {
    }

    /**
     * Sets only the key; every other field keeps its Java default of 0, false or null.
     */
    public Player(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the PLAYER column order, which PlayerDao.readEntity depends on when
     * it passes cursor values positionally; swapping two parameters of the same type here would
     * silently swap their columns.
     */
    public Player(Long id, long cd, Long lastSeen, long followers, long following, String name, String bio,
            String image, String url, String facebookId, boolean notifPrefStoryTurn, boolean notifPrefStoryComplete,
            boolean notifPrefNewFriend, boolean isUser, boolean authsFacebook, int vip, int iap, long md,
            long firebaseAbBlack) {
        this.id = id;
        this.cd = cd;
        this.lastSeen = lastSeen;
        this.followers = followers;
        this.following = following;
        this.name = name;
        this.bio = bio;
        this.image = image;
        this.url = url;
        this.facebookId = facebookId;
        this.notifPrefStoryTurn = notifPrefStoryTurn;
        this.notifPrefStoryComplete = notifPrefStoryComplete;
        this.notifPrefNewFriend = notifPrefNewFriend;
        this.isUser = isUser;
        this.authsFacebook = authsFacebook;
        this.vip = vip;
        this.iap = iap;
        this.md = md;
        this.firebaseAbBlack = firebaseAbBlack;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCd() {
        return this.cd;
    }

    public void setCd(long cd) {
        this.cd = cd;
    }

    public Long getLastSeen() {
        return this.lastSeen;
    }

    public void setLastSeen(Long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public long getFollowers() {
        return this.followers;
    }

    public void setFollowers(long followers) {
        this.followers = followers;
    }

    public long getFollowing() {
        return this.following;
    }

    public void setFollowing(long following) {
        this.following = following;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return this.bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFacebookId() {
        return this.facebookId;
    }


    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public boolean getNotifPrefStoryTurn() {
        return this.notifPrefStoryTurn;
    }

    public void setNotifPrefStoryTurn(boolean notifPrefStoryTurn) {
        this.notifPrefStoryTurn = notifPrefStoryTurn;
    }

    public boolean getNotifPrefStoryComplete() {
        return this.notifPrefStoryComplete;
    }

    public void setNotifPrefStoryComplete(boolean notifPrefStoryComplete) {
        this.notifPrefStoryComplete = notifPrefStoryComplete;
    }

    public boolean getNotifPrefNewFriend() {
        return this.notifPrefNewFriend;
    }

    public void setNotifPrefNewFriend(boolean notifPrefNewFriend) {
        this.notifPrefNewFriend = notifPrefNewFriend;
    }

    public boolean getIsUser() {
        return this.isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    public boolean getAuthsFacebook() {
        return this.authsFacebook;
    }

    public void setAuthsFacebook(boolean authsFacebook) {
        this.authsFacebook = authsFacebook;
    }

    public int getVip() {
        return this.vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getIap() {
        return this.iap;
    }

    public void setIap(int iap) {
        this.iap = iap;
    }

    public long getMd() {
        return this.md;
    }

    public void setMd(long md) {
        this.md = md;
    }

    public long getFirebaseAbBlack() {
        return this.firebaseAbBlack;
    }

    public void setFirebaseAbBlack(long firebaseAbBlack) {
        this.firebaseAbBlack = firebaseAbBlack;
    }

    /**
     * Creates a new SharedPrefsManager on each call and reads the stored user id with the
     * application context, so it needs no Activity. The result is whatever FriendCache returns for
     * that id from its disk location, looked up again on every call rather than kept in this
     * class.
     */
    public static Player currentPlayer() {
        SharedPrefsManager prefsManager = new SharedPrefsManager();
        long userId = prefsManager.userID(DrawStoryApp.getInstance().getApplicationContext());
        FriendCache cache = FriendCache.getInstance();
        return cache.friendWithId(userId, FriendCache.CacheLocation.DISK);
    }

    public void createCountersManager() {
        // Captures the id at this moment; if the id is set or changed later, the manager keeps the
        // old value until this method is called again.
        countersManager = new CountersManager(this.id);
    }

    /**
     * Returns null until createCountersManager has been called on this instance.
     */
    public CountersManager getCountersManager() {
        return countersManager;
    }

    public void createFriendRequestManager() {
        // Same pattern as createCountersManager: built from the current id and replaced on every
        // call.
        friendRequestManager = new FriendRequestManager(this.id);
    }

    public FriendRequestManager getFriendRequestManager() {
        return friendRequestManager;
    }

    public void createDailyColors(ArrayList<String> colors, int duration) {
        // Replaces any earlier DailyColors with a new one built from this player's id, the given
        // color list and the duration.
        dailyColors = new DailyColors(this.id, colors, duration);
    }

    public DailyColors getDailyColors() {
        return dailyColors;
    }
}
