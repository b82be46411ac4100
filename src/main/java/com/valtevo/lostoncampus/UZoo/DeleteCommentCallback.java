package com.valtevo.lostoncampus.UZoo;

import android.app.Activity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;

import org.json.JSONObject;

/**
 * Deletion of a top-level comment. Its row changes are posted to the UI thread because they notify
 * the adapter; a failure only dismisses the progress HUD.
 */
class DeleteCommentCallback implements ApiCallback {
    final CommentAdapter adapter;
    final int position;
    final KProgressHUD progressHud;

    DeleteCommentCallback(CommentAdapter adapter, int position, KProgressHUD progressHud) {
        this.adapter = adapter;
        this.position = position;
        this.progressHud = progressHud;
    }

    @Override
    public void onStart(ApiAction action) {

    }

    @Override
    public void onSuccess(ApiAction action, JSONObject data) {
        // Push to UI thread
        ((Activity) adapter.context).runOnUiThread(new RemoveCommentRunnable(this));
    }

    @Override
    public void onError(ApiAction action, String error) {
        progressHud.dismiss();
    }
}
