/*
 * Response of the friends calls: a list of player ids with paging given either as a paginator
 * string or as a pagination object, plus a separate results list. Which of these arrive depends on
 * the JSON, and absent ones stay null.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetPlayersResponse {

	List<Long> results;
	private String paginator;
	private List<Long> items;
	private GetPlayersResponsePagination pagination;

	public List<Long> getItems() {
		return items;
	}

	public String getPaginator() {
		return paginator;
	}

	public List<Long> getResults() {
		return results;
	}

	public GetPlayersResponsePagination getPagination() {
		return pagination;
	}

	public class GetPlayersResponsePagination {
		/**
		 * Binds the per_page key; otherwise Gson would look for perPage.
		 */
		@SerializedName("per_page")
		private int perPage;
		private int result;
		private int page;
		private int pages;

		public int getPerPage() {
			return perPage;
		}

		public int getResult() {
			return result;
		}

		public int getPage() {
			return page;
		}

		public int getPages() {
			return pages;
		}
	}
}
