/*
 * Response of entityComments: a page of comments plus a numeric paginator that can be passed back
 * as the next request's paginator.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.zaltebex.drawstory.model.archive.comments.Comment;

import java.util.List;

public class GetCommentsResponse {

	private Comments comments;

	public Comments getComments() { return comments; }

	public class Comments {
		private List<Comment> items;
		private Number paginator;

		public List<Comment> getItems() { return items; }

		public Number getPaginator() { return paginator; }
	}

}
