/*
 * Checks the Facebook module through the login, request and invite screens it starts for a result,
 * which answer() completes, and through the SOCIAL calls it sends to JS. beforeStart logs out and
 * sets the account the graph calls return: the user plus two friends, one of them without an
 * email.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookTest extends AppTest {
    @Override
    protected void beforeStart() throws Exception {
        Facebook.LogOut();
        GraphRequest.setAccount("fb-token", new JSONObject("{\"id\":\"1\",\"first_name\":\"Ann\",\"email\":\"ann@x.io\"}"),
                new JSONArray("[{\"id\":\"2\",\"first_name\":\"Bob\",\"email\":\"bob@x.io\"},{\"id\":\"3\",\"first_name\":\"Cy\"}]"));
    }

    private void logIn() throws Exception {
        // With false the login screen is started, and answer() returns the token and user fields.
        Facebook.Login(false);
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "1").putExtra("first_name", "Ann"));
        idle();
    }

    @Test
    public void loginThroughTheLoginScreenThenWithTheCurrentToken() throws Exception {
        logIn();
        // The first success carries the graph's user object with the token added.
        assertEquals(Collections.singletonList(SOCIAL + "NativeCallback_OnFacebookLoginSuccess('{\"id\":\"1\",\"first_name\":\"Ann\",\"email\":\"ann@x.io\",\"token\":\"fb-token\"}');"), js());
        Facebook.Login(true);
        // With a current token no screen opens, and this payload holds only the token, id and
        // first name, in a different key order from the first.
        assertEquals(SOCIAL + "NativeCallback_OnFacebookLoginSuccess('{\"token\":\"fb-token\",\"id\":\"1\",\"first_name\":\"Ann\"}');", js().get(1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledLoginIsALoginError() throws Exception {
        Facebook.Login(true);
        // With no current token, Login(true) also opens the login screen; cancelling it sends the
        // error callback.
        assertEquals("com.facebook.stand_in.LOGIN", answer(Activity.RESULT_CANCELED, null).getAction());
        assertEquals(Collections.singletonList(SOCIAL + "NativeCallback_OnFacebookLoginError();"), js());
    }

    @Test
    public void friendsThatUseTheAppReachJs() throws Exception {
        logIn();
        Facebook.GetFriendsThatUseApp();
        // Friends reach JS with only id and first name; index 1 is used because index 0 is the
        // login success.
        assertEquals(SOCIAL + "NativeCallback_SetFriends('[{\"id\":\"2\",\"first_name\":\"Bob\"},{\"id\":\"3\",\"first_name\":\"Cy\"}]');", js().get(1));
    }

    @Test
    public void appRequestReportsItsIdsOnceAndInviteSendsNothingEvenAfterACancelledRequest() throws Exception {
        Facebook.SendAppRequestForIDs("Dice", "Take my dice", "11,22");
        Intent request = answer(Activity.RESULT_OK, new Intent().putExtra("request_id", "77"));
        // The comma-separated IDs become the request's recipients list.
        assertEquals(Arrays.asList("11", "22"), request.getStringArrayListExtra("recipients"));
        assertEquals(Collections.singletonList(SOCIAL + "NativeCallback_OnSendDiceSuccess('11,22');"), js());

        Facebook.SendAppInvite("Invite", "Come and play", "data");
        // An invite filters to people who don't use the app, and its success sends no JS.
        assertEquals("APP_NON_USERS", answer(Activity.RESULT_OK, new Intent().putExtra("request_id", "78")).getStringExtra("filters"));
        assertEquals(1, js().size());

        Facebook.SendAppRequestForIDs("Dice", "Take my dice", "33");
        answer(Activity.RESULT_CANCELED, null);
        Facebook.SendAppInvite("Invite", "Come and play", "data");
        answer(Activity.RESULT_OK, new Intent().putExtra("request_id", "79"));
        // Still one call: the invite after the cancelled request fires no dice success.
        assertEquals(1, js().size());
    }

    @Test
    public void disconnectResetsAtOnceOfflineAndRevokesTheLoginOnline() throws Exception {
        logIn();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline, as Device.isConnected() would
        // report.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Facebook.Disconnect();
        assertEquals(SOCIAL + "NativeCallback_OnResetFacebookLoginSuccess();", js().get(1));
        // Offline, the reset is reported at once, but the token stays.
        assertEquals("fb-token", AccessToken.getCurrentAccessToken().getToken());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Facebook.Disconnect();
        assertEquals(SOCIAL + "NativeCallback_OnResetFacebookLoginSuccess();", js().get(2));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void pageOpensAndEventsReachTheLogger() {
        Facebook.openPage();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://www.facebook.com/examplepage/"), page.getData());
        Facebook.logEvent("tutorial_done");
        Facebook.logEventWithParam("level_up", "level", 3);
        // Events are logged as their name, followed by key=value when a parameter is given.
        assertEquals(Arrays.asList("tutorial_done", "level_up level=3"), logs("FacebookEvents"));
    }
}
