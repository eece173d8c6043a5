/*
 * Body for setProfileImage, sending only the image key to the shared profile endpoint.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.google.gson.annotations.SerializedName;

public class ProfileImageParams {

	@SerializedName("ds.profile.img")
	private String img;

	public ProfileImageParams(String img) {
		this.img = img;
	}
}
