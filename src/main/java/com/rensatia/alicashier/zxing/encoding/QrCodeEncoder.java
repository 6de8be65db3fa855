package com.rensatia.alicashier.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws order numbers and payment codes as bitmaps: a QR code, optionally with a logo in its
 * centre, or a Code 128 barcode when asked for a wide, low image.
 */
public class QrCodeEncoder {

    /**
     * A barcode of the order number when the box is at least twice as wide as high (the order
     * detail screens' barcode sizes), else a QR code filling the box.
     */
    public static Bitmap encode(String content, int width, int height) throws WriterException {
        // E.g. a 600x200 box gives a barcode, and 600x400 gives a QR code.
        if (width >= 2 * height) {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // No quiet zone, so the bars fill the full width.
            hints.put(EncodeHintType.MARGIN, 0);
            return toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height, hints));
        }
        return createQrCode(content, width, height);
    }

    public static Bitmap createQrCode(String content, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H recovers about 30% damage, which lets a centred logo cover part of the code.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A one-module margin; the writer scales the matrix to the requested size.
        hints.put(EncodeHintType.MARGIN, 1);
        return toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints));
    }

    /**
     * A QR code with the logo (if any) drawn at a fifth of its size in the centre; null when the
     * content can't be encoded.
     */
    public static Bitmap createQrCode(String content, int width, int height, Bitmap logo) {
        Bitmap qr;
        try {
            qr = createQrCode(content, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        if (logo == null) {
            return qr;
        }
        // E.g. 700x700 gives a 140 px logo drawn at offset 280.
        int logoSize = Math.min(width, height) / 5;
        Bitmap scaled = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);
        // The logo is drawn into the QR bitmap itself, which is mutable because toBitmap creates a
        // fresh one.
        Canvas canvas = new Canvas(qr);
        canvas.drawBitmap(scaled, (width - logoSize) / 2f, (height - logoSize) / 2f, null);
        return qr;
    }

    public static Bitmap createQrBitmap(String content, int width, int height, Bitmap logo) {
        return createQrCode(content, width, height, logo);
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // One pixel per matrix cell, since the matrix is already at the requested size.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
