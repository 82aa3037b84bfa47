/*
 * Stand-in for the Facebook SDK (GraphRequest). Facebook's Graph servers can't be reached here:
 * the host plays them through setServer, and without one every request ends in an error.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    /** What answers the requests in place of Facebook's Graph servers. */
    public interface Server {
        GraphResponse answer(GraphRequest request);
    }

    private static Server server;

    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback objectCallback,
            GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static void setServer(Server graphServer) {
        server = graphServer;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, callback);
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Runs synchronously, so the callback fires before executeAsync returns, unlike the Facebook
     * SDK, which sends the request on a background thread and calls back later.
     */
    public void executeAsync() {
        Log.i("GraphRequest", "executeAsync " + graphPath + " " + parameters + " " + accessToken);
        GraphResponse response = server != null ? server.answer(this)
                : new GraphResponse(null, null, new FacebookRequestError("No Graph server"));
        if (objectCallback != null) {
            objectCallback.onCompleted(response.getJSONObject(), response);
        } else {
            arrayCallback.onCompleted(response.getJSONArray(), response);
        }
    }
}
