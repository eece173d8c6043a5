package com.zaltebex.drawstory.views.adapters;

import com.zaltebex.drawstory.model.archive.comments.Comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the comment rows, plus an optional "Show More" row, as one block that is always
 * re-appended at the end of the caller's item list.
 */
public class CommentsManager {

	private Comment showMoreRow;

	private ArrayList<Comment> comments;

	public CommentsManager() {
		comments = new ArrayList<Comment>();
	}

	public void addComments(List<Object> items, List<Comment> comments, int commentsBatchSize, boolean allCommentsLoaded) {

		// Drop the previous block before re-appending it, so rows are not listed twice.
		items.removeAll(this.comments);

		// reverse incoming comments list
		Collections.reverse(comments);

		// Incoming comments whose id is already held are skipped. The batch-size check below still
		// uses the full incoming count.
		ArrayList<Comment> newComments = removeDuplicateComments(comments);

		// add new comments to comment row queue
		this.comments.addAll(0, newComments);

		// manage the "Show More" placeholder UI row
		initShowMoreRow();

		// remove the "Show More" placeholder UI row if:
		if (this.comments.size() < commentsBatchSize && this.comments.contains(showMoreRow)) {
			// not enough comment rows, "Show More" row not necessary
			this.comments.remove(showMoreRow);
		} else if (allCommentsLoaded && this.comments.contains(showMoreRow)) {
			// we have loaded all available comments, "Show More" row not necessary
			this.comments.remove(showMoreRow);
		} else if (this.comments.size() >= commentsBatchSize && comments.size() == commentsBatchSize) {
			// we have full batch of comments, but not all
			if (!this.comments.contains(showMoreRow)) {
				// no Show More row, insert one in the beginning of the comment rows
				this.comments.add(0, showMoreRow);
			}
		}
		// New comments were prepended ahead of an existing Show More row, so it is moved back to
		// index 0.
		if (this.comments.contains(showMoreRow)) {
			// Show More row will always be at the top of the comments queue
			this.comments.remove(showMoreRow);
			this.comments.add(0, showMoreRow);
		}

		// add full queue of comment rows to initial list of items
		items.addAll(this.comments);

	}

	public void addUserComment(List<Object> items, Comment comment) {

		items.removeAll(comments);

		// user comment is always appended at the end of the comments
		comments.add(comments.size(), comment);

		// add full queue of comment rows to initial list of items
		items.addAll(comments);

	}

	private void initShowMoreRow() {
		if (showMoreRow == null) {
			// Created once, so the same instance is added and removed across calls. The id -1
			// marks it as a placeholder.
			showMoreRow = new Comment(-1L, "Show More", -1L, "");
		}
	}

	private ArrayList<Comment> removeDuplicateComments(List<Comment> incomingComments) {
		ArrayList<Comment> newComments = new ArrayList<Comment>();
		List<Long> existingCommentIds = commentIds(comments);
		List<Long> incomingCommentIds =  commentIds(incomingComments);
		// removeAll drops every matching id. An id that appears twice in the incoming list and is
		// not yet held keeps both comments.
		incomingCommentIds.removeAll(existingCommentIds);
		for (Comment comment : incomingComments) {
			if (incomingCommentIds.contains(comment.getId())) {
				newComments.add(comment);
			}
		}
		return newComments;
	}

	private List<Long> commentIds(List<Comment> comments) {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Comment comment : comments) {
			ids.add(comment.getId());
		}
		return ids;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Comment> getComments () { return this.comments; }

}
