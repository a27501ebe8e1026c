package image.compress.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Replacement for the image-compression library (not served by any registry), written from its
 * one caller (RegisterRequest): re-encodes an image into a file in the given folder, lowering the
 * JPEG quality and then the size until the bytes fit the limit.
 */
public class ImageCompressor {
    private final String destinationDir;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    public ImageCompressor(String destinationDir) {
        this.destinationDir = destinationDir;
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        this.format = format;
    }

    public File compressToFile(File image, String fileName, int maxBytes) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("cannot decode " + image);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(format, quality, bytes);
        while (bytes.size() > maxBytes && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            if (format == Bitmap.CompressFormat.JPEG && quality > 30) {
                quality -= 20;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
                        bitmap.getHeight() / 2, true);
            }
            bytes.reset();
            bitmap.compress(format, quality, bytes);
        }
        File out = new File(destinationDir, fileName);
        OutputStream stream = new FileOutputStream(out);
        try {
            bytes.writeTo(stream);
        } finally {
            stream.close();
        }
        return out;
    }
}
