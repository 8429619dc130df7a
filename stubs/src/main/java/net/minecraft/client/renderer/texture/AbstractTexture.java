package net.minecraft.client.renderer.texture;

import java.io.IOException;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in for Minecraft 1.21.1's AbstractTexture: a texture id on the card. */
public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;

    public int getId() {
        if (id == -1) id = GlStateManager._genTexture();
        return id;
    }

    /** Loads the texture's image, for a texture that has one to load. */
    public void load(ResourceManager resources) throws IOException {
    }

    public void bind() {
        GlStateManager._bindTexture(getId());
    }

    @Override
    public void close() {
    }
}
