package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.21.1's SimpleTexture: a texture read from a resource location. */
public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;

    /**
     * The empty load is inherited, so nothing is read, unlike the game.
     */
    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }
}
