package com.zaltebex.drawstory.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.feed.FeedItem;
import com.zaltebex.drawstory.model.entities.AbstractEntity;
import com.zaltebex.drawstory.model.entities.PendingStory;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.Story;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.views.components.PlayerTag;
import com.zaltebex.drawstory.views.interfaces.IFeedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the main feed. It flattens pending stories, an optional quick-turn cell and feed
 * items into one positional list and reports taps to a FeedAdapterListener.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IFeedAdapter, PlayerTag.PlayerTagListener {

    private static final int PENDING_STORY_TYPE = 1;
    private static final int COMPLETED_STORY_TYPE = 2;
    private static final int STATUS_TYPE = 3;
    private static final int QUICK_TURN_TYPE = 4;

    private String imagesBaseURL;
    private LayoutInflater layoutInflater;
    private ArrayList<AbstractEntity> feedItems;
    private ArrayList<PendingStory> pendingStories;
    /**
     * Rebuilt by buildItems() from pendingStories and feedItems. All RecyclerView positions index
     * into this list, not into the two source lists.
     */
    private ArrayList<Object> items; // Will contain PendingStory & FeedItem items
    private HashMap<Long, Player> playersMap;

    /** If true, we will display a quick turn cell */
    private boolean quickTurnEnabled;

    public interface FeedAdapterListener {

        /**
         * User selected a pending story in the feed. This can be because it's his (or her) turn to
         * draw.
         *
         * @param pendingStory The selected pending story.
         */
        void selectedPendingStoryForDrawingTurn(PendingStory pendingStory);

        /**
         * User selected a pending story in the feed. This can be because it's his (or her) turn to
         * guess.
         *
         * @param pendingStory The selected pending story.
         */
        void selectedPendingStoryForGuessingTurn(PendingStory pendingStory);

        void selectedQuickTurn();

        /**
         * User selected a completed story in the feed.
         *
         * @param story The selected completed story.
         */
        void selectedCompletedStory(Story story);

        /**
         * User selected a status item in the feed.
         * @param feedItem the feed item that contains the status
         */
        void selectedStatus(FeedItem feedItem);

        /**
         * User selected a player tag in the feed.
         * @param playerTag the player tag selected in the feed adapter.
         */
        void playerTagSelected(PlayerTag playerTag);
    }

    //==============================
    // Class
    //==============================

    /** The feed adapter listener */
    private FeedAdapterListener listener;

    public FeedAdapter(FeedAdapterListener listener){
        super();
        this.listener = listener;

        this.pendingStories = new ArrayList<PendingStory>();
        this.feedItems = new ArrayList<AbstractEntity>();
        this.playersMap = new HashMap<>();
        Context ctx = DrawStoryApp.getInstance().getApplicationContext();
        // The images base URL is read once here. A later change to the stored value is not seen by
        // this adapter instance.
        this.imagesBaseURL = new SharedPrefsManager().imagesBaseURLFromConf(ctx);

        // Builds the list at once so that items is non-null before getItemCount() or
        // getItemViewType() is first called.
        this.buildItems();
    }

    /**
     * Returns the view type for the item at the given position.
     * @param position the position of the item in the items array
     * @return the view type of the item
     */
    @Override
    public int getItemViewType(int position) {
        // 0 is never returned. Every branch either assigns one of the four types or throws.
        int viewType = 0;
        Object object = this.items.get(position);
        if (object instanceof PendingStory) {
            viewType = PENDING_STORY_TYPE;
        } else if (object instanceof AbstractEntity) {
            AbstractEntity feedItem = (AbstractEntity) object;
            // View type comes from getType(), not from the Java class. An AbstractEntity with any
            // other type string makes the feed throw, reporting the position.
            if (feedItem.getType().equals(Constants.FEED_ITEM_STATUS_TYPE)) {
                viewType = STATUS_TYPE;
            } else if (feedItem.getType().equals(Constants.FEED_ITEM_COMPLETED_STORY_TYPE)) {
                viewType = COMPLETED_STORY_TYPE;
            } else if (feedItem.getType().equals("quick_turn")) {
                viewType = QUICK_TURN_TYPE;
            } else {
                throw new RuntimeException(String.format(Locale.ENGLISH, "FeedAdapter getItemViewType UNKNOWN TYPE: %d", position));
            }
        } else {
            throw new RuntimeException(String.format(Locale.ENGLISH, "FeedAdapter getItemViewType UNKNOWN TYPE: %d", position));
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (this.layoutInflater == null) {
            this.layoutInflater = LayoutInflater.from(parent.getContext());
        }

        RecyclerView.ViewHolder viewHolder = null;

        // An unlisted viewType falls through and returns null. getItemViewType() only produces the
        // four cases handled here.
        switch(viewType) {
            case PENDING_STORY_TYPE:
                View pendingStoryView = this.layoutInflater.inflate(R.layout.list_item_feed_pending_story, parent, false);
                viewHolder = new ViewHolderPendingStory(pendingStoryView);
                break;
            case COMPLETED_STORY_TYPE:
                View completedStoryView = this.layoutInflater.inflate(R.layout.list_item_feed_completed_story, parent, false);
                viewHolder = new ViewHolderCompletedStory(completedStoryView);
                break;
            case STATUS_TYPE:
                View statusView = this.layoutInflater.inflate(R.layout.list_item_feed_status, parent, false);
                viewHolder = new ViewHolderStatus(statusView);
                break;
            case QUICK_TURN_TYPE:
                View quickTurnView = this.layoutInflater.inflate(R.layout.list_item_quick_turn, parent, false);
                viewHolder = new ViewHolderQuickTurn(quickTurnView);
                break;
        }

        return viewHolder;
    }

    /**
     * Calls a helper method to handle the binding of the view.
     * @param holder The holder for the item
     * @param position The item's position in the items array
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Pending Story
        if (holder instanceof ViewHolderPendingStory) {
            // These casts depend on getItemViewType(). A "StoryModel" item must be a Story and a
            // "PlayerStatusModel" item must be a FeedItem, or binding throws ClassCastException.
            PendingStory pendingStory = (PendingStory) this.items.get(position);
            this.bindPendingStory(pendingStory, (ViewHolderPendingStory) holder);
        }
        // Completed Story
        else if (holder instanceof ViewHolderCompletedStory) {
            Story story = (Story) this.items.get(position);
            this.bindCompletedStory(story, (ViewHolderCompletedStory) holder);
        }
        // Status
        else if (holder instanceof ViewHolderStatus) {
            FeedItem feedItem = (FeedItem) this.items.get(position);
            this.bindStatus(feedItem, (ViewHolderStatus) holder);
        }
        // Quick Turn
        else if (holder instanceof ViewHolderQuickTurn) {
            // The quick-turn item carries no data, so only the holder is passed.
            this.bindQuickTurn((ViewHolderQuickTurn) holder);
        }
    }

    /**
     * Update the binding for the ViewHolderPendingStory, ViewHolderStatus, ViewHolderCompletedStory
     */
    //region BIND ITEMS
    protected void bindPendingStory(final PendingStory pendingStory, ViewHolderPendingStory viewHolder) {

        // Render player
        viewHolder.bindPlayer(pendingStory.getPreviousTurn().player());

        // Render story
        viewHolder.bindStory(pendingStory, this.imagesBaseURL);

        // User clicked on Pending Story
        viewHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            // Click listeners are replaced on every bind, so a recycled holder always reports the
            // story it currently shows.
            @Override
            public void onClick(View v) {
                // Parity of the previous turn decides the next action. For example, sequence 2
                // opens a guessing turn and sequence 3 opens a drawing turn.
                int sequence = pendingStory.getPreviousTurn().getSequenceNumber();
                if (sequence % 2 == 0) {
                    FeedAdapter.this.listener.selectedPendingStoryForGuessingTurn(pendingStory);
                } else {
                    FeedAdapter.this.listener.selectedPendingStoryForDrawingTurn(pendingStory);
                }
            }
        });

        // Tag taps come back through playerTagSelected() below and are forwarded to the feed
        // listener.
        viewHolder.getPlayerTag().listener = this;
    }

    protected void bindCompletedStory(final Story story, ViewHolderCompletedStory viewHolder) {

        viewHolder.bindStory(story, this.imagesBaseURL);

        // User clicked on Feed Item
        viewHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedAdapter.this.listener.selectedCompletedStory(story);
            }
        });
    }

    /**
     * Can be called before the player has been loaded. In that case bindPlayer() receives null,
     * and updatePlayers() later triggers a rebind.
     */
    protected void bindStatus(final FeedItem feedItem, ViewHolderStatus viewHolder) {

        // Render the feed item and the player it belongs to
        Player player = this.playerForFeedItem(feedItem);
        viewHolder.bindFeedItem(feedItem, this.imagesBaseURL);
        viewHolder.bindPlayer(player);

        // User clicked on Feed Item
        viewHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedAdapter.this.listener.selectedStatus(feedItem);
            }
        });

        viewHolder.getPlayerTag().listener = this;
    }

    protected void bindQuickTurn(ViewHolderQuickTurn viewHolder) {

        // Make story turn selectable
        viewHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedAdapter.this.listener.selectedQuickTurn();
            }
        });
    }
    //endregion

    /**
     * Checks the feed item to see if it has a player id. If yes, this returns the corresponding
     * Player object from the map.
     * @param feedItem the feed item in question
     * @return the corresponding player object from the map
     */
    protected Player playerForFeedItem(FeedItem feedItem) {
        Player player = null;
        // Only the first player id of the item is used. Returns null when the item has no players
        // or that id is not yet in playersMap.
        if (feedItem.getPlayers().size() > 0) {
            Long playerId = feedItem.getPlayers().get(0);
            player = this.playersMap.get(playerId);
        }
        return player;
    }

    /**
     * Returns the size of the items array list. This will include quick turn if enabled
     * @return the number of items the recycler will display
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    //==============================
    // Updating Data
    //==============================

    /**
     * Adds pending stories to the end of the pending stories list.
     * @param pendingStories Pending stories to add.
     */
    @Override
    public void addPendingStories(List<PendingStory> pendingStories) {
        // Appends without any duplicate check, then rebuilds items so positions stay consistent.
        this.pendingStories.addAll(pendingStories);
        this.buildItems();
        this.notifyDataSetChanged();
    }

    /**
     * Given a list of pending stories, this method looks for new pending stories
     * based on the stories already in the pendingStories array. If there are new pending stories they are added
     * to the start of the pendingStories array list.
     * @param incomingStories the new array of pending stories
     */
    @Override
    public void updatePendingStories(List<PendingStory> incomingStories) {

        // New array for pending stories that aren't yet in feed
        ArrayList<PendingStory> newStories = new ArrayList<>();

        // Ids are compared with Long.equals, so removeAll leaves only incoming ids that are not
        // already pending.
        ArrayList<Long> existingStoryIds = storyIds(this.pendingStories);
        ArrayList<Long> incomingStoryIds = storyIds(incomingStories);

        // Remove story Ids that are the same between existing and incoming array
        incomingStoryIds.removeAll(existingStoryIds);

        // Check to see which IDs in incoming pending story are new, if yes, add to newStories array
        for (PendingStory pendingStory : incomingStories) {
            // New stories keep their incoming order and go in front of the existing ones.
            if (incomingStoryIds.contains(pendingStory.getStory().getId())) {
                newStories.add(pendingStory);
            }
        }

        // Nothing is rebuilt or redrawn when no incoming story is new.
        if (newStories.size() > 0) {
            this.pendingStories.addAll(0, newStories);
            this.buildItems();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Looks for the pending story with the given id and removes it.
     * @param storyId the id of the story to remove
     */
    public void removePendingStory(long storyId) {
        // Works directly on items and pendingStories without calling buildItems(). At most one
        // entry is removed from each list per call.
        int storyIndex = -1;

        // Loop through the items and find the pending story to remove
        for (Object object : this.items) {
            if (object instanceof PendingStory) {
                PendingStory pendingStory = (PendingStory) object;
                if (pendingStory.getStory().getId() == storyId) {
                    storyIndex = this.items.indexOf(object);
                }
            }
        }

        // Remove the story and update the recycler
        if (storyIndex > -1) {
            // items must shrink before notifyItemRemoved(), so that getItemCount() matches the
            // notified removal.
            this.items.remove(storyIndex);
            this.notifyItemRemoved(storyIndex);
        }

        // Remove the story from the pending stories list
        storyIndex = -1;
        for (PendingStory pendingStory : this.pendingStories) {
            if (pendingStory.getStory().getId() == storyId) {
                storyIndex = this.pendingStories.indexOf(pendingStory);
            }
        }

        if (storyIndex > -1) {
            this.pendingStories.remove(storyIndex);
        }
    }

    /**
     * Returns an arrayList of object Ids based on the list of pending stories that are passed in.
     * They are added to the ArrayList<Long> storyIds
     * @param pendingStories the list of pending stories that are used to create the array of ids
     * @return an arrayList of longs (story ids)
     */
    private ArrayList<Long> storyIds(List<PendingStory> pendingStories) {
        ArrayList<Long> storyIds = new ArrayList<>();
        for (PendingStory pendingStory : pendingStories) {
            storyIds.add(pendingStory.getStory().getId());
        }
        return storyIds;
    }

    /**
     * Appends feed items to the end of the feed items list.
     * @param feedItems Feed items to add to the feed
     */
    @Override
    public void appendFeedItems(List<AbstractEntity> feedItems) {
        this.feedItems.addAll(feedItems);
        this.buildItems();
        this.notifyDataSetChanged();
    }

    /**
     * Checks to see which ids are new compared to the existing feed items in the feedItems array
     * and only prepends those items to the start of the array.
     * @param feedItems Feed items to add to the feed
     */
    @Override
    public void prependFeedItems(List<AbstractEntity> feedItems) {

        // New array to store the incoming feed items that don't have identical ids to the feed items
        ArrayList<AbstractEntity> newFeedItems = new ArrayList<AbstractEntity>();

        // Assumes feedItems is ordered newest first. This method puts new items at the front and
        // appendFeedItems() puts older ones at the end.
        List<Long> existingFeedIds = DrawStoryUtils.identifiersFromAbstractEntities(this.feedItems);

        // Loop through the incoming feed items and look for new ids in the list
        for (AbstractEntity abstractEntity : feedItems) {
            if (!existingFeedIds.contains(abstractEntity.getIdentifier())) {
                newFeedItems.add(abstractEntity);
            }
        }

        if (newFeedItems.size() > 0) {
            this.feedItems.addAll(0, newFeedItems);
            this.buildItems();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Removes the abstract entity with the given identifier from the feed.
     * @param identifier the identifier of the abstractEntity
     */
    public void removeAbstractEntity(long identifier) {

        // Declare storyIndex to be -1 and update the index anytime we find the story with the corresponding storyIndex
        int storyIndex = -1;

        // Scans items rather than feedItems so that the removed adapter position can be notified.
        for (Object object : this.items) {
            if (object instanceof AbstractEntity) {
                AbstractEntity abstractEntity = (AbstractEntity) object;
                // getIdentifier() returns a Long that is unboxed here. The comparison is by value,
                // and a null identifier throws.
                if (abstractEntity.getIdentifier() == identifier) {
                    storyIndex = this.items.indexOf(object);
                }
            }
        }

        // Remove the abstract entity and update the recycler
        if (storyIndex > -1) {
            this.items.remove(storyIndex);
            this.notifyItemRemoved(storyIndex);
        }

        // Remove the abstract entity from the feed items list
        storyIndex = -1;
        for (AbstractEntity abstractEntity : this.feedItems) {
            if (abstractEntity.getIdentifier() == identifier) {
                storyIndex = this.feedItems.indexOf(abstractEntity);
            }
        }

        if (storyIndex > -1) {
            this.feedItems.remove(storyIndex);
        }
    }

    /**
     * Will return the feed items stored in the adapter
     * @return the feedItems array stored in the FeedAdapter
     */
    @Override
    public List<AbstractEntity> feedItems() {
        // Returns the adapter's own list. Changes made through it skip buildItems() and any
        // notification.
        return this.feedItems;
    }

    /**
     * Returns the array of pending stories stored in the adapter
     * @return the pendingStories array stored in the FeedAdapter
     */
    public ArrayList<PendingStory> getPendingStories() {
        return this.pendingStories;
    }

    /**
     * Every time the data changes this method is called to update the items array. This ensures
     * that the data has been resorted into the proper position.
     */
    private void buildItems() {

        // Order is pending stories, then the quick-turn cell if enabled, then feed items. For
        // example, 2 pending stories and 3 feed items with quick turn on place the quick turn at
        // position 2 and the feed items at positions 3 to 5.
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }

        this.items.addAll(this.pendingStories);

        // We add this item if enabled so we can render quick turn cell in the list
        if (this.quickTurnEnabled) {
            // A dummy abstract entity object is created and added to the items array so we can render
            // proper positions in the list.
            AbstractEntity quickTurn = new AbstractEntity() {
                @Override
                public Long getIdentifier() {
                    return 0L;
                }

                @Override
                public String getType() {
                    return "quick_turn";
                }
            };
            this.items.add(quickTurn);
        }

        this.items.addAll(this.feedItems);
    }

    /**
     * Returns the date that the feed item for the most recent story was saved to the feed
     * @return the feed item creation date for the newest raw feed item
     */
    public String newestFeedDate() {
        // Returns null when there are no feed items, and "" when the first item is null or not a
        // Story. Callers can tell "empty feed" from "no date".
        if (this.feedItems.size() > 0) {
            Object newestItem = this.feedItems.get(0);
            if (newestItem != null) {
                if (newestItem instanceof Story) {
                    return ((Story)newestItem).getFd();
                }
                else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return null; // There are no raw feed items
        }
    }

    /**
     * Returns the date that the feed item for the oldest story was saved to the feed
     *
     * @return the feed item creation date for the oldest raw feed item
     */
    public String oldestFeedDate() {
        if (this.feedItems.size() > 0) {
            // The last element is the oldest because older items are appended at the end.
            Object oldestItem = this.feedItems.get(this.feedItems.size() - 1);
            if (oldestItem != null) {
                if (oldestItem instanceof Story) {
                    return ((Story)oldestItem).getFd();
                }
                else if (oldestItem instanceof FeedItem) {
                    return ((FeedItem) oldestItem).getFd();
                }
                else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return null; // There are no raw feed items
        }
    }

    public void setQuickTurnEnabled(boolean isQuickTurnEnabled) {
        boolean wasEnabled = this.quickTurnEnabled;
        this.quickTurnEnabled = isQuickTurnEnabled;
        // Rebuilds immediately when quick turn is or was on, so the cell appears or goes at once.
        if (this.quickTurnEnabled || wasEnabled) {
            this.buildItems();
            this.notifyDataSetChanged();
        }
    }

    //==============================
    // Players
    //==============================
    @Override
    public void updatePlayers(List<Player> players) {
        for (Player player : players) {
            // Players are keyed by id, and a later player with the same id replaces the earlier
            // one.
            this.playersMap.put(player.getId(), player);
        }

        // Full refresh so status cells bound before their player was known get rebound.
        this.notifyDataSetChanged();
    }

    @Override
    public void playerTagSelected(PlayerTag playerTag) {
        this.listener.playerTagSelected(playerTag);
    }
}
