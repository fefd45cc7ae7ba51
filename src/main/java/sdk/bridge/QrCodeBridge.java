/*
 * Creates QR codes through the QR code provider, either as a saved image path or as a Bitmap. The
 * provider is looked up on each call.
 */
package sdk.bridge;

import android.graphics.Bitmap;

import com.common.route.qrcode.QRCodeProvider;

import router.ServiceLocator;

public class QrCodeBridge {
    /**
     * 创建二维码，返回图片路径
     */
    public static String getQrCodePath(String url, int width, int height) {
        QRCodeProvider provider = ServiceLocator.getInstance().getProvider(QRCodeProvider.class);
        if (provider != null) {
            return provider.getPathQRCode(url, width, height);
        }
        // Returns an empty string without a provider, so check for that before using the path.
        return "";
    }

    /**
     * 创建二维码，返回的直接是bitmap
     */
    public static Bitmap create2DCode(String url, int side) {
        QRCodeProvider provider = ServiceLocator.getInstance().getProvider(QRCodeProvider.class);
        if (provider != null) {
            return provider.Create2DCode(url, side);
        }
        // Unlike getQrCodePath, this returns null when no provider exists.
        return null;
    }
}
