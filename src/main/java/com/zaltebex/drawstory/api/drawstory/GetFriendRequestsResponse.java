/*
 * Response of getFriendRequests, holding the list read from the invitations key.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.zaltebex.drawstory.model.social.FriendRequest;

import java.util.ArrayList;

public class GetFriendRequestsResponse {

	private ArrayList<FriendRequest> invitations;

	public ArrayList<FriendRequest> getInvitations() {
		return invitations;
	}
}
