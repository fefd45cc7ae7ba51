/*
 * Stand-in server for the ad SDK stand-ins' pictures (ad-assets.example): each path ending in .png is
 * a solid-colour picture, its colour made from the path so that ads tell apart; width and height come
 * from the query (w, h), 320 x 180 by default.
 */
package stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class AdAssetsHandler implements StubServer.Handler {
    @Override
    public void handle(StubServer.Request request) throws IOException {
        if (!request.path.endsWith(".png")) {
            request.reply(404, "text/plain", new byte[0]);
            return;
        }
        int width = param(request.query, "w", 320);
        int height = param(request.query, "h", 180);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        float hue = (request.path.hashCode() & 0x7fffffff) % 360 / 360f;
        int rgb = Color.HSBtoRGB(hue, 0.6f, 0.5f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        request.reply(200, "image/png", out.toByteArray());
    }

    private static int param(String query, String name, int fallback) {
        if (query == null) {
            return fallback;
        }
        for (String kv : query.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2 && p[0].equals(name)) {
                try {
                    return Math.max(1, Math.min(2048, Integer.parseInt(p[1])));
                } catch (NumberFormatException e) {
                    return fallback;
                }
            }
        }
        return fallback;
    }
}
