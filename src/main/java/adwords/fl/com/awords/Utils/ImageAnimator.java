package adwords.fl.com.awords.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageAnimator {

    /**
     * Decodes an image of the assets and scales it to a square of the given size in pixels; null
     * when the file can't be read.
     */
    public static Bitmap getImageBitmapFromAssets(Context context, String fileName, int sizePx) {
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                return null;
            }
            return Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true);
        } catch (IOException e) {
            return null;
        }
    }
}
