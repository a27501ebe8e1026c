/*
 * Lists the device's image paths newest first and shows them through the shared picker's loader;
 * unlike the library's screen, it has no camera cell, folder choice, multi-select or crop step, so
 * the first tap ends it whatever limit or crop is set.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the image-picker library's album screen (written from RegisterPage, which
 * starts it for a result): a grid of the device's images; a tap returns result code 1004 with the
 * picked item in the "extra_result_items" list.
 */
public class ImageGridActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A run on a host without an album names the image to pick (-Dimagepicker.image=file).
        if (System.getProperty("imagepicker.image") != null) {
            pick(System.getProperty("imagepicker.image"));
            return;
        }
        final List<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ImageView image = view == null ? new ImageView(getContext()) : (ImageView) view;
                int size = parent.getWidth() / 3;
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                ImagePicker.getInstance().getImageLoader()
                        .displayImage(ImageGridActivity.this, getItem(position), image, size, size);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(paths.get(position));
            }
        });
        setContentView(grid);
    }

    private void pick(String path) {
        ImageItem item = new ImageItem();
        item.path = path;
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        setResult(1004, new Intent().putExtra("extra_result_items", items));
        finish();
    }
}
