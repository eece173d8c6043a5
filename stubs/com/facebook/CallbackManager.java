// Stand-in for the Facebook SDK's CallbackManager: login results are delivered directly by the LoginManager stand-in, so no activity result is ever consumed here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
