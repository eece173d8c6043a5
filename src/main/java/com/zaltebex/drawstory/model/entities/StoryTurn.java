/*
 * Describes one turn of a story and can be passed between Android components as a Parcelable. Its
 * fields are filled either from a Parcel or, through Story.getStoryTurns, by Gson from JSON whose
 * keys match the field names. player resolves the turn's author through FriendCache and falls back
 * to a Player built from the turn's own fields.
 */
package com.zaltebex.drawstory.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class StoryTurn implements Parcelable {
    private long playerId;
    private long cd;
    private String pn;
    private String ppi;
    private String phrase;
    private String drawingPath;
    private int vip;
    private int iap;
    private int sequenceNumber;
    private String playerFacebookId;

    public String getPlayerName() {
        return pn;
    }

    public String getPlayerProfileImage() {
        return ppi;
    }

    public String getPhrase() {
        return phrase;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public long getPlayerId() {
        return playerId;
    }

    public int getVip() {
        return vip;
    }

    public int getIap() {
        return iap;
    }

    public String getDrawingPath() {
        return drawingPath;
    }

    public long getCd() {
        return cd;
    }

    public String getPlayerFacebookId() {
        return playerFacebookId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later value.
     */
    public StoryTurn(Parcel src) {
        playerId = src.readLong();
        cd = src.readLong();
        pn = src.readString();
        ppi = src.readString();
        phrase = src.readString();
        drawingPath = src.readString();
        vip = src.readInt();
        iap = src.readInt();
        sequenceNumber = src.readInt();
        playerFacebookId = src.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(playerId);
        dest.writeLong(cd);
        dest.writeString(pn);
        dest.writeString(ppi);
        dest.writeString(phrase);
        dest.writeString(drawingPath);
        dest.writeInt(vip);
        dest.writeInt(iap);
        dest.writeInt(sequenceNumber);
        dest.writeString(playerFacebookId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StoryTurn> CREATOR = new Parcelable.Creator<StoryTurn>() {

        @Override
        public StoryTurn createFromParcel(Parcel source) {
            return new StoryTurn(source);
        }

        @Override
        public StoryTurn[] newArray(int size) {
            // Math.max keeps a negative size from throwing NegativeArraySizeException.
            return new StoryTurn[Math.max(size, 0)];
        }
    };

    public Player player() {

        // The lookup also receives this turn along with the id. A Player built below is not stored
        // back into the cache and has only id, name, image, iap, vip and Facebook id set.
        Player player = FriendCache.getInstance().friendWithIdFromStoryTurn(playerId, this);

        // Not cached: build a player from the data carried by this turn
        if (player == null) {
            player = new Player();
            player.setId(playerId);
            player.setName(pn);
            player.setImage(ppi);
            player.setIap(iap);
            player.setVip(vip);
            player.setFacebookId(playerFacebookId);
        }

        return player;
    }
}
