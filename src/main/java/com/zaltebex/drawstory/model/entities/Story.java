/*
 * Holds a story whose turn list and player list are kept as raw JSON array strings. Gson parses
 * them lazily into StoryTurn and Long lists on first access, and the results are cached in fields
 * outside the eleven-argument constructor. A story can also be built from a server JSONObject,
 * where the numeric cd, md and fd values are normalised to plain decimal strings. getThumbnailURL
 * picks a drawing from the parsed turns.
 */
package com.zaltebex.drawstory.model.entities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class Story extends AbstractEntity {
    /**
     * id and identifier are separate: the JSON constructor fills only identifier, and StoryCache
     * matches stories by identifier.
     */
    private Long id;
    private Long identifier;
    private String cd;
    private String md;
    private String fd;
    private Long likes;
    private String lang;
    private String allTurns;
    private String players;
    private String type;
    private boolean like;

    public Story() {
    }

    public Story(Long id) {
        this.id = id;
    }

    public Story(Long id, Long identifier, String cd, String md, String fd, Long likes, String lang, String allTurns,
            String players, String type, boolean like) {
        this.id = id;
        this.identifier = identifier;
        this.cd = cd;
        this.md = md;
        this.fd = fd;
        this.likes = likes;
        this.lang = lang;
        this.allTurns = allTurns;
        this.players = players;
        this.type = type;
        this.like = like;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getCd() {
        return this.cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getMd() {
        return this.md;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public String getFd() {
        return this.fd;
    }

    public void setFd(String fd) {
        this.fd = fd;
    }

    public Long getLikes() {
        return this.likes;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }

    public String getLang() {
        return this.lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getAllTurns() {
        return this.allTurns;
    }

    public void setAllTurns(String allTurns) {
        this.allTurns = allTurns;
    }

    public String getPlayers() {
        return this.players;
    }

    public void setPlayers(String players) {
        this.players = players;
    }

    @Override
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getLike() {
        return this.like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }


    /**
     * Filled lazily from allTurns by getStoryTurns. setAllTurns does not clear it, so after the
     * first parse the list stays as it was even if allTurns changes.
     */
    private List<StoryTurn> storyTurns;

    private List<Long> playerIds;

    private String thumbnailURL;

    /**
     * Requires players and allTurns to be JSON arrays, since optJSONArray returns null otherwise
     * and the toString call would throw. cd and md must be numeric strings or BigDecimal throws
     * NumberFormatException. A missing id becomes 0 through optLong.
     */
    public Story(JSONObject item) {
        this.setIdentifier(item.optLong("id"));
        if (item.has("fd")) {
            // toPlainString avoids exponent notation: a value sent as 1.5E12 is stored as
            // 1500000000000.
            this.setFd(new BigDecimal(item.optString("fd")).toPlainString());
        }
        this.setCd(new BigDecimal(item.optString("cd")).toPlainString());
        this.setMd(new BigDecimal(item.optString("md")).toPlainString());
        this.setLang(item.optString("lang"));
        this.setType(item.optString("type"));
        this.setLikes(item.optLong("likes"));
        this.setPlayers(item.optJSONArray("players").toString());
        this.setAllTurns(item.optJSONArray("allTurns").toString());
    }

    public List<StoryTurn> getStoryTurns() {
        // The anonymous TypeToken subclass keeps the generic element type at runtime; a raw List
        // type would make Gson produce maps instead of StoryTurn objects.
        if (this.storyTurns == null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<StoryTurn>>(){}.getType();
            this.storyTurns = gson.fromJson(this.allTurns, listType);
        }

        return storyTurns;
    }

    public String getThumbnailURL(Long playerId) {
        // Uses the element at index 1 of the parsed turns, so the story needs at least two turns
        // or get throws IndexOutOfBoundsException. The path found is also kept in thumbnailURL.
        StoryTurn my2ndTurn = getStoryTurns().get(1);
        thumbnailURL = my2ndTurn.getDrawingPath();
        return thumbnailURL;
    }

    public List<Long> getPlayerIds() {
        // Same lazy, cached parse as getStoryTurns, applied to the players JSON array of ids.
        if (this.playerIds == null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Long>>(){}.getType();
            this.playerIds = gson.fromJson(this.players, listType);
        }

        return playerIds;
    }
}
