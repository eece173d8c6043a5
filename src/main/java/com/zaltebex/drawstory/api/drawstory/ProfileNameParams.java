/*
 * Body for setProfileName, sending only the name key to the shared profile endpoint.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.google.gson.annotations.SerializedName;

public class ProfileNameParams {

	@SerializedName("ds.profile.name")
	private String name;

	public ProfileNameParams(String name) {
		this.name = name;
	}
}
