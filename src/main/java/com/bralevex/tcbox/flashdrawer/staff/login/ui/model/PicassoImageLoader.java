/*
 * Loads local image files into ImageViews for the image picker through Picasso. Each image is
 * decoded as RGB_565 and scaled to fit inside the requested size, and nothing is kept in the
 * memory cache. displayImage adds placeholder and error drawables, while displayImagePreview does
 * not. Load failures reported to this Picasso listener are logged.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.bralevex.tcbox.base.log.Logger;
import com.bralevex.tcbox.flashdrawer.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoImageLoader implements ImageLoader, Picasso.Listener {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // path must be a file-system path, because it is wrapped with Uri.fromFile before loading.
        Picasso.with(activity)
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.drawable.ic_image_white)
                .error(R.drawable.ic_broken_image_white)
                .config(Bitmap.Config.RGB_565)
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        Picasso.with(activity)
                .load(Uri.fromFile(new File(path)))
                .resize(width, height)
                .centerInside()
                .config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {

    }

    @Override
    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
        Logger.d("TEST", "uri: " + uri + ", " + e);
        e.printStackTrace();
    }
}
