/*
 * Tappable tag that shows a player's name, avatar and an optional rosette, coloured by follow
 * state and purchase level. Colours come from XML attributes. init then inflates the layout,
 * applies those colours, caches avatar sizes and sets up a spring that scales the whole tag on
 * touch. setPlayer fills the views from a Player, and a completed tap reports the tag to the
 * public listener field.
 */
package com.zaltebex.drawstory.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.entities.Player;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskHelper;
import com.zaltebex.drawstory.tasks.ImageAsyncTaskParams;
import com.zaltebex.drawstory.utils.DrawStoryUtils;
import com.zaltebex.drawstory.utils.ScreenUtils;

public class PlayerTag extends RelativeLayout {

    private TextView nameTextView;
    private ImageView rossetteImageView;
    private BorderedImageView avatarImageView;
    private BorderedFillLayout nameLayout;

    private Spring spring;
    private SpringSystem springSystem;

    /**
     * Friction 20 against tension 800 gives an underdamped bounce, so the tag overshoots slightly
     * before settling.
     */
    private static double ICON_TENSION = 800;
    private static double ICON_DAMPER = 20;

    /**
     * Each colour defaults to 0 when its attribute is missing, and init treats 0 as unset, so a
     * fully transparent colour given in XML is ignored as well.
     */
    protected int nameFillColor;

    protected int nameFillColorFollowing;

    protected int avatarBorderColor;

    /**
     * Copied from the last non-null player passed to setPlayer; it is 0 until then.
     */
    private long playerId;

    /**
     * Computed once in configUI and passed to every avatar image request.
     */
    private int avatarRadius;
    private int avatarMargin;

    private int avatarWidth;
    private int avatarHeight;

    private Player player;

    private SharedPrefsManager prefsManager;

    public PlayerTag(Context context) {
        super(context);
        init();
    }

