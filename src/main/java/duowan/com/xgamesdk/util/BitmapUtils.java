/*
 * Shrinks a picture by re-encoding it as JPEG at falling quality until its bytes fit a size limit.
 */
package duowan.com.xgamesdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * The picture as a JPEG of at most maxKb kilobytes, lowering the quality in steps of 10;
     * null when even the lowest quality is too big.
     */
    public static Bitmap compressImage(Bitmap image, int maxKb) {
        // Tries 100, 90, down to 10, so at most ten encodings; quality 0 is never tried.
        for (int quality = 100; quality > 0; quality -= 10) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Integer division rounds down, so 1535 bytes count as 1 KB and pass a limit of 1.
            if (out.size() / 1024 <= maxKb) {
                // The result is decoded from the JPEG bytes, so it is a new bitmap with the
                // compression loss in it, and the input bitmap is not replaced.
                return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            }
        }
        return null;
    }
}
