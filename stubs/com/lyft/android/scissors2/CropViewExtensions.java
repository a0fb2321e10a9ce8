// Stand-in for lyft scissors2 (com.lyft.android.scissors2.CropView), written for this app because
// no package registry reachable from this build serves that library. Own minimal code covering only
// what FragmentMyInfo calls (plus load(Uri) for the activity that receives the picked image); it is
// not the library's source.
package com.lyft.android.scissors2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/** Picking an image for a CropView and saving its crop. */
public class CropViewExtensions {
    private final CropView mCropView;

    CropViewExtensions(CropView cropView) {
        mCropView = cropView;
    }

    /**
     * Asks the system for an image (ACTION_GET_CONTENT, or ACTION_PICK from the gallery when no
     * app handles that). The result arrives in activity.onActivityResult(requestCode, ...); its
     * data Uri can then be given to load(Uri) or setImageURI.
     */
    public void pickUsing(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
        }
    }

    /**
     * Decodes the image at uri, downsampled by a power of two to about the view's size, and shows
     * it. A failure is logged and leaves the current image.
     */
    public void load(Uri uri) {
        ContentResolver resolver = mCropView.getContext().getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            int target = Math.max(mCropView.getWidth(), mCropView.getHeight());
            if (target <= 0) {
                target = Math.max(mCropView.getResources().getDisplayMetrics().widthPixels,
                        mCropView.getResources().getDisplayMetrics().heightPixels);
            }
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= target && bounds.outHeight / (sample * 2) >= target) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            if (bitmap != null) {
                mCropView.setImageBitmap(bitmap);
            }
        } catch (IOException | SecurityException e) {
            Log.w("CropView", "Cannot load " + uri, e);
        }
    }

    /** Starts describing a crop of what the view's frame shows. */
    public CropRequest crop() {
        return new CropRequest(mCropView);
    }

    /** Output settings of a crop; into(File) performs it. */
    public static class CropRequest {
        private final CropView mCropView;
        private int mQuality = 100;
        private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;

        CropRequest(CropView cropView) {
            mCropView = cropView;
        }

        /** Compression quality, 0 to 100. */
        public CropRequest quality(int quality) {
            mQuality = Math.max(0, Math.min(100, quality));
            return this;
        }

        public CropRequest format(Bitmap.CompressFormat format) {
            mFormat = format;
            return this;
        }

        /**
         * Renders the crop now (call on the main thread) and writes it to file, compressed, on a
         * background thread. The Future completes when the file is written and fails with the
         * IOException if writing fails. With no image in the view nothing is written and the
         * Future completes normally.
         */
        public Future<Void> into(final File file) {
            final Bitmap bitmap = mCropView.crop();
            final Bitmap.CompressFormat format = mFormat;
            final int quality = mQuality;
            FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
                @Override
                public Void call() throws IOException {
                    if (bitmap == null) {
                        return null;
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        if (!bitmap.compress(format, quality, out)) {
                            throw new IOException("Cannot compress the crop into " + file);
                        }
                    } finally {
                        out.close();
                        bitmap.recycle();
                    }
                    return null;
                }
            });
            new Thread(task, "CropView-save").start();
            return task;
        }
    }
}
