/*
 * Models the reply to the game-start call as a tree of plain holders that Gson fills from JSON.
 * The top object groups a since string, the player, pending stories, configuration, profile
 * metadata and a friends list. Each nested class is a non-static inner class with private fields
 * and only getters, so values arrive through reflection and callers only read them afterwards.
 * @SerializedName fixes the JSON key where it differs from the Java name. A key absent from the
 * JSON leaves its field at the Java default: null, 0 or false.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.google.gson.annotations.SerializedName;
import com.zaltebex.drawstory.model.entities.PendingStory;

import java.util.ArrayList;
import java.util.List;

public class StartGameResponse {

  private String since;
  private StartGameResponsePlayer player;
  private PendingStories pendingStories;
  private StartGameResponseConf conf;
  private StartGameResponseMeta meta;
  private GetFriendsResponse friends;

  public String getSince() { return since; }

  public StartGameResponsePlayer getPlayer() {
    return player;
  }

  /**
   * Returns the wrapper, not the list, so callers go through getPendingStories().getItems();
   * either step is null if its key was missing.
   */
  public PendingStories getPendingStories() { return pendingStories;  }

  public StartGameResponseConf getConf() { return conf; }

  public StartGameResponseMeta getMeta() { return meta; }

  public GetFriendsResponse getFriends() { return friends; }

  public class PendingStories {
    List<PendingStory> items;

    public List<PendingStory> getItems() {
      return items;
    }
  }

  public class StartGameResponsePlayer {
    private long id;
    private String cd;
    private String ls;
    /**
     * Maps the underscore key auths_facebook onto the camel-case field.
     */
    @SerializedName("auths_facebook")
    private boolean authsFacebook;

    public String getCd() {
      return cd;
    }

    public String getLs() {
      return ls;
    }

    public long getId() {
      return id;
    }

    public boolean getAuthsFacebook() {
      return authsFacebook;
    }
  }

  public class StartGameResponseConf {
    private String url;
    private int serverVersion;
    private int cacheTtl;
    private int topGalleryTtl;
    @SerializedName("autopass_threshold")
    private int autoPassThreshold;
    private int initialAdFreeTime;
    /**
     * With no annotation, Gson matches the field name colours, not the getter name getColors,
     * against the JSON.
     */
    private ArrayList<String> colours;
    private int colorDuration;
    private long firebaseAbBlack;

    public String getUrl() { return url; }

    public int getServerVersion() {
      return serverVersion;
    }

    public int getCacheTtl() {
      return cacheTtl;
    }

    public int getTopGalleryTtl() {
      return topGalleryTtl;
    }

    public int getAutoPassThreshold() {
      return autoPassThreshold;
    }

    public int getInitialAdFreeTime() { return initialAdFreeTime; }

    /**
     * Returns the list itself, so changes made by the caller also alter this response.
     */
    public ArrayList<String> getColors() {
      return colours;
    }

    public int getColorDuration() { return colorDuration; }

    public long getFirebaseAbBlack() { return firebaseAbBlack; }
  }

  public class StartGameResponseMeta {
    private long outstanding;
    private long followers;
    private long following;
    private long favourites;
    /**
     * A second object under the key meta, nested inside the outer meta.
     */
    private StartGameResponseMetaMeta meta;
    private int vip;
    private int iap;
    private long cd;
    /**
     * These three keys are the same strings as completed_stories_preference, new_turns_preference
     * and new_friends_preference in Constants.
     */
    @SerializedName("np_sc")
    private boolean notifPrefStoryComplete;
    @SerializedName("np_st")
    private boolean notifPrefStoryTurn;
    @SerializedName("np_fr")
    private boolean notifPrefNewFriend;

    public long getOutstanding() {
      return outstanding;
    }

    public long getFollowers() {
      return followers;
    }

    public long getFollowing() {
      return following;
    }

    public long getFavourites() {
      return favourites;
    }

    public int getVip() {
      return vip;
    }

    public int getIap() {
      return iap;
    }

    public long getCd() {
      return cd;
    }

    public boolean getNotifPrefStoryComplete() { return notifPrefStoryComplete; }

    public boolean getNotifPrefStoryTurn() { return notifPrefStoryTurn; }

    public boolean getNotifPrefNewFriend() { return notifPrefNewFriend; }

    public StartGameResponseMetaMeta getMeta() {
      return meta;
    }
  }

  public class StartGameResponseMetaMeta {
    /**
     * Gson reads the dotted name as one literal key, not a path, so the JSON key must be spelled
     * exactly ds.profile.name.
     */
    @SerializedName("ds.profile.name")
    private String name;
    @SerializedName("ds.profile.img")
    private String img;
    @SerializedName("ds.profile.bio")
    private String bio;

    public String getName() {
      return name;
    }

    public String getImg() {
      return img;
    }

    public String getBio() {
      return bio;
    }
  }
}
