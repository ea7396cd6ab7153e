/*
 * Robolectric tests for the Vk bridge, run against an account whose friends are one app user and
 * one non-user. logIn answers the login screen. Tests read the game calls from js(), and those
 * that log in find the login's success call first, at index 0.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKRequest;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VkTest extends AppTest {
    /**
     * Expected whenever a VK request fails.
     */
    private static final String GENERIC_ERROR = "var modalManager = require('ModalManager').default;modalManager.i().openGenericErrorModal();";

    @Override
    protected void beforeStart() throws Exception {
        // Logging out first keeps an earlier test's token from letting Login(true) skip the screen
        // that cancelledLoginIsALoginError answers.
        Vk.LogOut();
        VKRequest.setAccount(new JSONObject("{\"first_name\":\"Ivan\",\"last_name\":\"Petrov\"}"),
                new JSONArray("[{\"id\":5,\"first_name\":\"Oleg\",\"uses_app\":true},{\"id\":7,\"first_name\":\"Olga\"}]"));
    }

    private void logIn() throws Exception {
        Vk.Login(false);
        // Login(false) must open the login screen asking for the friends and email scopes.
        assertEquals(Arrays.asList("friends", "email"), Arrays.asList(shadowOf(activity).peekNextStartedActivityForResult().intent.getStringArrayExtra("scope")));
        assertEquals("com.vk.stand_in.LOGIN", answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "vk-token").putExtra("user_id", "9").putExtra("email", "ivan@x.io")).getAction());
        idle();
    }

    @Test
    public void loginThroughTheLoginScreenThenWithTheCurrentToken() throws Exception {
        logIn();
        assertEquals(Collections.singletonList(SOCIAL + "NativeCallback_OnVKLoginSuccess('{\"token\":\"vk-token\",\"email\":\"ivan@x.io\",\"id\":\"9\",\"first_name\":\"Ivan\",\"last_name\":\"Petrov\"}');"), js());
        Vk.Login(true);
        // The two success strings list id and email in different orders, so each one pins its own
        // login path's output.
        assertEquals(SOCIAL + "NativeCallback_OnVKLoginSuccess('{\"token\":\"vk-token\",\"id\":\"9\",\"email\":\"ivan@x.io\",\"first_name\":\"Ivan\",\"last_name\":\"Petrov\"}');", js().get(1));
        // With a current token, no second login screen is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledLoginIsALoginError() throws Exception {
        Vk.Login(true);
        assertEquals("com.vk.stand_in.LOGIN", answer(Activity.RESULT_CANCELED, null).getAction());
        // Cancelling reports the error with null, not a message.
        assertEquals(Collections.singletonList(SOCIAL + "NativeCallback_OnVKLoginError(null);"), js());
    }

    @Test
    public void friendsAreSplitByWhetherTheyUseTheApp() throws Exception {
        logIn();
        Vk.GetFriendsThatUseApp();
        // Only id and first_name pass through; the uses_app flag only decides which list a friend
        // lands in.
        assertEquals(SOCIAL + "NativeCallback_SetFriends('[{\"id\":5,\"first_name\":\"Oleg\"}]');", js().get(1));
        Vk.GetFriendsThatDontUseApp();
        assertEquals(SOCIAL + "NativeCallback_SetFriendsForInvite('[{\"id\":7,\"first_name\":\"Olga\"}]');", js().get(2));
    }

    @Test
    public void failingRequestOpensTheGenericError() throws Exception {
        // Without logIn the request fails, so only the generic error is called.
        Vk.GetFriendsThatUseApp();
        assertEquals(Collections.singletonList(GENERIC_ERROR), js());
    }

    @Test
    public void eachRequestToAFriendReportsItsOwnIdsAndInviteToAStrangerFails() throws Exception {
        logIn();
        Vk.SendAppRequestForIDs("Take my dice", "5");
        Vk.SendAppRequestForIDs("Take my dice", "7");
        Vk.SendAppInvite("8", "Come and play");
        // Requests to 5 and 7 each report their own id; the invite to 8, which is not in the
        // friend list, fails.
        assertEquals(Arrays.asList(SOCIAL + "NativeCallback_OnSendDiceSuccess('5');", SOCIAL + "NativeCallback_OnSendDiceSuccess('7');", GENERIC_ERROR), js().subList(1, 4));
    }

    @Test
    public void disconnectResetsAtOnceOfflineAndLogsOutOnline() throws Exception {
        logIn();
        Vk.Disconnect();
        // With the default network, Disconnect clears the current token.
        assertNull(VKAccessToken.currentToken());

        logIn();
        // With no active network, Disconnect reports the reset to the game instead.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Vk.Disconnect();
        assertEquals(SOCIAL + "NativeCallback_OnResetVKLoginSuccess();", js().get(2));
    }
}
