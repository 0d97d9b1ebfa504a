/*
 * Renders text as a black-on-white QR code bitmap through ZXing's QRCodeWriter.
 */
package yx.com.common.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRutils {
    /**
     * Black-on-white QR code of the content, widthAndHeight pixels square.
     */
    public static Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);
        // Sizes the pixel array from the matrix itself rather than from the requested size.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row: (x=5, y=2) in a 200-wide matrix lands at 2*200+5 =
                // 405. Set modules become opaque black and the rest opaque white.
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
