/*
 * Decodes a QR code from an Android bitmap with the ZXing library: the ARGB pixels are copied out,
 * turned into luminance, binarized and then read by the QR reader.
 */
package com.solnedex.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

/**
 * Reads a QR code out of a picture (a long press on an image in a web page).
 */
public class DecodeImage {

    /** The QR code's content in bitmap, or null when the picture holds none that can be read. */
    public static Result handleQRCodeFormBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Needs width times height ints; a 1000 by 1000 picture takes 4 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // Text in the code is read as UTF-8, and the reader spends extra effort looking for a
        // code.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(binaryBitmap, hints);
        } catch (Exception e) {
            return null;
        }
    }
}
