/*
 * Collects the app's shared literals in one holder. These include links and a contact address, and
 * numeric codes for image kinds, turn events, push actions and result codes. It also holds string
 * keys, product ids, FTUE flag names and length limits. Every field is static final and, except
 * the permissions array, is a compile-time constant that javac copies into each class reading it,
 * so after changing a value every such class must be recompiled or it keeps the old one.
 */
package com.zaltebex.drawstory.constants;

public class Constants {

    public static final String TERMS_OF_USE = "https://assets.example/tos/tos_1.html";
    public static final String PRIVACY_POLICY = "https://assets.example/privacy/pp_1.html";
    public static final String SUPPPORT_EMAIL = "support@mail.example";
    public static final String FB_INVITE_LINK_URL = "https://invite.example/app-link";
    public static final String FB_INVITE_PREVIEW_URL = "https://assets.example/facebook_invite_image.jpg";
    public static final int SMALL_AVATAR_IMAGE = 1;
    public static final int MEDIUM_AVATAR_IMAGE = 2;
    public static final int LARGE_AVATAR_IMAGE = 3;
    public static final int SMALL_STORY_IMAGE = 4;
    public static final int LARGE_STORY_IMAGE = 5;
    public static final int SMALL_STATUS_IMAGE = 6;
    public static final int LARGE_STATUS_IMAGE = 7;
    public static final int STORY_SHARE_IMAGE = 8;
    public static final int MEDIUM_STORY_IMAGE = 8;
    public static final int STATUS_SHARE_IMAGE = 9;

    /**
     * These turn and status event codes start at 3; no constant in this group takes 1 or 2.
     */
    public static final int DRAWING_TURN_COMPLETE = 3;
    public static final int GUESSING_TURN_COMPLETE = 4;
    public static final int STATUS_UPDATE_SENT = 5;
    public static final int STORY_PASSED = 6;

    /**
     * Keys match by exact string, so the code that stores a value and the code that reads it must
     * use the same constant.
     */
    public static final String STATUS_ID_KEY = "status_id_key";
    public static final String PLAYER_ID_KEY = "player_id_key";

    public static final String FEED_ITEM_STATUS_TYPE = "PlayerStatusModel";
    public static final String FEED_ITEM_COMPLETED_STORY_TYPE = "StoryModel";

    public static final String PREVIOUS_PLAYER_ID_KEY = "previous_player_id_key";
    public static final String FACEBOOK_ID_KEY = "facebook_id_key";
    public static final String STORY_ID_KEY = "story_id_key";
    public static final String TURN_ID_KEY = "turn_id_key";
    public static final String PHRASE_KEY = "phrase_key";
    public static final String DRAWING_MODE_KEY = "drawing_mode_key";
    public static final String MODE_KEY = "mode_key";
    public static final String NAME_KEY = "name_key";
    public static final String BIO_KEY = "bio_key";
    public static final String IMAGE_KEY = "image_key";
    public static final String STORY_TURN_KEY = "story_turn_key";
    public static final String USER_IN_STORY_KEY = "user_in_story_key";
    public static final String SHOW_AD_ON_LAUNCH_KEY = "show_ad_on_launch_key";
    public static final String ACTION_ID_KEY = "action_id_key";
    public static final String VIP_KEY = "vip_key";
    public static final String DRAWING_KEY = "drawing_key";
    public static final String DRAWSTORY_API_FRIENDS_IDS_HASH = "drawstoryAPIFriendsIdsHash";
    public static final String FACEBOOK_SDK_FRIENDS_IDS_HASH = "facebookSDKFriendsIdsHash";

    /* Push actions */
    public static final int PUSH_ACTION_STORY_TURN = 1;
    /**
     * Push action codes are not contiguous: 4, 5 and 7 have no constant, so an incoming code with
     * one of those values matches none of these.
     */
    public static final int PUSH_ACTION_STORY_COMPLETE = 2;
    public static final int PUSH_ACTION_NEW_FOLLOWER = 3;
    public static final int PUSH_ACTION_NEW_FACEBOOK_FRIEND = 6;
    public static final int PUSH_ACTION_RECEIVED_FRIEND_REQUEST = 8;
    public static final int PUSH_ACTION_ACCEPTED_FRIEND_REQUEST = 9;
    public static final int PUSH_ACTION_USER_STORY_IN_GALLERY = 10;
    public static final int PUSH_ACTION_USER_GIFTED_IAP = 11;

