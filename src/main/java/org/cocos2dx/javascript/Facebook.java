/*
 * Connects the Facebook SDK to the game's JavaScript layer. It handles login, disconnect, friend
 * lists, app events and game request dialogs, and reports each outcome by evaluating a
 * SocialManager callback through Cocos2dxJavascriptJavaBridge. onCreate must run first, because it
 * creates the shared CallbackManager, the event logger and the request dialog, which the logging
 * and request methods use directly. The hosting activity must forward results through
 * onActivityResult so that the login and dialog callbacks registered in onCreate fire.
 * diceRequestIds carries the recipient ids from SendAppRequestForIDs to the dialog's success
 * callback.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    /**
     * Created in onCreate and shared by the login and request dialog callbacks; onActivityResult
     * does nothing while it is still null.
     */
    private static CallbackManager callbackManager;
    /**
     * Set in onCreate; logEvent and logEventWithParam dereference it, so onCreate must have run
     * before either is called.
     */
    private static AppEventsLogger mAppEventLogger;
    /**
     * Built in onCreate; SendAppInvite and SendAppRequestForIDs call canShow on it directly.
     */
    private static GameRequestDialog requestDialog = null;
    /**
     * Comma-separated ids from the last SendAppRequestForIDs call; empty means no request is
     * pending. The request dialog's success, cancel and error each clear it.
     */
    private static String diceRequestIds = "";

    static void onCreate(Context activity) {
        mAppEventLogger = AppEventsLogger.newLogger(activity);
        callbackManager = CallbackManager.Factory.create();

        // On login success a profile fetch follows; cancel and error both report a login error to
        // JavaScript.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The profile request uses the token that the login just made current, and
                // onGraphResponse adds that token to the user JSON or reports an error when either
                // is missing.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject user, GraphResponse response) {
                        onGraphResponse(user, response);
                    }
                });

                Bundle parameters = new Bundle();
                // Only these three fields are requested, and they form the JSON passed to
                // NativeCallback_OnFacebookLoginSuccess along with the token.
                parameters.putString("fields","id,first_name,email");
                request.setParameters(parameters);

                GraphRequestBatch batch = new GraphRequestBatch(request);
                // 15000 ms, i.e. 15 seconds, is the timeout for the batch holding this single
                // request.
                batch.setTimeout(15000);
                batch.executeAsync();
            }

            @Override
            public void onCancel() {
                // evalString runs script in the JavaScript engine, so the call is posted to the GL
                // thread rather than made on the SDK's callback thread.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;" + "socialManager.i().NativeCallback_OnFacebookLoginError();");
                    }
                });
            }

            @Override
            public void onError(FacebookException exception) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;" + "socialManager.i().NativeCallback_OnFacebookLoginError();");
                    }
                });
            }
        });


        // The dialog is bound to the Cocos2dx activity, not to the Context passed in, and it
        // shares callbackManager with the login flow.
        requestDialog = new GameRequestDialog(Cocos2dxHelper.getActivity());
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>(){
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // SendAppInvite never sets diceRequestIds, so its success reports nothing while no
                // id list is pending.
                if(!"".equals(diceRequestIds))
                {
                    Log.d("jswrapper-fb","Success request dialog id: " + result.getRequestId());

                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        public void run() {
                            // The ids sent back are the string passed to SendAppRequestForIDs, not
                            // result's request id; the field is cleared only after this runs on
                            // the GL thread.
                            Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;" + "socialManager.i().NativeCallback_OnSendDiceSuccess('"+ Utils.SanitizeJSON(diceRequestIds) +"');");
                            diceRequestIds = "";
                        }
                    });
                }

            }

            @Override
            public void onCancel() {
                Log.d("jswrapper-fb","Cancel request dialog");
                // Cancel and error clear the pending ids, so a later dialog success is not
                // reported with these ids.
                diceRequestIds = "";
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("jswrapper-fb","Error in request dialog");
                diceRequestIds = "";
            }
        });
    }

    /**
     * The SDK routes the login and game request activity results through callbackManager to the
     * callbacks registered in onCreate.
     */
    static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    static void logEvent(String event) {
        mAppEventLogger.logEvent(event);
    }

    static void logEventWithParam(String event, String paramName, int value) {
        Bundle params = new Bundle();

        params.putInt(paramName, value);

        mAppEventLogger.logEvent(event, params);
    }

    public static void Login(boolean checkTokenFirst) {
        // With checkTokenFirst, a stored non-empty token skips the login UI: the token, the user
        // id and, when a Profile is cached, first_name are sent as JSON to the success callback.
        if (checkTokenFirst) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                String tokenId = token.getToken();
                if (tokenId != null && !tokenId.isEmpty()) {
                    JSONObject returnObject = new JSONObject();
                    try {
                        returnObject.put("token", tokenId);
                        returnObject.put("id", token.getUserId());

                        Profile profile = Profile.getCurrentProfile();
                        if (profile != null) {
                            returnObject.put("first_name", profile.getFirstName());
                        }
                    } catch (JSONException ignored) {
                    }

                    // Unlike the other callbacks, this evalString is not posted with
                    // runOnGLThread, so it runs on whichever thread called Login.
                    Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;" + "socialManager.i().NativeCallback_OnFacebookLoginSuccess('" + Utils.SanitizeJSON (returnObject.toString()) + "');");
                    return;
                }
            }
        }

        // This is reached when checkTokenFirst is false, no token exists, or its token string is
        // null or empty.
        triggerLogin();
    }


    private static void triggerLogin() {
        final Activity activity = Cocos2dxHelper.getActivity();
        if (activity != null) {
            // Login starts on the UI thread. The activity is fetched again inside the runnable,
            // and the login is skipped if the activity is null by then.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Activity activity = Cocos2dxHelper.getActivity();
                        if (activity != null) {
                            // The result arrives later through onActivityResult and the
                            // LoginManager callback registered in onCreate.
                            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_friends"));
                        }
                    } catch (Exception exception) {
                        // A failure to start the login is reported to JavaScript as a login error,
                        // the same as a cancel.
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;" + "socialManager.i().NativeCallback_OnFacebookLoginError();");
                            }
                        });
                    }
                }
            });
        }
    }

    public static void Disconnect() {
        // With a connection and a token, a DELETE on /me/permissions/ revokes the app's
        // permissions. The local logout and the reset callback run once it completes, without
        // checking the response.
        if (Device.isConnected() && AccessToken.getCurrentAccessToken() != null) {
            try {
                new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        LoginManager.getInstance().logOut();
                        Log.d("jswrapper-fb", "On disconnect from facebook");

                        try {
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;" + "socialManager.i().NativeCallback_OnResetFacebookLoginSuccess();");
                                }
                            });
                        } catch (Exception exception) {
                            Log.e("jswrapper-fb", "On disconnect fb success error");
                        }
                    }
                }).executeAsync();

            } catch (Exception e) {
            }
        } else {
            // When offline or without a token, JavaScript is told the reset succeeded, with no
            // server call and no local logout.
            try {
				Cocos2dxHelper.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;" + "socialManager.i().NativeCallback_OnResetFacebookLoginSuccess();");
                    }
                });
			} catch (Exception e) {
                Log.e("jswrapper-fb", "Error in eval string disconnect from facebook");
			}
        }
    }

    /**
     * Adds the current token to the fetched user object and sends it to JavaScript. A null user, a
     * null token or a failing put each report a login error instead, and response is never read.
     */
    private static void onGraphResponse(final JSONObject object, GraphResponse response) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (object != null && token != null) {
            try {
                object.put("token", token.getToken());
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;" + "socialManager.i().NativeCallback_OnFacebookLoginSuccess('" + Utils.SanitizeJSON(object.toString()) + "');");
                    }
                });
            } catch (JSONException je) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;" + "socialManager.i().NativeCallback_OnFacebookLoginError();");
                    }
                });
            }
        } else {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;" + "socialManager.i().NativeCallback_OnFacebookLoginError();");
                }
            });
        }
    }

    /**
     * Only the local SDK login is cleared; unlike Disconnect, this neither revokes permissions nor
     * notifies JavaScript.
     */
    public static void LogOut() {
		LoginManager.getInstance().logOut();
    }

    public static void openPage() {
        Activity activity = Cocos2dxHelper.getActivity();
        if (activity != null) {
            try {
                // Opens a fixed page in whatever app handles ACTION_VIEW; an exception, such as
                // having no handler, is only logged.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
                activity.startActivity(browserIntent);
            } catch (Exception exception) {
                Log.e("FacebookPageOpenError", exception.getMessage());
            }
        }

    }

    public static void GetFriendsThatUseApp() {
        // The array of friends' ids and first names goes to NativeCallback_SetFriends. A null
        // array sends nothing, so JavaScript gets no callback in that case.
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(final JSONArray jsonArray, GraphResponse response) {
                if (jsonArray != null) {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;" + "socialManager.i().NativeCallback_SetFriends('" + Utils.SanitizeJSON(jsonArray.toString()) + "');");
                        }
                    });
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields","id,first_name");
        // Up to 2000 friends are asked for in this one request, and the callback passes on
        // whatever array the response holds.
        parameters.putString("limit","2000");
        request.setParameters(parameters);

        GraphRequestBatch batch = new GraphRequestBatch(request);
        batch.setTimeout(15000);
        batch.executeAsync();
    }

    public static void SendAppInvite(String title, String message, String data) {
        // Targets people who do not use the app yet and attaches data to the request; if canShow
        // rejects the content, nothing is shown.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setTitle(title)
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                .setData(data)
                .build();
        if(requestDialog.canShow(content))
        {
            requestDialog.show(content);
        }
    }

    public static void SendAppRequestForIDs(String title, String message, String facebookIds){

        Log.d("jswrapper-fb", "sending app requests to: " + facebookIds);
        // This is stored before the dialog is shown, so the dialog's success callback can send the
        // same comma-separated string back to JavaScript.
        diceRequestIds = facebookIds;
        // For example, "12,34" gives the recipients "12" and "34"; the ids are not trimmed, so
        // "12, 34" keeps a leading space on the second id.
        String[] ids = facebookIds.split(",");
        List<String> recipients = new ArrayList<String>();
        for(int i=0; i<ids.length;i++)
        {
            recipients.add(ids[i]);
        }

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setTitle(title)
                .setRecipients(recipients)
                .build();

        if(requestDialog.canShow(content))
        {
            requestDialog.show(content);
        }
    }

    public static void getGameRequest() {
    }
}
