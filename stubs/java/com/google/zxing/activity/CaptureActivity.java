package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the zxing scanner Activity (not served by any registry). There is no camera here:
 * it decodes the QR image file the run names in the system property {@value #IMAGE_PROPERTY}
 * (read from a stream of the file, which native graphics decodes as well) with zxing core and
 * returns the decoded text as the byte[] extra "result", as the callers read it. With no image, or
 * one that holds no code, it returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    public static final String IMAGE_PROPERTY = "capture.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty(IMAGE_PROPERTY);
        Bitmap bitmap = null;
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // An unreadable file counts as no image.
            }
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                Result result = new MultiFormatReader().decode(new BinaryBitmap(
                        new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
                Intent data = new Intent();
                data.putExtra("result", result.getText().getBytes(StandardCharsets.UTF_8));
                setResult(RESULT_OK, data);
            } catch (NotFoundException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
