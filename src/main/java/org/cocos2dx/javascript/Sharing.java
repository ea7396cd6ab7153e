/*
 * Sends a feedback email, captures the current screen to a JPEG on external storage, and shares an
 * image file through a chooser, all through the current Cocos2dx activity. captureScreenshot
 * returns the saved path, or an empty string on failure, and that path is the kind of file
 * shareScreenshot shares. shareScreenshot needs write-storage permission; when it lacks it, it
 * only requests the permission and returns without sharing, so the caller has to call it again
 * after the permission is granted.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Sharing {
    public static void sendEmail(String subject, String message, String receiver, String version) {
        Activity activity = Cocos2dxHelper.getActivity();
        try
        {
            PackageManager pkm = activity.getPackageManager();
            PackageInfo pkgInfo = pkm.getPackageInfo(activity.getPackageName(), 0);
            int versionCode = pkgInfo.versionCode;

            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { receiver });
            // The subject gets a version suffix: for example, subject "Bug", version "4" and
            // versionCode 57 give "Bug v1.4.57".
            i.putExtra(Intent.EXTRA_SUBJECT, subject + " v1." + version.toString() + "." + versionCode);
            i.putExtra(Intent.EXTRA_TEXT, message);
            i.setType("message/rfc822");
            // Any failure, such as a null activity or no email app, is caught and only logged.
            activity.startActivity(Intent.createChooser(i, "EMAIL"));
        } catch (Exception exception) {
            Log.e("sendEmail", exception.getMessage());
        }
    }

    public static void shareScreenshot(String path, String shareText) {
        Activity activity = Cocos2dxHelper.getActivity();
        int permissionCheck = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        // When permission is denied, the method requests it only on API 23 and above, where
        // runtime requests exist, and in every case returns without sharing.
        if(permissionCheck == PackageManager.PERMISSION_DENIED)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
            }
            return;
        }

        File filePath = new File(path);
        if (filePath.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider", and the file must lie under one of its configured paths, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".fileprovider", filePath);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // This lets the receiving app read the content URI without needing storage permission
            // of its own.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if(activity != null)
                activity.startActivity(Intent.createChooser(shareIntent, "Share with friends"));
        }
    }

    public static String captureScreenshot(String name) {
        Activity activity = Cocos2dxHelper.getActivity();
        FileOutputStream outputStream = null;
        try {
            // The file goes at the root of external storage under the given name, so "shot.jpg"
            // becomes that directory plus "/shot.jpg", and an existing file there is overwritten.
            String fileFullName = Environment.getExternalStorageDirectory().toString() + "/" + name;

            View view = activity.getWindow().getDecorView().getRootView();
            view.setDrawingCacheEnabled(true);
            // The root view's drawing cache holds the current frame, and a new bitmap is made from
            // it.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

            File imageFile = new File(fileFullName);
            outputStream = new FileOutputStream(imageFile);
            // Quality 100 is the JPEG maximum, matching the image/jpeg type that shareScreenshot
            // declares.
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            return fileFullName;
        } catch (Exception exception) {
            // On any failure the stream is closed if it was opened, and the method falls through
            // to return an empty string.
            Log.e("ScreenshotCaptureError", exception.getMessage());
            try {
                if (outputStream != null) outputStream.close();
            } catch (Exception ignored) {
            }
        }

        return "";
    }
}
