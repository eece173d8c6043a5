package com.zaltebex.drawstory.model.entities;

// Entities whose identifiers are stored by GalleryCache and FeedCache.

public abstract class AbstractEntity {

    /**
     * Value stored in the comma-separated ID lists of the ID caches.
     */
    public abstract Long getIdentifier();

    public abstract String getType();

}
