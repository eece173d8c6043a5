// Stand-in for the Facebook SDK's FacebookSdk: initialisation and logging settings are accepted; nothing is set up because nothing goes to the network.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "stand-in initialised");
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
