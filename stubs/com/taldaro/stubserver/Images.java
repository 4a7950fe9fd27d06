/*
 * Replacement server (see StubServer): the image hosts the app loads pictures from (destination and notice pictures,
 * video thumbnails): each path answers a small PNG of one colour taken from the path, so different pictures differ.
 */
package com.taldaro.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

final class Images {

    static final String IMAGES = "images";

    private Images() {
    }

    static void install(Router r) {
        r.hosts(IMAGES, "images.example", "i.ytimg.com");
        r.on(IMAGES, "GET", "/{path*}", call -> Reply.bytes("image/png", png(call.var("path"), 320, 180)));
    }

    static byte[] png(String seed, int w, int h) throws Exception {
        return encode(picture(seed, w, h), "png");
    }

    static BufferedImage picture(String seed, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((seed.hashCode() & 0xffff) / 65535f, 0.5f, 0.85f);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.darker());
        g.fillRect(w / 10, h / 10, w * 8 / 10, h / 8);
        g.dispose();
        return img;
    }

    static byte[] encode(BufferedImage img, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }
}
