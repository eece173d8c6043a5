/*
 * Response of favourites: a page of ids plus pagination details read from the nested pagination
 * object.
 */
package com.zaltebex.drawstory.api.drawstory;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetFavouritesResponse {

	List<Long> results;
	private GetFavouritesResponsePagination pagination;

	public List<Long> getResults() {
		return results;
	}

	public GetFavouritesResponsePagination getPagination() {
		return pagination;
	}

	public class GetFavouritesResponsePagination {
		/**
		 * Binds the per_page JSON key; without this mapping the field would stay 0.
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
