/*
 * Untyped response of entities; Gson leaves each element as generic maps, lists or primitives.
 */
package com.zaltebex.drawstory.api.drawstory;

import java.util.List;

public class MultiEntitiesResponse {

	private List<Object> entities;

	public List<Object> getEntities() {
		return entities;
	}
}
