package com.zaltebex.drawstory.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class ShareUtils {

    /**
     * Saves bitmap to the device's pictures under fileName and returns a send intent for it.
     * Without the storage permission it is requested with requestCode and null is returned, so
     * the caller shares again from onRequestPermissionsResult. Null too when saving fails.
     */
    public static Intent shareImageIntent(Bitmap bitmap, String fileName, Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return null;
        }

        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, fileName, null);
        if (uri == null) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        return intent;
    }
}
