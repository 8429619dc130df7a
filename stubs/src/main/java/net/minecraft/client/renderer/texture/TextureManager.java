package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for Minecraft 1.21.1's TextureManager: textures by location. */
public class TextureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureManager.class);
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    private final ResourceManager resources;

    public TextureManager(ResourceManager resources) {
        this.resources = resources;
    }

    /** Registers a texture and loads it; one that fails to load is logged and kept empty. */
    public void register(ResourceLocation location, AbstractTexture texture) {
        try {
            texture.load(resources);
        } catch (IOException e) {
            LOGGER.warn("Failed to load texture: {}", location, e);
        }
        // A texture already here is replaced without closing it; the game closes it, and keeps the
        // missing texture for one that fails.
        byPath.put(location, texture);
    }

    /** The texture at a location; one that was never registered is kept as a SimpleTexture of it, not loaded. */
    public AbstractTexture getTexture(ResourceLocation location) {
        return byPath.computeIfAbsent(location, SimpleTexture::new);
    }
}
