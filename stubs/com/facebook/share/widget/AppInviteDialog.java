// Stand-in for the Facebook SDK's AppInviteDialog: app invites are not available here, so it reports that it cannot show and shows nothing.
package com.facebook.share.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static boolean canShow() {
        return false;
    }

    public static void show(Fragment fragment, AppInviteContent content) {
    }

    public static void show(Activity activity, AppInviteContent content) {
    }
}
