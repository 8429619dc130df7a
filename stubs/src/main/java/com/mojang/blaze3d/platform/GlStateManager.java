package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL11;

/**
 * Stand-in for Minecraft 1.21.1's GlStateManager over a graphics card that holds textures as
 * images: texture ids, the bound one, and what was uploaded to each.
 */
public final class GlStateManager {
    private static final Map<Integer, NativeImage> TEXTURES = new HashMap<>();
    private static int nextId = 1;
    private static int bound;

    private GlStateManager() {}

    public static int _genTexture() {
        return nextId++;
    }

    public static void _bindTexture(int id) {
        bound = id;
    }

    public static int _getInteger(int name) {
        return name == GL11.GL_TEXTURE_BINDING_2D ? bound : 0;
    }

    /**
     * Reads the bound texture and ignores target and level, where the real method asks OpenGL
     * about the given target and mip level.
     */
    public static int _getTexLevelParameter(int target, int level, int name) {
        NativeImage image = TEXTURES.get(bound);
        if (image == null) return 0;
        return name == GL11.GL_TEXTURE_WIDTH ? image.getWidth() : name == GL11.GL_TEXTURE_HEIGHT ? image.getHeight() : 0;
    }

    static NativeImage boundImage() {
        return TEXTURES.get(bound);
    }

    /** Keeps a copy, as a card would, so the caller may close its image. */
    static void uploadBound(NativeImage image) {
        NativeImage copy = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) copy.setPixelRGBA(x, y, image.getPixelRGBA(x, y));
        }
        TEXTURES.put(bound, copy);
    }
}
