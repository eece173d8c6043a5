/*
 * Backs a RecyclerView where the player picks who receives a story: position 0 is a "random
 * recipient" row, positions 1 to n show the n players in the inherited friends list, and the last
 * position is a Facebook row. The Facebook row is an invite row when the session player is linked
 * to Facebook and a token is present, and a connect row otherwise. Friend rows are bound through
 * PlayersAdapter.PlayersViewHolder. Taps on the random and Facebook rows go to
 * ChooseRecipientAdapterListener.
 */
package com.zaltebex.drawstory.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.api.core.NPSession;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.views.components.BouncyIconLabelButton;
import com.zaltebex.drawstory.views.components.BouncyLabelButton;

public class ChooseRecipientAdapter extends PlayersAdapter {

	/**
	 * These four values tell the row kinds apart; onCreateViewHolder rejects any other value.
	 */
	private static final int RANDOM_ROW_TYPE = 1;
	private static final int PLAYER_ROW_TYPE = 2;
	private static final int FB_CONNECT_ROW_TYPE = 3;
	private static final int FB_INVITE_ROW_TYPE = 4;

	public interface ChooseRecipientAdapterListener {
		void connectToFacebook();
		void inviteFacebookFriends();
		void chooseRandomRecipient();
	}

	/**
	 * Can be null, so every click handler checks it before calling.
	 */
	private ChooseRecipientAdapterListener chooseRecipientAdapterListener;

	public ChooseRecipientAdapter(PlayersAdapterListener clickListener, ChooseRecipientAdapterListener chooseListener) {
		super(clickListener);
		this.chooseRecipientAdapterListener = chooseListener;
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 friends, position 0 is the random row, positions 1 to 3 are players, and position
		// 4 (size + 1) is the Facebook row. That row is an invite row only when a session player
		// exists, that player authenticates with Facebook, and the Facebook SDK holds a current
		// access token; otherwise it is a connect row.
		return position == 0 ? RANDOM_ROW_TYPE : position == friends.size() + 1 ? (NPSession.getInstance().player != null && NPSession.getInstance().player.getAuthsFacebook() && AccessToken.getCurrentAccessToken() != null ? FB_INVITE_ROW_TYPE : FB_CONNECT_ROW_TYPE) : PLAYER_ROW_TYPE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The inflater is built from the first parent's context and then reused for every later
		// row.
		if (layoutInflater == null) layoutInflater = LayoutInflater.from(parent.getContext());

		RecyclerView.ViewHolder holder;
		if (viewType == RANDOM_ROW_TYPE) {
			View view = layoutInflater.inflate(R.layout.list_item_random, parent, false);
			holder = new RandomViewHolder(view);
		} else if (viewType == PLAYER_ROW_TYPE) {
			View view = layoutInflater.inflate(R.layout.list_item_player, parent, false);
			holder = new PlayersAdapter.PlayersViewHolder(view);
		} else if (viewType == FB_CONNECT_ROW_TYPE) {
			View v = layoutInflater.inflate(R.layout.list_item_facebook_connect, parent, false);
			holder = new FBConnectViewHolder(v);
		} else if (viewType == FB_INVITE_ROW_TYPE) {
			View v = layoutInflater.inflate(R.layout.list_item_facebook_invite, parent, false);
			holder = new FBInviteViewHolder(v);
		} else {
			// Reached only for a view type outside the four constants above.
			throw new RuntimeException("ChooseRecipientAdapter invalid view type: " + viewType);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Shifts past the random row, so adapter position 1 becomes friends index 0. The random
		// row (-1) and the Facebook row (friends.size()) fall outside the range and are not bound,
		// since their holders carry no per-position data.
		position--;
		if (position >= 0 && position < friends.size()) {
			Player friend = friends.get(position);
			((PlayersAdapter.PlayersViewHolder)holder).bindFriend(friend);
		}
	}

	@Override
	public int getItemCount() {
		// +1 for random row
		// +1 for facebook row
		// Always at least 2, even with no friends.
		return friends.size() + 2;
	}


	// -----------------------------------------------------------------------------
	// FBConnectViewHolder
	// -----------------------------------------------------------------------------

	public class FBConnectViewHolder extends RecyclerView.ViewHolder {

		private BouncyLabelButton fbButton;

		public FBConnectViewHolder(View view) {
			super(view);
			fbButton = (BouncyLabelButton) view.findViewById(R.id.fb_button);
			// Set once when the holder is created, so a recycled holder keeps routing taps to
			// connectToFacebook.
			fbButton.listener = new BouncyLabelButton.BouncyLabelButtonListener() {
				@Override
				public void buttonUp(BouncyLabelButton button) {
					if (chooseRecipientAdapterListener != null) {
						chooseRecipientAdapterListener.connectToFacebook();
					}
				}
			};
		}

	}


	// -----------------------------------------------------------------------------
	// FBInviteViewHolder
	// -----------------------------------------------------------------------------

	public class FBInviteViewHolder extends RecyclerView.ViewHolder {

		BouncyIconLabelButton inviteButton;

		public FBInviteViewHolder(View view) {
			super(view);
			// On release, the invite button asks the listener to invite Facebook friends.
			inviteButton = (BouncyIconLabelButton) view.findViewById(R.id.invite_button);
			inviteButton.listener = new BouncyIconLabelButton.BouncyIconLabelButtonListener() {
				@Override
				public void buttonUp(BouncyIconLabelButton button) {
					if (chooseRecipientAdapterListener != null) {
						chooseRecipientAdapterListener.inviteFacebookFriends();
					}
				}
			};
		}

	}


	// -----------------------------------------------------------------------------
	// RandomViewHolder
	// -----------------------------------------------------------------------------

	public class RandomViewHolder extends RecyclerView.ViewHolder {
		ViewGroup cont;

		public RandomViewHolder(View view) {
			super(view);

			// The whole container is the tap target for picking a random recipient.
			cont = (ViewGroup) view.findViewById(R.id.container);
			cont.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (chooseRecipientAdapterListener != null) {
						chooseRecipientAdapterListener.chooseRandomRecipient();
					}
				}
			});
		}

	}


}
