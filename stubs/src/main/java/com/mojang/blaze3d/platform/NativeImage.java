package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.systems.RenderSystem;

/**
 * Stand-in for Minecraft 1.21.1's NativeImage: an RGBA image held as ABGR ints, as the game's
 * native images store them; read from PNG through ImageIO.
 */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] abgr;

    /**
     * calloc is ignored because the Java array always starts zeroed; the real image leaves its
     * memory uncleared unless calloc is true.
     */
    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.abgr = new int[width * height];
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage png = ImageIO.read(stream);
        if (png == null) throw new IOException("Bad PNG");
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) image.abgr[y * image.width + x] = toAbgr(png.getRGB(x, y));
        }
        return image;
    }

    private static int toAbgr(int argb) {
        return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public int getPixelRGBA(int x, int y) {
        check(x, y);
        return abgr[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        check(x, y);
        this.abgr[y * width + x] = abgr;
    }

    private void check(int x, int y) {
        if (this.abgr == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
    }

    /** The pixels as ARGB, row by row. */
    public int[] makePixelArray() {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) argb[i] = toAbgr(abgr[i]);
        return argb;
    }

    /** Copies the bound texture's pixels in, as far as both images reach. */
    public void downloadTexture(int level, boolean opaque) {
        NativeImage bound = GlStateManager.boundImage();
        if (bound == null) throw new IllegalStateException("No texture bound");
        for (int y = 0; y < Math.min(height, bound.height); y++) {
            for (int x = 0; x < Math.min(width, bound.width); x++) {
                int pixel = bound.abgr[y * bound.width + x];
                abgr[y * width + x] = opaque ? pixel | 0xFF000000 : pixel;
            }
        }
    }

    /** Puts this image into the bound texture. */
    public void upload(int level, int x, int y, boolean mipmap) {
        RenderSystem.assertOnRenderThread();
        GlStateManager.uploadBound(this);
    }

    @Override
    public void close() {
        abgr = null;
    }
}
