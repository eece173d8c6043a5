// Stand-in for the Facebook SDK's GraphRequest: answers locally on the main looper, "me" with the token's user id and "my friends" with an empty list.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private GraphJSONObjectCallback objectCallback;
    private GraphJSONArrayCallback arrayCallback;

    private GraphRequest(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(accessToken);
        request.objectCallback = callback;
        return request;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        GraphRequest request = new GraphRequest(accessToken);
        request.arrayCallback = callback;
        return request;
    }

    /**
     * Unlike the SDK, which sends the request over the network and returns its async task, this
     * returns nothing and hands each callback a GraphResponse that carries no data or error.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (arrayCallback != null) {
                    arrayCallback.onCompleted(new JSONArray(), new GraphResponse());
                } else {
                    JSONObject me = new JSONObject();
                    try {
                        me.put("id", accessToken.getUserId());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    objectCallback.onCompleted(me, new GraphResponse());
                }
            }
        });
    }
}
