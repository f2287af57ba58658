// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package com.mojang.blaze3d.platform;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** An image in memory with ARGB pixels; PNG in and out, JPEG in, through javax.imageio. */
public class NativeImage implements AutoCloseable {
    public enum Format { RGBA }

    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    private NativeImage(BufferedImage img) {
        this(img.getWidth(), img.getHeight(), false);
        img.getRGB(0, 0, width, height, pixels, 0, width);
    }

    /** Decodes a PNG or JPEG; anything else is an IOException. */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not a readable image");
        return new NativeImage(img);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Format format() {
        return Format.RGBA;
    }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    public int getPixel(int x, int y) {
        return pixels()[y * width + x];
    }

    public void setPixel(int x, int y, int argb) {
        pixels()[y * width + x] = argb;
    }

    /** Copies the pixels of an image of the same size. */
    public void copyFrom(NativeImage other) {
        System.arraycopy(other.pixels(), 0, pixels(), 0, pixels.length);
    }

    /** Scales the rectangle (x, y, w, h) of this image into the whole of {@code target}. */
    public void resizeSubRectTo(int x, int y, int w, int h, NativeImage target) {
        BufferedImage out = new BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(toBufferedImage(), 0, 0, target.width, target.height, x, y, x + w, y + h, null);
        g.dispose();
        out.getRGB(0, 0, target.width, target.height, target.pixels(), 0, target.width);
    }

    public void writeToFile(Path file) throws IOException {
        if (!ImageIO.write(toBufferedImage(), "png", file.toFile())) throw new IOException("No PNG writer");
    }

    /** A copy of the pixels as an AWT image. */
    public BufferedImage toBufferedImage() {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, width, height, pixels(), 0, width);
        return img;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
