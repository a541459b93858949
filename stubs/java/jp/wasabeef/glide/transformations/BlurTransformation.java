// Stand-in for the glide-transformations class of the same name: blurs the image with repeated box blurs.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
    private static final int PASSES = 3;
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    /**
     * The library's BlurTransformation blurs with RenderScript, or with a stack blur where that
     * fails; this stub uses box passes, so its pixels differ from the library's for the same
     * radius.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int w = source.getWidth(), h = source.getHeight();
        Bitmap out = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (out == null) out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        // Three box passes each way come close to a Gaussian blur of about the given radius.
        int r = Math.max(1, radius / 2);
        for (int i = 0; i < PASSES; i++) {
            blur(px, w, h, r, true);
            blur(px, w, h, r, false);
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** One sliding-window box blur over every row (or column), edges repeated. */
    private static void blur(int[] px, int w, int h, int r, boolean rows) {
        int len = rows ? w : h, lines = rows ? h : w, step = rows ? 1 : w, div = 2 * r + 1;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int start = rows ? l * w : l;
            for (int i = 0; i < len; i++) line[i] = px[start + i * step];
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = line[Math.min(Math.max(i, 0), len - 1)];
                a += c >>> 24; red += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255;
            }
            for (int i = 0; i < len; i++) {
                px[start + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                int in = line[Math.min(i + r + 1, len - 1)], old = line[Math.max(i - r, 0)];
                a += (in >>> 24) - (old >>> 24);
                red += ((in >> 16) & 255) - ((old >> 16) & 255);
                g += ((in >> 8) & 255) - ((old >> 8) & 255);
                b += (in & 255) - (old & 255);
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
