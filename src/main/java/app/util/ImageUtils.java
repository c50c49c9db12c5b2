package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtils {

    // Returns null when the stream holds no image.
    public static Bitmap decodeStream(InputStream stream) {
        return BitmapFactory.decodeStream(stream);
    }

    // Returns null when the file is missing or holds no image.
    public static Bitmap readBitmapFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    // Encodes the bitmap as PNG, which keeps every pixel.
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
