/*
 * Bundles a Story with its turns and the like, favorite and seen flags, built either from parts or
 * from a CachedStory row whose turns are stored as a JSON list and rebuilt with Gson.
 */
package com.zaltebex.drawstory.model.archive.stories;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltebex.drawstory.model.archive.entities.CachedStory;
import com.zaltebex.drawstory.model.entities.StoryTurn;

import java.lang.reflect.Type;
import java.util.List;

public class StoryComplete {

    private Story story;
    private List<StoryTurn> turns;
    private boolean like;
    private boolean favorite;
    /**
     * Boxed so that null means never set; the four-argument constructor leaves it null.
     */
    private Boolean seen;

    public StoryComplete(Story story, List<StoryTurn> turns, boolean like, boolean favorite) {
        this.story = story;
        this.turns = turns;
        this.like = like;
        this.favorite = favorite;
    }

    public StoryComplete(CachedStory story) {
        this.story = new Story(story);
        this.like = story.getLike();
        this.favorite = story.getFavorite();
        this.seen = story.getSeen();
        Gson gson = new Gson();
        // The TypeToken carries the generic element type, so Gson builds StoryTurn objects rather
        // than plain maps.
        Type type = new TypeToken<List<StoryTurn>>(){}.getType();
        this.turns = gson.fromJson(story.getTurns(), type);
    }

    public Story getStory() {
        return story;
    }

    public List<StoryTurn> getTurns() {
        return turns;
    }

    public boolean isLike() {
        return like;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isSeen() {
        // Falls back to the favorite flag while unset: seen null with favorite true gives true.
        return seen != null ? seen : favorite;
    }

    public void setSeen(Boolean isSeen) {
        seen = isSeen;
    }
}
