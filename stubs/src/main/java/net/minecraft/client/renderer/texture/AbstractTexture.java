package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;

/** Stand-in for Minecraft 1.21.1's AbstractTexture: a texture id on the card. */
public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;

    public int getId() {
        if (id == -1) id = GlStateManager._genTexture();
        return id;
    }

    public void bind() {
        GlStateManager._bindTexture(getId());
    }

    @Override
    public void close() {
    }
}
