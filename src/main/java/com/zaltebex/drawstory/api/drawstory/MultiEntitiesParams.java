/*
 * Request body listing the entity ids to load, shared by feedEntities and entities and sent under
 * the entity_ids key.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MultiEntitiesParams {

	@SerializedName("entity_ids")
	private List<Long> entityIDs;

	public MultiEntitiesParams(List<Long> entityIDs) {
		this.entityIDs = entityIDs;
	}
}
