package com.garlano.ituner.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Bitmap effects for the player's blurred background (BlurTransformation).
 */
public class ImageHelpers {

    /**
     * The picture scaled by scale and blurred: each pixel the mean of the (2 radius + 1) square
     * around it, done as a horizontal then a vertical pass. With recycle, the source is recycled
     * when a new bitmap replaces it.
     */
    public static Bitmap fastblur(Bitmap source, float scale, int radius, boolean recycle) {
        // At least 1 pixel each way, so a tiny scale never asks for an empty bitmap; 3 px at 0.1
        // rounds to 0, kept as 1.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // createScaledBitmap may return the source itself when the size is unchanged, and that
        // must not be recycled.
        if (recycle && scaled != source) {
            source.recycle();
        }
        if (radius < 1) {
            return scaled;
        }

        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] passed = new int[pixels.length];
        boxBlur(pixels, passed, width, height, radius, 1, width);
        // Swaps length with lines and step with lineStep to run down the columns, writing from
        // passed back into pixels.
        boxBlur(passed, pixels, height, width, radius, width, 1);

        Bitmap result = scaled.isMutable() ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
        // scaled is recycled when a copy replaces it, unless it is the source kept alive without
        // recycle.
        if (result != scaled && (recycle || scaled != source)) {
            scaled.recycle();
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One pass along lines of length pixels (step between them), lines count of them (lineStep
     * apart); the window is clamped at the edges.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++) {
                    int pixel = in[start + j * step];
                    a += Color.alpha(pixel);
                    r += Color.red(pixel);
                    g += Color.green(pixel);
                    b += Color.blue(pixel);
                    count++;
                }
                // Integer mean over the clamped window; radius 2 averages 3 pixels at the edge and
                // 5 inside.
                out[start + i * step] = Color.argb(a / count, r / count, g / count, b / count);
            }
        }
    }

    /**
     * The picture under a half-black veil; with recycle, the source is recycled.
     */
    public static Bitmap darkenBitmap(Bitmap source, boolean recycle) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(Color.argb(128, 0, 0, 0));
        if (recycle) {
            source.recycle();
        }
        return result;
    }
}
