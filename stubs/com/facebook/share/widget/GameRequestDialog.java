package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

/**
 * Stand-in for Facebook's game request dialog: it starts the dialog for a result (action
 * com.facebook.stand_in.GAME_REQUEST, request code 64213) with the content as extras (title,
 * message, data, filters, recipients). A RESULT_OK Intent carries the extra request_id.
 */
public class GameRequestDialog {
    static final int REQUEST_CODE = 64213;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).register(REQUEST_CODE, callback, data -> new Result(data.getStringExtra("request_id")));
    }

    public boolean canShow(GameRequestContent content) {
        // Depends only on a non-empty message, unlike the SDK, which asks whether a dialog mode
        // can show the content.
        return content.getMessage() != null && !content.getMessage().isEmpty();
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.stand_in.GAME_REQUEST")
                .putExtra("title", content.getTitle())
                .putExtra("message", content.getMessage())
                .putExtra("data", content.getData())
                .putExtra("filters", content.getFilters() == null ? null : content.getFilters().name());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra("recipients", new ArrayList<>(content.getRecipients()));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
