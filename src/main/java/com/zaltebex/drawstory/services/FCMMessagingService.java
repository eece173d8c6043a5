/*
 * Turns Firebase push messages into system notifications. onMessageReceived reads the numeric
 * "action" field of the data payload, sends some actions as in-app broadcasts, and builds a launch
 * intent through resultIntentWithActionId or resultIntent. Both builders target the class that
 * intentClass returns. displayNotification then posts the notification with that intent. One id
 * from SharedPrefsManager serves as both the notification id and the PendingIntent request code,
 * and a notification appears only when an intent was built.
 */
package com.zaltebex.drawstory.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zaltebex.drawstory.DrawStoryApp;
import com.zaltebex.drawstory.R;
import com.zaltebex.drawstory.api.APIManager;
import com.zaltebex.drawstory.constants.Constants;
import com.zaltebex.drawstory.model.analytics.AnalyticsManager;
import com.zaltebex.drawstory.model.prefs.SharedPrefsManager;
import com.zaltebex.drawstory.views.activities.AuthenticationActivity;

import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {

  @Override public void onMessageReceived(RemoteMessage remoteMessage) {

    // Get Payload Data
    Map<String, String> payload = remoteMessage.getData();

    // Get Standard Display Data
    String title = getResources().getString(R.string.app_name);
    String message = payload.get("message");
    // The id is fetched before any parsing, so every received message uses up an id, even one that
    // ends with no notification.
    int notificationId = new SharedPrefsManager().nextNotificationId(DrawStoryApp.getInstance().getApplicationContext());

    // Build result intent
    Intent resultIntent = null;

    Log.d("***", "FCMMessagingService: onMessageReceived()");
    Log.d("***", "payload: " + payload);
    Log.d("***", "notificationId: " + notificationId);

    try
    {
      // A missing or non-numeric "action" makes parseInt throw NumberFormatException, so no
      // notification is shown. For example, "3" gives 3, while "abc" or an absent key jumps
      // straight to the catch.
      int actionId = Integer.parseInt(payload.get("action"));
      switch (actionId) {
        case Constants.PUSH_ACTION_STORY_TURN:
          // Story Turn
          sendBroadcast(new Intent(Constants.FILTER_STORY_TURN));
          // The broadcast above has already gone out, so if storyId fails to parse, receivers are
          // notified but no notification appears.
          Long storyId = Long.parseLong(payload.get("storyId"));
          resultIntent = resultIntentWithActionId(actionId);
          resultIntent.putExtra(Constants.STORY_ID_KEY, storyId);
          break;

        case Constants.PUSH_ACTION_STORY_COMPLETE:
          // Story Completion
          sendBroadcast(new Intent(Constants.FILTER_STORY_COMPLETE));
          storyId = Long.parseLong(payload.get("storyId"));
          resultIntent = resultIntentWithActionId(actionId);
          resultIntent.putExtra(Constants.STORY_ID_KEY, storyId);
          AnalyticsManager.getInstance().logEvent("User_Received_Story_Complete_Push");
          break;

        // New-follower and Facebook-friend pushes send no broadcast; they only add a player id for
        // the launched activity.
        case Constants.PUSH_ACTION_NEW_FOLLOWER:
          // New Follower
          Long followerId = Long.parseLong(payload.get("followerId"));
          resultIntent = resultIntentWithActionId(actionId);
          resultIntent.putExtra(Constants.PLAYER_ID_KEY, followerId);
          break;

        case Constants.PUSH_ACTION_NEW_FACEBOOK_FRIEND:
          Long playerId = Long.parseLong(payload.get("playerId"));
          resultIntent = resultIntentWithActionId(actionId);
          resultIntent.putExtra(Constants.PLAYER_ID_KEY, playerId);
          break;

        case Constants.PUSH_ACTION_RECEIVED_FRIEND_REQUEST:
          // New Friend Request Received
          sendBroadcast(new Intent(Constants.FILTER_FRIEND_REQUEST_RECIEVED));
          resultIntent = resultIntentWithActionId(actionId);
          break;

        case Constants.PUSH_ACTION_ACCEPTED_FRIEND_REQUEST:
          resultIntent = resultIntentWithActionId(actionId);
          break;

        case Constants.PUSH_ACTION_USER_STORY_IN_GALLERY:
          resultIntent = resultIntentWithActionId(actionId);
          break;

        case Constants.PUSH_ACTION_USER_GIFTED_IAP:
          resultIntent = resultIntentWithActionId(actionId);
          break;

        // Unrecognised action ids still produce a notification, but its intent carries neither an
        // action id nor extras.
        default:
          resultIntent = resultIntent();

      }

    } catch (NumberFormatException e) {
      // In every case the parse comes before the intent assignment, so reaching this catch leaves
      // resultIntent null.
      e.printStackTrace();
    }

    if (resultIntent != null)
      displayNotification(notificationId, title, message, resultIntent);
  }

  private Intent resultIntentWithActionId(int actionId) {
    Intent resultIntent = new Intent(this, intentClass());
    // CLEAR_TOP with SINGLE_TOP reuses an instance of the target activity that is already in the
    // task. It clears the activities above it and delivers the intent through onNewIntent instead
    // of starting a second copy.
    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    resultIntent.putExtra(Constants.ACTION_ID_KEY, actionId);
    return resultIntent;
  }

  private Intent resultIntent() {
    Intent resultIntent = new Intent(this, intentClass());
    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return resultIntent;
  }

  /**
   * As shown, this returns AuthenticationActivity in every case; it is protected, so a subclass
   * can send notifications elsewhere.
   */
  protected Class<?> intentClass() {

    if (APIManager.getInstance().getCoreClient() != null && APIManager.getInstance().getGameClient() != null) {
    }

    return AuthenticationActivity.class;
  }

  protected void displayNotification(int notificationId, String title, String message, Intent resultIntent) {

    // PendingIntents that differ only in extras match each other, so using notificationId as the
    // request code keeps each notification's extras distinct. FLAG_ONE_SHOT lets the intent fire
    // once.
    PendingIntent resultPendingIntent =
      PendingIntent.getActivity(
        this,
        notificationId,
        resultIntent,
        PendingIntent.FLAG_ONE_SHOT
      );

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder notificationBuilder =
      new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.icon_notif)
        .setContentTitle(title)
        .setContentText(message)
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setColor(getResources().getColor(R.color.ds_yellow))
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        .setContentIntent(resultPendingIntent);

    NotificationManager notificationManager =
      (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    notificationManager.notify(notificationId, notificationBuilder.build());
  }
}
