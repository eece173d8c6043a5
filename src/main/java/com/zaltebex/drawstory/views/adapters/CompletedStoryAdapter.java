/*
 * Shows a finished story as one flat list of items: story turns, one String placeholder that
 * stands for the like/report/more toolbar, and comment rows. The row type comes from each item's
 * runtime class. addStoryTurns appends turns plus the placeholder. addComments and addUserComment
 * hand the same items list to CommentsManager, which reorders the comment rows inside it. Each of
 * these changes, plus updatePlayers and setStoryIsLiked, ends with notifyDataSetChanged. Taps from
 * turns, toolbar and comments are passed on to CompletedStoryAdapterListener.
 */
package com.zaltebex.drawstory.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.archive.comments.Comment;
import com.zaltebex.drawstory.model.entities.FriendCache;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.entities.StoryTurn;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskHelper;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.utils.ColorUtils;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.views.components.BorderedToggleButton;
import com.zaltebex.drawstory.views.components.PlayerTag;
import com.zaltebex.drawstory.views.components.TextInput;
import com.zaltebex.drawstory.views.components.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CompletedStoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewHolderComment.ViewHolderCommentListener, PlayerTag.PlayerTagListener {

	public interface CompletedStoryAdapterListener {
		void playerTagSelected(PlayerTag pt);
		void playerSelected(Player player);
		void likeStorySelected();
		void reportStorySelected();
		void moreStorySelected();
		void loadMoreCommentsSelected();
	}

	private CompletedStoryAdapterListener listener;

	/**
	 * STORY_UI_TYPE marks the toolbar row, which is built from any String item.
	 */
	private static final int STORY_TURN_TYPE = 1;
	private static final int STORY_UI_TYPE = 2;
	private static final int COMMENT_TYPE = 3;

	private List<Object> items;
	private List<StoryTurn> turns;
	/**
	 * Nothing in this class adds to this list; comments live in CommentsManager and items.
	 */
	private List<Comment> comments;

	private LayoutInflater layoutInflater;
	private Context ctx;
	/**
	 * Maps player id to Player for comment authors; a later updatePlayers overwrites entries that
	 * share an id.
	 */
	private HashMap<Long, Player> playersMap;
	private String imagesBaseURL;

	/**
	 * Width in pixels of a row; drawings load as rowWidth by rowWidth squares only after it is set
	 * above zero.
	 */
	public int rowWidth;

	private boolean storyIsLiked;

	private CommentsManager commentsManager;

	public CompletedStoryAdapter(long storyId, CompletedStoryAdapterListener listener) {
		super();
		this.listener = listener;
		this.turns = new ArrayList<StoryTurn>();
		this.comments = new ArrayList<Comment>();
		this.items = new ArrayList<Object>();
		this.playersMap = new HashMap<Long, Player>();
		ctx = DrawStoryApp.getInstance().getApplicationContext();
		// Read once; each drawing URL is this prefix followed by the turn's drawing path.
		this.imagesBaseURL = new SharedPrefsManager().imagesBaseURLFromConf(ctx);
		this.commentsManager = new CommentsManager();
	}

	public void setStoryIsLiked(boolean liked) {
		storyIsLiked = liked;
		// A full refresh makes StoryUIViewHolder.bind redraw the like button in its new state.
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		int r;
		if (items.get(position) instanceof StoryTurn) {
			r = STORY_TURN_TYPE;
		} else if (items.get(position) instanceof String) {
			r = STORY_UI_TYPE;
		} else if (items.get(position) instanceof Comment) {
			r = COMMENT_TYPE;
		} else {
			// Only an item that is not a StoryTurn, String or Comment gets here; the message
			// carries the position, not the item.
			throw new RuntimeException(String.format(Locale.ENGLISH, "CompletedStoryAdapter getItemViewType UNKNOWN TYPE: %d", position));
		}
		return r;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		if (layoutInflater == null) layoutInflater = LayoutInflater.from(parent.getContext());

		RecyclerView.ViewHolder holder = null;

		// The holder stays null only for view types getItemViewType never returns.
		switch (viewType) {
			case STORY_TURN_TYPE:
				View turnView = layoutInflater.inflate(R.layout.list_item_completed_story_turn, parent, false);
				holder = new StoryTurnViewHolder(turnView);
				break;
			case STORY_UI_TYPE:
				View uiView = layoutInflater.inflate(R.layout.list_item_story_tools, parent, false);
				holder = new StoryUIViewHolder(uiView);
				break;
			case COMMENT_TYPE:
				View commentView = layoutInflater.inflate(R.layout.list_item_comment, parent, false);
				holder = new ViewHolderComment(commentView);
				break;
		}

		return holder;

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof StoryTurnViewHolder) {
			StoryTurn storyTurn = (StoryTurn) items.get(position);
			Player player = storyTurn.player();
			((StoryTurnViewHolder) holder).bindStoryTurn(storyTurn, player);

		} else if (holder instanceof StoryUIViewHolder) {
			((StoryUIViewHolder) holder).bind();
		} else if (holder instanceof ViewHolderComment) {
			// The author lookup returns null until updatePlayers has supplied that player. The
			// listener is reassigned on every bind so recycled holders report back to this
			// adapter.
			Comment comment = (Comment) items.get(position);
			((ViewHolderComment) holder).listener = this;
			((ViewHolderComment) holder).bindComment(comment, playersMap.get(comment.getPlayerId()));
		}

	}

	@Override
	public int getItemCount() {
		// Returns 0 while both the turns list and the unused comments list are empty. Since
		// comments loaded through CommentsManager never enter this comments list, comment rows
		// only show once at least one turn has been added.
		if (turns.size() == 0 && comments.size() == 0) {
			return 0;
		}
		return items.size();
	}


	public void addStoryTurns(List<StoryTurn> turns) {
		this.turns.addAll(turns);

		// Appends the whole accumulated turns list, not just the new batch, followed by the
		// toolbar placeholder.
		items.addAll(this.turns);

		items.add("[ UI here ]");

		notifyDataSetChanged();
	}

	public void updatePlayers(List<Player> players) {
		for (Player player: players) {
			playersMap.put(player.getId(), player);
		}
		notifyDataSetChanged();
	}

	@Override
	public void playerTagSelected(PlayerTag tag) {
		listener.playerTagSelected(tag);
	}

	@Override
	public void commentPlayerSelected(Player player) {
		listener.playerSelected(player);
	}

	@Override
	public void loadMoreCommentsSelected() {
		listener.loadMoreCommentsSelected();
	}


	public void addComments(List<Comment> comments, int commentsBatchSize, boolean allCommentsLoaded) {
		commentsManager.addComments(items, comments, commentsBatchSize, allCommentsLoaded);
		notifyDataSetChanged();
	}

	public void addUserComment(Comment comment) {
		commentsManager.addUserComment(items, comment);
		notifyDataSetChanged();
	}

	@Override
	public void commentSelected(Comment comment) {
		// Tapping any comment row is reported as a request to load more comments.
		listener.loadMoreCommentsSelected();
	}


	// -----------------------------------------------------------------------------
	// StoryTurnViewHolder
	// -----------------------------------------------------------------------------

	public class StoryTurnViewHolder extends RecyclerView.ViewHolder {

		private TextInput phraseTextInput;
		private ImageView drawingImageView;

		private Typeface typefaceBold;

		private PlayerTag playerTag;

		public StoryTurnViewHolder(View view) {
			super(view);
			phraseTextInput = (TextInput) view.findViewById(R.id.phrase_text_input);
			phraseTextInput.disable();
			drawingImageView = (ImageView) view.findViewById(R.id.drawing_image_view);
			// Loads the bold typeface once per holder and uses it for the player tag name.
			typefaceBold = Typefaces.get(view.getContext(), "KGFallForYouBold");
			playerTag = (PlayerTag) view.findViewById(R.id.player_tag);
			playerTag.setNameTypeface(typefaceBold);
		}

		public void bindStoryTurn(StoryTurn storyTurn, Player friend) {

			bindTurn(storyTurn, friend);

			bindPlayer(friend);

		}

		public void bindTurn(StoryTurn storyTurn, Player friend) {
			// Border colour comes from the player's purchase colour, with black as the fallback.
			int color = DrawStoryUtils.iapColorForPlayer(friend, R.color.ds_black);

			// A turn can show a phrase, a drawing, or both. Each view is hidden when its value is
			// null, so a recycled holder never shows old content.
			if (storyTurn.getPhrase() != null) {
				phraseTextInput.setVisibility(View.VISIBLE);
				phraseTextInput.getEditText().setText(storyTurn.getPhrase());
				phraseTextInput.updateBorderColor(color);
			} else {
				phraseTextInput.setVisibility(View.GONE);
			}

			if (storyTurn.getDrawingPath() != null) {
				drawingImageView.setVisibility(View.VISIBLE);

				// Background tint needs API 21 or later and only applies when getIap() is
				// positive. friend is dereferenced here, so turns with drawings need a non-null
				// player.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (friend.getIap() > 0) {
						drawingImageView.setBackgroundTintList(DrawStoryUtils.statelessColorStateListForIAP(ctx, friend.getIap()));
					}
				}


				// only load drawing if a valid rowWidth has been previously set
				if (rowWidth > 0) {

					// image async params
					String url = imagesBaseURL + storyTurn.getDrawingPath();
					// Asks for a rowWidth by rowWidth image at the large story size, with both
					// trailing offsets 0.
					ImageAsyncTaskParams params = new ImageAsyncTaskParams(url, Constants.LARGE_STORY_IMAGE, rowWidth, rowWidth, 0, 0);
					ImageAsyncTaskHelper.loadImage(drawingImageView, params);
				}

			} else {
				drawingImageView.setVisibility(View.GONE);
				// Clearing the drawable and resetting the tint to black keeps a recycled row from
				// showing the previous drawing.
				drawingImageView.setImageDrawable(null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					drawingImageView.setBackgroundTintList(ColorUtils.statelessColorStateList(ctx.getResources(), R.color.ds_black));
				}
			}
		}

		public void bindPlayer(Player player) {
			// A null player leaves the tag as it was last bound.
			if (player != null) {
				playerTag.setPlayer(
						player
						, true
						, FriendCache.getInstance().playerIsInCache(player));
				// A new listener is set on every bind; it forwards tag taps to the adapter's
				// listener.
				playerTag.listener = new PlayerTag.PlayerTagListener() {
					@Override
					public void playerTagSelected(PlayerTag pt) {
						listener.playerTagSelected(pt);
					}
				};
			}
		}

	}


	// -----------------------------------------------------------------------------
	// StoryUIViewHolder
	// -----------------------------------------------------------------------------

	public class StoryUIViewHolder extends RecyclerView.ViewHolder {

		private BorderedToggleButton likeButton;
		private BorderedToggleButton reportButton;
		private BorderedToggleButton moreButton;

		public StoryUIViewHolder(View view) {
			super(view);

			// Each button's release sends one toolbar action to the adapter listener.
			likeButton = (BorderedToggleButton) view.findViewById(R.id.likeButton);

			// report button
			reportButton = (BorderedToggleButton) view.findViewById(R.id.report_button);
			// more button
			moreButton = (BorderedToggleButton) view.findViewById(R.id.more_button);

			// like button
			likeButton.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
				@Override
				public void buttonUp(BorderedToggleButton button) {
					listener.likeStorySelected();
				}
			};

			reportButton.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
				@Override
				public void buttonUp(BorderedToggleButton button) {
					listener.reportStorySelected();
				}
			};

			moreButton.listener = new BorderedToggleButton.BorderedToggleButtonListener() {
				@Override
				public void buttonUp(BorderedToggleButton button) {
					listener.moreStorySelected();
				}
			};

		}

		public void bind() {
			// A liked story shows the like button toggled in pink; otherwise it is cleared, which
			// resets recycled holders.
			if (storyIsLiked) {
				likeButton.toggle(likeButton.getResources().getColor(R.color.ds_pink));
			} else {
				likeButton.untoggle();
			}
		}

	}

}
