// Stand-in for the unserved android-image-cropper library: with no UI, crops the centre of the source
// image to the requested aspect ratio, scales it down to the requested size, writes a JPEG into the
// cache dir and returns its file Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    /** Result code when the image could not be read or written. */
    private static final int RESULT_ERROR = 204;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        try {
            Uri result = crop(request.getData(),
                    request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0),
                    request.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0), request.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0));
            setResult(RESULT_OK, new Intent().setData(result));
        } catch (Exception e) {
            setResult(RESULT_ERROR, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }

    private Uri crop(Uri source, int aspectX, int aspectY, int reqWidth, int reqHeight) throws IOException {
        // Bounds first, so a large photo is decoded at no more than twice the requested size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode " + source);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (options.inSampleSize * 2) >= reqWidth * 2
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight * 2) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }

        // The largest centred rectangle of the aspect ratio (a square when none is given).
        float ratio = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 1f;
        int width = bitmap.getWidth();
        int height = Math.round(width / ratio);
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = Math.round(height * ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);

        // Scaled down (never up) to fit inside the requested size.
        if (reqWidth > 0 && reqHeight > 0 && (width > reqWidth || height > reqHeight)) {
            float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
