package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's callback manager. A result whose Intent has an "error" extra → onError with it;
 * RESULT_OK with an Intent → onSuccess with what the registrant reads from it; otherwise onCancel.
 */
public final class CallbackManagerImpl implements CallbackManager {
    public interface ResultReader<T> {
        T read(Intent data);
    }

    private final Map<Integer, FacebookCallback<Intent>> callbacks = new HashMap<>();

    /**
     * The SDK's class registers a raw callback per request code instead; here a typed
     * FacebookCallback is wrapped with a reader, and a later register for the same code replaces
     * the earlier one.
     */
    public <T> void register(int requestCode, final FacebookCallback<T> callback, final ResultReader<T> reader) {
        callbacks.put(requestCode, new FacebookCallback<Intent>() {
            @Override
            public void onSuccess(Intent data) {
                callback.onSuccess(reader.read(data));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<Intent> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            callback.onSuccess(data);
        } else {
            callback.onCancel();
        }
        return true;
    }
}
