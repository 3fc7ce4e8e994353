/*
 * Starts the avatar photo activities for the activity passed in and writes a finished bitmap to
 * disk. TakePhoto opens the camera or the gallery, startPhotoZoom opens a square crop, and
 * SaveBitmap stores a PNG. Every result goes back to that same activity.
 */
package com.ixtaren.projectg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The avatar photo steps: take or pick a photo, crop it, save the result.
 * Each step is started for result with its request code; IxtaRenMainActivity.onActivityResult
 * goes on from there.
 */
public class HeadImgManage {

    /**
     * Used to start each activity for result and as the context for the files directory and the
     * FileProvider.
     */
    private Activity activity;

    public HeadImgManage(Activity activity) {
        this.activity = activity;
    }

    // PHOTOHRAPH: the camera writes to files/temp/small.jpg, read back through the FileProvider.
    // PHOTOZOOM: a picture from the gallery.
    public void TakePhoto(int type) {
        Intent intent;
        // Any type other than PHOTOHRAPH takes the gallery branch, but type is still passed on as
        // the request code.
        if (type == IxtaRenMainActivity.PHOTOHRAPH) {
            File file = new File(activity.getFilesDir().getPath() + "/temp/small.jpg");
            // The temp directory is created first so the camera app has a place to write. When the
            // directory already exists, mkdirs only returns false.
            file.getParentFile().mkdirs();
            // The authority is the package name plus ".fileprovider", and it must match the
            // provider the app declares. The content URI with the write grant lets the camera app
            // write this private file.
            Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IxtaRenMainActivity.IMAGE_UNSPECIFIED);
        }
        // type doubles as the request code, so onActivityResult can tell a camera result from a
        // gallery result.
        activity.startActivityForResult(intent, type);
    }

    public void startPhotoZoom(Uri uri, Uri outUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IxtaRenMainActivity.IMAGE_UNSPECIFIED);
        // The read grant lets the crop app open uri, which may be the FileProvider URI made in
        // TakePhoto.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // With return-data false and EXTRA_OUTPUT set, the 200x200 crop is written to outUri
        // instead of being carried back in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, IxtaRenMainActivity.PHOTORESOULT);
    }

    public void SaveBitmap(Bitmap bitmap, String dir) {
        // Writes dir/FILE_NAME as a PNG and replaces any earlier file. PNG is lossless, so the
        // quality of 100 has no effect. Nothing is returned, and an IOException is only printed.
        File file = new File(dir, IxtaRenMainActivity.FILE_NAME);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Log.i("TEST", "saved " + file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