    public PlayerTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init();
    }

    public PlayerTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init();
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PlayerTag, 0, 0);
        // In the attribute constructors initAttrs runs before init, so init sees these colours;
        // the one-argument constructor leaves all three at 0.
        nameFillColor = a.getColor(R.styleable.PlayerTag_name_fill_color, 0);
        nameFillColorFollowing = a.getColor(R.styleable.PlayerTag_name_fill_color_following, 0);
        avatarBorderColor = a.getColor(R.styleable.PlayerTag_avatar_border_color, 0);
        a.recycle();
    }

    protected void init() {
        inflate(getContext(), R.layout.component_player_tag, this);
        nameTextView = (TextView) findViewById(R.id.name_text_view);
        rossetteImageView = (ImageView) findViewById(R.id.rossette_image_view);
        avatarImageView = (BorderedImageView) findViewById(R.id.avatar_image_view);
        nameLayout = (BorderedFillLayout) findViewById(R.id.name_layout);
        if (nameFillColor != 0) {
            nameLayout.updateFillColor(nameFillColor);
        }
        // Following players fall back to the darker green when no following colour was given.
        if (nameFillColorFollowing == 0) {
            nameFillColorFollowing = getResources().getColor(R.color.ds_green_darker);
        }
        if (avatarBorderColor != 0) {
            avatarImageView.updateBorder(avatarBorderColor);
        }
        configUI();
        configSpring();
        configTouch();
    }

    public void updateNameColor(int color) {
        nameLayout.updateFillColor(color);
    }

    public void updateBorderColor(int color) {
        avatarImageView.updateBorder(color);
    }

    protected void configUI() {
        float roundnessFeed = getResources().getDimension(R.dimen.feed_status_avatar_radius);
        float padding = getResources().getDimension(R.dimen.feed_status_avatar_padding);
        avatarRadius = (int) ScreenUtils.convertDpToPixel(roundnessFeed, getContext());
        avatarMargin = (int) ScreenUtils.convertDpToPixel(padding, getContext());
        // Width and height read the same dimension, so avatar requests are square.
        avatarWidth = (int) ScreenUtils.convertDpToPixel(avatarImageView.getResources().getDimension(R.dimen.feed_avatar_size), avatarImageView.getContext());
        avatarHeight = (int) ScreenUtils.convertDpToPixel(avatarImageView.getResources().getDimension(R.dimen.feed_avatar_size), avatarImageView.getContext());
        setNameTypeface(DrawStoryTypefaces.getBoldTypeface(getContext()));
    }

    public void setNameTypeface(Typeface tf) {
        nameTextView.setTypeface(tf);
    }

    public void setPlayer(Player aPlayer, boolean coloredForIAP, boolean isPlayerFollowing) {
        // A null player is ignored, and the tag keeps whatever it showed before.
        if (aPlayer != null) {
            // player must be stored before configColour and configRossette run, because both read
            // it.
            player = aPlayer;
            playerId = aPlayer.getId();
            setPlayerName(aPlayer.getName());
            loadAvatar(aPlayer.getImage());
            configColour(coloredForIAP, isPlayerFollowing);
            configRossette();
        }
    }

    protected void loadAvatar(String avatarURL) {
        ImageAsyncTaskParams imageParams = new ImageAsyncTaskParams(avatarURL, Constants.SMALL_AVATAR_IMAGE, avatarWidth, avatarHeight, avatarRadius, avatarMargin);
        ImageAsyncTaskHelper.loadImage(avatarImageView.getImageView(), imageParams);
    }

    private void configColour(boolean coloredForIAP, boolean isPlayerFollowing) {
        if (prefsManager == null) {
            prefsManager = new SharedPrefsManager();
        }
        // Follow state sets the base colours: a following player gets the configured colours, and
        // everyone else gets greys.
        if (isPlayerFollowing) {
            updateNameColor(nameFillColorFollowing);
            updateBorderColor(avatarBorderColor);
        } else {
            updateNameColor(getResources().getColor(R.color.ds_player_tag_grey));
            updateBorderColor(getResources().getColor(R.color.ds_dark_grey));
        }
        // A positive IAP level then overrides both colours. For example, a non-followed player
        // with IAP 2 is first set to grey, then both colours become colorForIAP(2).
        if (coloredForIAP) {
            if (player != null && player.getIap() > 0) {
                updateNameColor(DrawStoryUtils.colorForIAP(getContext(), player.getIap()));
                updateBorderColor(DrawStoryUtils.colorForIAP(getContext(), player.getIap()));
            }
        }
    }

    private void configRossette() {
        // Only IAP level 3 shows the rosette; every other level hides it.
        if (player.getIap() == 3) {
            rossetteImageView.setVisibility(VISIBLE);
        } else {
            rossetteImageView.setVisibility(GONE);
        }
    }

    public long getPlayerId() {
        return playerId;
    }

    public Player getPlayer() {
        return player;
    }

    protected void setPlayerName(String name) {
        nameTextView.setText(name);
    }

    protected void configSpring() {
        springSystem = SpringSystem.create();
        SpringConfig config = new SpringConfig(ICON_TENSION, ICON_DAMPER);
        spring = springSystem.createSpring().setSpringConfig(config);
    }

    protected void configTouch() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    select();
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting the finger reports the tap, while a cancelled gesture only shrinks
                    // the tag back without notifying anyone.
                    deselect(true);
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deselect(false);
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void select() {
        scaleIcon(1f);
    }


    public void deselect(boolean trigger) {
        scaleIcon(0f);
        // The callback fires only when a listener is set and the trigger flag is true.
        if (listener != null && trigger) {
            listener.playerTagSelected(this);
        }
    }

    protected void scaleIcon(float endValue) {
        spring.removeAllListeners();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                float scale = 1f + (0.5f * value);
                // Scales the whole tag rather than a child view, from 1 at spring value 0 to 1.5
                // at value 1.
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        spring.setEndValue(endValue);
    }

    public interface PlayerTagListener {

        public void playerTagSelected(PlayerTag tag);

    }

    /**
     * Public and null by default; the owner sets it to receive taps.
     */
    public PlayerTagListener listener;

    public BorderedImageView getAvatarImageView() {
        return avatarImageView;
    }

}
