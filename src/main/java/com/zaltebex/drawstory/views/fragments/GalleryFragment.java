/*
 * Shows a two-column grid of gallery entries fetched through a presenter, and opens the
 * completed-story screen when a completed-story entry is tapped. onCreateView finds the
 * RecyclerView, and onActivityCreated attaches the adapter and starts the first fetch. The
 * presenter answers through addGalleryItems or fetchGalleryItemsError, and each of them clears the
 * busy indicator. When the tab becomes visible with an empty grid, it fetches again and checks a
 * stored first-time-use value. If that value is zero, the presenter's counter callbacks decide
 * whether to show the HelpBFragment overlay.
 */
package com.zaltebex.drawstory.views.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.presenters.implementations.GalleryPresenter;
import com.zaltebex.drawstory.presenters.interfaces.IGalleryPresenter;
import com.zaltebex.drawstory.views.activities.CompletedStoryActivity;
import com.zaltebex.drawstory.views.adapters.GalleryAdapter;
import com.zaltebex.drawstory.views.interfaces.IGalleryView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryFragment extends DrawStoryFragment implements IGalleryView,
        GalleryAdapter.GalleryAdapterListener, HelpBFragment.HelpBFragmentListener {

    /**
     * Built when the field is initialized, with this fragment as its view, so presenter results
     * come back through the IGalleryView methods below.
     */
    private IGalleryPresenter presenter = new GalleryPresenter(this);
    private GalleryAdapter adapter;
    private RecyclerView recyclerView;

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        adapter = new GalleryAdapter();
        // The adapter reports taps through galleryItemSelected.
        adapter.listener = this;

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        // The first fetch happens here, because the RecyclerView from onCreateView and the adapter
        // now both exist.
        fetchGallery();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            AnalyticsManager.getInstance().logEvent("gallery_tab_viewed");

            // setUserVisibleHint can run before onActivityCreated, while adapter is still null; in
            // that case the fetch is left to onActivityCreated.
            if (adapter != null) {
                // Only an empty grid triggers a refetch and the first-time-use check, so returning
                // to a filled tab only logs the view event.
                if (adapter.getItemCount() == 0) {
                    fetchGallery();
                    checkFTUECount();
                }
            }
        }
    }

    // ---- Network ----/

    private void fetchGallery() {
        // The busy indicator stays up until addGalleryItems or fetchGalleryItemsError calls
        // hideBusy.
        showBusy();
        presenter.fetch();
    }

    // ---- IGalleryView Interface ----//

    @Override
    public void addGalleryItems(List<AbstractEntity> gItems) {
        hideBusy();
        // autoscroll the new items into view
        recyclerView.scrollToPosition(0);
        // The list is handed over after the scroll to position 0.
        adapter.setGalleryItems(gItems);
    }

    @Override
    public void fetchGalleryItemsError() {
        hideBusy();
        handleAPIError(getString(R.string.something_went_wrong));
    }

    @Override
    public void galleryItemSelected(AbstractEntity entity) {
        // Only completed-story entries react to a tap; any other type is ignored.
        if (entity.getType().equals(Constants.FEED_ITEM_COMPLETED_STORY_TYPE)) {

            // Log FTUE viewing of gallery entry
            logFirstTimeUserEvent("FT_Viewed_Story_Gallery", null);

            long gItemId = entity.getIdentifier();

            // Analytics
            Map<String, String> params = new HashMap<String, String>();
            // The id is formatted as decimal text for the analytics parameter, for example 42
            // becomes "42".
            String formatString = String.format("%d", gItemId);
            params.put("story_id", formatString);
            AnalyticsManager.getInstance().logEvent("gallery_story_viewed", params);

            // open a completed story view
            Intent completedStoryIntent = new Intent(getActivity(), CompletedStoryActivity.class);
            // CompletedStoryActivity receives the entry id under STORY_ID_KEY.
            completedStoryIntent.putExtra(Constants.STORY_ID_KEY, gItemId);
            startActivity(completedStoryIntent);
        }
    }

    private void checkFTUECount() {
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        SharedPrefsManager prefsManager = new SharedPrefsManager();
        // The server counter is only queried when this stored value is 0; any other value skips
        // the query, so the help never shows through this path.
        int ftue_tops = prefsManager.storedInt(ctx, Constants.FTUE_TOPS);

        // get the number of times the user has been to the gallery
        if (ftue_tops == 0) {
            presenter.getTopsCount();
        }
    }

    // ---- Counters ----/

    @Override
    public void getCounterSuccess(String counterName, int count) {
        // Help shows only when the counter reads 0. The increment that follows is not awaited, and
        // incCounterSuccess and incCounterError do nothing.
        if (count == 0) {
            showHelp();

            // Only show ftue instructions the first time
            presenter.incTopsCount();
        }
    }

    @Override
    public void getCounterError(String counterName) {
        // A failed counter read still shows the help.
        showHelp();
    }

    @Override
    public void incCounterSuccess(String counterName, int value) {

    }

    @Override
    public void incCounterError(String counterName) {
    }

    // ---- Help ----//

    private void showHelp() {
        hideBusy();
        // The overlay is told to reveal its gllery_help view.
        HelpBFragment helpFragment = HelpBFragment.newInstance(R.id.gllery_help);
        helpFragment.listener = this;
        // The activity may already be gone when the presenter's answer arrives; in that case the
        // help is skipped.
        FragmentManager fragmentManager = getActivity() != null ? getActivity().getFragmentManager() : null;
        if (fragmentManager != null) {
            try {
                // commitAllowingStateLoss lets the add go through even after state has been saved.
                // Any IllegalStateException from the transaction is only printed.
                fragmentManager.beginTransaction().add(helpFragment, "HelpB").commitAllowingStateLoss();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
    }

    @Override
    public void closeHelpBFragment(HelpBFragment fragment) {
        // HelpBFragment calls this on a back press or a container tap, and it does not dismiss
        // itself, so this line is what closes it.
        fragment.dismiss();
    }

}