    /**
     * NAME_LIMIT, STATUS_LIMIT and STORY_PHRASE_LIMIT are plain numbers; any length check lives in
     * the code that reads them.
     */
    public static final int NAME_LIMIT = 25;
    public static final int STATUS_LIMIT = 100;

    public static final int IAB_PURCHASE_REQUEST = 9999;
    /**
     * Product id strings for three tiers; a lookup by product id must use exactly these strings.
     */
    public static final String IAB_TIER_1 = "com.zaltebex.ds.tier1";
    public static final String IAB_TIER_2 = "com.zaltebex.ds.tier2";
    public static final String IAB_TIER_3 = "com.zaltebex.ds.tier3";

    public static final String ALL = "all";
    public static final String ONLY_BLACK = "only_black";
    public static final String AFTER_TURN_ADS = "after_turn_ads";
    public static final String QUICK_TURN = "quick_turn";

    public static final String completed_stories_preference = "np_sc";
    public static final String new_turns_preference = "np_st";
    public static final String new_friends_preference = "np_fr";

    // Fragment result codes
    public static final int UPDATE_AVATAR_RESULT_CODE = 1111;
    /**
     * Result codes 1111 and 1112 differ, so a receiver can tell an avatar update from a new
     * status.
     */
    public static final int CREATE_STATUS_RESULT_CODE = 1112;

    // Notifications
    public static final String PENDING_STORY_REPORTED_BROADCAST = "PendingStoryReportedBroadcast";
    /**
     * Broadcast names match by exact string, so sender and receiver must both use these constants
     * rather than retyping the text.
     */
    public static final String COMPLETED_STORY_REPORTED_BROADCAST = "CompletedStoryReportedBroadcast";
    public static final String DAILY_COLORS_ENABLED_BROADCAST = "DailyColorsEnabledBroadcast";
    public static final String FIREBASE_REMOTE_CONFIG_VALUES_ACTIVATED = "FirebaseRemoteConfigValuesActivited";
    public static final String COLOR_PACK_PURCHASED_BROADCAST = "ColorPackPurchasedBroadcast";

    /**
     * Each FTUE string is distinct, so values stored under them never overwrite one another.
     */
    public static final String FTUE = "ftue";
    public static final String FTUE_APP_REVIEW = "appReview";
    public static final String FTUE_FIRST_TURN = "ftueFirstTurn";
    public static final String FTUE_FIRST_DRAWING = "ftueFirstDrawing";
    public static final String FTUE_FIRST_PHRASE = "ftueFirstPhrase";
    public static final String FTUE_FIRST_STORY = "ftueFirstStory";
    public static final String FTUE_FIRST_SEND = "ftueFirstSend";
    public static final String FTUE_REPORT = "ftueReport";
    public static final String FTUE_TOPS = "ftueTops";
    public static final String FTUE_PROFILE = "ftueProfile";
    public static final String FTUE_PROFILE_VIEW = "ftueProfileView";
    public static final String FTUE_PROFILE_PIC = "ftueProfilePic";
    public static final String FTUE_SOCIAL = "ftueSocial";
    public static final String FTUE_FOLLOW = "ftueFollow";
    public static final String FTUE_SOCIAL_CONTROLS = "ftueSocialControls";
    public static final String FTUE_STORY_LIKE = "ftueStoryLike";
    public static final String FTUE_SETTINGS = "ftueSettings";
    public static final String FTUE_STORY_8 = "ftueStory8";
    public static final String FTUE_STORY_9 = "ftueStory9";

    public static final String DAY = "day";
    public static final String WEEK = "week";
    /**
     * Unity Ads placement id; a lookup by placement must use this exact text.
     */
    public static final String UNITY_ADS_MORE_TURNS_PLACEMENT_ID = "moreTurns";

    public static final String FILTER_STORY_TURN = "filter_story_turn";
    public static final String FILTER_STORY_COMPLETE = "filter_story_complete";
    public static final String FILTER_FRIEND_REQUEST_RECIEVED = "filter_friend_request_recieved";

    public static final int FILTER_LIKE = 1;
    public static final int FILTER_VIEW = 2;

    /**
     * Facebook login permission names; as an array this field is not a compile-time constant, so
     * it is not inlined and every reader shares this one instance.
     */
    public static final String[] FACEBOOK_PERMISSIONS = new String[] { "public_profile", "email", "user_friends" };

    public static final int STORY_PHRASE_LIMIT = 40;
}
