/*
 * Connects a Cocos2d-x JavaScript game to the VK Android SDK. It starts login, builds a JSON
 * object from the token and the profile names, fetches friend lists and sends app requests and
 * invites. Most results go back to JavaScript as a string evaluated on the GL thread through
 * SocialManager or ModalManager. Both login paths, Login and onActivityResult, end in
 * GetProfileInfo, which adds the names before reporting success. GetFriendsThatUseApp fills the
 * static friends list and then calls GetFriends. GetFriendsThatDontUseApp does nothing until that
 * list has been filled, so it has to run after a GetFriendsThatUseApp reply that held at least one
 * ID.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vk {

    /**
     * Permissions that triggerLogin asks VK for; the email in the login object depends on the
     * "email" scope being granted.
     */
    private static  String[] scopes = {"friends", "email"};
    /**
     * IDs of friends who use the app, stored as boxed Integers. It stays null until
     * GetFriendsThatUseApp gets a non-empty reply, and GetFriendsThatDontUseApp is skipped while
     * it is null.
     */
    private static List<Integer> friends = null;
    /**
     * With isReconnect true, a stored token whose access token string is non-empty is reused and
     * the login screen is skipped. A missing token, a null or empty token string, or isReconnect
     * false all open the VK login instead, whose result comes back through onActivityResult.
     */
    public static void Login(boolean isReconnect) {

        if(isReconnect )
        {
            VKAccessToken token = VKAccessToken.currentToken();

            if(token != null )
            {
                //We have a VK token
                String tokenStr = token.accessToken;
                if(tokenStr != null && !tokenStr.isEmpty())
                {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("token", tokenStr);
                        data.put("id", token.userId);
                        data.put("email", token.email);
                        // GetProfileInfo fills the same object asynchronously. If a put throws
                        // here, the error is only logged and JavaScript gets no login callback at
                        // all.
                        GetProfileInfo(data);

                    } catch (JSONException e) {
                        Log.d("jswrapper-vk", e.getMessage());
                    }
                }
                else
                {
                    //Prompt for VK login
                    triggerLogin();
                }
            }
            else
            {
                //Prompt for VK login
                triggerLogin();
            }
        }
        else
        {
            //Prompt for VK Login
            triggerLogin();
        }


    }
    public static void  triggerLogin()
    {
        // The login UI is launched from the Cocos activity. Its outcome is seen only if that
        // activity passes its onActivityResult arguments on to Vk.onActivityResult.
        VKSdk.login(Cocos2dxHelper.getActivity(), scopes);
    }
    public static void LogOut()
    {
        // Clears the VK session without sending any JavaScript callback, unlike the offline branch
        // of Disconnect.
        VKSdk.logout();
    }
    /**
     * Fetches every friend and keeps those whose id is not in friends. For example, friend ids 1,
     * 2, 3 with friends holding [2] send the objects for 1 and 3 to
     * NativeCallback_SetFriendsForInvite.
     */
    public static void GetFriendsThatDontUseApp()
    {
        if(friends != null) {

            //we can check for friends
            VKRequest registerRequest = new VKRequest("friends.get", VKParameters.from("fields", "first_name"));
            // Two attempts allow the SDK one retry; each failed attempt only logs through
            // attemptFailed.
            registerRequest.attempts = 2;
            Log.d("jswrapper-vk", "[GetFriendsThatDontUseApp] Fetching friends that use app from VK");
            registerRequest.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(final VKResponse response) {
                    Log.d("jswrapper-vk", "[GetFriendsThatDontUseApp.request.onComplete] Friends fetched... Parsing...");

                    JSONArray friendList = null;
                    try
                    {
                        friendList = response.json.getJSONObject("response").getJSONArray("items");

                        // An empty friend list sends no callback, so the JavaScript side simply
                        // hears nothing.
                        if(friendList.length() != 0) {

                            //after call we have vector with ALL friends
                            final JSONArray data = new JSONArray();
                            //difference between ALL friends and friends with app gives as
                            //friends without the app
                            for (int x = 0; x < friendList.length(); ++x) {

                                JSONObject object = friendList.getJSONObject(x);
                                // List.contains boxes curID and compares with equals, so the match
                                // is by numeric value, not by object identity.
                                int curID = object.getInt("id");

                                if (!friends.contains(curID)) {
                                    data.put(object);
                                }

                            }

                            // data is final so the runnable can read it when it runs on the GL
                            // thread, where the JavaScript bridge is called.
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The JSON text is placed inside a single-quoted JavaScript
                                    // string literal, so it goes through Utils.SanitizeJSON before
                                    // being concatenated into the script.
                                    Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;socialManager.i().NativeCallback_SetFriendsForInvite('" + Utils.SanitizeJSON(data.toString()) + "');");
                                }
                            });
                        }
                    }
                    catch(JSONException e)
                    {
                        // A reply without the response.items structure, or an item without an int
                        // id, opens the generic error modal instead of sending a friend list.
                        ShowGenericError();
                    }
                }

                @Override
                public void onError(VKError error) {
                    Log.d("jswrapper-vk", "[GetFriendsThatDontUseApp.request.onError] Something went wrong with the request");
                    ShowGenericError();

                }

                @Override
                public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                }

                @Override
                public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                    Log.d("jswrapper-vk", "[GetFriendsThatDontUseApp.request.attemptFailed] Attempt failed");
                }


            });
        }
    }
    /**
     * The reply is a bare array of user IDs. For example, [11, 42] makes friends [11, 42] and
     * passes "11,42" to GetFriends, which fetches their names.
     */
    public static void GetFriendsThatUseApp()
    {
        VKRequest registerRequest = new VKRequest("friends.getAppUsers");
        registerRequest.attempts = 2;
        Log.d("jswrapper-vk", "[GetFriendsThatUseApp] Fetching friends that use app from VK");
        registerRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Log.d("jswrapper-vk", "[GetFriendsThatUseApp.request.onComplete] Friends fetched... Parsing...");

                JSONArray friendIDs = null;
                try
                {
                    friendIDs = response.json.getJSONArray("response");

                    if(friendIDs.length() != 0) {

                        String userIds = "";
                        String separator = "";
                        // A new list replaces the old one only when the reply is non-empty. An
                        // empty reply leaves friends as it was, possibly null.
                        friends = new ArrayList<Integer>();
                        for(int x = 0; x < friendIDs.length();++x)
                        {
                            friends.add(friendIDs.getInt(x));
                            // separator is empty for the first ID, so the joined string never
                            // starts with a comma.
                            userIds += separator + friendIDs.getString(x);
                            separator = ",";
                        }

                        Vk.GetFriends(userIds);
                    }
                }
                catch(JSONException e)
                {
                    ShowGenericError();
                }

            }

            @Override
            public void onError(VKError error) {
                Log.d("jswrapper-vk", "[GetFriendsThatUseApp.request.onError] Something went wrong with the request");
                ShowGenericError();

            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                Log.d("jswrapper-vk", "[GetFriendsThatUseApp.request.attemptFailed] Attempt failed");
            }


        });
    }
    /**
     * Takes a comma-separated ID string and forwards the users.get result unfiltered to
     * NativeCallback_SetFriends. An empty string sends no request and no callback.
     */
    public static void GetFriends(String friendSnuids)
    {
        if(!friendSnuids.isEmpty() ) {

            VKRequest registerRequest = VKApi.users().get(VKParameters.from("user_ids", friendSnuids, "fields", "first_name"));
            registerRequest.attempts = 2;
            Log.d("jswrapper-vk", "[GetFriends] Fetching friends that use app from VK");
            registerRequest.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {

                    try {
                        // friendList is final so the GL-thread runnable can read it; the whole
                        // array is forwarded as it came.
                        final JSONArray friendList = response.json.getJSONArray("response");

                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;socialManager.i().NativeCallback_SetFriends('" + Utils.SanitizeJSON(friendList.toString()) + "');");
                            }
                        });
                    } catch (JSONException e) {
                        Log.d("jswrapper-vk", e.getMessage());
                        ShowGenericError();
                    }


                }

                @Override
                public void onError(VKError error) {
                    Log.d("jswrapper-vk", "[GetFriends.request.onError] Something went wrong with the request");
                    ShowGenericError();

                }

                @Override
                public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                }

                @Override
                public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                    Log.d("jswrapper-vk", "[GetFriends.request.attemptFailed] Attempt failed");
                }


            });
        }

    }
    /**
     * Completes the caller's object in place with first_name and last_name, then sends the whole
     * object, including token, id and email, to NativeCallback_OnVKLoginSuccess. Every failure
     * path ends in ShowLoginError.
     */
    public static void GetProfileInfo(final JSONObject object)
    {
        VKRequest registerRequest = new VKRequest("account.getProfileInfo");
        registerRequest.attempts = 2;
        registerRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(final VKResponse response) {

                try
                {
                    // If response or either name key is missing, a JSONException is thrown and
                    // leads to the login error callback, so JavaScript never gets a half-filled
                    // profile.
                    object.put("first_name", response.json.getJSONObject("response").get("first_name"));
                    object.put("last_name", response.json.getJSONObject("response").get("last_name"));

                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;socialManager.i().NativeCallback_OnVKLoginSuccess('" + Utils.SanitizeJSON(object.toString()) + "');");
                        }
                    });
                }
                catch(JSONException e)
                {
                    Log.d("jswrapper-vk", e.getMessage());
                    ShowLoginError();
                }

            }

            @Override
            public void onError(VKError error) {
                // The message is logged only when present. Either way the JavaScript side receives
                // the same null login error.
                if(error.errorMessage != null) Log.d("jswrapper-vk", error.errorMessage);
                else error.errorMessage = "Something went wrong...";

                ShowLoginError();
            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {

            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {

            }
        });
    }
    /**
     * VKSdk decides whether this activity result belongs to its login. On success the token fields
     * go into a new object that GetProfileInfo completes; on failure the login error callback is
     * sent.
     */
    public static  void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>()
        {
            @Override
            public void onResult(VKAccessToken token)
            {
                // Logged under a separate tag from the rest of the class, so filtering on
                // jswrapper-vk misses this line.
                Log.d("huehue", "Token expires in: " + token.expiresIn);
                JSONObject data = new JSONObject();

                try {
                    data.put("token", token.accessToken);
                    data.put("email", token.email);
                    data.put("id", token.userId);
                    // Same hand-off as the reconnect path in Login; a JSONException from the puts
                    // leaves JavaScript without any callback.
                    GetProfileInfo(data);

                } catch (JSONException e)
                {

                }
            }
            @Override
            public void onError(VKError error)
            {
                if(error.errorMessage != null) Log.d("jswrapper-vk", error.errorMessage);
                else error.errorMessage = "Something went wrong...";
                ShowLoginError();
            }
        });
    }

    /**
     * ids is sent both as user_id and as key. Success requires the reply to hold an int response,
     * after which the same ids string is echoed to NativeCallback_OnSendDiceSuccess.
     */
    public static void SendAppRequestForIDs(String message, final String ids)
    {
        VKRequest registerRequest = new VKRequest("apps.sendRequest", VKParameters.from("user_id", ids, "text", message, "type", "request", "name", "gameInvite", "key", ids));
        registerRequest.attempts = 2;

        registerRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {

                try
                {
                    // The value is discarded; the call only checks that response exists as an
                    // integer, and throws otherwise.
                    response.json.getInt("response");

                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;socialManager.i().NativeCallback_OnSendDiceSuccess('" + Utils.SanitizeJSON(ids) + "');");

                        }
                    });
                }
                catch(JSONException e)
                {
                    ShowGenericError();
                }
            }

            @Override
            public void onError(VKError error) {


                // apiError can be null for errors such as network failures, so it is checked
                // before its message is read.
                if(error.apiError != null)
                {
                    String errorMsg = error.apiError.errorMessage;
                    Log.d("jswrapper-vk", "[VKApi Error]: " + errorMsg);

                }




                // An error still reports the ids through the same success callback, so the JS side
                // gets one callback either way.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;socialManager.i().NativeCallback_OnSendDiceSuccess('" + Utils.SanitizeJSON(ids) + "');");
                    }
                });

            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {

            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {

                Log.d("jswrapper-vk", "Attempt failed");

            }
        });
    }
    /**
     * Sends a request of type invite. Success is only logged, and nothing is reported to
     * JavaScript.
     */
    public static void SendAppInvite(String snuid, String message)
    {
        VKRequest registerRequest = new VKRequest("apps.sendRequest", VKParameters.from("user_id", snuid, "text", message, "type", "invite", "name", "gameInvite"));
        registerRequest.attempts = 2;
        registerRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try
                {
                    Log.d("jswrapper-vk",  response.json.toString());

                }
                catch(Exception e)
                {
                    Log.d("jswrapper-vk",  e.getMessage());

                }
            }

            @Override
            public void onError(VKError error) {
                // Only API errors show the generic modal; an error without apiError is neither
                // logged nor shown to the user.
                if(error.apiError != null)
                {
                    String errorMsg = error.apiError.errorMessage;
                    Log.d("jswrapper-vk", errorMsg);
                    ShowGenericError();
                }




            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
                Log.d("jswrapper-vk",  "[SendInvite] OnProgress");

            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                Log.d("jswrapper-vk",  "[SendInvite] Attempt failed!");
            }
        });
    }
    /**
     * When Device.isConnected() is true and a token exists, the session is logged out with no
     * JavaScript callback. Otherwise JavaScript is told the reset succeeded without contacting VK.
     */
    public static void Disconnect()
    {
        if(Device.isConnected() && VKAccessToken.currentToken() != null)
        {
            VKSdk.logout();
        }
        else
        {
            // The try covers only posting the runnable, and any exception there is logged at error
            // level instead of reaching the caller.
            try
            {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;socialManager.i().NativeCallback_OnResetVKLoginSuccess();");
                    }
                });
            }
            catch(Exception e)
            {
                Log.e("jswrapper-vk", "Error in eval string disconnect from VK");
            }
        }
    }

    /**
     * Shared failure path for the friend and request calls; it opens the generic modal through
     * ModalManager rather than SocialManager.
     */
    public static void ShowGenericError()
    {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("var modalManager = require('ModalManager').default;modalManager.i().openGenericErrorModal();");
            }
        });
    }
    /**
     * Shared failure path for login and profile lookup; it always passes null, so JavaScript gets
     * no error details.
     */
    public static void ShowLoginError()
    {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;socialManager.i().NativeCallback_OnVKLoginError(null);");

            }
        });
    }

}
