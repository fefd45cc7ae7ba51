/*
 * Contract that returns a QR code as a file path or as a Bitmap.
 */
package com.common.route.qrcode;

import android.graphics.Bitmap;

public interface QRCodeProvider {
    String getPathQRCode(String url, int width, int height);

    Bitmap Create2DCode(String url, int side);
}
