/*
 * Receives the result of a delete API call for the comment at a stored adapter position. On
 * success it hands the removal to the UI thread, and on error it only dismisses the progress HUD.
 */
package com.valtevo.lostoncampus.UZoo;

import android.app.Activity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;

import org.json.JSONObject;

class DeletePostCallback implements ApiCallback {
    final ThreadCommentAdapter adapter;
    final int position;
    final KProgressHUD progressHud;

    DeletePostCallback(ThreadCommentAdapter adapter, int position, KProgressHUD progressHud) {
        this.adapter = adapter;
        this.position = position;
        this.progressHud = progressHud;
    }

    /**
     * The adapter's context must be an Activity, or this cast throws.
     */
    @Override
    public void onSuccess(ApiAction action, JSONObject responseObject) {
        ((Activity) adapter.context).runOnUiThread(new DeletePostRunnable(this));
    }

    @Override
    public void onStart(ApiAction action) {

    }

    /**
     * On failure the comment list is left unchanged.
     */
    @Override
    public void onError(ApiAction action, String message) {
        progressHud.dismiss();
    }
}
