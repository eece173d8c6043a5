/*
 * Response of addEntityComment, carrying the Comment object the server returns.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.zaltebex.drawstory.model.archive.comments.Comment;

public class AddCommentResponse {

	private Comment comment;

	public Comment getComment() { return comment; }
}
