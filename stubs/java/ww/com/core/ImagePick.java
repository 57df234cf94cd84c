/*
 * Working replacement for the ww.com.core image picker: takes a photo with the camera or
 * picks one from the gallery, optionally crops it with the system crop screen, and hands the
 * resulting file path to a listener.
 *
 * The owning activity forwards onActivityResult, onSaveInstanceState and
 * onRestoreInstanceState, so the pending file paths survive the activity being recreated
 * while the camera or crop screen is open.
 */
package ww.com.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ww.com.core.exception.StorageSpaceException;

public class ImagePick {

    /** Receives the path of the chosen (and, when crop is on, cropped) picture. */
    public interface OnBitmapListener {
        void onSelectBitmap(String imageFile);
    }

    private static final String TAG = "ImagePick";

    // Request codes stay within the lower 16 bits that FragmentActivity allows.
    private static final int REQUEST_CAMERA = 0x3A01;
    private static final int REQUEST_GALLERY = 0x3A02;
    private static final int REQUEST_CROP = 0x3A03;

    private static final String ACTION_CROP = "com.android.camera.action.CROP";
    private static final String IMAGE_TYPE = "image/*";
    /** Longer side, in px, of the cropped picture. */
    private static final int CROP_OUTPUT_SIZE = 600;

    private static final String STATE_CAMERA_PATH = "ww.com.core.ImagePick.cameraPath";
    private static final String STATE_CROP_PATH = "ww.com.core.ImagePick.cropPath";

    private final Activity activity;
    private final OnBitmapListener listener;

    private boolean crop;
    private int aspectX = 1;
    private int aspectY = 1;

    /** File the camera writes to, while a camera request is pending. */
    private String cameraPath;
    /** File the crop screen writes to, while a crop request is pending. */
    private String cropPath;

    public ImagePick(Activity activity, OnBitmapListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        this.activity = activity;
        this.listener = listener;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setAspectX(int aspectX) {
        if (aspectX > 0) {
            this.aspectX = aspectX;
        }
    }

    public void setAspectY(int aspectY) {
        if (aspectY > 0) {
            this.aspectY = aspectY;
        }
    }

    /**
     * Opens the camera, which writes the photo into a file under the app's external files dir.
     *
     * @throws StorageSpaceException when external storage is not mounted
     */
    public void getCameraPhoto() throws StorageSpaceException {
        File file = newPictureFile("camera_");
        cameraPath = file.getAbsolutePath();
        Uri output = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Given as clip data too, so the framework does not turn the file Uri into a media store
        // Uri before starting the capture (that fails where no media store answers).
        intent.setClipData(ClipData.newRawUri(null, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAMERA);
    }

    /**
     * Opens the gallery to pick one image.
     *
     * @throws StorageSpaceException when external storage is not mounted
     */
    public void getLocalPhoto() throws StorageSpaceException {
        pictureDir();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
        start(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                onCameraResult(resultCode);
                break;
            case REQUEST_GALLERY:
                onGalleryResult(resultCode, data);
                break;
            case REQUEST_CROP:
                onCropResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putString(STATE_CAMERA_PATH, cameraPath);
        outState.putString(STATE_CROP_PATH, cropPath);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        if (savedInstanceState.containsKey(STATE_CAMERA_PATH)) {
            cameraPath = savedInstanceState.getString(STATE_CAMERA_PATH);
        }
        if (savedInstanceState.containsKey(STATE_CROP_PATH)) {
            cropPath = savedInstanceState.getString(STATE_CROP_PATH);
        }
    }

    private void onCameraResult(int resultCode) {
        String path = cameraPath;
        cameraPath = null;
        if (path == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            deleteQuietly(path);
            return;
        }
        deliver(path);
    }

    private void onGalleryResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String path = toFile(uri);
        if (path == null) {
            return;
        }
        deliver(path);
    }

    /** Hands the picture to the crop screen when crop is on, else straight to the listener. */
    private void deliver(String path) {
        if (crop) {
            startCrop(Uri.fromFile(new File(path)));
        } else {
            listener.onSelectBitmap(path);
        }
    }

    private void onCropResult(int resultCode, Intent data) {
        String path = cropPath;
        cropPath = null;
        if (path == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            deleteQuietly(path);
            return;
        }
        File file = new File(path);
        if (file.length() == 0 && data != null) {
            // Some crop screens return the picture in the result instead of writing the file.
            Parcelable returned = data.getParcelableExtra("data");
            if (returned instanceof Bitmap) {
                writeBitmap((Bitmap) returned, file);
            }
        }
        listener.onSelectBitmap(path);
    }

    private void startCrop(Uri source) {
        File cropFile;
        try {
            cropFile = newPictureFile("crop_");
        } catch (StorageSpaceException e) {
            Log.e(TAG, "no storage for the cropped picture", e);
            return;
        }
        cropPath = cropFile.getAbsolutePath();
        int longer = Math.max(aspectX, aspectY);
        Intent intent = new Intent(ACTION_CROP);
        intent.setDataAndType(source, IMAGE_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", CROP_OUTPUT_SIZE * aspectX / longer);
        intent.putExtra("outputY", CROP_OUTPUT_SIZE * aspectY / longer);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        start(intent, REQUEST_CROP);
    }

    /**
     * @return the path of a file holding the picture at uri: the file itself for a file Uri,
     *         otherwise a copy of the content; null when it cannot be read
     */
    private String toFile(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        File target;
        try {
            target = newPictureFile("gallery_");
        } catch (StorageSpaceException e) {
            Log.e(TAG, "no storage for the picked picture", e);
            return null;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                Log.e(TAG, "cannot open " + uri);
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot copy " + uri, e);
            deleteQuietly(target.getAbsolutePath());
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent.getAction(), e);
        }
    }

    private File newPictureFile(String prefix) throws StorageSpaceException {
        return new File(pictureDir(), prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * @return the app's external pictures dir, or its external cache dir
     * @throws StorageSpaceException when external storage is not mounted or neither dir exists
     */
    private File pictureDir() throws StorageSpaceException {
        if (!FileUtils.isSdcardExist()) {
            throw new StorageSpaceException("external storage is not mounted");
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getExternalCacheDir();
        }
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            throw new StorageSpaceException("no external directory for pictures");
        }
        return dir;
    }

    private static void writeBitmap(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
        } finally {
            closeQuietly(out);
        }
    }

    private static void deleteQuietly(String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "cannot delete " + path);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
