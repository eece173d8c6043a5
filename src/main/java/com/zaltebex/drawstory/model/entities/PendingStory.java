/*
 * Pairs a story from the archive stories package with the turn before it, exposing both only
 * through getters.
 */
package com.zaltebex.drawstory.model.entities;

public class PendingStory {

    private com.zaltebex.drawstory.model.archive.stories.Story story;
    private StoryTurn previousTurn;

    public com.zaltebex.drawstory.model.archive.stories.Story getStory() {
        return story;
    }

    public StoryTurn getPreviousTurn() {
        return previousTurn;
    }
}
