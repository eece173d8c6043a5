/*
 * Fills the gallery view with completed stories, either from local caches or from the server.
 * fetch checks GalleryCache's validity. When the cache is valid, stored entity ids are turned back
 * into stories through StoryCache. Otherwise the gallery JSON is downloaded and parsed into Story
 * objects, and both the id list and the stories are cached before the view is updated, so a later
 * fetch with a valid cache can rebuild the list without a request. Tops counter calls go to a
 * CountersPresenter under the FTUE_TOPS key.
 */
package com.zaltebex.drawstory.presenters.implementations;

import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.entities.GalleryCache;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.model.entities.StoryCache;
import com.zaltebex.drawstory.presenters.interfaces.IGalleryPresenter;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.views.interfaces.IGalleryView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryPresenter implements IGalleryPresenter {

	private IGalleryView view;
	private CountersPresenter countersPresenter;


	public GalleryPresenter(IGalleryView view) {
		this.view = view;
		countersPresenter = new CountersPresenter();
	}

	@Override
	public void fetch() {
		if (GalleryCache.getInstance().cacheIsValid()) {
			fetchFromCache();

		} else {
			fetchFromServer();
		}

	}

	private void fetchFromCache() {
		List<Long> galleryFeedIds = GalleryCache.getInstance().cachedAbstractEntityIds();
		List<Story> cachedStories = StoryCache.getInstance().cachedStories(galleryFeedIds);
		// Stories are copied into a list of AbstractEntity because addGalleryItems takes that
		// type.
		List<AbstractEntity> galleryItems = new ArrayList<>();
		galleryItems.addAll(cachedStories);
		if (view != null) {
			view.addGalleryItems(galleryItems);
		}

	}

	private void fetchFromServer() {
		Call<ResponseBody> call = APIManager.getInstance().gameService().getGallery();
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.code() == 200) {
					try {
						// Reads the whole body as text and expects an object holding a "gallery"
						// array. A missing key or malformed JSON throws JSONException, which ends
						// in fetchGalleryItemsError just as an IOException from reading the body
						// does.
						JSONObject jsonObject = new JSONObject(response.body().string());
						JSONArray jsonArray = jsonObject.getJSONArray("gallery");
						List<AbstractEntity> galleryItems = galleryItems(jsonArray);
						// The ids and then the stories are cached before the view is checked, so
						// the caches are filled even when the view is null.
						GalleryCache.getInstance().cacheAbstractEntityIds(galleryItems);
						List<Story> stories = DrawStoryUtils.storiesFromAbstractEntities(galleryItems);
						StoryCache.getInstance().cacheStories(stories);
						if (view != null) {
							view.addGalleryItems(galleryItems);
						}
					} catch (JSONException | IOException e) {
						if (view != null) {
							view.fetchGalleryItemsError();
						}
					}
				} else {
					if (view != null) {
						if(!view.handleGenericError(response.code(), response.errorBody())) {
							view.fetchGalleryItemsError();
						}
					}
					// On error statuses the body is closed if present, which releases the
					// response.
					if(response.body() != null) {
						response.body().close();
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				if (view != null) {
					view.fetchGalleryItemsError();
				}
			}
		});
	}

	private List<AbstractEntity> galleryItems(JSONArray array) {
		List<AbstractEntity> galleryItems = new ArrayList<>();
		// Parses each element separately. An element that is not an object, lacks "type", or whose
		// parsing throws JSONException is logged and skipped. Elements with any type other than
		// FEED_ITEM_COMPLETED_STORY_TYPE are dropped. So the result can be shorter than the array.
		for (int n = 0; n < array.length(); n++) {
			try {
				JSONObject jsonObject = array.getJSONObject(n);
				// check that its a story...
				if (jsonObject.getString("type").equals(Constants.FEED_ITEM_COMPLETED_STORY_TYPE)) {
					Story story = new Story(jsonObject);
					galleryItems.add(story);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return galleryItems;
	}

	@Override
	public void getTopsCount() {
		countersPresenter.getCounter(Constants.FTUE_TOPS, view);
	}

	@Override
	public void incTopsCount() {
		countersPresenter.incrementCounter(Constants.FTUE_TOPS, view);
	}
}
