/*
 * Gson request body for associateFacebook, serialized from these private field names; with Gson's
 * default settings a null field, such as an unset forceAssociation, is left out of the JSON.
 */
package com.zaltebex.drawstory.api.core;

import java.util.List;

public class NPAssociateFacebookParams {
	private String userId;
	private String token;
	private String expiresAt;
	private List<String> grantedAuthPermissions;
	private Boolean forceAssociation;

	public NPAssociateFacebookParams(String userId, String token, String expiresAt, List<String> grantedAuthPermissions, Boolean forceAssociation) {
		this.userId = userId;
		this.token = token;
		this.expiresAt = expiresAt;
		this.grantedAuthPermissions = grantedAuthPermissions;
		this.forceAssociation = forceAssociation;
	}
}
