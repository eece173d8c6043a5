package com.zaltebex.drawstory.model.archive.comments;

// Models a comment in a picture
public class Comment {
    private long id; // ID
    private String comment; // Actual comment (text message)
    private long playerId; // Commenting player ID
    private String cd; // Created date (timestamp)

    /**
     * Fields are set only here and have no setters, so a Comment never changes after construction.
     */
    public Comment(long id, String comment, long playerId, String cd) {
        this.id = id;
        this.comment = comment;
        this.playerId = playerId;
        this.cd = cd;
    }


    // Generic getters
    public long getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public long getPlayerId() {
        return playerId;
    }

    public String getCd() {
        return cd;
    }
}
