package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.21.1's RenderType: how a batch of vertices is drawn, named with its texture. */
public record RenderType(String name, ResourceLocation texture, boolean translucent) {
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        // Each call builds a new record, equal by value; the game caches one per texture.
        return new RenderType("entity_cutout_no_cull", texture, false);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture, true);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture, true);
    }
}
