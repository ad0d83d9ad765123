// Stand-in for the game's NativeImage (host stub): decoded image pixels that upload into the bound texture.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;
import net.minecraft.client.renderer.texture.AbstractTexture;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    // ARGB, row by row; null once closed.
    private int[] pixels;

    private NativeImage(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public static NativeImage read(byte[] bytes) throws IOException {
        return read(Format.RGBA, new ByteArrayInputStream(bytes));
    }

    // PNG (or anything ImageIO reads); the pixels are kept as RGBA whatever the format asked.
    public static NativeImage read(Format format, InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("Could not load image: unknown format");
        }
        int w = image.getWidth();
        int h = image.getHeight();
        return new NativeImage(w, h, image.getRGB(0, 0, w, h, null, 0, w));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // The alpha byte of an RGBA image.
    public byte getLuminanceOrAlpha(int x, int y) {
        return (byte) (pixel(x, y) >>> 24);
    }

    private int pixel(int x, int y) {
        checkAllocated();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
        }
        return pixels[y * width + x];
    }

    // Copies the region into the bound texture; blur picks smooth scaling when drawn, the rest is unused.
    public void upload(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows,
                       int width, int height, boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        checkAllocated();
        int[] region = new int[width * height];
        for (int row = 0; row < height; row++) {
            System.arraycopy(pixels, (unpackSkipRows + row) * this.width + unpackSkipPixels, region, row * width, width);
        }
        AbstractTexture.uploadToBound(region, xOffset, yOffset, width, height, blur);
        if (autoClose) {
            close();
        }
    }

    private void checkAllocated() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
    }

    @Override
    public void close() {
        pixels = null;
    }

    public enum Format {
        RGBA
    }
}
