/*
 * Runs one chosen action on a post's photo. The caller sets the action first, then run gets the
 * bitmap through Net's image loader and act uses it in one of three ways. It sets the bitmap as
 * the wallpaper, or writes it as a JPEG to the public Pictures folder and has the media scanner
 * index it, or writes it to the cache's photos folder and offers it through a share chooser via
 * FileProvider. Results are shown as toasts, and an IO or runtime failure while acting shows
 * photo_failed.
 */
package com.template.Utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.template.Data.net.Net;
import com.template.Model.Post;
import com.template.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a post's photo, saves it to the device's pictures or sets it as the wallpaper.
 */
public class Action {

    public enum Actions {
        INIT,
        SHAREPHOTO,
        DOWNLOADPHOTO,
        SETWALLPAPER
    }

    private Context mContext;
    /**
     * Starts at INIT, so run does nothing until setAction is called.
     */
    private Actions mAction = Actions.INIT;

    public Action(Context context) {
        mContext = context;
    }

    public void setAction(Actions action) {
        mAction = action;
    }

    /**
     * The bitmap is the one that the image loader fills the given view with: taken from its
     * cache when the photo was shown, otherwise loaded from the backend. INIT does nothing.
     */
    public void run(final Post post, NetworkImageView image) {
        // The action is copied into a final local, so the callback uses the action set when run
        // was called, even if setAction changes it before the bitmap arrives.
        final Actions action = mAction;
        if (action == Actions.INIT) {
            return;
        }
        Net.getInstance(mContext).getImageLoader().get(post.getImage(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader may first answer immediately with a null bitmap while
                // loading and then again with the bitmap. This check lets act run only once the
                // bitmap is there.
                if (response.getBitmap() != null) {
                    act(action, post, response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                toast(R.string.photo_failed);
            }
        });
    }

    private void act(Actions action, Post post, Bitmap bitmap) {
        try {
            if (action == Actions.SETWALLPAPER) {
                WallpaperManager.getInstance(mContext).setBitmap(bitmap);
                toast(R.string.wallpaper_set);
                return;
            }
            // A shared photo goes through the app's cache, which the FileProvider hands out.
            File dir = action == Actions.DOWNLOADPHOTO
                    ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    : new File(mContext.getCacheDir(), "photos");
            dir.mkdirs();
            // The name comes from the post id, so saving the same post again overwrites one file;
            // for example, id 42 gives post-42.jpg.
            File file = new File(dir, "post-" + post.getId() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // Writes JPEG at quality 95 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();

            if (action == Actions.DOWNLOADPHOTO) {
                // The scan makes the new file appear in gallery apps.
                MediaScannerConnection.scanFile(mContext, new String[]{file.getPath()}, null, null);
                toast(R.string.photo_saved);
            } else {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/jpeg");
                // The authority is the package name plus ".fileprovider", and it has to match the
                // authority the FileProvider is declared with.
                sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file));
                // Lets the receiving app read the content URI.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        } catch (IOException | RuntimeException e) {
            // Catches a failed write, a missing provider or a wallpaper error alike, so the action
            // ends with a toast rather than a crash.
            toast(R.string.photo_failed);
        }
    }

    private void toast(int message) {
        // Every outcome uses the long toast duration.
        Toast.makeText(mContext, mContext.getString(message), Toast.LENGTH_LONG).show();
    }
}
