/*
 * List of GalleryItem objects read from the items key of a response.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.zaltebex.drawstory.model.archive.gallery.GalleryItem;

import java.util.List;

public class GetPopularResponse {

	private List<GalleryItem> items;

	public List<GalleryItem> getItems() {
		return items;
	}
}
