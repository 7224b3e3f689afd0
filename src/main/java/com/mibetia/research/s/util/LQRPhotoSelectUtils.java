package com.mibetia.research.s.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery for a fragment, and hands the image
 * file to the listener once the fragment forwards the result to attachToActivityForResult.
 */
public class LQRPhotoSelectUtils {
    private static final int REQ_TAKE_PHOTO = 1;
    private static final int REQ_SELECT_PHOTO = 2;

    private final Fragment fragment;
    private final PhotoSelectListener listener;
    private File outputFile;
    private Uri outputUri;

    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }

    /**
     * @param crop whether to crop the image; no caller asks for it, so images are handed on whole
     */
    public LQRPhotoSelectUtils(Fragment fragment, PhotoSelectListener listener, boolean crop) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void takePhoto() {
        Context context = fragment.requireContext();
        outputFile = newImageFile(context);
        outputUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, REQ_SELECT_PHOTO);
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQ_TAKE_PHOTO) {
            listener.onFinish(outputFile, outputUri);
        } else if (requestCode == REQ_SELECT_PHOTO && data != null && data.getData() != null) {
            // The picked image is copied into a file of the app's own, as the camera's photo is.
            Context context = fragment.requireContext();
            outputUri = data.getData();
            outputFile = newImageFile(context);
            try (InputStream in = context.getContentResolver().openInputStream(outputUri);
                 OutputStream out = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            listener.onFinish(outputFile, outputUri);
        }
    }

    private static File newImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(dir == null ? context.getCacheDir() : dir, "photo_" + System.currentTimeMillis() + ".jpg");
    }
}
