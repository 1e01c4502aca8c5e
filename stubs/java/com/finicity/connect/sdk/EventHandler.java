/*
 * Stand-in for the bank-linking (Connect) SDK, which no registry here serves: the callbacks that
 * the app implements. See Connect.
 */
package com.finicity.connect.sdk;

import org.json.JSONObject;

public interface EventHandler {
    void onLoaded();

    void onDone(JSONObject eventData);

    void onCancel();

    void onError(JSONObject eventData);

    void onRouteEvent(JSONObject eventData);

    void onUserEvent(JSONObject eventData);
}
