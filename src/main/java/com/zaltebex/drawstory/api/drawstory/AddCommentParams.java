/*
 * Request body for addEntityComment, holding the comment text to post.
 */
package com.zaltebex.drawstory.api.drawstory;

public class AddCommentParams {

	private String comment;

	public AddCommentParams(String comment) {
		this.comment = comment;
	}
}
