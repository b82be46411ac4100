/*
 * Receives start, JSON success and error-message notifications for API requests, each tagged with
 * its ApiAction.
 */
package com.valtevo.lostoncampus.model;

import org.json.JSONObject;

/**
 * Api Request Callback interface
 */

public interface ApiCallback {
    void onStart(ApiAction apiAction);
    void onSuccess(ApiAction apiAction, JSONObject response);
    void onError(ApiAction apiAction, String error);
}
