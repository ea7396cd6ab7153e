/*
 * Builds a Branch short link for an invite and shares it as plain text through an Android share
 * chooser. shareRoomCode attaches the room code and a JSON payload to the link content with a
 * one-week expiry, while shareGameLink sends a link with only a title and description. Both add
 * the link after the message, and when WhatsApp or Facebook is asked for they first check that the
 * app is installed and limit the intent to that package, showing a toast when it is missing.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.Date;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLink {

    /**
     * jsonData must parse as a JSON object; otherwise the method returns without creating a link
     * or telling the user. The parsed object is turned back into a string before it is stored.
     */
    public static void shareRoomCode(String title, final String message, String code, String jsonData, boolean onWhatsApp, boolean onFacebook) {

        JSONObject data;
        final Activity activity = Cocos2dxHelper.getActivity();
        String jsonString;
        try {
            data = new JSONObject(jsonData);
            jsonString = data.toString();
        } catch (JSONException e) {
            return;
        }
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
        // The canonical identifier is "user/" followed by the code, so code "AB12" gives
        // "user/AB12"; the content expires one week after this call.
        branchUniversalObject
                .setCanonicalIdentifier("user/" + code)
                .setTitle(title)
                .setContentDescription(message)
                .addContentMetadata("jsonData", jsonString)
                .setContentExpiration(new Date(System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS));
        LinkProperties linkProperties = new LinkProperties();
        linkProperties.setChannel("Facebook");
        linkProperties.setChannel("WhatsApp");
        linkProperties.setFeature("GameInvite");
        // Link creation is asynchronous, and the sharing steps run in its callback using the
        // activity read before the call.
        branchUniversalObject.generateShortUrl(activity, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The shared text is the message, then the hashtag, then the generated url,
                    // separated by spaces.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message + " #businessclassic " + url);
                    PackageManager pm = activity.getPackageManager();
                    try {
                        // WhatsApp wins when both flags are set, and with neither the chooser
                        // lists every matching app. getPackageInfo throws NameNotFoundException
                        // when the app is absent, so startActivity is skipped.
                        if (onWhatsApp) {
                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            sendIntent.setPackage("com.whatsapp");
                        } else if (onFacebook) {
                            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
                            sendIntent.setPackage("com.facebook.katana");
                        }
                        activity.startActivity(Intent.createChooser(sendIntent, "Invite"));
                    } catch (PackageManager.NameNotFoundException e1) {
                        // Toasts are posted through runOnUiThread so they show on the UI thread
                        // whichever thread delivers the callback.
                        if (onWhatsApp) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else if (onFacebook) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "Facebook is not installed", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (ActivityNotFoundException e2) {
                        // A chooser that cannot start is only logged; the user sees nothing.
                        Log.e("ShareRoomCode", e2.getMessage());
                    }
                } else {
                    // A failed link creation is only logged, and no share sheet or toast appears.
                    Log.e("DeepLinkCreationError", error.getMessage());
                }
            }
        });
    }

    /**
     * Follows the same share flow as shareRoomCode but sets no payload, canonical identifier or
     * expiry, so there is no parse step that could return early.
     */
    public static void shareGameLink(String title, final String message, boolean onWhatsApp, boolean onFacebook) {

        final Activity activity = Cocos2dxHelper.getActivity();

        BranchUniversalObject branchUniversalObject = new BranchUniversalObject();
        branchUniversalObject
                .setTitle(title)
                .setContentDescription(message);
        LinkProperties linkProperties = new LinkProperties();
        linkProperties.setChannel("Facebook");
        linkProperties.setChannel("WhatsApp");
        linkProperties.setFeature("GameInvite");
        branchUniversalObject.generateShortUrl(activity, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message + " #businessclassic " + url);
                    PackageManager pm = activity.getPackageManager();
                    try {
                        // As in shareRoomCode, the WhatsApp check comes first, and a missing app
                        // jumps to the toast branch before startActivity.
                        if (onWhatsApp) {
                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            sendIntent.setPackage("com.whatsapp");
                        } else if (onFacebook) {
                            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
                            sendIntent.setPackage("com.facebook.katana");
                        }
                        activity.startActivity(Intent.createChooser(sendIntent, "Invite"));
                    } catch (PackageManager.NameNotFoundException e1) {
                        if (onWhatsApp) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "Whatsapp is not installed", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else if (onFacebook) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "Facebook is not installed", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (ActivityNotFoundException e2) {
                        // Only this log tag differs from the room-code flow's handling of a
                        // chooser that cannot start.
                        Log.e("ShareGamelink", e2.getMessage());
                    }
                } else {
                    Log.e("DeepLinkCreationError", error.getMessage());
                }
            }
        });
    }
}
