/*
 * Gallery screen: batches of entities to add and a fetch error, plus the inherited data and
 * counter callbacks.
 */
package com.zaltebex.drawstory.views.interfaces;

import com.zaltebex.drawstory.model.entities.AbstractEntity;

import java.util.List;

public interface IGalleryView extends IDataView, ICounterView {

    void addGalleryItems(List<AbstractEntity> galleryItems);

    void fetchGalleryItemsError();
}
