/*
 * Body for editProfile that sends name and bio together under the dotted profile keys used across
 * the profile classes.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.google.gson.annotations.SerializedName;

public class ProfileEditParams {

	@SerializedName("ds.profile.name")
	private String name;

	@SerializedName("ds.profile.bio")
	private String bio;

	public ProfileEditParams(String name, String bio) {
		this.name = name;
		this.bio = bio;
	}
}
