/*
 * Response of getCountersMulti, holding one GetCountersResponse per item returned.
 */
package com.zaltebex.drawstory.api.drawstory;

import java.util.ArrayList;

public class GetCountersMultiResponse {

	private ArrayList<GetCountersResponse> items;

	public ArrayList<GetCountersResponse> getItems() {
		return items;
	}
}
