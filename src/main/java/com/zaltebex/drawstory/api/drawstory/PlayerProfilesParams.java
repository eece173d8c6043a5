/*
 * Request body for playerProfiles; the field name itself becomes the player_ids JSON key.
 */
package com.zaltebex.drawstory.api.drawstory;

import java.util.List;

public class PlayerProfilesParams {

	private List<Long> player_ids;

	public PlayerProfilesParams(List<Long> player_ids) {
		this.player_ids = player_ids;
	}
}
